package atg.epub.servlet;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.epub.project.Project;
import atg.epub.util.LocaleResources;
import atg.nucleus.Nucleus;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.FirstWithLocale;
import atg.repository.dp.PropertyExpression;
import atg.repository.groups.GroupProperty;
import atg.security.PermissionDeniedException;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.versionmanager.WorkingContext;
import atg.vfs.repository.ContentRepositoryVFSService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * Abstract base form handler for search interfaces. It provides search capabilities against a given set of
 * repositories and item types. Subclasses generate the actual search queries. The search form handlers
 * provide:
 * <ul>
 * <li>search query generation.</li>
 * <li>sortedsearch -- allows sorting of the search results.</li>
 * <li>refine search -- combines the newly generated query with the previous query.</li>
 * </ul>
 * Settable properties are provided to describe what repositories and what item types to search.
 */
public abstract class BaseSearchFormHandler extends PortletFormHandler
{
	// ---------------------------------------

	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/BaseSearchFormHandler.java#4 $$Change: 1194773 $";

	// ---------------------------------------
	// ---------------------------------------
	// Properties
	//
	// ---------------------------------------
	// previousQueryMap: key=RepositoryName, value=Map of types-to-queries
	/** Previous queries map. */
	private HashMap mPreviousQuery = new HashMap();

	// ---------------------------------------
	// Statics
	// ---------------------------------------
	static final String RESOURCE_BUNDLE_NAME = "atg.repository.servlet.RepositoryServletResources";
	/**
	 * The bundle is loaded once per class, using the licensed default locale. Messages built from
	 * it do not follow the request locale.
	 */
	static ResourceBundle sResourceBundle = ResourceBundle
			.getBundle("atg.repository.servlet.RepositoryServletResources", LangLicense.getLicensedDefault());

	public static final String INVALID_ITEM_TYPE = "invalidItemType";

	public static final String QUERY_FAILURE = "queryFailed";

	public static final String MULTIPLE_ITEM_TYPES_DISALLOW = "multItemTypeDisallow";

	public static final String EMPTY_SEARCH_VALUES_DISALLOW = "emptySearchValuesDisallow";

	/**
	 * This field holds the path to the VersioningLayerTools instance associated with this droplet.
	 */
	private static final String VERSIONING_LAYER_TOOLS_PATH = "/atg/epub/servlet/VersioningLayerTools";
	/** Field to hold onto the VersioningLayerTools */
	private VersioningLayerTools mVersioningLayerTools;

	// ---------------------------------------
	// UnsetProjectContext
	// ---------------------------------------
	/**
	 * This field, when true, indicates that the search request currently in process should return current
	 * information. If this value is false, then the search will be conducted in the project-specific context
	 * in which the search was initiated. Defaults to true. If this search is in the context of a
	 * <code>Project</code>, this value should be set to false.
	 */
	private boolean mUnsetProjectContext = true;

	/**
	 * Sets the boolean value of the versioning context in which a particular search will be conducted.
	 * 
	 * @param pUnset
	 *            A boolean indicating whether or not the current context should be unset (true), or not (false).
	 */
	public void setUnsetProjectContext(boolean pUnset)
	{
		if (isLoggingDebug())
		{
			logDebug("setUnsetProjectContext() pUnset = " + pUnset);
		}
		mUnsetProjectContext = pUnset;
	}

	/**
	 * This method causes the VersioningLayerTools.unsetProjectContext method to be invoked.
	 */
	protected void unsetProjectContext()
	{
		if (isLoggingDebug())
		{
			logDebug("unsetting project context");
		}
		getVersioningLayerTools().unsetProjectContext();
	}

	/**
	 * This method returns the current value of the unset project context property.
	 * 
	 * @return A boolean indicating whether the project context should be unset for the purposes of this droplet's
	 *         functioning.
	 */
	public boolean getUnsetProjectContext()
	{
		return mUnsetProjectContext;
	}

	/**
	 * Takes note of the current project and conditionally (depending on the setting of the
	 * unsetProjectContext property) nulls out the project context of the current request. Returns the project
	 * so that it can be re-set at the end of a request's processing.
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @return The current project so that it can be reset after this droplet is finished with its business.
	 */
	protected Project conditionallyClearProject(DynamoHttpServletRequest pRequest)
	{
		Project project = null;
		if (isLoggingDebug())
		{
			logDebug("conditionallyClearProject() unset: " + getUnsetProjectContext());
		}

		// if unsetProjectContext is true, clear the project context for the current request
		if (getUnsetProjectContext() == true)
		{
			// try to get this particular servlet request's associated project context
			if (pRequest == null)
				pRequest = ServletUtil.getCurrentRequest();
			// The project is read before the context is nulled below, because afterwards the
			// context no longer reports it. The returned project is what the caller restores.
			project = getVersioningLayerTools().getProjectContext(pRequest).getProject();
			try
			{
				getVersioningLayerTools().setProjectContext(null);

				// This is reset together with nulling the context. The debug lines show the
				// resulting project and development line.
				WorkingContext.reset();

				if (isLoggingDebug())
				{
					logDebug("  old project was: " + project);
					logDebug("  current project is: " + getVersioningLayerTools().getProjectContext(pRequest).getProject());
					logDebug("  dev line is: " + WorkingContext.getCurrentDevelopmentLine());
				}
			}
			// if setting the project context to null fails, the exception is only logged
			catch (javax.servlet.ServletException se)
			{
				// On failure the project is still returned, so the caller will still try to
				// restore it.
				if (isLoggingDebug())
				{
					logDebug("conditionallyClearProject() exception: " + se);
					se.printStackTrace();
				}
			}
		}

		return project;
	}

	/**
	 * This method conditionally sets the project context for the current request. The project context will be
	 * set if a valid Project instance is passed in.
	 * 
	 * @param pProject
	 *            The Project instance to use as current context.
	 */
	protected void conditionallySetProjectContext(Project pProject)
	{
		// try to set the context to the project that was
		// previously stored.
		if (pProject != null)
		{
			try
			{
				getVersioningLayerTools().setProjectContext(pProject.getId());
			}
			catch (javax.servlet.ServletException se)
			{
				logError("conditionallySetProjectContext() se = " + se);
				se.printStackTrace();
			}
		}
	}

	private boolean mPrepared = false;

	/**
	 * Set prepared.
	 * 
	 * @param pPrepared
	 *            the prepared
	 */
	protected void setPrepared(boolean pPrepared)
	{
		mPrepared = pPrepared;
	}

	/**
	 * Checks if is prepared.
	 * 
	 * @return always false
	 */
	protected boolean isPrepared()
	{
		return false;
	}

	/**
	 * Clears the previousQueries property. This property holds the queries associated with a particular
	 * search, and is used internally by query refinements.
	 */
	public void clearPreviousQueries()
	{
		if (isLoggingDebug())
		{
			logDebug("clearPreviousQueries()");
		}
		// A fresh map makes the next afterSet rebuild the container when refining is allowed.
		mPreviousQuery = new HashMap();
		mPreviouslySubmitted = false;
	}

	// ---------------------------------------
	/** previouslySubmitted property: boolean that indicates if a search was previously performed */
	private boolean mPreviouslySubmitted = false;

	/**
	 * Value that indicates if a search was previously performed.
	 * 
	 * @return previouslySubmitted
	 */
	public boolean isPreviouslySubmitted()
	{
		return mPreviouslySubmitted;
	}

	/**
	 * AllowEmptySearch property: boolean that indicates if a search with no search keywords is allowed
	 */
	private boolean mAllowEmptySearch = true;

	/**
	 * Set Indication that no search values is allowed.
	 * 
	 * @param pAllowEmptySearch
	 *            dictates if empty search is allowed or not
	 */
	public void setAllowEmptySearch(boolean pAllowEmptySearch)
	{
		mAllowEmptySearch = pAllowEmptySearch;
	}

	/**
	 * Value that indicates if a empty search is allowed.
	 * 
	 * @return allowEmptySearch
	 */
	public boolean getAllowEmptySearch()
	{
		return mAllowEmptySearch;
	}

	// ---------------------------------------
	// allowRefine property
	// ---------------------------------------

	/** AllowRefine property: indicates if a query refinement or search is allowed */
	private boolean mAllowRefine = false;

	/**
	 * Setter for AllowRefine. If true: the previous query is combined with the newly generated query.
	 * 
	 * @param pAllowRefine
	 *            dictates if the previous search results should be filtered with the newly generated query.
	 */
	public void setAllowRefine(boolean pAllowRefine)
	{
		if (isLoggingDebug())
		{
			logDebug("setAllowRefine() = " + pAllowRefine);
		}
		mAllowRefine = pAllowRefine;
	}

	/**
	 * Getter for refine ability: determines if query refinement is on.
	 * 
	 * @return If true previous search results can be filtered
	 */
	public boolean getAllowRefine()
	{
		return mAllowRefine;
	}

	// ---------------------------------------
	// mRepositories property
	// ---------------------------------------
	/** Repositories property -- array of repositories to search against */
	private Repository[] mRepositories;

	/**
	 * Sets a list of repositories that will be searched.
	 * 
	 * @param pRepositories
	 */
	public void setRepositories(Repository[] pRepositories)
	{
		if (isLoggingDebug())
		{
			logDebug("setRepositories() pRepositories = " + pRepositories);
		}
		mRepositories = pRepositories;
	}

	/**
	 * Gets a list of repositories that will be searched.
	 * 
	 * @return array of repositories to search against
	 */
	public Repository[] getRepositories()
	{
		if (isLoggingDebug())
		{
			logDebug("getRepositories() mRepositories = " + mRepositories);
		}
		return mRepositories;
	}

	// ---------------------------------------
	// mItemTypes property
	// ---------------------------------------
	/** ItemTypes property: string array of item types. */
	private String[] mItemTypes;

	/**
	 * Sets the list of item types that the search will run against.
	 * 
	 * @param pItemTypes
	 *            the item types
	 */
	public void setItemTypes(String[] pItemTypes)
	{
		mItemTypes = pItemTypes;
		if (isLoggingDebug())
		{
			if (pItemTypes != null && pItemTypes.length > 0)
			{
				logDebug("setItemTypes() pItemTypes[0] = " + pItemTypes[0]);
			}
		}
	}

	/**
	 * Gets the list of item types that the search will run against.
	 * 
	 * @return the item types
	 */
	public String[] getItemTypes()
	{
		return mItemTypes;
	}

	// ---------------------------------------

	/** SortedSearch property. */
	private String mSortedSearch;

	/**
	 * Sets the sorted search identifier.
	 * 
	 * @param pSortedSearch
	 *            id string
	 */
	public void setSortedSearch(String pSortedSearch)
	{
		mSortedSearch = pSortedSearch;
	}

	/**
	 * Gets the sorted search identifier.
	 * 
	 * @return id string
	 */
	public String getSortedSearch()
	{
		return mSortedSearch;
	}

	// --------------------------------------

	/** LastSortProperty property: identifies the sort property of last search. */
	private String mLastSortProperty;

	/**
	 * Setting the resort property.
	 * 
	 * @param pLastSortProperty
	 *            the sort property of the last search
	 */
	public void setLastSortProperty(String pLastSortProperty)
	{
		mLastSortProperty = pLastSortProperty;
	}

	/**
	 * Value that indicates which property was last sort by the search results.
	 * 
	 * @return last sort property
	 */
	public String getLastSortProperty()
	{
		return mLastSortProperty;
	}

	// ---------------------------------------

	/** Sort direction of the last search. */
	private int mLastSortDirection;

	/**
	 * Selected order for the last search sort Last sort direction.
	 * 
	 * @param pLastSortDirection
	 *            enumerated sort direction
	 */
	public void setLastSortDirection(int pLastSortDirection)
	{
		mLastSortDirection = pLastSortDirection;
	}

	/**
	 * Selected order for the last search sort.
	 * 
	 * @return last sort direction
	 */
	public int getLastSortDirection()
	{
		return mLastSortDirection;
	}

	// ---------------------------------------
	private boolean mUseRequestLocale = true;

	/**
	 * Returns a flag indicating whether the request's Locale is used to format messages and decide which
	 * repository query to run.
	 * 
	 * @return a boolean flag indicating whether the request's Locale is used to format messages and execute
	 *         queries or not
	 */
	public boolean isUseRequestLocale()
	{
		return mUseRequestLocale;
	}

	/**
	 * Sets a flag indicating whether the request's Locale should be used to format messages and decide which
	 * repository query to run.
	 * 
	 * @param pUseRequestLocale
	 *            a boolean flag indicating whether the request's Locale should be used to format messages and
	 *            execute queries
	 */
	public void setUseRequestLocale(boolean pUseRequestLocale)
	{
		mUseRequestLocale = pUseRequestLocale;
	}

	// --------------------------------------

	/** Current search item results: a collection of the resulting records of the last search. */
	private ArrayList mSearchResults = new ArrayList();

	/**
	 * Searchresults property. Returns the resultset from the last performed search; with count query enabled
	 * only the current page is returned.
	 * 
	 * @return resultset (collection of repositoryItems)
	 */
	public Collection getSearchResults()
	{
		if (isLoggingDebug())
		{
			logDebug("in SearchFormHandler.getSearchResults, enableCountQuery=" + isEnableCountQuery());
			logDebug("startIndex=" + mStartIndex + " endIndex=" + mEndIndex);
			logDebug("mSearchResults: " + mSearchResults);
		}

		Project proj = conditionallyClearProject(null);
		try
		{
			if (isEnableCountQuery())
			{
				// sublist is fromIndex inclusive, toIndex exclusive
				int toIndex = Math.min(mSearchResults.size(), mEndIndex);
				// subList needs fromIndex <= toIndex <= size. Both ends are bounded here, so a page
				// past the last one yields an empty list.
				return mSearchResults.subList(Math.min(mStartIndex, toIndex), toIndex);
			}
			else
			{
				return mSearchResults;
			}
		}
		finally
		{
			conditionallySetProjectContext(proj);
		}
	}

	/**
	 * Gets the search results by item type.
	 * 
	 * @return a hashmap of collections that stores the item the results by its type (key is the type).
	 */
	private HashMap mSearchResultsByItemType = new HashMap();

	public HashMap getSearchResultsByItemType()
	{
		return mSearchResultsByItemType;
	}

	// ---------------------------------------
	// MaxRowCount property
	// ---------------------------------------

	/** The maximum number of records (results) that the search can return from the repository. */
	private int mMaxRowCount = -1;

	/** internal maximum row count: remembers the initial setting */
	private int mOrigMaxRowCount = -1;

	/**
	 * Maximum rows property: allows setting a cap on the number of records searched and returned. A value of
	 * '-1' means all records.
	 * 
	 * @param pMaxRowCount
	 *            maximum number of rows
	 */
	public void setMaxRowCount(int pMaxRowCount)
	{
		mMaxRowCount = pMaxRowCount;
		// mOrigMaxRowCount keeps the first value that is not -1 and never changes after that.
		// resetMaxRowCount therefore always returns to that value.
		if (mOrigMaxRowCount == -1)
			mOrigMaxRowCount = mMaxRowCount;
	}

	/**
	 * Maxrowcount property. Max number of search results.
	 * 
	 * @return maximum number of rows return by query
	 */
	public int getMaxRowCount()
	{
		return mMaxRowCount;
	}

	/**
	 * Method to reset maximum row count setting.
	 */
	protected void resetMaxRowCount()
	{
		setMaxRowCount(mOrigMaxRowCount);
	}

	// ---------------------------------------
	// MoreResults property
	// ---------------------------------------

	/** moreResults property: boolean indicates that the search should return more items than previously set. */
	private boolean mMoreResults = false;

	/**
	 * MoreResults property. Event that causes additional search results to be searched for and aggregated.
	 * 
	 * @param pMoreResults
	 *            boolean value that triggers more results event
	 */
	public void setMoreResults(boolean pMoreResults)
	{
		// This setter does not store pMoreResults, so getMoreResults keeps reporting the field's
		// initial value.
		if (pMoreResults == true)
		{
			if (getResultSetSize() > 0 && getMaxRowCount() != -1)
			{
				// addition to maxrowcount, we don't want to reduce it
				setMaxRowCount(getMaxRowCount() + mOrigMaxRowCount);
				if (isLoggingDebug())
				{
					logDebug("getting more search results, new MaxRowCount=" + getMaxRowCount());
				}
				setResultSetSize(0);
				mSearchResults.clear();
				mSearchResultsByItemType.clear();
				generateSearchResults();
			}
		}
	}

	/**
	 * Value that indicates that more search results should be returned.
	 * 
	 * @return Property that triggers search to return more search results
	 */
	public boolean getMoreResults()
	{
		return mMoreResults;
	}

	// ---------------------------------------
	// EnableCountQuery property
	// ---------------------------------------

	/** EnableCountQuery property: enables paging of the search results */
	private boolean mEnableCountQuery = false;

	/**
	 * Sets the state of the CountQuery property.
	 * 
	 * @param pEnable
	 */
	public void setEnableCountQuery(boolean pEnable)
	{
		mEnableCountQuery = pEnable;
	}

	/**
	 * Gets the state of the CountQuery property.
	 * 
	 * @return the enable count query
	 */
	public boolean isEnableCountQuery()
	{
		return mEnableCountQuery;
	}

	// ---------------------------------------
	// Maximum number of search results per page property.
	// ---------------------------------------
	/** The max results per page. */
	private int mMaxResultsPerPage = -1;

	/**
	 * Setter for the number of items to be returned in the result set
	 * 
	 * @param pMaxResultsPerPage
	 *            the max results per page
	 */
	public void setMaxResultsPerPage(int pMaxResultsPerPage)
	{
		mMaxResultsPerPage = pMaxResultsPerPage;
	}

	/**
	 * Getter for the number of items to be returned in the result set.
	 * 
	 * @return the max results per page
	 */
	public int getMaxResultsPerPage()
	{
		return mMaxResultsPerPage;
	}

	// ---------------------------------------
	// currentResultPageNum property
	// ---------------------------------------
	/** The current result page num. */
	private int mCurrentResultPageNum = 1;

	/**
	 * Setter for the result page number. This is counted from 1. Page 1 non-absolute index (0) to the max per
	 * page value. Page 1 absolute 0 - number of items length Page 2 absolute 1+ number of items length
	 * 
	 * @param pCurrentResultPageNum
	 *            the current result page num
	 */
	public void setCurrentResultPageNum(int pCurrentResultPageNum)
	{
		mCurrentResultPageNum = pCurrentResultPageNum;
		if (isEnableCountQuery())
		{
			// set the start and end indexes based on the searched result page
			mStartIndex = (getCurrentResultPageNum() - 1) * getMaxResultsPerPage();
			mEndIndex = mStartIndex + getMaxResultsPerPage();
			// The end is only clamped once a result size is known. Before a search (size 0) it
			// stays start + per page, and getSearchResults bounds it against the list instead.
			if (getResultSetSize() > 0 && mEndIndex > getResultSetSize())
			{
				mEndIndex = getResultSetSize(); // sublist max is exclusive
			}
		}
	}

	/**
	 * Getter for the result page number From 1.
	 * 
	 * @return the current result page num
	 */
	public int getCurrentResultPageNum()
	{
		return mCurrentResultPageNum;
	}

	// ---------------------------------------
	// resultSetSize property
	// ---------------------------------------
	/** The result set size. */
	private int mResultSetSize = 0;

	/**
	 * Setter for setting the result set size.
	 * 
	 * @param pResultSetSize
	 *            the result set size
	 */
	public void setResultSetSize(int pResultSetSize)
	{
		mResultSetSize = pResultSetSize;
	}

	/**
	 * Getter for the result set size.
	 * 
	 * @return the result set size
	 */
	public int getResultSetSize()
	{
		return mResultSetSize;
	}

	// ---------------------------------------
	// enableFullResultSetSize property
	// ---------------------------------------
	/** The enable full result set size. */
	private boolean mEnableFullResultSetSize = false;

	/**
	 * Setter for enabling the generation of result set size for complete search maximum row count set.
	 * 
	 * @param pEnableResultSize
	 *            the enable full result set size
	 */
	public void setEnableFullResultSetSize(boolean pEnableResultSize)
	{
		mEnableFullResultSetSize = pEnableResultSize;
	}

	/**
	 * Getter for the enabling the generation of the result set size for complete search maximum row count set.
	 * 
	 * @return the enable full result set size
	 */
	public boolean getEnableFullResultSetSize()
	{
		return mEnableFullResultSetSize;
	}

	// ---------------------------------------
	// fullResultSetSize property
	// ---------------------------------------
	/** The full result set size. */
	private int mFullResultSetSize = 0;

	/**
	 * Setter for setting the result set size for complete search maximum row count set.
	 * 
	 * @param pFullResultSetSize
	 *            the full result set size
	 */
	public void setFullResultSetSize(int pFullResultSetSize)
	{
		mFullResultSetSize = pFullResultSetSize;
	}

	/**
	 * Getter for the result set size for complete search maximum row count set.
	 * 
	 * @return the full result set size
	 */
	public int getFullResultSetSize()
	{
		return mFullResultSetSize;
	}

	// ---------------------------------------
	// resultPageCount property
	// ---------------------------------------

	/**
	 * Getter for the calculated number of pages the search result set represents.
	 * 
	 * @return the result page count
	 */
	public int getResultPageCount()
	{
		// Rounds up. For example, 45 results at 20 per page gives 2, plus 1 for the remainder, so
		// 3. maxResultsPerPage must be positive; 0 would divide by zero.
		int num = getResultSetSize() / getMaxResultsPerPage();
		if ((getResultSetSize() % getMaxResultsPerPage()) > 0)
			num++;
		return num;
	}

	// ---------------------------------------
	/** The start index. */
	private int mStartIndex = 0;

	/**
	 * Returns the start index of the result list.
	 * 
	 * @return an integer
	 */
	public int getStartIndex()
	{
		return mStartIndex;
	}

	/**
	 * Sets the start index of the result list - used internally.
	 * 
	 * @param pIndex
	 *            the p index
	 */
	public void setStartIndex(int pIndex)
	{
		mStartIndex = pIndex;
	}

	// ---------------------------------------
	/** The end index. */
	private int mEndIndex = 0;

	/** successURL. */
	private String mSuccessURL;

	/** errorURL. */
	private String mErrorURL;

	/** sortByDisplayName flag - use 'Display Name' property. */
	private boolean mSortByDisplayName;

	/** sortProperty property. */
	private String mSortProperty;

	/**
	 * Returns the end index of the result list.
	 * 
	 * @return an integer
	 */
	public int getEndIndex()
	{
		return mEndIndex;
	}

	/**
	 * Sets the end index of the result list - used internally.
	 * 
	 * @param pIndex
	 *            the p index
	 */
	public void setEndIndex(int pIndex)
	{
		mEndIndex = pIndex;
	}

	/**
	 * Returns the human oriented start index of the result list.<br/>
	 * Usually used to display for instance 1-20 of 40 Resource Items.
	 * 
	 * @return an integer
	 */
	public int getStartCount()
	{
		// This is 1-based for display. With start 40 and end 45 the page shows 41-45, since the
		// exclusive end index equals the 1-based last position.
		return mStartIndex + 1;
	}

	/**
	 * Returns the human oriented end index of the result list.<br/>
	 * Usually used to display for instance 1-20 of 40 Resource Items.
	 * 
	 * @return an integer
	 */
	public int getEndCount()
	{
		return mEndIndex;
	}

	/**
	 * Sets the property that holds the success URL.
	 * 
	 * @param pURL
	 *            URL to redirect to
	 */
	public void setSuccessURL(String pURL)
	{
		mSuccessURL = pURL;
	}

	/**
	 * Holds the URL indicating where to redirect the page upon completion of a successful search.
	 * 
	 * @return URL indicating where to redirect the page navigation upon completion of a successful search.
	 */
	public String getSuccessURL()
	{
		return mSuccessURL;
	}

	/**
	 * Sets the property that holds the error URL.
	 * 
	 * @param pURL
	 *            URL to redirect to
	 */
	public void setErrorURL(String pURL)
	{
		mErrorURL = pURL;
	}

	/**
	 * Holds the URL indicating where to redirect the page upon completion of an unsuccessful search.
	 * 
	 * @return URL indicating where to redirect the page navigation upon completion of an unsuccessful search.
	 */
	public String getErrorURL()
	{
		return mErrorURL;
	}

	/**
	 * Indicates to sort by 'display name' property.
	 * 
	 * @param pSortByDisplayName
	 *            the sort by display name
	 */
	public void setSortByDisplayName(boolean pSortByDisplayName)
	{
		mSortByDisplayName = pSortByDisplayName;
	}

	/**
	 * Gets the state of sort by display name flag.
	 * 
	 * @return the sort by display name
	 */
	public boolean isSortByDisplayName()
	{
		return mSortByDisplayName;
	}

	/**
	 * Sets the property (or attribute) name that will be used as a sort property for search results.
	 * 
	 * @param pProperty
	 *            property (or attribute) name
	 */
	public void setSortProperty(String pProperty)
	{
		mSortProperty = pProperty;
	}

	/**
	 * Returns the property (or attribute) name that will be used as a sort property for search results.
	 * 
	 * @return String representing the property (or attribute) of the search results that will be sorted
	 */
	public String getSortProperty()
	{
		return mSortProperty;
	}

	// ---------------------------------------
	// 1 = ascending, 2 = descending
	private int mSortDirection = 1;

	/**
	 * Sets sort direction.
	 * 
	 * @param pSortDirection
	 *            the sort direction (ascending / descending)
	 */
	public void setSortDirection(int pSortDirection)
	{
		mSortDirection = pSortDirection;
	}

	/**
	 * Retrieves sort direction.
	 * 
	 * @return the sort direction (ascending / descending)
	 */
	public int getSortDirection()
	{
		return mSortDirection;
	}

	// String clearQueryURL property
	// ---------------------------------------
	/** The clear query url. */
	private String mClearQueryURL;

	/**
	 * Sets the URL to redirect to after clearing of queries completes.
	 * 
	 * @param pURL
	 *            URL to redirect to after clearing completes
	 */
	public void setClearQueryURL(String pURL)
	{
		mClearQueryURL = pURL;
	}

	/**
	 * Property - URL to redirect to after clearing of queries completes.
	 * 
	 * @return the clear query URL
	 */
	public String getClearQueryURL()
	{
		return mClearQueryURL;
	}

	// ---------------------------------------
	// Field to capture the clearQueries value (the setClearQueries gets called BEFORE
	// handleSearch method is actually called, so we need to capture this
	// until handleSearch is called.
	private boolean mClearQueries;

	/**
	 * Mutator for the clear flag. This is used to keep track of what search values were entered previously.
	 * 
	 * @param pBooleanProperty
	 *            boolean used to control the clearing of the previous search values
	 */
	public void setClearQueries(boolean pBooleanProperty)
	{
		if (isLoggingDebug())
		{
			logDebug("Setting clear queries to: " + pBooleanProperty);
		}
		mClearQueries = pBooleanProperty;
	}

	/**
	 * Accessor for the clearPreviousQueries flag. Used by queries that want to keep previous search results.
	 * 
	 * @return boolean used to control the clearing of the previous search values
	 */
	public boolean getClearQueries()
	{
		return mClearQueries;
	}

	/**
	 * Contains a list of property names that should be excluded from the list of string properties (is a filter
	 * rule ignoring some property names).
	 */
	String[] mExcludedStringPropertyNames;

	/**
	 * Sets the contains a list of property names that should be excluded from the list of string properties (is
	 * a filter rule ignoring some property names).
	 * 
	 * @param pExcludedStringPropertyNames
	 *            the excluded sting property names to be assigned
	 */
	public void setExcludedStringPropertyNames(String[] pExcludedStringPropertyNames)
	{
		this.mExcludedStringPropertyNames = pExcludedStringPropertyNames;
	}

	/**
	 * Gets the list of property names that should be excluded from the list of string properties (is a filter
	 * rule ignoring some property names).
	 * 
	 * @return the excluded string property names
	 */
	public String[] getExcludedStringPropertyNames()
	{
		return mExcludedStringPropertyNames;
	}

	// --------------------------------------
	/** mSearchFilters: array with filters to further process search results */
	SearchFilter[] mSearchFilters;

	/**
	 * Setter for the property with the filters to post-process the search results.
	 * 
	 * @param pSearchFilters
	 *            an array with instance of SearchFilter
	 */
	public void setSearchFilters(SearchFilter[] pSearchFilters)
	{
		mSearchFilters = pSearchFilters;
	}

	/**
	 * Getter of the property with the filters to post-process the search results.
	 * 
	 * @return an array with instances of SearchFilter
	 */
	public SearchFilter[] getSearchFilters()
	{
		return mSearchFilters;
	}

	// ---------------------------------------
	// ---------------------------------------
	// Handles
	// ---------------------------------------
	/**
	 * This method sorts the search results of the previous search (either by adjusting the sort attribute
	 * and/or sort order).
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 */
	public void handleSortedSearch(PortletRequest pRequest, PortletResponse pResponse) throws ServletException
	{
		DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
		handleSortedSearch(request, getCurrentDynamoResponse(request));
	}

	/**
	 * This method sorts the search results of the previous search (either by adjusting the sort attribute
	 * and/or sort order).
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 * @return true, if successful
	 * @throws ServletException
	 *             Thrown under the same description as the superinterface.
	 */
	public boolean handleSortedSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException
	{
		// Get the property we are sorting on
		String sortProperty = doGetSortProperty();

		// if the property we are sorting on is the same as the previous search, choose
		// the opposite sort direction
		if (sortProperty.equals(getLastSortProperty()))
		{
			// Choosing the same property as the last search flips the direction relative to the
			// last one (1 ascending, 2 descending). A different property keeps whatever
			// sortDirection is currently set.
			if (getLastSortDirection() == 1)
				setSortDirection(2);
			else
				setSortDirection(1);
		}

		setLastSortProperty(sortProperty);
		// The direction actually used is recorded so the next click on the same property can
		// reverse it.
		setLastSortDirection(getSortDirection());

		return handleSearch(pRequest, pResponse);
	}

	/**
	 * Portlet variant of {@link #handleSearch(DynamoHttpServletRequest, DynamoHttpServletResponse)}; delegates
	 * to it with the current Dynamo request and response.
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 */
	public void handleSearch(PortletRequest pRequest, PortletResponse pResponse) throws ServletException
	{
		DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
		handleSearch(request, getCurrentDynamoResponse(request));
	}

	/**
	 * This method provides a common script for all search form handlers. In addition to this generic code, each
	 * form handler will provide additional code to generate queries.
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 * @return true, if successful
	 * @throws ServletException
	 *             Thrown under the same description as the superinterface.
	 */
	public boolean handleSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException
	{
		if (isLoggingDebug())
		{
			logDebug("in handleSearch()");
		}

		// Form exceptions are cleared first, because generateResultSet stops on any existing form
		// exception.
		resetFormExceptions();

		// set the locale to use in operations below
		try
		{
			// If the locale cannot be determined it becomes null. Later locale-dependent steps,
			// such as display-name sorting, then run with a null locale.
			setLocale(LocaleResources.getUserLocale(pRequest, isUseRequestLocale()));
		}
		catch (IOException ioe)
		{
			setLocale(null);
		}

		// if clearQueries is true, clear the previous queries before continuing
		// with the search.
		if (getClearQueries())
		{
			// Previous queries are cleared before validation, so they are gone even if this search
			// is then rejected.
			clearPreviousQueries();
		}

		// Restoring in the finally block puts the project back on every exit path, including the
		// validation returns below.
		Project proj = conditionallyClearProject(pRequest);
		try
		{
			// Allow derived form handlers to prepare search parameter
			// validation
			if (prepareSearch(pRequest, pResponse) == false)
			{
				if (isLoggingDebug())
				{
					logDebug("prepareSearch() failed, returning");
				}
				// This returns without a form exception unless prepareSearch added one itself.
				return false;
			}

			prepare(pRequest, pResponse);

			// if empty search values (keywords) are disallowed, add an error to the
			// errors container
			if (getAllowEmptySearch() == false)
			{
				if (areSearchValuesEmpty())
				{
					String msg = ResourceUtils.getMsgResource(EMPTY_SEARCH_VALUES_DISALLOW, RESOURCE_BUNDLE_NAME,
							sResourceBundle);
					if (isLoggingDebug())
					{
						logDebug(msg);
					}
					addFormException(new DropletFormException(msg, getAbsoluteName() + ".search", EMPTY_SEARCH_VALUES_DISALLOW));
					return false;
				}
			}

			// if count query is enabled, we can't handle more than one type
			if (isEnableCountQuery())
			{
				// Paging indexes are computed over one combined result list, so count queries
				// accept only a single item type. getItemTypes() must not be null here.
				if (getItemTypes().length > 1)
				{
					String msg = ResourceUtils.getMsgResource(MULTIPLE_ITEM_TYPES_DISALLOW, RESOURCE_BUNDLE_NAME,
							sResourceBundle);
					if (isLoggingError())
					{
						logError(msg);
					}
					addFormException(new DropletFormException(msg, getAbsoluteName() + ".search", MULTIPLE_ITEM_TYPES_DISALLOW));
					return false;
				}
			}

			// Reinitialize end index, results collection and result set size
			mStartIndex = 0;
			mEndIndex = 0;
			// The size is reset before setCurrentResultPageNum(1), so the clamp there is skipped
			// and the indexes become 0 and maxResultsPerPage. generateSearchResults recomputes
			// them from the real size.
			setResultSetSize(0);
			mSearchResults.clear();
			mSearchResultsByItemType.clear();
			setCurrentResultPageNum(1);
			// This undoes any growth from moreResults, so each new search starts at the configured
			// cap.
			resetMaxRowCount();

			generateSearchResults();
		}
		finally
		{
			conditionallySetProjectContext(proj);
		}

		return true;
	}

	/**
	 * Generate search results. Process all repositories and item types against queries to accumulate query
	 * results into a single collection. Update the end index, results collection and results set size property
	 * values.
	 */
	public void generateSearchResults()
	{
		if (isLoggingDebug())
		{
			logDebug("generateSearchResults()");
			for (int ii = 0; ii < getItemTypes().length; ii++)
			{
				logDebug("  item type " + ii + " == " + getItemTypes()[ii]);
			}
		}

		// This is called both on its own (moreResults) and from inside handleSearch. It clears and
		// restores the project context itself so it works either way.
		Project proj = conditionallyClearProject(null);
		try
		{
			for (int c = 0; c < getItemTypes().length; c++)
			{
				Collection subResultSet = generateResultSet(getItemTypes()[c]);
				if (subResultSet != null)
				{
					mSearchResults.addAll(filterSearchResults(subResultSet));
					// The per-type map keeps the unfiltered results. mSearchResults only receives
					// what the search filters let through. Types that produced null are absent
					// from both.
					mSearchResultsByItemType.put(getItemTypes()[c], subResultSet);
				}

				if (isLoggingDebug())
				{
					int size = subResultSet != null ? subResultSet.size() : 0;

					logDebug("resultSet for type: " + getItemTypes()[c] + ", size: " + size + ", results: " + subResultSet);
					logDebug("mSearchResults: " + mSearchResults);
				}
			}

			// The size counts filtered results across all item types. It drives paging and the
			// moreResults check.
			setResultSetSize(mSearchResults.size());

			// This is set even when some item types failed or returned nothing.
			mPreviouslySubmitted = true;

			if (isEnableCountQuery())
			{
				// set the start and end indexes based on the searched result page
				mStartIndex = (getCurrentResultPageNum() - 1) * getMaxResultsPerPage();
				mEndIndex = mStartIndex + getMaxResultsPerPage();
				if (mEndIndex > getResultSetSize())
				{
					mEndIndex = getResultSetSize(); // sublist max is exclusive
				}
			}
		}
		finally
		{
			conditionallySetProjectContext(proj);
		}
	}

	/**
	 * A simple handle method that invokes the clearPreviousQueries method the newly refreshed page state is
	 * then ready for a new search.
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 * @throws ServletException
	 *             Thrown under the same description as the superinterface.
	 * @throws IOException
	 *             Signals there is a communications error.
	 */
	public void handleClearQuery(PortletRequest pRequest, PortletResponse pResponse)
			throws javax.servlet.ServletException, java.io.IOException
	{
		DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
		handleClearQuery(request, getCurrentDynamoResponse(request));
	}

	/**
	 * A simple handle method that invokes the clearPreviousQueries method the newly refreshed page state is
	 * then ready for a new search.
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 * @return true, if successful
	 * @throws ServletException
	 *             Thrown under the same description as the superinterface.
	 * @throws IOException
	 *             Signals there is a communications error.
	 */
	public boolean handleClearQuery(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws javax.servlet.ServletException, java.io.IOException
	{
		clearPreviousQueries();
		return true;
	}

	// ---------------------------------------
	// ---------------------------------------
	// Overrides
	// ---------------------------------------

	/**
	 * Calls the superclass's beforeGet and then prepares the form handler.
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 */
	public void beforeGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
	{
		super.beforeGet(pRequest, pResponse);

		if (isLoggingDebug())
		{
			logDebug("beforeGet()");
		}

		// prepare also runs before property gets, so a page that only displays values still gets
		// the handler prepared.
		prepare(pRequest, pResponse);
	}

	/**
	 * Clears the preparation state of the form handler and calls the superclass's beforeSet.
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 * @return true, if successful
	 * @throws DropletFormException
	 *             Thrown under the same description as the superinterface.
	 */
	public boolean beforeSet(DynamoHttpServletRequest request, DynamoHttpServletResponse response) throws DropletFormException
	{
		if (isLoggingDebug())
		{
			logDebug("beforeSet()");
		}

		// The prepared state is cleared before new form values are applied, so prepare runs again
		// in afterSet.
		setPrepared(false);

		return super.beforeSet(request, response);
	}

	/**
	 * Initializes the previous query container when refining is allowed, prepares the form handler and then
	 * calls the superclass's afterSet method.
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 * @return true, if successful
	 * @throws DropletFormException
	 *             Thrown under the same description as the superinterface.
	 */
	public synchronized boolean afterSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws DropletFormException
	{
		// afterSet is synchronized so concurrent requests on one instance cannot both build the
		// query container.
		if (isLoggingDebug())
		{
			logDebug("in afterSet()");
		}
		// if the form handler is set up to allow refining searches, AND the current
		// query container hasn't already been set up, generate the query container.
		if (getAllowRefine() == true && mPreviousQuery.isEmpty())
		{
			if (isLoggingDebug())
			{
				logDebug("initializing query container");
			}
			// for each repository in the repositories property:
			for (int repIndex = 0; repIndex < getRepositories().length; repIndex++)
			{
				String repName = getRepositories()[repIndex].getRepositoryName();
				HashMap map = new HashMap();
				mPreviousQuery.put(repName, map);
				if (isLoggingDebug())
				{
					logDebug("Adding types for repository: " + repName);
				}
				// For each item type in the array of item types, create a map
				// key to access the previous query associated with that item type:
				for (int typeIndex = 0; typeIndex < getItemTypes().length; typeIndex++)
				{
					if (isLoggingDebug())
					{
						logDebug("  type: " + getItemTypes()[typeIndex]);
					}

					map.put(getItemTypes()[typeIndex], null);
				}
			}
		}

		prepare(pRequest, pResponse);

		return super.afterSet(pRequest, pResponse);
	}

	// ---------------------------------------
	// ---------------------------------------
	// Abstracts
	// ---------------------------------------
	/**
	 * Checks if is search values empty.
	 * 
	 * @return true, if is search values empty
	 */
	protected abstract boolean areSearchValuesEmpty();

	/**
	 * This abstract method requires implementing class to generate their query and return as an object. It is
	 * responsible for generating the query for an item type of a repository.
	 * 
	 * @param pRepository
	 *            The repository to search against
	 * @param pItemDescriptor
	 *            The item type name.
	 * @param pQueryBuilder
	 *            The query builder associated with the repository view of the item type.
	 * @return query object.
	 * @exception RepositoryException
	 *                Thrown under the same description as the superinterface.
	 * @exception DropletFormException
	 *                Thrown under the same description as the superinterface.
	 */
	protected abstract Query generateSearchQuery(Repository pRepository, String pItemDescriptor,
			QueryBuilder pQueryBuilder) throws RepositoryException, DropletFormException;

	/**
	 * Resets the search results and clears the previous queries.
	 */
	public void clearSearchResults()
	{
		mSearchResults = new ArrayList();
		mStartIndex = 0;
		mEndIndex = 1;
		mCurrentResultPageNum = 1;
		mResultSetSize = 0;
		mFullResultSetSize = 0;

		// clear the previousQuery structure as well
		clearPreviousQueries();
	}

	/**
	 * Returns the sort property for the last search sorting operation. Can be overridden to customize
	 * behaviour.
	 * 
	 * @return the sort property for the last search sorting operation
	 */
	public String doGetSortProperty()
	{
		if (!isSortByDisplayName())
		{
			return getSortProperty();
		}

		// display name only works if there's only one repository and one item type provided
		Repository[] repositories = getRepositories();
		String[] itemTypes = getItemTypes();
		// The display name can only be resolved from a single item descriptor. With several
		// repositories or types this falls through to sortProperty.
		if (repositories.length == 1 && itemTypes.length == 1)
		{
			String result = null;
			try
			{
				RepositoryItemDescriptor desc = repositories[0].getItemDescriptor(itemTypes[0]);
				DynamicPropertyDescriptor pdesc = null;
				if (desc instanceof GenericSecuredRepositoryItemDescriptor)
				{
					// For item descriptor of class GenericSecuredRepositoryItemDescriptor
					result = ((GenericSecuredRepositoryItemDescriptor) desc).getItemDisplayNameProperty();
					if (result != null)
					{
						pdesc = ((GenericSecuredRepositoryItemDescriptor) desc).getPropertyDescriptor(result);
						if (pdesc instanceof WrappedRepositoryPropertyDescriptor)
						{
							// The secured wrapper is unwrapped so the derived-property and
							// queryable checks below look at the underlying descriptor.
							pdesc = ((WrappedRepositoryPropertyDescriptor) pdesc).getRepositoryPropertyDescriptor();
						}
					}
				}
				else if (desc instanceof ItemDescriptorImpl)
				{
					result = ((ItemDescriptorImpl) desc).getItemDisplayNameProperty();
					if (result != null)
					{
						pdesc = ((ItemDescriptorImpl) desc).getPropertyDescriptor(result);
					}
				}

				if (pdesc instanceof DerivedPropertyDescriptor)
				{
					DerivedPropertyDescriptor dpd = (DerivedPropertyDescriptor) pdesc;
					Derivation dv = dpd.getDerivation();
					if (isLoggingDebug())
					{
						logDebug("  derivation: " + dv);
					}
					if (dv != null && dv.getDerivationMethod() instanceof FirstWithLocale)
					{
						FirstWithLocale fwl = (FirstWithLocale) dv.getDerivationMethod();
						// For a localized display name derived with FirstWithLocale, the sort uses
						// the concrete property chosen for the current locale. The locale is null
						// if locale lookup failed in handleSearch.
						PropertyExpression pe = fwl.getExpressionUsingKey(getLocale());
						if (isLoggingDebug())
						{
							logDebug("  FirstWithLocale: " + fwl);
							logDebug("  PropertyExpression: " + pe);
							logDebug("  PropertyDescriptor: " + (pe != null ? pe.getPropertyDescriptor() : null));
						}
						if (pe != null)
						{
							pdesc = pe.getPropertyDescriptor();
							if (isLoggingDebug())
							{
								logDebug("  settting sort property to: " + pdesc.getName());
							}
							result = pdesc.getName();
						}
					}
				}
				if (pdesc instanceof RepositoryPropertyDescriptor)
				{
					RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) pdesc;
					if (!rpd.isQueryable())
					{
						// A property that is not queryable cannot appear in a sort directive.
						// Clearing the result makes the method fall back to sortProperty.
						result = null;
					}
				}
			}
			catch (RepositoryException e)
			{
				// A repository error is only logged, and the plain sortProperty is used instead.
				logError("BaseSearchFormHandler.doGetSortProperty: ", e);
			}

			if (result != null)
			{
				return result;
			}
			// else fall back to sort property in case of display name is not found
		}
		return getSortProperty();
	}

	// ---------------------------------------
	// ---------------------------------------
	// Private
	// ---------------------------------------

	/**
	 * This method retrieves the property names that are of a string type.
	 * 
	 * @return String[] the set of string property names
	 */
	String[] getStringPropertyNames()
	{
		Repository[] reps = getRepositories();
		if (reps == null || reps.length == 0)
		{
			return null;
		}
		Repository rep = reps[0];
		String[] types = getItemTypes();

		ArrayList names = new ArrayList();
		String dbName = null;

		if (rep instanceof GSARepository)
		{
			// The database name decides whether big string properties are skipped. It stays null
			// for repositories that are neither GSA nor secured.
			dbName = ((GSARepository) rep).getDatabaseName();
		}
		else
		{
			if (rep instanceof GenericSecuredRepository)
			{
				rep = ((GenericSecuredRepository) rep).getRepository();
				// The repository wrapped by a secured repository must be a GSARepository, or this
				// cast throws.
				dbName = ((GSARepository) rep).getDatabaseName();
			}
		}

		// ignore big string properties when running with SQL-server or Oracle
		boolean isBigStringProblematic = JDBCUtils.isMssql(dbName) || JDBCUtils.isOracle(dbName);

		if (isLoggingDebug())
		{
			logDebug("Ignoring Big String properties for database? " + isBigStringProblematic);
		}

		try
		{
			// Only the first repository's descriptors are examined. Names come out as
			// type.property, for example "article.title".
			for (int i = 0; i < types.length; i++)
			{
				DynamicPropertyDescriptor[] props = rep.getItemDescriptor(types[i]).getPropertyDescriptors();
				for (int j = 0; j < props.length; j++)
				{
					DynamicPropertyDescriptor pd = props[j];
					if (pd instanceof WrappedRepositoryPropertyDescriptor)
					{
						pd = ((WrappedRepositoryPropertyDescriptor) pd).getRepositoryPropertyDescriptor();
						if (isLoggingDebug())
						{
							logDebug("pd was wrapped " + pd);
						}
					}
					if (pd instanceof DerivedPropertyDescriptor)
					{
						if (isLoggingDebug())
						{
							logDebug("pd is derived " + pd);
							logDebug("  pd.getName() = " + pd.getName());
						}
						// Derived properties are skipped, as are descriptors that are neither GSA
						// nor group properties.
						pd = null;
					}
					else if (!(pd instanceof GSAPropertyDescriptor) && !(pd instanceof GroupProperty))
					{
						if (isLoggingDebug())
						{
							logDebug("getStringPropertyNames() : Skipping property \"" + pd.getName() + "\" of class type " + pd.getClass().getName());
						}
						pd = null; // goes to next property
					}

					if (pd != null)
					{
						Class type = pd.getPropertyType();
						Class compType = pd.getComponentPropertyType();

						// Both kinds of descriptor that get this far are read as
						// RepositoryPropertyDescriptor for the type name.
						String typeName = ((RepositoryPropertyDescriptor) pd).getTypeName();
						int componentDataType = -1;

						if (pd instanceof GSAPropertyDescriptor)
						{
							componentDataType = ((GSAPropertyDescriptor) pd).getComponentDataType();
						}

						// component data type 1 denotes a big string
						if (isBigStringProblematic && ("big string".equals(typeName) || 1 == componentDataType))
						{
							if (isLoggingDebug())
							{
								logDebug("skipping big string property: " + pd.getName());
							}
						}
						else if (String.class.isAssignableFrom(type) || (compType != null && String.class.isAssignableFrom(compType)))
						{
							if (pd instanceof RepositoryPropertyDescriptor)
							{
								RepositoryPropertyDescriptor repProp = (RepositoryPropertyDescriptor) pd;
								if (isLoggingDebug())
								{
									if (repProp.getTypeName() == null)
									{
										logDebug("  repProp: " + repProp + " typename is null");
										logDebug("  locale: " + getLocale());
									}
								}
								if (!repProp.isQueryable())
								{
									// Non-queryable, enumerated and enum-component properties are
									// left out even though their Java type is String.
									continue;
								}
								else if (repProp.getTypeName() != null && repProp.getTypeName().equalsIgnoreCase("enumerated"))
								{
									continue;
								}
								else if (compType != null && pd instanceof EnumPropertyDescriptor)
								{
									continue;
								}
							}
							// The name comes from the descriptor as listed, which may be the
							// wrapper rather than the unwrapped one used for the checks.
							String name = types[i] + "." + props[j].getName();
							if (!isStringPropertyExcluded(name))
							{
								if (isLoggingDebug())
								{
									logDebug("adding name to properties: " + name);
								}
								names.add(name);
							}
						}
					}
				}
			}
		}
		catch (RepositoryException e)
		{
			if (isLoggingDebug())
			{
				logDebug("failure getting property names");
			}
			// On any repository error, null is returned rather than a partial list.
			return null;
		}

		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * Tests whether a given property belongs to the list of excluded property names or not.
	 * 
	 * @param pPropertyName
	 *            The property name.
	 * @return true if the property belong in the list of excluded properties, false otherwise.
	 */
	protected boolean isStringPropertyExcluded(String pPropertyName)
	{
		try
		{
			if (mExcludedStringPropertyNames == null)
			{
				return false;
			}
			for (int i = 0; i < mExcludedStringPropertyNames.length; i++)
			{
				if (pPropertyName.equals(mExcludedStringPropertyNames[i]))
				{
					// Each match is logged at info level, on every call.
					logInfo("Excluding property: " + pPropertyName);
					return true;
				}
			}

			return false;
		}
		catch (Throwable t)
		{
			logError(t);
			// Any error while checking counts as "not excluded", so the property stays in the
			// list.
			return false;
		}
	}

	/**
	 * This is a utility method used to generate the result set. This method is called and iterated by the
	 * generateSearchResults method. This method should not be overridden, a developer should simply override
	 * generateSearchQuery() to allow a clean separation of searches across different item repositories.
	 * 
	 * @param pItemType
	 *            The search item type.
	 * @return Collection of RepositoryItem's.
	 */
	protected Collection generateResultSet(String pItemType)
	{
		if (isLoggingDebug())
		{
			logDebug("BaseSearchFormHandler.generateResultSet()");
		}

		ArrayList results = new ArrayList();

		int endIndex = -1;

		// Set endIndex
		if (getMaxRowCount() != -1)
		{
			// +1 to account for zero-based indices.
			endIndex = getMaxRowCount() + 1 - mSearchResults.size();
			if (endIndex < 0)
				endIndex = 0;
		}

		// if the item type isn't valid for the repository set generate exception
		// and return
		try
		{
			// For each repository
			for (int i = 0; i < getRepositories().length; i++)
			{
				// Get the view for the item type
				RepositoryView view = getRepositories()[i].getView(pItemType);
				if (view == null)
				{
					Object[] args = { pItemType, getRepositories()[i].getRepositoryName() };
					String msg = ResourceUtils.getMsgResource(INVALID_ITEM_TYPE, RESOURCE_BUNDLE_NAME, sResourceBundle, args);
					if (isLoggingError())
					{
						logError(msg);
					}
					addFormException(new DropletFormException(msg, getAbsoluteName() + ".repositories", INVALID_ITEM_TYPE));
					// An unknown item type in any one repository drops this type for all
					// repositories. Results already read from earlier repositories are discarded
					// as well.
					return null;
				}

				// Get the query builder for that view.
				QueryBuilder qb = view.getQueryBuilder();

				Query query = generateSearchQuery(getRepositories()[i], pItemType, qb);
				// Form exceptions build up over the whole request. Once one item type or
				// repository has failed, every later call returns null here, and those types
				// contribute no results.
				if (hasFormExceptions())
				{
					return null;
				}

				// If the enableFullResultSetSize property is true, execute a count
				// query to get the full result set size
				if (getEnableFullResultSetSize())
				{
					// The count runs on this repository's own query before it is combined with any
					// previous query. Each repository and item type overwrites the value, so it
					// holds the count of the last count query executed, not a total.
					setFullResultSetSize(view.executeCountQuery(query));
				}
				if (hasFormExceptions())
				{
					return null;
				}
				if (getAllowRefine())
				{
					String repositoryName = getRepositories()[i].getRepositoryName();
					HashMap prevQueries = (HashMap) mPreviousQuery.get(repositoryName);

					if (prevQueries == null)
					{
						prevQueries = new HashMap();
						mPreviousQuery.put(repositoryName, prevQueries);
						if (isLoggingDebug())
						{
							logDebug("generateResultSet() added prevQueries for repository: " + repositoryName);
						}
					}

					// generateSearchQuery (query) produces a new query unaware
					// of the previous query. To perform a search filter, we
					// must combine the two queries into a single QueryExpression
					// using arrays of expressions to create
					// an "and" expression to provide the second expression
					// (the second parameter) and filter the first expression
					// which has the new values.

					Query previous = (Query) prevQueries.get(pItemType);
					if (previous != null)
					{
						if (isLoggingDebug())
						{
							logDebug("using previous query as filter to new query");
						}
						if (query != null)
						{
							// The new query comes first and the stored query second; AND-ing them
							// means a refinement can only narrow the previous results. The
							// combined query is then stored, so successive refinements build up.
							Query[] oldNew = new Query[2];
							oldNew[0] = query;
							oldNew[1] = previous;
							query = qb.createAndQuery(oldNew);
						}
						else
						{
							// With no new query, the previous one is reused as-is, so a refinement
							// with no new criteria repeats the last search.
							query = previous;
						}
					}
					// The query is stored even when it is null. A null entry behaves like a
					// missing one, so the next refinement starts fresh.
					prevQueries.put(pItemType, query);
				}

				String sortProperty = doGetSortProperty();
				if (isLoggingDebug())
				{
					logDebug("combined search query=" + query);
					logDebug("sortProperty: " + sortProperty);
					logDebug("sortDirection: " + getSortDirection());
				}
				QueryOptions qo = null;
				if (!StringUtils.isBlank(sortProperty))
				{
					SortDirectives sortDirectives = new SortDirectives();
					sortDirectives.addDirective(new SortDirective(sortProperty, getSortDirection(), false));
					// The start is always 0, so every search reads from the first row up to the
					// remaining budget.
					qo = new QueryOptions(0, endIndex, sortDirectives, null);
					if (isLoggingDebug())
					{
						logDebug("Adding sort directive=" + sortProperty + ":" + getSortDirection());
						logDebug("query options=" + qo.toString());
					}
				}
				else
				{
					qo = new QueryOptions(0, endIndex, null, null);
				}

				// Execute the query. Iterate the results and count the number of
				// records returned.
				if (query != null)
				{
					RepositoryItem[] items = view.executeQuery(query, qo);
					if (items != null)
					{
						if (endIndex != -1)
							endIndex -= items.length;
						results.addAll(Arrays.asList(items));
					}
				}
			}

			return results;
		}
		catch (RepositorySecurityException rse)
		{
			// A permission denial ends this item type with no results and no form exception. Other
			// security failures are reported like query failures.
			if (!(rse.getSecurityException() instanceof PermissionDeniedException))
				handleQueryFailure(rse, pItemType);
		}
		catch (RepositoryException re)
		{
			handleQueryFailure(re, pItemType);
		}
		catch (DropletFormException dfe)
		{
			addFormException(dfe);
		}

		return null;
	}

	/**
	 * Error handling for queryFailure message.
	 * 
	 * @param pException
	 *            the exception
	 * @param pItemType
	 *            the p item type
	 */
	private void handleQueryFailure(Exception pException, String pItemType)
	{
		Object[] args = { pItemType };
		String msg = ResourceUtils.getMsgResource(QUERY_FAILURE, RESOURCE_BUNDLE_NAME, sResourceBundle, args);
		if (isLoggingError())
		{
			logError(msg, pException);
		}
		addFormException(new DropletFormException(msg, pException, getAbsoluteName() + ".itemTypes", QUERY_FAILURE));
	}

	// ---------------------------------------
	// ---------------------------------------
	// Protected
	// ---------------------------------------
	/**
	 * Allows for further extension of search behaviour (i.e. for user-dependendent queries).
	 * 
	 * @param pRequest
	 *            The current servlet request.
	 * @param pResponse
	 *            The current servlet request.
	 * @return true, if successful
	 */
	protected boolean prepareSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
	{
		return true;
	}

	/**
	 * Prepare.
	 * 
	 * @param pRequest
	 *            the request
	 * @param pResponse
	 *            the response
	 */
	protected void prepare(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
	{
		if (isPrepared())
		{
			if (isLoggingDebug())
			{
				logDebug("prepare() already prepared, returning");
			}
			return;
		}
		getStringPropertyNames();

		setPrepared(true);
	}

	/**
	 * Processes exceptions using Message Keys. This method processes exceptions by looking up a localized error
	 * message and creating a corresponding form exception.
	 * 
	 * @param pException
	 *            the Exception to processs
	 * @param pMsgId
	 *            the message ID value corresponding to a localized message
	 * @param pRequest
	 *            the request
	 * @param pResponse
	 *            the response
	 * @throws ServletException
	 *             the servlet exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected void processException(Exception pException, String pMsgId, DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) throws ServletException, IOException
	{
		// Unlike handleSearch, a failure to determine the locale here propagates as IOException.
		Locale userLocale = LocaleResources.getUserLocale(pRequest, isUseRequestLocale());
		String msg = LocaleResources.format(pMsgId, userLocale);
		addFormException(new DropletException(msg, pException, pMsgId));

		if (isLoggingError())
		{
			logError(pException);
		}
	}

	// ---------------------------------------

	/**
	 * Returns the repository using the name provided. If the name is not valid, null is returned.
	 * 
	 * @param pComponentPath
	 *            - the Nucleus component path to a repository that will be looked up
	 * 
	 * @return The corresponding component referred to by the nucleus path.
	 */
	protected Repository getRepositoryFromComponentPath(String pComponentPath)
	{
		Repository result = null;
		Object obj = Nucleus.getGlobalNucleus().resolveName(pComponentPath);
		// Repository components are returned directly, and content VFS services are mapped to
		// their content repository. Any other component or name gives null.
		if (obj instanceof Repository)
		{
			result = (Repository) obj;
		}
		else if (obj instanceof ContentRepositoryVFSService)
		{
			// content repository
			result = ((ContentRepositoryVFSService) obj).getContentRepository();
		}
		return result;
	}

	// ---------------------------------------
	private Collection filterSearchResults(Collection pSearchResults)
	{
		if (mSearchFilters == null || mSearchFilters.length == 0)
		{
			return pSearchResults;
		}
		// The input is copied so filters never change the collection stored per item type. Filters
		// run in array order, each receiving the previous filter's output.
		Collection filteredSearchResults = new ArrayList();
		filteredSearchResults.addAll(pSearchResults);

		for (int i = 0; i < mSearchFilters.length; ++i)
		{
			filteredSearchResults = mSearchFilters[i].filterSearchResults(filteredSearchResults);
		}
		return filteredSearchResults;
	}

	// ---------------------------------------
	/**
	 * Sets the current Locale.
	 * 
	 * @param pLocale
	 *            the locale
	 */
	public void setLocale(Locale pLocale)
	{
		mLocale = pLocale;
	}

	/**
	 * Returns the current Locale of the page request.
	 * 
	 * @return Locale
	 */
	public Locale getLocale()
	{
		return mLocale;
	}

	/** Locale property --- the Locale used for the search. */
	private Locale mLocale = null;

	// ---------------------------------------
	/**
	 * This method returns the VersioningLayerTools component instance that is associated with this droplet.
	 * 
	 * @return VersioningLayerTools component.
	 */
	protected VersioningLayerTools getVersioningLayerTools()
	{
		if (mVersioningLayerTools == null)
			mVersioningLayerTools = (VersioningLayerTools) Nucleus.getGlobalNucleus().resolveName(VERSIONING_LAYER_TOOLS_PATH);
		return mVersioningLayerTools;
	}

}
