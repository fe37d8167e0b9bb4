/*
 * Refreshes the configured repository group container when the service starts, and fails the start
 * if no container is set. Messages come from a resource bundle loaded once per class for the
 * licensed default locale; the container is supplied by the setter before start.
 */
package atg.epub.file;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.nucleus.RepositoryGroupContainerService;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This Nucleus Service refreshes the configured repository group
 * container when it is started.
 **/
public class RepositoryGroupRefresherService extends GenericService {

    //-------------------------------------
    /**
     * The class version string.
     **/

    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/RepositoryGroupRefresherService.java#3 $$Change: 1174377 $";

    //-------------------------------------
    //-------------------------------------

    static final String RESOURCE_NAME =
        "atg.epub.file.FileResources";


    //-------------------------------------
    //-------------------------------------
    // static members
    //-------------------------------------

      private static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

    //-------------------------------------
    /////////////////  local variables ///////////////////////////////////////
    //-------------------------------------

    private RepositoryGroupContainerService mRepositoryGroupContainer = null;

    //-------------------------------------
    //-------------------------------------
    //-------------------------------------
    public RepositoryGroupContainerService getRepositoryGroupContainer(){
        return mRepositoryGroupContainer;
    }
    
    /**
     * No check is made here, so null is accepted and only rejected at start; a container set after
     * start is not refreshed until the service starts again.
     */
    public void setRepositoryGroupContainer(RepositoryGroupContainerService pRGCS){
        mRepositoryGroupContainer = pRGCS;
    }

    //-------------------------------------
    public void doStartService()
        throws ServiceException {
        // Failing with a localized ServiceException stops the start with a readable message
        // instead of a NullPointerException at the refresh call.
        if (getRepositoryGroupContainer() == null)
            throw new ServiceException(ResourceUtils.getMsgResource
                                       ("noRepositoryGroupContainer",
                                        RESOURCE_NAME, sResourceBundle));
        
        // The refresh runs inside doStartService, so the start waits for it, and any exception it
        // throws skips the info message below.
        getRepositoryGroupContainer().refreshService();
        if (isLoggingInfo())
            logInfo(ResourceUtils.getMsgResource
                    ("refreshedRepositoryGroups", RESOURCE_NAME, sResourceBundle));
    }
}
