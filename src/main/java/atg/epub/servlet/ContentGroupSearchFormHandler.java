package atg.epub.servlet;

import atg.droplet.DropletFormException;
import atg.nucleus.ServiceException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.targeting.RepositoryItemGroupTargeter;
import atg.targeting.TargetingValidationException;
import atg.targeting.ValidateableTargeter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * Search form handler whose query comes from a configured content group targeter. It searches
 * exactly one repository and one item type, both taken from that targeter. Ajax requests get their
 * own success and error URLs.
 */
public class ContentGroupSearchFormHandler extends BaseSearchFormHandler {

    //---------------------------------------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
            "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ContentGroupSearchFormHandler.java#3 $$Change: 1174377 $";

    public static final String ACCEPT_HEADER = "Accept";

    //-------------------------------------
    // property: ajaxSuccessUrl
    String mAjaxSuccessUrl;

    public String getAjaxSuccessUrl() {
        return mAjaxSuccessUrl;
    }

    public void setAjaxSuccessUrl(String pAjaxSuccessUrl) {
        mAjaxSuccessUrl = pAjaxSuccessUrl;
    }

    //-------------------------------------
    // property: ajaxErrorUrl
    String mAjaxErrorUrl;

    public String getAjaxErrorUrl() {
        return mAjaxErrorUrl;
    }

    public void setAjaxErrorUrl(String pAjaxErrorUrl) {
        mAjaxErrorUrl = pAjaxErrorUrl;
    }

    //---------------------------------------------------------------------
    /**
     * The content group targeter upon which to perform content group match and
     * approximation functionality
     */
    protected RepositoryItemGroupTargeter mContentGroup = null;

    /**
     * @return The content group targeter upon which to perform content group
     * match and approximation functionality
     */
    public RepositoryItemGroupTargeter getContentGroup() {
        return mContentGroup;
    }

    /**
     * @param pContentGroup
     *            The content group targeter upon which to perform content group
     *            match and approximation functionality
     */
    public void setContentGroup(RepositoryItemGroupTargeter pContentGroup) {
        mContentGroup = pContentGroup;
    }

    //---------------------------------------------------------------------
    /**
     * Returns the repositories for the content group.
     * 
     * @return atg.repository.Repository[] The repository of the content group
     * targeter.
     */
    @Override
    public Repository[] getRepositories() {
        // Assumes contentGroup is set. doStartService refuses to start without it.
        return new Repository[] { getContentGroup().getRepository() };
    }

    //---------------------------------------------------------------------
    /**
     * Returns the item types for the content group.
     * 
     * @return java.lang.String[] The item descriptor name of the content group's
     * repository view, or null on a repository error.
     */
    @Override
    public String[] getItemTypes() {
        // Returns null instead of throwing when the item descriptor cannot be read. The error is
        // logged only when error logging is on.
        try {
            return new String[] { getContentGroup().getRepositoryView()
                    .getItemDescriptor().getItemDescriptorName() };
        } catch (RepositoryException re) {
            if (isLoggingError())
                logError(re);
        }
        return null;
    }

    //---------------------------------------------------------------------
    /**
     * @return true if there is no content group set in the formhandler.
     */
    @Override
    protected boolean areSearchValuesEmpty() {
        // Any configured content group counts as search input, whatever the group contains.
        return getContentGroup() == null;
    }

    //---------------------------------------------------------------------
    /**
     * @return a valid query generated from the content group, or null if the
     *         targeter has validation errors
     * @param pRepository
     *            the repository that is searched
     * @param pItemType
     *            the searched item type
     * @param pQueryBuilder
     *            the query builder of atg.repository.RepositoryView
     * @exception atg.repository.RepositoryException
     *                in case of repository errors
     * @exception atg.droplet.DropletFormException
     *                in case of value assignment errors
     */
    @Override
    protected Query generateSearchQuery(Repository pRepository,
            String pItemType, QueryBuilder pQueryBuilder)
            throws RepositoryException, DropletFormException {

        if (isLoggingDebug()) {
            logDebug("ContentGroupSearchFormHandler.generateSearchQuery()");
        }

        RepositoryItemGroupTargeter group = getContentGroup();
        // Only targeters that implement ValidateableTargeter are validated. Others go straight to
        // getGroupQuery().
        if (group instanceof ValidateableTargeter) {
            TargetingValidationException[] tves =
                    ((ValidateableTargeter) group).validateTargeter();
            if (tves != null && tves.length > 0) {
                for (int i = 0; i < tves.length; i++) {
                    if (isLoggingDebug()) {
                        logDebug("Found a validatable targeter with validation error: "
                                + tves[i].getMessage());
                    }

                    // One form exception is added per validation error. Each carries the error's
                    // message and no property path.
                    addFormException(new DropletFormException(
                            tves[i].getMessage(), null));
                }

                // Validation errors were reported as form exceptions,
                // so no query is generated.
                return null;
            } else {
                if (isLoggingDebug()) {
                    logDebug("Found a validatable targeter with no validation errors");
                }
            }
        }

        if (isLoggingDebug()) {
            logDebug("Getting group query");
        }

        // pRepository, pItemType and pQueryBuilder are not used. The query comes entirely from the
        // targeter.
        Query query = group.getGroupQuery();
        if (isLoggingDebug()) {
            logDebug("Generated Query: " + query);
        }
        return query;
    }

    /**
     * @param request the current request
     * @return true if the Accept header asks for a JSON response
     */
    private boolean isAjaxRequest(DynamoHttpServletRequest request) {
        // A missing Accept header means a non-ajax request.
        String acceptHeader = request.getHeader(ACCEPT_HEADER);
        if (acceptHeader == null) {
            return false;
        }
        // This is a substring match, so "application/json, text/javascript" counts as ajax.
        boolean isAjax = (acceptHeader.indexOf("text/json") != -1)
                || (acceptHeader.indexOf("application/json") != -1);
        return isAjax;
    }

    /**
     * Check to see if we should send a form redirect or an error in the case
     * that the client request is an ajax request.
     * 
     */
    public boolean checkAjaxFormRedirect(String pAjaxSuccessUrl,
            String pAjaxErrorUrl, String pSuccessUrl, String pErrorUrl,
            HashMap pSuccessAjaxUrlParams, HashMap pErrorAjaxUrlParams,
            DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {
        String successUrl = pSuccessUrl;
        String errorUrl = pErrorUrl;
        // Special handling if we're in an ajax search request:
        // use the ajax urls instead of the standard ones.
        if (isAjaxRequest(pRequest)) {
            // Ajax responses are forwarded rather than redirected.
            setUseForwards(true);
            // The ajax URLs fully replace the standard ones. A null ajax URL stays null, because
            // addUrlParam returns null input unchanged.
            successUrl = pAjaxSuccessUrl;
            errorUrl = pAjaxErrorUrl;

            // add session conf. param to urls so that they'll get
            // redirected correctly.
            successUrl = addSessionConfParam(successUrl, pRequest);
            errorUrl = addSessionConfParam(errorUrl, pRequest);
            if (pSuccessAjaxUrlParams != null) {
                // Parameters are appended in HashMap iteration order, which is unspecified.
                for (Iterator iter = pSuccessAjaxUrlParams.keySet().iterator(); iter
                        .hasNext();) {
                    String key = (String) iter.next();
                    successUrl = addUrlParam(successUrl, key, (String) pSuccessAjaxUrlParams
                            .get(key));
                }
            }

            if (pErrorAjaxUrlParams != null) {
                for (Iterator iter = pErrorAjaxUrlParams.keySet().iterator(); iter
                        .hasNext();) {
                    String key = (String) iter.next();
                    errorUrl = addUrlParam(errorUrl, key, (String) pErrorAjaxUrlParams
                            .get(key));
                }
            }
        }
        return checkFormRedirect(successUrl, errorUrl, pRequest, pResponse);
    }

    /**
     * Adds the session confirmation number to url
     * 
     * @param pUrl the url
     * @param pRequest the current request
     * @return the url with the session confirmation parameter
     */
    private String addSessionConfParam(String pUrl,
            DynamoHttpServletRequest pRequest) {
        // The number is appended as a decimal string, for example "&_dynSessConf=123456789".
        return addUrlParam(pUrl, "_dynSessConf", Long
                .toString(pRequest.getSessionConfirmationNumber()));
    }

    /**
     * Adds a url parameter to url
     * 
     * @param pUrl the url
     * @param pParamName the parameter name
     * @param pParamValue the parameter value
     * @return the url with the parameter, or pUrl if any argument is null
     */
    private String addUrlParam(String pUrl, String pParamName,
            String pParamValue) {
        if (pUrl == null || pParamName == null || pParamValue == null) {
            return pUrl;
        }
        // "?" is used only when the URL has no "?" after its first character. For example,
        // "/search" + q=2 gives "/search?q=2", and "/search?x=1" gives "/search?x=1&q=2". Names
        // and values are appended as given.
        String divider = pUrl.indexOf("?") > 0 ? "&" : "?";
        String url = pUrl + divider + pParamName + "=" + pParamValue;
        return url;
    }

    @Override
    public boolean handleSearch(DynamoHttpServletRequest pRequest,
            DynamoHttpServletResponse pResponse) throws ServletException {

        // set the ajax url params.
        HashMap successUrlParams = new HashMap();
        HashMap errorUrlParams = new HashMap();

        // Both outcomes carry the Nucleus path of this handler. The maps are used only when the
        // request is an ajax request.
        successUrlParams.put("searchFormHandlerPath", getAbsoluteName());
        errorUrlParams.put("searchFormHandlerPath", getAbsoluteName());

        // The superclass result is ignored. The return value comes only from the redirect check
        // that follows.
        super.handleSearch(pRequest, pResponse);

        // An IOException from the redirect is swallowed, and false is returned so the request goes
        // no further.
        try {
            return checkAjaxFormRedirect(getAjaxSuccessUrl(),
                    getAjaxErrorUrl(), getSuccessURL(), getErrorURL(),
                    successUrlParams, errorUrlParams, pRequest, pResponse);
        } catch (IOException ioe) {
            // If we can't propagate, then too bad.
            // the show must go on
            return false;
        }
    }

    //---------------------------------------------------------------------
    /*-------------------------*
     * Framework methods       *
     *-------------------------*/

    //-------------------------------------
    /**
     * Configuration check
     */
    @Override
    public void doStartService() throws ServiceException {
        super.doStartService();
        // The superclass starts first. A missing contentGroup then stops the service from starting
        // at all.
        if (getContentGroup() == null) {
            throw new ServiceException(
                    "ContentGroup property cannot be null.");
        }
    } // end of doStartService

} // end of class
