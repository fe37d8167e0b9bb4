package atg.epub.validation;

import atg.adapter.gsa.Table;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.versionmanager.VersionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.sql.DataSource;

/**
 * This validation service validates whether essentional asset data in
 * a workspace is non-null and valid.
 */
public class WorkspaceAssetValidator implements SingletonValidationService {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/WorkspaceAssetValidator.java#3 $$Change: 1174377 $";

  static final String RESOURCE_BUNDLE_NAME="atg.epub.validation.Resources";
  /**
   * Loaded once when the class initializes. If the bundle cannot be found, ResourceBundle throws
   * MissingResourceException and the class fails to load.
   */
  static ResourceBundle sResourceBundle=ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  /**
   * Returns the short name of this validation service.
   *
   * @return name of validation service.
   */
  @Override
  public String getValidationServiceName () {
    return ResourceUtils.getMsgResource("WorkspaceAssetValidatorName", RESOURCE_BUNDLE_NAME, sResourceBundle);
  }

  /**
   * Dummy method. Curretly no state maintained in this service.
   */
  @Override
  public void resetService() {
  }

  /**
   * Runs validation of asset related data in the workspace.
   * For checked-in workspaces, checks that 
   * 1) none of the assets are editable in the workspace
   * 2) all assets' checkin date is set.
   * For active workspaces
   * 1) all assets are editable
   * 2) all assets' checkin date is null
   * 3) no asset is marked as branch head.
   *
   * @param pHandler error handler for this service invocation.
   */
  @Override
  public void execute (ErrorHandler pHandler) {
    VersionRepository vr=null;
    RepositoryItemDescriptor rid=null;
    VersionItemDescriptor vid=null;
    Statement statement=null;
    ResultSet result=null;
    Boolean checkedIn=null;
    StringBuffer rawId=null;
    String queryString=null;
    DataSource ds=null;
    Connection c=null;
    int i=0;
    int j=0;
    int k=0;
    int l=0;

    PublishingConfiguration config=PublishingConfiguration.getPublishingConfiguration();
    VersionManager vm=config.getVersionManager();
    Set vrs=vm.getVersionedRepositoriesSet();
    Iterator iter=null;
    // Returns null when the workspace query fails. getWorkspaces has already reported that error,
    // and the loop condition below skips all checks in that case.
    RepositoryItem[] workspaces=getWorkspaces(vm.getRepository(),pHandler);
    
    Table[] tables=null;
    // Each workspace is checked against every versioned repository, with a fresh connection each
    // time. For example, 3 workspaces and 2 repositories open and close 6 connections.
    for (i=0; workspaces!=null && i<workspaces.length; i++) {
      // Chooses which rule set applies to every asset row read for this workspace.
      checkedIn=(Boolean)workspaces[i].getPropertyValue("checkedIn");
      
      iter=vrs.iterator();
      while (iter.hasNext()) {
        vr=(VersionRepository)iter.next();
        ds=vr.getDataSource();
        try {
          c=ds.getConnection();
        } catch (SQLException e) {
          if(pHandler.isLoggingError()) {
            pHandler.logError(e);
          }
          // Skips only this repository for this workspace. Other repositories and later workspaces
          // are still checked.
          continue; // make this error non-fatal
        }

        String[] idNames=vr.getItemDescriptorNames();
        for (j=0; j<idNames.length; j++) { // iterate through item descriptor names
          try {
            rid=vr.getItemDescriptor(idNames[j]);
          } catch (RepositoryException e) {
            if(pHandler.isLoggingError()) {
              pHandler.logError(e);
            }
            // A descriptor that cannot be fetched is skipped, and the remaining descriptors of
            // this repository are still checked.
            continue; // make this error non-fatal
          }
          // Only versioned descriptors expose the tables whose version columns are queried below.
          if (rid instanceof VersionItemDescriptor) {
            vid=(VersionItemDescriptor)rid;
            tables=vid.getTables();
            for (k=0; k<tables.length; k++) {
              // Only primary tables are queried, so each asset row is read once per workspace.
              if (tables[k].isPrimaryTable()) {
                
                try {

                  // Restricts the rows to assets belonging to this workspace.
                  queryString=getSQLQuery(workspaces[i],tables[k]);
                  if (pHandler.isLoggingDebug()) {
                    pHandler.logDebug(queryString);
                  }
                  statement=c.createStatement();
                  result=statement.executeQuery(queryString);
                  while (result.next()) {
                    // Columns are read by name. Each must appear in the select list built by
                    // getSQLQuery.
                    boolean isHead=result.getBoolean(vr.getIsBranchHeadColumnName());
                    boolean editable=result.getBoolean(vr.getVersionEditableColumnName());
                    Timestamp checkinDate=result.getTimestamp(vr.getCheckinDateColumnName());
                    // for the id, we want to create a masked id that is the
                    // string of each id column value concatenated by a colon.  
                    // The part that is a bit complicated is that the name of 
                    // the columns are obtained from the Table object from the 
                    // VersionItemDescriptor.
                    String[] idColumnNames=tables[k].getIdColumnNames();
                    Object[] idValues=new Object[idColumnNames.length];
                    rawId=new StringBuffer();
                    // Joins the id column values with ':'. For example, values "a1" and 2 give
                    // "a1:2". A null value is appended as the text "null".
                    for (l=0; l<idColumnNames.length; l++) {
                      idValues[l]=result.getObject(idColumnNames[l]);
                      rawId.append(idValues[l]);
                      if (l<idColumnNames.length-1) {
                        rawId.append(":");
                      }
                    }
                    // Checked-in workspace: no asset may stay editable, and every asset needs a
                    // checkin date.
                    if (checkedIn) {
                      /*
                       * * version_editable=F
                       * * checkin_date=not null
                       */

                      if (editable) {
                        pHandler.addError(ResourceUtils.getMsgResource("assetEditableInCheckedInWksp", RESOURCE_BUNDLE_NAME, 
                                                                       sResourceBundle,new String[] {vid.getItemDescriptorName(),rawId.toString()}), this);
                      }
                      
                      if (checkinDate==null) {
                        pHandler.addError(ResourceUtils.getMsgResource("assetCheckinDateNullInCheckedInWksp", RESOURCE_BUNDLE_NAME,
                                                                       sResourceBundle,new String[] {vid.getItemDescriptorName(),rawId.toString()}), this);
                      }
                      
                    } else { // assume that the workspace is active
                      /*
                       * * version_editable=T
                       * * checkin_date=null
                       * * is_branch_head=not-set
                       */
                      if (!editable) { // editable is F
                        // Active workspace: every asset must be editable, have no checkin date,
                        // and not be branch head.
                        pHandler.addError(ResourceUtils.getMsgResource("assetNotEditableInActiveWksp", RESOURCE_BUNDLE_NAME,
                                                                       sResourceBundle,new String[] {vid.getItemDescriptorName(),rawId.toString()}), this);
                      }
                      
                      if (checkinDate!=null) { // checkin is set
                        pHandler.addError(ResourceUtils.getMsgResource("assetCheckinDateNotNullInActiveWksp", RESOURCE_BUNDLE_NAME,
                                                                       sResourceBundle,new String[] {vid.getItemDescriptorName(),rawId.toString()}), this);
                      }
                      
                      // Branch head is checked only for active workspaces.
                      if (isHead) {
                        pHandler.addError(ResourceUtils.getMsgResource("assetHeadSetInActiveWksp", RESOURCE_BUNDLE_NAME,
                                                                       sResourceBundle,new String[] {vid.getItemDescriptorName(),rawId.toString()}), this);
                      }
                    }
                  } // while loop cycling through each query result row
                } catch (SQLException e) {
                  if(pHandler.isLoggingError()) {
                    pHandler.logError(e);
                  }
                  // A failed query or row read abandons the rest of this table and moves on to the
                  // next table. The finally block still runs first.
                  continue; // make this error non-fatal
                } finally {
                  try {
                    if (statement!=null) {
                      statement.close();
                      // Reset to null so a later table's finally block does not close this
                      // statement again.
                      statement=null;
                    }
                  } catch (SQLException e) {
                    if(pHandler.isLoggingError()) {
                      pHandler.logError(e);
                    }
                  }
                  try {
                    if (result!=null) {
                      result.close();
                      // Same reset as for the statement, so a later failure does not close this
                      // result set again.
                      result=null;
                    }
                  } catch (SQLException e) {
                    if(pHandler.isLoggingError()) {
                      pHandler.logError(e);
                    }
                  }
                }
              }
            }
          }
        }
        // close connections no matter what.
        try {
          // The connection is shared by every table of this repository. It is closed only after
          // all descriptors are done.
          if (c!=null) {
            c.close();
            c=null;
          }
        } catch (SQLException e) {
          if(pHandler.isLoggingError()) {
            pHandler.logError(e);
          }
        }
      }
    }
  }

  /**
   * Gets an array of workspace RepositoryItems.
   *
   * @param pRep repository object from which to get workspaces.
   * @param pHandler error Handler object in which to send messages.
   */
  public RepositoryItem[] getWorkspaces(Repository pRep,ErrorHandler pHandler) {
    // All workspaces are fetched with an unconstrained query. On failure the error is added to the
    // handler and null is returned.
    RepositoryItem[] workspaces=null;
    RepositoryView rv;
    QueryBuilder qb;
    Query q;

    try {
      rv=pRep.getView("workspace");
      qb=rv.getQueryBuilder();
      q=qb.createUnconstrainedQuery();
      workspaces=rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetWorkspaces",RESOURCE_BUNDLE_NAME,
                                                     sResourceBundle,new String[] {e.getMessage()}),this);
      if(pHandler.isLoggingError()) {
        pHandler.logError(e);
      }
      return null;
    }
    
    return workspaces;
  }

  /**
   * Gets the SQL query used to pull the specific asset data for the specific workspace.
   *
   * @param pWorkspace workspace repository item.
   * @param pTable versionable table object for which the data will be obtained.
   */
  public String getSQLQuery(RepositoryItem pWorkspace,Table pTable) {
    // Column names come from the repository that owns the table's descriptor. The table must
    // therefore belong to a VersionRepository.
    VersionRepository vr=(VersionRepository)pTable.getItemDescriptor().getRepository();
    StringBuffer queryString=new StringBuffer("select ");
    queryString.append(vr.getWorkspaceColumnName());
    queryString.append(", ");
    queryString.append(vr.getBranchColumnName());
    queryString.append(", ");
    queryString.append(vr.getIsBranchHeadColumnName());
    queryString.append(", ");
    queryString.append(vr.getVersionDeletedColumnName());
    queryString.append(", ");
    queryString.append(vr.getVersionEditableColumnName());
    queryString.append(", ");
    queryString.append(vr.getPredecessorColumnName());
    queryString.append(", ");
    queryString.append(vr.getCheckinDateColumnName());
    queryString.append(", ");
    // The id columns come last, and the same list is used for the order by.
    queryString.append(getIdString(pTable));
    queryString.append(" from ");
    queryString.append(pTable.getBaseName());
    queryString.append(" where ");
    queryString.append(vr.getWorkspaceColumnName());
    queryString.append("='");
    // escape quotes so the id stays inside the string literal
    queryString.append(String.valueOf(pWorkspace.getRepositoryId()).replace("'", "''"));
    // Shape: select <version columns>, id1, id2 from <base> where <workspace>='<id>' order by id1,
    // id2. Rows, and so errors, are reported in id order.
    queryString.append("' order by ");
    queryString.append(getIdString(pTable));
    return queryString.toString();
  }

  /**
   * Utility method to convert list of divided column names to string.
   * If the list of column names is ["a", "b", "c"], then
   * the following is returned.
   * "a, b, c"
   */
  public String getIdString(Table pTable) {
    String[] ids=pTable.getIdColumnNames();
    StringBuffer buf=new StringBuffer();
    // The separator goes only between names. A single column "id" yields "id" with no trailing
    // comma.
    for (int l=0; l<ids.length; l++) {
      buf.append(ids[l]);
      if (l<ids.length-1) {
        buf.append(", ");
      }
    }
    return buf.toString();
  }
}
