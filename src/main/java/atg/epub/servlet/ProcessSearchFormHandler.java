package atg.epub.servlet;

import atg.adapter.gsa.GSARepository;
import atg.core.util.StringUtils;
import atg.droplet.DropletFormException;
import atg.epub.project.ProcessHome;
import atg.epub.project.ProjectConstants;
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
import java.util.List;
import java.util.ResourceBundle;

import javax.ejb.FinderException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * This class is derived from SearchFormHandler and will filter
 * the search results to return a collection of Process objects
 * instead of repository items.
 */
public class ProcessSearchFormHandler extends SearchFormHandler {

  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ProcessSearchFormHandler.java#3 $$Change: 1174377 $";

  // parameters
  static final ParameterName LOCALE_PARAM = ParameterName.getParameterName("locale");

  /**
   * Accepted values for the searchFor property. The field defaults to ALL_PROCESSES.
   */
  public static final String CURRENT_PROCESSES = "current";
  public static final String COMPLETE_PROCESSES = "complete";
  public static final String ALL_PROCESSES = "all";
  
  static final String PUB_RESOURCE_BUNDLE_NAME = "atg.epub.PublishingRepositoryResources";

  /**
   * Loaded once when the class is loaded, for the licensed default locale. It does not follow the
   * locale of the request.
   */
  static ResourceBundle sPubResourceBundle = 
    ResourceBundle.getBundle(PUB_RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // member variables
  //-------------------------------------
  // starting with search
  boolean mStartingWith = true;
  /**
     Set to true to search using "starting with" option
     @beaninfo description: Set to true to search using "starting with" option
  **/
  public void setStartingWith(boolean pStartingWith) { mStartingWith = pStartingWith; }
  public boolean getStartingWith() { return mStartingWith; }

  /**
     The processes to search for.  Possible values: ProcessSearchFormHandler.CURRENT_PROCESSES,
     ProcessSearchFormHandler.COMPLETE_PROCESSES, and ProcessSearchFormHandler.ALL_PROCESSES
   **/
  String mSearchFor = ALL_PROCESSES;
  public void setSearchFor(String pSearchFor) { mSearchFor = pSearchFor; }
  public String getSearchFor() { return mSearchFor; }

  /**
     The process statuses to search on (only used if the first entry is non-empty)
   **/
  String[] mStatus = new String[10];
  /**
   * Status values are ORed together. With the default ten-element array of nulls, the first entry
   * is null, so no status filter is applied.
   */
  String mWorkflowType;
  public void setStatus(String[] pStatus) { mStatus = pStatus; }
  public String[] getStatus() { return mStatus; }
  public void setWorkflowType(String pWorkflowType) { mWorkflowType = pWorkflowType; }
  public String getWorkflowType() { return mWorkflowType; }

  /**
     True if searching only for Processes I am creator of, false for all processes
   **/
  boolean mMineOnly = false;
  public void setMineOnly(boolean pMineOnly) { mMineOnly = pMineOnly; }
  public boolean getMineOnly() { return mMineOnly; }

  /**
   * One-shot flag read by getSearchResults. It is cleared there before the default search runs.
   */
  boolean mPerformDefaultSearch = false;

  //-------------------------------------

  /**
     Sets the property: PerformDefaultSearch. If this property is set to <code>true</code>, 
     then a default search will be performed the next time the search results are requested.  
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
     This is a collection of the processes for the repository items that satisfied the search criteria.
     the type of repository items searched and their repository are determined by
     properties specified during configuration.
     @return Collection
   **/  
  @Override
  public Collection getSearchResults() {
    
    // A new list is built on every call, so the returned collection is never the one held by the
    // superclass.
    Collection filteredResults = new ArrayList();
    ProcessHome processHome = ProjectConstants.getPersistentHomes().getProcessHome();
    
    // run the default search once if requested
    if (getPerformDefaultSearch() == true) {
      // Cleared before searching so that later reads of the results reuse the stored results
      // instead of searching again.
      setPerformDefaultSearch(false);
      if (isLoggingDebug()) logDebug("Performing default project search");
      // Unlike the project handler, this search changes no criteria. It runs with whatever
      // properties are currently set.
      super.generateSearchResults();
    }

    Collection results = super.getSearchResults();
    Iterator iterator = results.iterator();
    // Each repository item is looked up as a Process by its repository ID. The list keeps the
    // order of the superclass results.
    while (iterator.hasNext()) {
      try {
        RepositoryItem processItem = (RepositoryItem)iterator.next();
        // An item whose ID has no Process throws FinderException and is skipped. The returned
        // collection can be shorter than the raw results.
        atg.epub.project.Process process = processHome.findById(processItem.getRepositoryId());
        filteredResults.add(process);
      }
      catch (FinderException e) {
        // items without a matching process are left out of the results
      }
    }

    return filteredResults;
  }

  //-------------------------------------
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
    List<Query> fullSet = new ArrayList<Query>(4);

    // The text query is added only when text search is enabled and the input is not blank.
    // Otherwise text is ignored.
    if (isDoTextSearch() && ! StringUtils.isBlank(getTextInput())) {
      if (isLoggingDebug()) logDebug("Generating text query, inputText=" + getTextInput());

      Query textSearchQuery = null;
      textSearchQuery = generateTextSearchQuery(pItemType, pQueryBuilder, getTextInput());
      fullSet.add(textSearchQuery);
    }

   if (!StringUtils.isBlank(getWorkflowType())) {
      if (isLoggingDebug()) logDebug("Generating workflowType query, type=" + getWorkflowType());

      workflowTypeQuery = null;

      // Get individualWorkflow view
      RepositoryView view = getRepositories()[0].getView("individualWorkflow");
      // The subquery is built with the query builder of the first repository's individualWorkflow
      // view, because it matches workflow items, not the item type being searched.
      QueryBuilder qb = view.getQueryBuilder();
      Query workflowTypeSubQuery = null;
      
      // Subquery: processName equals workflowType
      QueryExpression pProperty = qb.createPropertyQueryExpression("processName");
      QueryExpression pValue = qb.createConstantQueryExpression(getWorkflowType());
      workflowTypeSubQuery = qb.createComparisonQuery(pProperty, pValue, 4);

      // Main query: specific workflow instance includes subquery
      pProperty = pQueryBuilder.createPropertyQueryExpression("workflowInstances");
      // The outer query, built with the search's own builder, matches items whose
      // workflowInstances include a workflow with that process name.
      workflowTypeQuery = pQueryBuilder.createIncludesItemQuery(pProperty, workflowTypeSubQuery);

      fullSet.add(workflowTypeQuery);

    }

    String[] statuses = getStatus();
    // Only the first entry decides whether statuses are used. An empty array or a null or empty
    // first entry skips the filter.
    if (statuses.length > 0 && statuses[0] != null && !statuses[0].equals("")) {
      if(isLoggingDebug())logDebug("Generating status query, status=" + getStatus());
      
      statusQuery = null;
      // One comparison is built per array entry and they are joined with OR. For example, three
      // statuses give one OR query of three parts.
      Query[] statusParts = new Query[statuses.length];
      QueryExpression pProperty = pQueryBuilder.createPropertyQueryExpression("status");
      for ( int i=0; i<statuses.length; i++) {
	 QueryExpression pValue = pQueryBuilder.createConstantQueryExpression(statuses[i]);
	 statusParts[i] = pQueryBuilder.createComparisonQuery(pProperty, pValue, 4);
      }
      statusQuery = pQueryBuilder.createOrQuery(statusParts);
      fullSet.add(statusQuery);
    }
    
    if (getMineOnly()) {
      // A profile must be set when mineOnly is true. The creator is compared with the profile's
      // data source.
      if (isLoggingDebug()) logDebug("Generating mineOnly query, user=" + getProfile().getDataSource());

      mineOnlyQuery = null;
      QueryExpression pProperty = pQueryBuilder.createPropertyQueryExpression("creator");
      QueryExpression pValue = pQueryBuilder.createConstantQueryExpression(getProfile().getDataSource());
      mineOnlyQuery = pQueryBuilder.createComparisonQuery(pProperty, pValue, 4);
      fullSet.add(mineOnlyQuery);
    }
    
    // return an unconstrained, single or combined query depending on the number of queries
    if (fullSet.size() == 0) {
      return pQueryBuilder.createUnconstrainedQuery();
    } else if (fullSet.size() == 1) {
      return fullSet.get(0);
    } else {
      Query[] actualQuerySet = fullSet.toArray(new Query[fullSet.size()]);
      return pQueryBuilder.createAndQuery(actualQuerySet);
    }
  }

  //-------------------------------------

  @Override
  public boolean handleSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException {
    
    if (isLoggingDebug() ) {
      logDebug(">> ProcessSearchFormHandler.handleSearch");
    }

    // Holds the repository's matching operation while the search runs. It stays 10 only if no
    // setting was read.
    int matchingOperation = 10;
        
    // When starting-with is on and the first repository is a GSARepository simulating text search,
    // its matching operation is switched to 11 for the duration of the search. This changes the
    // setting on the shared repository, not only for this handler.
    synchronized (SearchFormHandler.class) {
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

    // The search must run between the switch and the restore for the prefix matching to apply.
    boolean retVal;
    try {
    retVal = super.handleSearch(pRequest, pResponse);
    } finally {

    // The restore repeats the same checks as the switch, so it writes back only where the switch
    // was made, provided those repository settings did not change meanwhile.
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
    return retVal;
    }
  }

};
