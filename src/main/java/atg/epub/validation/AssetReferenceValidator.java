package atg.epub.validation;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.perfmonitor.PerformanceMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * AssetReferenceValidator is an <code>IterativeValidationService</code>
 * that verifies that the preservation of referential integrity between
 * assets as implemented across the repository definition files of the
 * module set based on their Publishing dynamic schema interpretation.
 * <P>
 * Specifically it ensures that for each unique asset in the applications' active
 * branch there is only one corresponding asset in the main branch. For versioned
 * repository items that 'own' to other versioned repository items the
 * AssetReferenceValidator will ensure that the user workspace (and branch) specific
 * owning item instance is related to the appropriate user workspace (and branch)
 * specific instance of items that it references.
 *
 **/
public class AssetReferenceValidator implements IterativeValidationService {

  /**
   * Revision number for this class
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/AssetReferenceValidator.java#3 $$Change: 1174377 $";

  /**
  * Resource bundle name.
  **/
  static final String RESOURCE_BUNDLE_NAME = "atg.epub.validation.Resources"; 

  /**
  * Resource bundle for messages.
  **/
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  //---------------------------------------------------------------------------
  // Member Variables
  //---------------------------------------------------------------------------

  /**
   * The Main branch.
   */
  private RepositoryItem mMainBranch = null;

  /**
   * Cache of commonly reused PreparedStatements.
   */
  private HashMap mPreparedStatements = new HashMap(11);

  /**
   * The id of related items found in the Main workspace.
   */
  private HashMap mReferenceCache = new HashMap(101);

  /**
   * Whether to cache reference items found in Main branch.
   */
  private boolean mEnableCaching = true; 

  //---------------------------------------------------------------------------
  // property: EnableCaching
  //---------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Returns the boolean which indicates if caching is enabled.
   **/
  //-------------------------------------
  public boolean getEnableCaching() {
    return mEnableCaching;
  }
  
  //-------------------------------------
  /**
   * Sets the boolean that indicates whether caching is enabled.
   **/
  //-------------------------------------
  public void setEnableCaching(boolean pEnableCaching) {
    mEnableCaching = pEnableCaching;
    
    // if we have turned off caching then clear any stored references
    if (!mEnableCaching) {
      // Turning caching off discards every stored reference, so turning it back on starts with an
      // empty cache.
      mReferenceCache = new HashMap(101);
    }
  }

  //---------------------------------------------------------------------------
  // method: getValidationServiceName
  //---------------------------------------------------------------------------

  /**
   * Returns the friendly name of the service in the default locale.
   */
  public String getValidationServiceName() {
    return ResourceUtils.getMsgResource("AssetReferenceValidatorName", RESOURCE_BUNDLE_NAME, sResourceBundle);
  }

  //---------------------------------------------------------------------------
  // method: resetService
  //---------------------------------------------------------------------------
  /**
   * Takes any actions necessary to return the service to the same state
   * that it was before <code>execute()</code> was called. The <code>ValidationManager</code>
   * does insure that this is complete, especially if the <code>Validator</code> has configurable
   * properties.
   */
  public void resetService() {
    // Both caches are replaced, so the next run prepares statements again and starts with no known
    // references.
    mPreparedStatements = new HashMap(11);
    mReferenceCache = new HashMap(101);
  }

  //---------------------------------------------------------------------------
  // method: initialize
  //---------------------------------------------------------------------------

  /**
   * Initializes internal structures used by execute(). This method will be 
   * called by the ValidationManager before it begins iterating over the results
   * of the repository query. 
   *
   * @param pHandler  the error handler to output any necessary
   * @return boolean  an indication of whether the service was able to initialize
   */
  public boolean initialize(ErrorHandler pHandler) {
    PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
    MutableRepository rep = config.getVersionManager().getRepository();

    RepositoryItem[] branches = null;
    try {
      RepositoryView rv = rep.getView("branch");
      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();
      branches = rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetBranches", 
        RESOURCE_BUNDLE_NAME, sResourceBundle, new String[] {e.getMessage()}), this);
      if (pHandler.isLoggingError()) pHandler.logError(e);
      return false;
    }

    // find the branch which has a null parent
    for (int i = 0; branches != null && i < branches.length; i++) {
      // The main branch is the one with no parent. If several exist, the first one returned by the
      // query is used.
      RepositoryItem parent = (RepositoryItem) branches[i].getPropertyValue("parent");
      if (parent == null) {
        mMainBranch = branches[i];
        break;
      }
    }

    if (mMainBranch == null) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetMainBranch", RESOURCE_BUNDLE_NAME, sResourceBundle), this);
      return false;
    }
    return true;
  }

  //---------------------------------------------------------------------------
  // method: execute
  //---------------------------------------------------------------------------
  /**
   * Executes the Validator based on the result set passed in to the method.
   *
   * @param pResultSet  the ResultSet of the query
   * @param pTable      the Table that was queried
   * @param pHandler    the error handler to output any necessary
   */
  public void execute(ResultSet pResultSet, Table pTable, Connection pConnection, ErrorHandler pHandler) {
    GSAPropertyDescriptor[] pDescs = pTable.getPropertyDescriptors();
    GSAItemDescriptor rid = null;
    for (int i = 0; i < pDescs.length; i++) {

      // A property counts as a reference only if its type or its element type is a repository
      // item; all other properties are skipped.
      if (RepositoryItem.class.isAssignableFrom(pDescs[i].getPropertyType())) {
        rid = (GSAItemDescriptor) pDescs[i].getPropertyItemDescriptor();
      } else if (pDescs[i].getComponentPropertyType() != null && 
                 RepositoryItem.class.isAssignableFrom(pDescs[i].getComponentPropertyType())) {
        rid = (GSAItemDescriptor) pDescs[i].getComponentItemDescriptor();
      } else {
        continue;
      }

      validateReference(pResultSet, pDescs[i], rid, pConnection, pHandler);
      try {
        // A commit is made after each reference property. A failed commit is only logged, and the
        // remaining properties are still checked.
        pConnection.commit();
      } catch (SQLException e) {
        if (pHandler.isLoggingError()) pHandler.logError(e);
      }
    }
  }

  //---------------------------------------------------------------------------
  // method: validateReference
  //---------------------------------------------------------------------------
  
  /**
   * @param pSourceDesc,  <code>PropertyDescriptor</code> for the property where the
   *                      reference is stored.
   * @param pRefDesc,  item descriptor of the referenced item.
   */
  private void validateReference(ResultSet pResultSet, 
                                 GSAPropertyDescriptor pSourceDesc, 
                                 GSAItemDescriptor pRefDesc, 
                                 Connection pConnection, 
                                 ErrorHandler pHandler) {

    // check the cache
    if (getEnableCaching() && validateReferenceInCache(pResultSet, pSourceDesc, pRefDesc)) {
      // A cache hit skips the database query entirely for this reference.
      return;
    }

    GSARepository refRep = (GSARepository) pRefDesc.getRepository();

    String[] colNames = pSourceDesc.getColumnNames();

    Object[] values = new Object[colNames.length];
    ResultSet results = null;
    PreparedStatement preStmt = null;

    String pmonStr = null;  
    // valueNull stays true only if every column of the reference is null. exc stays true until
    // executeQuery returns, so the finally block cancels the monitor operation if preparing or
    // executing fails.
    boolean valueNull = true;
    boolean exc = true;

    // get the value of the column
    for (int i = 0; i < colNames.length; i++) {
      try {
        values[i] = pResultSet.getObject(colNames[i]);

        if (values[i] != null) {
          valueNull = false;
        }
      } catch (SQLException e) {
        if (pHandler.isLoggingError()) pHandler.logError(e);
        return;
      }
    }

    // if the value is null then return since that is an OK reference
    // (maybe not for some required properties but that is different)
    if (valueNull) {
      // Only an all-null reference is skipped; a multi-column reference with some null columns is
      // still queried.
      return;
    }

    Table primaryTable = pRefDesc.getPrimaryTable();
    try {

      // get the parametrized query
      preStmt = getQuery(pResultSet, primaryTable, values, pRefDesc, pConnection);

      if (pHandler.isLoggingDebug()) pHandler.logDebug(preStmt.toString());

      pmonStr = preStmt.toString();
      // The monitor brackets only the query execution and uses the statement text as the operation
      // name.
      PerformanceMonitor.startOperation(getValidationServiceName(), pmonStr);
      results = preStmt.executeQuery();
      exc = false;
      PerformanceMonitor.endOperation(getValidationServiceName(), pmonStr);

      // see if there is any error in the next call and if so record the error
      if (!results.next()) {
        // No matching row means the reference points at no valid item. The values are joined
        // without a separator, so values "a" and "b" appear as "ab" in the message.
        StringBuffer valueString = new StringBuffer();
        for (int k = 0; k < values.length; k++) {
          valueString.append(values[k]);
        }

        pHandler.addError(
          ResourceUtils.getMsgResource("invalidItemReference", 
                                        RESOURCE_BUNDLE_NAME, 
                                        sResourceBundle, 
                                        new String[]{getIdForItem(pResultSet, ((GSAItemDescriptor) pSourceDesc.getItemDescriptor()).getPrimaryTable()), 
                                                     pSourceDesc.getItemDescriptor().getItemDescriptorName(),
                                                     pSourceDesc.getName(),
                                                     valueString.toString(),
                                                     pRefDesc.getItemDescriptorName()
                                                     }),
          this);
      } else if (getEnableCaching()) {
        addItemToReferenceCache(results, primaryTable);
      }

      // A second matching row means the reference resolves to more than one row of the referenced
      // table.
      if (results.next()) {
        pHandler.addError(ResourceUtils.getMsgResource("tooManyResults", RESOURCE_BUNDLE_NAME, sResourceBundle, 
          new String[] {getIdForItem(results, primaryTable), pRefDesc.getItemDescriptorName(),
                        primaryTable.getBaseName()}), this);
      }
    } catch (SQLException e) {
      if (pHandler.isLoggingError()) pHandler.logError(e);

    } finally {
      if (exc) {
        PerformanceMonitor.cancelOperation(getValidationServiceName(), pmonStr);
      }
      try {
        if (results != null) {
          // Only the result set is closed here; the statement stays in mPreparedStatements so it
          // can be reused.
          results.close();
          results = null;
        }
      } catch (SQLException e) {
        if (pHandler.isLoggingError()) pHandler.logError(e);
      }
    }
  }

  //---------------------------------------------------------------------------
  // method: getQuery
  //---------------------------------------------------------------------------
  
  private PreparedStatement getQuery(ResultSet pResultSet, 
                                     Table pTable, 
                                     Object[] pValues, 
                                     GSAItemDescriptor pRefDesc, 
                                     Connection pConnection) throws SQLException {

    // Statements are cached under the referenced table's base name, so the SQL text built below is
    // fixed by the first call for that table. Later calls only rebind the parameters, and the
    // first call's pRefDesc decides whether the versioned clauses are present.
    PreparedStatement preStmt = (PreparedStatement) mPreparedStatements.get(pTable.getBaseName());

    // get the primary key name of the table
    String[] idColNames = pTable.getIdColumnNames();

    // if the PreparedStatement has not been created yet do so
    if (preStmt == null) {

      // build the query string
      StringBuffer queryString = new StringBuffer("select unique ");

      // add each of the id columns to the select
      for (int k = 0; k < idColNames.length; k ++) {
        queryString.append(idColNames[k]);
        if (k < idColNames.length - 1) {
          queryString.append(", ");
        }
      }

      queryString.append(" from ");
      queryString.append(pTable.getBaseName());
      queryString.append(" where ");

      for (int k = 0; k < idColNames.length; k++) {
        queryString.append(idColNames[k]);
        queryString.append("=?");

        if (k < idColNames.length - 1) {
          queryString.append(" and ");
        }
      }

      // For versioned items the referenced row must be on the main branch and not deleted. It must
      // also be either the branch head or a non-head row in the same workspace as the source row,
      // so a reference can resolve to the checked-in head or to that workspace's pending version.
      if ((Object) pRefDesc instanceof VersionItemDescriptor) {
        VersionRepository vr = (VersionRepository) pTable.getItemDescriptor().getRepository();

        queryString.append(" and ");
        queryString.append(vr.getBranchColumnName());
        queryString.append("=?");
        queryString.append(" and ");
        queryString.append(vr.getVersionDeletedColumnName());
        queryString.append("=0");
        queryString.append(" and (");
        queryString.append(vr.getIsBranchHeadColumnName());
        queryString.append("=1");
        queryString.append(" or (");
        queryString.append(vr.getWorkspaceColumnName());
        queryString.append("=? and ");
        queryString.append(vr.getIsBranchHeadColumnName());
        queryString.append("=0))");
      }

      preStmt = pConnection.prepareStatement(queryString.toString());
      mPreparedStatements.put(pTable.getBaseName(), preStmt);
    }

    // Binding is positional, so the source property must supply at least as many column values as
    // the referenced table has id columns, in the same order.
    for (int k = 0; k < idColNames.length; k++) {
      preStmt.setObject(k + 1, pValues[k]);
    }

    // the branch and workspace parameters only exist in the versioned query
    if ((Object) pRefDesc instanceof VersionItemDescriptor) {

      // The branch and workspace parameters follow the id parameters. With two id columns, the
      // branch is parameter 3 and the workspace is parameter 4. The workspace value is read from
      // the current source row, using the referenced repository's workspace column name.
      preStmt.setString(idColNames.length + 1, mMainBranch.getRepositoryId());
      String colName = ((VersionRepository)pTable.getItemDescriptor().getRepository()).getWorkspaceColumnName();
      String val = pResultSet.getString(colName);
      preStmt.setString(idColNames.length + 2, val);

    }

    return preStmt;
  }

  //---------------------------------------------------------------------------
  // method: validateReferenceInCache
  //---------------------------------------------------------------------------
  
  private boolean validateReferenceInCache(ResultSet pResultSet, 
                                          GSAPropertyDescriptor pSourceDesc, 
                                          GSAItemDescriptor pRefDesc) {

    // get the cache for this table name
    Map map = (Map) mReferenceCache.get(pRefDesc.getPrimaryTable().getBaseName());

    // if it is null return false now
    if (map == null) {
      return false;
    }

    // otherwise get the value of the reference column in the source table
    String[] columnNames = pSourceDesc.getColumnNames();
    // The cache key is the column values joined with ":", with a null column written as "null".
    // For example, "p1" and 2 give "p1:2".
    Object[] values = new Object[columnNames.length];
    StringBuffer buf = new StringBuffer();

    try {
      for (int i = 0; i < columnNames.length; i++) {
        values[i] = pResultSet.getObject(columnNames[i]);

        if (values[i] == null) {
          buf.append("null");
        } else {
          buf.append(values[i].toString());
        }

        if (i < columnNames.length - 1) {
          buf.append(":");
        }
      }
    } catch (SQLException e) {
      // A column that cannot be read counts as a cache miss, so the full query runs instead.
      return false;
    }

    // check in the cache to see if the reference exists there
    return map.containsKey(buf.toString());
  }

  //---------------------------------------------------------------------------
  // method: addItemToReferenceCache
  //---------------------------------------------------------------------------
  
  private void addItemToReferenceCache(ResultSet pResultSet, Table pTable) {

    // get the id for this tables item
    String idString = null;

    try {
      idString = getIdForItem(pResultSet, pTable);
    } catch (SQLException e) {
      return;
    }

    // find the cache for item instances of this table
    Map map = (Map) mReferenceCache.get(pTable.getBaseName());

    // if it is null create a new cache for it
    if (map == null) {
      map = new HashMap(13);
      mReferenceCache.put(pTable.getBaseName(), map);
    }

    Object o = map.get(idString);

    // Only the presence of the key matters; the stored value is always TRUE.
    if (o == null) {
      map.put(idString, Boolean.TRUE);
    }
  }

  //---------------------------------------------------------------------------
  // method: getIdForItem
  //---------------------------------------------------------------------------
  
  private String getIdForItem(ResultSet pResultSet, Table pTable) throws SQLException {

    // get the primary key name of the table
    String[] idColumnNames = pTable.getIdColumnNames();

    Object[] idValues = new Object[idColumnNames.length];
    StringBuffer rawId = new StringBuffer();

    // get the id for the results row
    for (int l = 0; l < idColumnNames.length; l ++) {
      idValues[l] = pResultSet.getObject(idColumnNames[l]);

      // A null id value is appended as "null". For example, two id columns holding "prod1" and 3
      // give "prod1:3".
      rawId.append(idValues[l]);

      if (l < idColumnNames.length - 1) {
        rawId.append(":"); 
      }
    }
    return rawId.toString();
  }

}
