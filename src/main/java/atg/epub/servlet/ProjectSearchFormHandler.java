package atg.epub.servlet;

import atg.adapter.gsa.GSARepository;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.droplet.DropletFormException;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.naming.ParameterName;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

//----------------------------------------
/**
 * This class is derived from SearchFormHandler and will filter
 * the search results to return a collection of Project objects
 * instead of repository items.
 */
public class ProjectSearchFormHandler extends SearchFormHandler {

  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ProjectSearchFormHandler.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // parameters
  //-------------------------------------
  static final ParameterName LOCALE_PARAM = ParameterName.getParameterName("locale");
  
  //-------------------------------------
  public static final String CURRENT_PROJECTS = "current";
  /**
   * Accepted values for the searchFor property. The field defaults to ALL_PROJECTS.
   */
  public static final String COMPLETE_PROJECTS = "complete";
  public static final String ALL_PROJECTS = "all";
  
  //-------------------------------------
  static final String PUB_RESOURCE_BUNDLE_NAME = "atg.epub.PublishingRepositoryResources";
  /**
   * Loaded once for the licensed default locale. It supplies the active-status text used by the
   * default search.
   */
  static ResourceBundle sPubResourceBundle = 
    ResourceBundle.getBundle(PUB_RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // member variables
  //-------------------------------------
  /**
     Set to true to search using "starting with" option
     @beaninfo description: Set to true to search using "starting with" option
  **/
  boolean mStartingWith = true;
  public void setStartingWith(boolean pStartingWith) { mStartingWith = pStartingWith; }
  public boolean getStartingWith() { return mStartingWith; }
  
  /**
     The projects to search for.  Possible values: ProjectSearchFormHandler.CURRENT_PROJECTS,
     ProjectSearchFormHandler.COMPLETE_PROJECTS, and ProjectSearchFormHandler.ALL_PROJECTS
   **/
  String mSearchFor = ALL_PROJECTS;
  public void setSearchFor(String pSearchFor) { mSearchFor = pSearchFor; }
  public String getSearchFor() { return mSearchFor; }

  /**
     The project status to search on (only used if not blank)
   **/
  String mStatus;
  /**
   * A single status value. A null or blank value applies no status filter.
   */
  String mWorkflowType;
  public void setStatus(String pStatus) { mStatus = pStatus; }
  public String getStatus() { return mStatus; }
  public void setWorkflowType(String pWorkflowType) { mWorkflowType = pWorkflowType; }
  public String getWorkflowType() { return mWorkflowType; }

  /**
     True if searching only for projects I am creator of, false for all projects
   **/
  boolean mMineOnly = false;
  public void setMineOnly(boolean pMineOnly) { mMineOnly = pMineOnly; }
  public boolean getMineOnly() { return mMineOnly; }

  /**
   * One-shot flag. When read as true, it changes the status and sort criteria and runs one search.
   */
  boolean mPerformDefaultSearch = false;

  //-------------------------------------

  /**
     Sets the property: PerformDefaultSearch. If this property is set to <code>true</code>, 
     then a default search will be performed which will return all projects having the active status, sorted by display name.  
     After the search has been performed this property will immediately be reset to <code>false</code> . 
  **/  
  public void setPerformDefaultSearch(boolean pPerformDefaultSearch) {
    mPerformDefaultSearch = pPerformDefaultSearch;
  }

  /**
     Gets the property: PerformDefaultSearch
  **/  
  public boolean getPerformDefaultSearch() {
    return mPerformDefaultSearch;
  }

  private Profile mProfile;
  public void setProfile(Profile pProfile) { mProfile = pProfile; }
  public Profile getProfile() { return mProfile; }

  /**
     Sets the property: TextSearchPropertyName 
   **/  
  public void setTextSearchPropertyName(String pPropertyName) {
    // Replaces the whole list of text search property names with a one-element array holding this
    // name.
    String[] array = { pPropertyName };
    setTextSearchPropertyNames(array);
  }

  /**
     Gets the property: TextSearchPropertyName 
   **/
  public String getTextSearchPropertyName() { 
    // Returns only the first configured name. Returns an empty string when no names are set.
    String [] names = getTextSearchPropertyNames();
    if (names != null)
      return names[0];
    else
      return "";
  }

  //-------------------------------------
  // property: SearchResults
  //-------------------------------------
  /**
     Gets the SearchResults collection.
     This is a collection of the projects for the repository items that satisfied the search criteria.
     the type of repository items searched and their repository are determined by
     properties specified during configuration.
     @return Collection
   **/  
  @Override
  public Collection getSearchResults() {
    
    // A new list is built on every call from the superclass results.
    Collection filteredResults = new ArrayList();
    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
    
    // run the default search for active projects once if requested
    if (getPerformDefaultSearch() == true) {
      // Cleared first so the default search runs only once per request to set the flag.
      setPerformDefaultSearch(false);
      if (isLoggingDebug()) logDebug("Performing default project search");
      // The active status text comes from the projectStatusActive key, so it must match the stored
      // status values.
      String activeStatusValue = 
	ResourceUtils.getMsgResource("projectStatusActive", PUB_RESOURCE_BUNDLE_NAME, sPubResourceBundle);
      // The status and sort settings stay in place after the default search, so later searches
      // keep filtering on the active status until changed.
      setStatus(activeStatusValue);
      setSortProperty("displayName");
      super.generateSearchResults();
    }

    Collection results = super.getSearchResults();
    Iterator iterator = results.iterator();
    while (iterator.hasNext()) {
      try {
        RepositoryItem projectItem = (RepositoryItem)iterator.next();
        // Each item is looked up as a Project by its repository ID, in the order of the superclass
        // results.
        Project project = projectHome.findById(projectItem.getRepositoryId());
        filteredResults.add(project);
      }
      catch (Exception e) {
        // Any failure for an item is logged and the item is skipped, so one bad item does not stop
        // the rest.
        if (isLoggingError()) logError(e);
      }
    }

    return filteredResults;
  }

  @Override
  public boolean beforeSet(PortletRequest pRequest, PortletResponse pResponse) throws DropletFormException {
    // Does no preparation before form properties are set and always returns true.
    return true;
  }

  /**
   * Does nothing before properties are read.
   */
  @Override
  public void beforeGet(DynamoHttpServletRequest request, DynamoHttpServletResponse response) {
  }  
  
  //-------------------------------------

  /**
     generateSearchQuery
   **/
  @Override
  protected Query generateSearchQuery(Repository pRepository, 
                                      String pItemType,
                                      QueryBuilder pQueryBuilder)
    throws RepositoryException, DropletFormException {

    // query to filter by workflow type
    Query workflowTypeQuery;

    // query to filter by status
    Query statusQuery;

    // query to filter by mine only
    Query mineOnlyQuery;

    // query array
    Query fullSet[] = new Query[4];

    // pointer into query array
    int queryCount = 0;

    // fullSet has one slot for each of the four filters below. queryCount is both the next free
    // slot and the number of filters added.
    if (isDoTextSearch() && ! StringUtils.isBlank(getTextInput())) {
      if (isLoggingDebug()) logDebug("Generating text query, inputText=" + getTextInput());

      Query textSearchQuery = null;
      textSearchQuery = generateTextSearchQuery(pItemType, pQueryBuilder, getTextInput());
      fullSet[queryCount++] = textSearchQuery;
    }

   if (! StringUtils.isBlank(getWorkflowType())) {
      if (isLoggingDebug()) logDebug("Generating workflowType query, type=" + getWorkflowType());

      workflowTypeQuery = null;

      // Get individualWorkflow view
      RepositoryView view = getRepositories()[0].getView("individualWorkflow");
      // The subquery uses the individualWorkflow view's builder because it matches workflow items,
      // not projects.
      QueryBuilder qb = view.getQueryBuilder();
      Query workflowTypeSubQuery = null;
      
      // Subquery: processName equals workflowType
      QueryExpression pProperty = qb.createPropertyQueryExpression("processName");
      QueryExpression pValue = qb.createConstantQueryExpression(getWorkflowType());
      workflowTypeSubQuery = qb.createComparisonQuery(pProperty, pValue, 4);

      // Main query: specific workflow instance includes subquery
      pProperty = pQueryBuilder.createPropertyQueryExpression("workflowInstances");
      // Matches projects whose workflowInstances include a workflow with that process name.
      workflowTypeQuery = pQueryBuilder.createIncludesItemQuery(pProperty, workflowTypeSubQuery);

      fullSet[queryCount++] = workflowTypeQuery;
    }

    if (! StringUtils.isBlank(getStatus())) {
      if (isLoggingDebug()) logDebug("Generating status query, status=" + getStatus());
      
      statusQuery = null;
      QueryExpression pProperty = pQueryBuilder.createPropertyQueryExpression("status");
      QueryExpression pValue = pQueryBuilder.createConstantQueryExpression(getStatus());
      statusQuery = pQueryBuilder.createComparisonQuery(pProperty, pValue, 4);
      fullSet[queryCount++] = statusQuery;
    }

    if (getMineOnly()) {
      // A profile must be set when mineOnly is true. The creator is compared with its data source.
      if (isLoggingDebug()) logDebug("Generating mineOnly query, user=" + getProfile().getDataSource());

      mineOnlyQuery = null;
      QueryExpression pProperty = pQueryBuilder.createPropertyQueryExpression("creator");
      QueryExpression pValue = pQueryBuilder.createConstantQueryExpression(getProfile().getDataSource());
      mineOnlyQuery = pQueryBuilder.createComparisonQuery(pProperty, pValue, 4);
      fullSet[queryCount++] = mineOnlyQuery;
    }
    
    // return an unconstrained, single or combined query depending on the number of queries
    if (queryCount == 0) {
      return pQueryBuilder.createUnconstrainedQuery();
    } else if (queryCount == 1) {
      return fullSet[0];
    } else {
      // Only filled slots are copied, so the AND query gets no null parts. For example, a
      // queryCount of 2 copies slots 0 and 1.
      Query[] actualQuerySet = new Query[queryCount];
      for (int i = 0; i < queryCount; i++) {
        actualQuerySet[i] = fullSet[i];
      }
      return pQueryBuilder.createAndQuery(actualQuerySet);
    }
  }

  /**
   * This is the portlet form of handleSearch. It returns nothing and uses the same save and
   * restore of the matching operation as the process handler.
   */
  @Override
  public void handleSearch(PortletRequest pRequest, PortletResponse pResponse) throws ServletException {
    
    if (isLoggingDebug()) logDebug("in handleSearch");

    // Holds the repository's matching operation during the search. It stays 10 only if no setting
    // was read.
    int matchingOperation = 10;
        
    synchronized (SearchFormHandler.class) {
    // Temporarily switches the first repository to the starts_with operation, 11, when it is a
    // GSARepository simulating text search. The setting is shared by every user of that
    // repository.
    if (mStartingWith) {      
      Repository [] repositories = getRepositories();
      if (repositories[0] != null) {
	Repository repository = repositories[0];
	if (repository instanceof GSARepository) {
	  GSARepository gsaRepository = (GSARepository)repository;
	  if (gsaRepository.isSimulateTextSearchQueries()) {
	    // Save old setting
	    matchingOperation = gsaRepository.getSimulateTextSearchQueriesMatchingOperation();
	    // Set operation to "starts_with"
	    gsaRepository.setSimulateTextSearchQueriesMatchingOperation(11);
	  }
	}
      }
    }

    // The search has to run between the switch and the restore to use prefix matching.
    try {
    super.handleSearch(pRequest, pResponse);
    } finally {

    // The same checks as the switch decide whether the saved operation is written back.
    if (mStartingWith) {      
      Repository [] repositories = getRepositories();
      if (repositories[0] != null) {
	Repository repository = repositories[0];
	if (repository instanceof GSARepository) {
	  GSARepository gsaRepository = (GSARepository)repository;
	  if (gsaRepository.isSimulateTextSearchQueries()) {
	    // restore old setting
	    gsaRepository.setSimulateTextSearchQueriesMatchingOperation(matchingOperation);
	  }
	}
      }
    }
    }
    }
    
  }

}

// EOF
