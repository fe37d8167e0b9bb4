/*
 * Listens for a deployment target's initialization and then rewrites the publishing repository's
 * per-target project tables, so that each project checked in no later than the target's initial
 * snapshot is recorded as deployed to that target. postInitialization starts or joins a
 * transaction, finds the repository (the configured property first, then the global publishing
 * configuration), and calls initializeProjectProperties. That method runs the statement list built
 * by getInitializationSQLs over one JDBC connection. The list holds four dialect-specific DELETEs
 * from createMapClearingSQL, followed by four INSERT ... SELECT statements, and each statement
 * binds the snapshot's creation time as its single parameter. When any row changes,
 * invalidateRepositoryCaches drops cached project and process items so later reads see the new
 * rows.
 */
package atg.epub.deployment;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.event.TargetInitializationEventListener;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Snapshot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * This event listener will update the Publishing Repository's
 * project items, when a new target is initialized.
 * 
 * It will make sure that the project items are associated with the
 * new target, if the project was checked in no later than the creation
 * of the new target's initial snapshot.
 */
public class BatchProjectTagger 
  implements TargetInitializationEventListener {

  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/deployment/BatchProjectTagger.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // Constants
  //-------------------------------------
  private static final String PROJECT_ITEM_DESCRIPTOR_NAME = "project";
  /**
   * Item descriptor names whose caches are invalidated after the tables are rewritten.
   */
  private static final String PROCESS_ITEM_DESCRIPTOR_NAME = "process";
  /**
   * Operation name passed to both PerformanceMonitor.startOperation and endOperation; the two
   * calls must use the same string to pair up.
   */
  private static final String PROJECT_INIT_NEW_TARGET = "Completed project initialization for a new target.";

  //-------------------------------------
  // Property: TransactionManager
  //-------------------------------------
  TransactionManager mTransactionManager;
  /**
   * Set the TransactionManager property.
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }
  /**
   * Get the TransactionManager property.
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //-------------------------------------
  // Property: PublishingRepository
  //-------------------------------------
  Repository mPublishingRepository;
  /**
   * Set the PublishingRepository property.
   */
  public void setPublishingRepository(Repository pPublishingRepository) {
    mPublishingRepository = pPublishingRepository;
  }
  /**
   * Get the PublishingRepository property.
   */
  public Repository getPublishingRepository() {
    return mPublishingRepository;
  }

  //-------------------------------------
  // property: Logger
  //-------------------------------------
  ApplicationLogging mLogger;

  public void setLogger(ApplicationLogging pLogger) {
    mLogger = pLogger;
  }

  public ApplicationLogging getLogger() {
    return mLogger;
  }

  //-------------------------------------
  // Overridden methods of 
  // TargetInitializationEventListener follows.
  //-------------------------------------

  /**
   * @see atg.deployment.common.event.TargetInitializationEventListener#preInitialization(atg.deployment.server.Target, atg.deployment.server.Deployment)
   */
  @Override
  public void preInitialization(Target pTarget, Deployment pDeployment) 
    throws DeploymentException {

    //postInitialization IS where the meat of the work happens.
  }

  /**
   * @see atg.deployment.common.event.TargetInitializationEventListener#postInitialization(atg.deployment.server.Target, atg.deployment.server.Deployment)
   */
  @Override
  public void postInitialization(Target pTarget, Deployment pDeployment) 
    throws DeploymentException {

    // The transaction manager may be null here; the demarcation uses whatever was injected.
    TransactionManager tm = getTransactionManager();
    // success stays false unless every step below finishes, so the finally block ends the
    // demarcation with rollback on any failure.
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      // REQUIRED joins a caller's transaction if one is active, otherwise begins a new one.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      Repository pubRep = getPublishingRepository();
      if (pubRep == null) {
        // Falls back to the global publishing configuration when no repository was injected;
        // invalidateRepositoryCaches repeats the same lookup.
        pubRep = PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
      }
      // A GSARepository is required because its data source and database name drive the raw SQL
      // below.
      if (pubRep == null || ! (pubRep instanceof GSARepository)) {
        // This exception is caught by the generic catch below and wrapped in another
        // DeploymentException.
        throw new DeploymentException("Publishing repository not found or is not a GSARepository.");
      }
      try {
        PerformanceMonitor.startOperation(PROJECT_INIT_NEW_TARGET);
        
        // The count includes rows deleted as well as inserted, so re-initializing a target that
        // already had rows still triggers cache invalidation.
        int rowsModified = initializeProjectProperties(pTarget, (GSARepository) pubRep, pDeployment);
        
        // Invalidate the caches if we have modified anything
        if (rowsModified > 0) {
          invalidateRepositoryCaches();
        }
      } 
      finally {
        try {
          // A stack mismatch from the monitor is swallowed so it cannot replace an exception from
          // the work above.
          PerformanceMonitor.endOperation(PROJECT_INIT_NEW_TARGET);
        } 
        catch (PerfStackMismatchException e) {
          //noop
        }
      }
      // Reached only when the tagging and any cache invalidation both completed without throwing.
      success = true;

    } catch (TransactionDemarcationException e1) {
      // Every failure, including SQL and repository errors, leaves this method as a
      // DeploymentException.
      throw new DeploymentException(e1);
    } 
    catch (Exception e1) {
      throw new DeploymentException(e1);        
    } 
    finally {
      try {
        // end(true) requests rollback; a failure while ending is only logged, so it never
        // overrides an exception already propagating.
        td.end(!success);
      }
      catch (TransactionDemarcationException exp) {
        if(getLogger() != null && getLogger().isLoggingError()) {
          getLogger().logError(exp);
        }
      }

    }
  }

  //-------------------------------------
  // methods used to take action.
  //-------------------------------------

  /**
   * Run the initialization SQLs against the publishing repository's
   * database and return the total number of affected rows.
   */
  int initializeProjectProperties(Target pTarget, GSARepository pPubRep, Deployment pDeployment) 
    throws SQLException, DeploymentException {
    // Statements come back in execution order: all four DELETEs first, then the four INSERTs.
    String[] SQLs = getInitializationSQLs(pTarget, pDeployment, pPubRep);

    Connection c = null;
    PreparedStatement ps = null;

    // Statements run on a connection taken straight from the repository's data source rather than
    // through repository item APIs.
    DataSource dataSource = pPubRep.getDataSource();

    Snapshot initialSnapshot = pTarget.getInitialSnapshot();
    // The initial snapshot's creation time is the cut-off; a project whose checkin_date is later
    // than it is neither cleared by the checked-in branch of the DELETEs nor inserted.
    Timestamp initSnapshotDateCreated = new Timestamp(initialSnapshot.getDateCreated());
    int rowsModified = 0;
    try {
      // get a database connection
      c = dataSource.getConnection();

      // Order matters: the DELETEs clear this target's existing map rows first, so the INSERTs do
      // not add a second row for the same project and target.
      for (int i = 0; i < SQLs.length; i++) {
        String SQL = SQLs[i];
        try {        
          if (getLogger() != null && getLogger().isLoggingDebug()) {
            getLogger().logDebug("Executing SQL :" + SQL);
          }
          // prepare a statement
          ps = c.prepareStatement(SQL);
          // Every generated statement contains exactly one '?', the checkin_date bound, so
          // parameter 1 is all that is set.
          ps.setTimestamp(1, initSnapshotDateCreated);
          if (ps == null)
            throw new SQLException("unable to prepare statement:" + SQL);

          // Accumulates across statements; with 3 deletes and 5 inserts per table the total would
          // be 8 × 4 tables if every table matched alike.
          rowsModified += ps.executeUpdate();
          
          if (getLogger() != null && getLogger().isLoggingDebug()) {
            // The logged number is the running total so far, not the count for this single
            // statement.
            getLogger().logDebug("SQL affected '"+rowsModified+"' rows.");
          }          
        }
        finally {
          // close the statement
          if (ps != null)
            ps.close();
        }
      }
    }
    finally {
      if (c != null) {
        // The connection is closed even if a statement throws, and any exception then propagates
        // to postInitialization.
        c.close();
      }
    }
    
    return rowsModified;
  }

  /**
   * return list of SQLs that first delete the new target's existing rows
   * in the project status, deployment id, deployment time and snapshot
   * tables, and then batch insert them for checked in projects.
   */
  String[] getInitializationSQLs(Target pTarget, Deployment pDeployment, GSARepository pPubRep) 
    throws DeploymentException {

    // Each map table gets its own DELETE limited to this target, keyed to epub_project through
    // project_id.
    String deleteStatusSQL = createMapClearingSQL(pPubRep, "epub_pr_tg_status", "epub_project");
    String deleteDepTSSQL = createMapClearingSQL(pPubRep, "epub_pr_tg_dp_ts", "epub_project");
    String deleteSnapshotSQL = createMapClearingSQL(pPubRep, "epub_prj_tg_snsht", "epub_project");
    String deleteDepIDSQL = createMapClearingSQL(pPubRep, "epub_pr_tg_dp_id", "epub_project");

    // Marks each qualifying project as deployed to the new target, using the DEPLOYED_TO_TARGET
    // code substituted below.
    String statusSQL = 
      " INSERT INTO epub_pr_tg_status (project_id, target_id, status_code)\n" + 
      "                 (SELECT project_id, '@@TO_TARGET_ID@@', @@PROJ_DEP_STATUS_DEPLOYED@@ \n" + 
      "                         FROM epub_project \n" + 
      "                         WHERE checked_in = 1\n" + 
      "                           AND checkin_date <= ?\n" + 
      "                  )" ;


    // Records the current deployment's id against every qualifying project for the new target.
    String snapshotDepIDSQL = 
      "INSERT INTO epub_pr_tg_dp_id (project_id, \n" + 
      "                                                 target_id, \n" + 
      "                                                 deployment_id)\n" + 
      "                    (SELECT project_id, '@@TO_TARGET_ID@@', '@@DEPLOYMENT_ID@@'\n" + 
      "                            FROM epub_project \n" + 
      "                            WHERE checked_in = 1\n" + 
      "                              AND checkin_date <= ?\n" + 
      "                    )" ;


    // Uses the project's own checkin_date as the deployment time, not the current time.
    String snapshotDepTimeSQL = 
      "INSERT INTO epub_pr_tg_dp_ts (project_id, \n" + 
      "                                                 target_id, \n" + 
      "                                                 deployment_time)\n" + 
      "                    (SELECT project_id, '@@TO_TARGET_ID@@', checkin_date\n" + 
      "                            FROM epub_project \n" + 
      "                            WHERE checked_in = 1\n" + 
      "                              AND checkin_date <= ?\n" + 
      "                    )" ;

    // The initial snapshot's id is concatenated into the text directly, while the target id is
    // filled in through the placeholder.
    String snapshotSQL = 
      "INSERT INTO epub_prj_tg_snsht (project_id, \n" + 
      "                                                 target_id, \n" + 
      "                                                 snapshot_id)\n" + 
      "                    (SELECT project_id, '@@TO_TARGET_ID@@', '" + pTarget.getInitialSnapshot().getID() + "'\n" +
      "                            FROM epub_project \n" + 
      "                            WHERE checked_in = 1\n" + 
      "                              AND checkin_date <= ?\n" + 
      "                    )" ;

    // Pairs of search text and replacement: even entries are placeholders, odd entries their
    // values, applied to every statement alike.
    String [] replacements = { "@@TO_TARGET_ID@@", pTarget.getID(), 
                               "@@PROJ_STATUS_COMPLETED@@", "1",
                               "@@PROJ_DEP_STATUS_DEPLOYED@@", Target.DEPLOYED_TO_TARGET+"",
                               "@@DEPLOYMENT_ID@@", pDeployment.getDeploymentID() };

    // The four DELETEs precede the four INSERTs; initializeProjectProperties executes them in this
    // array order.
    return new String [] { 
      StringUtils.replaceSubstrings(deleteStatusSQL, replacements),
      StringUtils.replaceSubstrings(deleteDepIDSQL, replacements),
      StringUtils.replaceSubstrings(deleteDepTSSQL, replacements),
      StringUtils.replaceSubstrings(deleteSnapshotSQL, replacements),

      StringUtils.replaceSubstrings(statusSQL, replacements),
      StringUtils.replaceSubstrings(snapshotDepTimeSQL, replacements),
      StringUtils.replaceSubstrings(snapshotDepIDSQL, replacements),
      StringUtils.replaceSubstrings(snapshotSQL, replacements) };
  }


  /**
   * Build a database specific DELETE that removes the target's rows from
   * the given map table for projects that are checked out, or checked in
   * no later than the bound date.
   */
  private String createMapClearingSQL(GSARepository pPubRep, String pMapTable, String pPrimaryTable) {

    // The database name selects between a joined multi-table DELETE and a correlated EXISTS
    // subquery.
    String databaseName = pPubRep.getDatabaseName();
    
    // For MySQL and epub_pr_tg_status the result reads: DELETE t1 FROM epub_pr_tg_status t1,
    // epub_project t2 WHERE t1.project_id = t2.project_id AND ((t2.checked_in = 1 AND
    // t2.checkin_date <= ?) OR (t2.checked_in = 0)) AND t1.target_id = '@@TO_TARGET_ID@@'.
    StringBuffer sql = new StringBuffer("DELETE ");

    if (JDBCUtils.isSybase(databaseName) ||
        JDBCUtils.isMssql(databaseName) || 
        JDBCUtils.isMySQL(databaseName)) {

      // MSSQL and MySQL delete through the alias t1, while Sybase names the map table itself after
      // DELETE.
      if (JDBCUtils.isMssql(databaseName)) {
        sql.append("t1 ");
      } 
      else if (JDBCUtils.isMySQL(databaseName)){
        sql.append("t1 ");
      }
      else {
        sql.append(pMapTable + " ");
      }
      sql.append("\n             ");
    }
    // Other databases get: DELETE FROM map WHERE EXISTS (SELECT * FROM epub_project t2 WHERE
    // map.project_id = t2.project_id AND (...)) AND target_id = '...'.
    sql.append("FROM " + pMapTable);


    // The joined dialects alias the map table as t1 and the project table as t2 in the FROM list.
    if (JDBCUtils.isSybase(databaseName) ||
        JDBCUtils.isMssql(databaseName) || 
        JDBCUtils.isMySQL(databaseName)) {
      sql.append(" t1, " + pPrimaryTable+ " t2");
    }
    else {
      sql.append("\n     WHERE EXISTS ( \n             SELECT * FROM "+pPrimaryTable+" t2 ");
    }

    sql.append("\n               WHERE  ");

    // The map table is referenced by alias in the joined form and by full name inside the EXISTS
    // form.
    if (JDBCUtils.isSybase(databaseName) ||
        JDBCUtils.isMssql(databaseName) || 
        JDBCUtils.isMySQL(databaseName)) {

      sql.append("t1");
    }
    else {
      sql.append(pMapTable);
    }

    sql.append(".");
    sql.append("project_id");
    sql.append(" = ");

    sql.append("t2.");
    sql.append("project_id");
    sql.append(" AND ");

    // Besides projects checked in by the cut-off, rows for checked-out projects (checked_in = 0)
    // are also removed, although the INSERTs never restore them.
    sql.append(" ( ");
    sql.append("( ");
    sql.append("t2.");
    sql.append("checked_in");
    sql.append(" = ");
    sql.append("1 ");
    sql.append(" AND ");
    sql.append("t2.");
    sql.append("checkin_date");
    sql.append(" <= ");
    sql.append("? ");
    sql.append(") OR (");
    sql.append("t2.");
    sql.append("checked_in");
    sql.append(" = ");
    sql.append("0 ) ");
    sql.append(" ) ");

    // Closes the EXISTS subquery opened for non-joined dialects.
    if (! (JDBCUtils.isSybase(databaseName) ||
           JDBCUtils.isMssql(databaseName) || 
           JDBCUtils.isMySQL(databaseName))) {
      sql.append("\n              )");
    }

    sql.append(" AND ");
    
    // Only MSSQL and MySQL qualify target_id with t1; the other dialects leave the column
    // unqualified.
    if (JDBCUtils.isMssql(databaseName) ||
        JDBCUtils.isMySQL(databaseName)) {
      sql.append("t1.");
    }
      
    sql.append("target_id");
    sql.append(" = ");
    sql.append("'");
    // The placeholder is left for getInitializationSQLs to replace with the target's id.
    sql.append("@@TO_TARGET_ID@@");
    sql.append("'");

    return sql.toString();
  }

  /**
   * invalidate the caches of the project and process item descriptors
   */
  void invalidateRepositoryCaches() throws RepositoryException {
    
    // Same repository lookup as postInitialization; if neither source yields a GSARepository,
    // nothing is invalidated.
    Repository pubRep = getPublishingRepository();
    if (pubRep == null) {
      pubRep = PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
    }
    if (pubRep instanceof GSARepository) {
      GSARepository grep = (GSARepository)pubRep;
      // A descriptor that the repository does not define yields null and is skipped.
      GSAItemDescriptor descriptor = (GSAItemDescriptor) grep.getItemDescriptor(PROJECT_ITEM_DESCRIPTOR_NAME);
      if(null != descriptor) {
        // Passes the descriptor's own distributed-JMS cache mode flag to invalidateCaches.
        descriptor.invalidateCaches(descriptor.isDistributedJMSCacheMode());
      }
      
      // The process descriptor is cleared the same way.
      descriptor = (GSAItemDescriptor) grep.getItemDescriptor(PROCESS_ITEM_DESCRIPTOR_NAME);
      if(null != descriptor) {
        descriptor.invalidateCaches(descriptor.isDistributedJMSCacheMode());
      }
    }
  }

}
