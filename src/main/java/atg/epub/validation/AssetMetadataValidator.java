/*
 * Validates the rows of primary tables in a versioned repository. initialize loads every workspace
 * and branch from the version manager's repository into maps keyed by repository id. execute then
 * checks each row's workspace and branch columns against those maps. When the row has a nonzero
 * predecessor version, validatePredVersion runs a prepared query, cached per table, to confirm
 * that exactly one row has the same id and that version. Callers are expected to call
 * resetService, then initialize, which must return true, and then execute for each row. Problems
 * go to the ErrorHandler, keyed by the row's colon-joined id.
 */
package atg.epub.validation;

import atg.adapter.gsa.Table;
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
import java.util.ResourceBundle;

/**
 * <p>
 * Performs basic metadata validation
 * of asset version rows.
 *
 */
public class AssetMetadataValidator  implements IterativeValidationService {

    /**
     * Version string constant.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/AssetMetadataValidator.java#3 $$Change: 1174377 $";

    /**
     * Bundle name passed together with sResourceBundle to every ResourceUtils.getMsgResource
     * lookup in this class.
     */
    static final String RESOURCE_BUNDLE_NAME = 
        "atg.epub.validation.Resources";

    /**
     * Loaded once when the class is loaded and shared by all instances; ResourceBundle.getBundle
     * throws MissingResourceException if the bundle cannot be found.
     */
    static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

    /** map from workspace id to workspace */
    private HashMap mWorkspaces = new HashMap(11);

    /** map from branch id to branch */
    private HashMap mBranches = new HashMap(11);

    /** map from branch id to main branch */
    private HashMap mMainBranches = new HashMap(11);

    /** pre prepared statements */
    private HashMap mPreparedStatements = new HashMap(11);

    /**
     * Returns the name of the validation service
     *
     * @return Name of validation service
     */
    public String getValidationServiceName() {

        // The localized name also serves as the operation name for the PerformanceMonitor calls in
        // validatePredVersion.
        return
            ResourceUtils.getMsgResource(
                "AssetMetadataValidatorName",
                RESOURCE_BUNDLE_NAME,
                sResourceBundle);
    }

    /**
     * Resets service, clearing out any data
     * structures.
     */
    public void resetService() {
        // The statement cache is replaced and the workspace and branch maps are emptied, so
        // initialize reloads them.
        mPreparedStatements = new HashMap(11);
        // Without this clearing, ids loaded by an earlier initialize would still count as valid
        // after they were removed from the repository.
        mWorkspaces.clear();
        mBranches.clear();
        mMainBranches.clear();
    }

    /**
     * Initializes validation service for a table scan; queries
     * the VersionManager to obtain needed information
     *
     * @param pErrorHandler Error handler for this validation run
     */
    public boolean initialize(ErrorHandler pErrorHandler) {

        // get a handle to the version manager
        PublishingConfiguration config = 
            PublishingConfiguration.getPublishingConfiguration();

        // Workspaces and branches are read from the version manager's own repository, not from the
        // repository whose table is being validated.
        MutableRepository rep = config.getVersionManager().getRepository();

        // Stay null if a query returns no array; the loops below check for null before reading
        // them.
        RepositoryItem[] workspaces = null;
        RepositoryItem[] branches = null;

        // get all workspace and branches
        try {
            // begin workspaces
            RepositoryView rv = rep.getView("workspace");
            QueryBuilder qb = rv.getQueryBuilder();
            // The unconstrained query selects every workspace, so any workspace id in a row can be
            // matched.
            Query q = qb.createUnconstrainedQuery();
            workspaces = rv.executeQuery(q);
            // end workspaces
        } catch (RepositoryException e) {
            // The error carries the exception message. Returning false stops the run before
            // branches are loaded, so execute must not be called on this state.
            pErrorHandler.addError(
                ResourceUtils.getMsgResource(
                    "cantGetWorkspaces",
                    RESOURCE_BUNDLE_NAME,
                    sResourceBundle,
                    new String[] {e.getMessage()}),
                this);

            if (pErrorHandler.isLoggingError()) {
                pErrorHandler.logError(e);
            }
            // this is bad, validator can't run
            return false;
        }

        // Keying by repository id lets execute test a row's workspace column with a plain
        // containsKey.
        for (int i = 0; workspaces != null && i < workspaces.length; i++) {
            mWorkspaces.put(workspaces[i].getRepositoryId(), workspaces[i]);
        }

        // get branches
        try {
            // begin branches
            RepositoryView rv = rep.getView("branch");
            QueryBuilder qb = rv.getQueryBuilder();
            Query q = qb.createUnconstrainedQuery();
            branches = rv.executeQuery(q);
            // end branches
        } catch (RepositoryException e) {
            pErrorHandler.addError(
                ResourceUtils.getMsgResource(
                    "cantGetBranches",
                    RESOURCE_BUNDLE_NAME,
                    sResourceBundle,
                    new String[] {e.getMessage()}),
                this);

            if (pErrorHandler.isLoggingError()) {
                pErrorHandler.logError(e);
            }
            // this is bad, can't run the validator
            return false;
        }

        // Every branch goes into mBranches. Only branches whose parent property is null are also
        // put into mMainBranches.
        for (int i = 0; branches != null && i < branches.length; i++) {
            RepositoryItem parent = (RepositoryItem)branches[i].getPropertyValue("parent");

            if (parent == null) {
                mMainBranches.put(branches[i].getRepositoryId(), branches[i]);
            }
            mBranches.put(branches[i].getRepositoryId(), branches[i]);
        }

        // Reached only when both the workspace query and the branch query succeeded.
        return true;
    }

    /**
     * Executes the service, being given a Table to validate,
     * a database connection and the result set to examine
     *
     * @param pResultSet The result set to use to validate
     * @param pTable The Table object to validate
     * @param pConnection The database connection to use for any other
     * JDBC operations
     * @param pErrorHandler An error handler for logging errors,
     * debugging information and adding validation errors.
     */
    public void execute(ResultSet pResultSet, Table pTable,
                        Connection pConnection, ErrorHandler pErrorHandler) {

        // only primary tables are validated
        if (!pTable.isPrimaryTable()) return;

        String itemId = null;
        try {
            // A failure here is only logged. The checks below rebuild the id whenever they need it
            // for a message.
            itemId = getIdForItem(pResultSet, pTable);
        } catch (SQLException e) {
            if (pErrorHandler.isLoggingError()) {
                pErrorHandler.logError(e);
            }
        }

        String workspaceId = null;
        String branchId = null;
        try {
            // The cast requires the table's repository to be a VersionRepository, which supplies
            // the workspace and branch column names. Any other repository throws
            // ClassCastException.
            workspaceId = pResultSet.getString(((VersionRepository)
                pTable.getItemDescriptor().getRepository()).getWorkspaceColumnName());
            branchId = pResultSet.getString(((VersionRepository)
                pTable.getItemDescriptor().getRepository()).getBranchColumnName());
        } catch (SQLException e) {
            // If either column cannot be read, one error is reported and the method returns,
            // skipping the workspace, branch and predecessor checks for this row. If building the
            // id also fails, the problem is only logged.
            try {
                pErrorHandler.addError(
                    getIdForItem(pResultSet, pTable),
                    ResourceUtils.getMsgResource(
                        "unableToAccessColumnValues",
                        RESOURCE_BUNDLE_NAME,
                        sResourceBundle,
                        new String[] {getIdForItem(pResultSet, pTable),
                            pTable.getItemDescriptor().getItemDescriptorName(),
                            pTable.getBaseName()}),
                    this);
            } catch (SQLException ee) {
                if (pErrorHandler.isLoggingError()) {
                    pErrorHandler.logError(ee);
                }
            }
            return;
        }

        // check workspace
        if (!mWorkspaces.containsKey(workspaceId)) {
            // A SQL NULL workspace column is read as null, which is never a key in the map, so it
            // is also reported as invalid.
            try {
                pErrorHandler.addError(
                    getIdForItem(pResultSet, pTable),
                    ResourceUtils.getMsgResource(
                        "itemHasInvalidWorkspaceId",
                        RESOURCE_BUNDLE_NAME,
                        sResourceBundle,
                        new String[] {getIdForItem(pResultSet, pTable),
                            pTable.getItemDescriptor().getItemDescriptorName(),
                            pTable.getBaseName()}),
                    this);
            } catch (SQLException e) {
                if (pErrorHandler.isLoggingError()) {
                    pErrorHandler.logError(e);
                }
            }
        }

        // check branch
        if (!mBranches.containsKey(branchId)) {
            // Any branch id not loaded by initialize is reported, whether or not it belongs to a
            // main branch.
            try {
                pErrorHandler.addError(
                    getIdForItem(pResultSet, pTable),
                    ResourceUtils.getMsgResource(
                        "itemHasInvalidBranchId",
                        RESOURCE_BUNDLE_NAME,
                        sResourceBundle,
                        new String[] {getIdForItem(pResultSet, pTable),
                            pTable.getItemDescriptor().getItemDescriptorName(),
                            pTable.getBaseName()}),
                    this);

            } catch (SQLException e) {
                if (pErrorHandler.isLoggingError()) {
                    pErrorHandler.logError(e);
                }
            }
        }

        // getInt returns 0 for SQL NULL, and 0 is kept when the read fails, so both cases skip the
        // predecessor check.
        int predVersion = 0;
        try {
            predVersion = pResultSet.getInt(((VersionRepository)
                pTable.getItemDescriptor().getRepository()).getPredecessorColumnName());
        } catch (SQLException e) {
            if (pErrorHandler.isLoggingError()) {
                pErrorHandler.logError(e);
            }
        }


        // check predecessor id
        if (predVersion != 0) {
            validatePredVersion(pResultSet, pTable, pConnection, pErrorHandler);
        }
    }

    /**
     * Helper method - ensures that the predecessor version for
     * an asset version is valid
     *
     * @param pResultSet The result set positioned on the asset version row
     *
     */

    private void validatePredVersion(ResultSet pResultSet, Table pTable,
                                     Connection pConnection, ErrorHandler pErrorHandler) {

        String[] idColumnNames = pTable.getIdColumnNames();
        ResultSet result = null;
        // The cache is keyed by table base name, so each table's query is built and prepared only
        // once until resetService replaces the map.
        PreparedStatement preStmt = (PreparedStatement)mPreparedStatements.get(pTable.getBaseName());

        String monitorString = null;
        boolean operationPending = true;
        try {
            if (preStmt == null) {
                // create one
                StringBuffer queryString = new StringBuffer("select ");
                for (int k = 0; k < idColumnNames.length; k++) {
                    queryString.append(idColumnNames[k]);
                    if (k < idColumnNames.length - 1) {
                        queryString.append(", ");
                    }
                }
                queryString.append(" from ");
                queryString.append(pTable.getBaseName());
                queryString.append(" where ");
                for (int k = 0; k < idColumnNames.length; k++) {
                    queryString.append(idColumnNames[k]);
                    queryString.append("=?");
                    if (k < idColumnNames.length - 1) {
                        queryString.append(" and ");
                    }
                }

                queryString.append(" and ");
                queryString.append(((VersionRepository)
                    pTable.getItemDescriptor().getRepository()).getAssetVersionColumnName());
                queryString.append("=?");
                preStmt = pConnection.prepareStatement(queryString.toString());

                mPreparedStatements.put(pTable.getBaseName(), preStmt);
            }

            // The parameters are bound in order: the row's id values take positions 1 to n, and
            // the predecessor version takes n+1, matched against the asset-version column. The
            // query therefore looks for the version this row claims to succeed.
            for (int k = 0; k < idColumnNames.length; k++) {
                preStmt.setObject(k+1, pResultSet.getObject(idColumnNames[k]));
            }

            preStmt.setInt(idColumnNames.length + 1, pResultSet.getInt(
                ((VersionRepository)pTable.getItemDescriptor().getRepository()).getPredecessorColumnName()));

            if (pErrorHandler.isLoggingDebug()) {
                pErrorHandler.logDebug(preStmt.toString());
            }

            // begin predecessor
            monitorString = preStmt.toString();

            // operationPending stays true until endOperation runs. If anything throws first, the
            // finally block cancels the monitor operation instead.
            PerformanceMonitor.startOperation(getValidationServiceName(),
                                              monitorString);

            result = preStmt.executeQuery();
            // end predecessor

            operationPending = false;
            PerformanceMonitor.endOperation(getValidationServiceName(),
                                            monitorString);

            // All matching rows are counted. Zero means the predecessor version does not exist,
            // and more than one means the id and version pair is duplicated.
            int count = 0;
            while (result.next()) {
                count++;
            }

            if (count == 0) {
                pErrorHandler.addError(getIdForItem(pResultSet, pTable),
                    ResourceUtils.getMsgResource(
                        "itemHasInvalidPredVersion",
                        RESOURCE_BUNDLE_NAME,
                        sResourceBundle,
                        new String[] {getIdForItem(pResultSet, pTable),
                                      pTable.getItemDescriptor().getItemDescriptorName(),
                                      pTable.getBaseName()}),
                this);
            } else if (count > 1) {
                pErrorHandler.addError(getIdForItem(pResultSet, pTable),
                    ResourceUtils.getMsgResource(
                        "tooManyRowsReturned",
                        RESOURCE_BUNDLE_NAME,
                        sResourceBundle,
                        new String[] {getIdForItem(pResultSet, pTable),
                                      pTable.getItemDescriptor().getItemDescriptorName(),
                                      pTable.getBaseName()}),
                this);
            }
        } catch (SQLException e) {

            if (pErrorHandler.isLoggingError()) {
                pErrorHandler.logError(e);
            }
        } finally {
            // Only the result set is closed here. The prepared statement stays open in
            // mPreparedStatements so later rows of the same table can reuse it.
            if (operationPending) {
                PerformanceMonitor.cancelOperation(getValidationServiceName(),
                                                   monitorString);
            }

            try {
                if (result != null) {
                    result.close();
                    result = null;
                }
            } catch (SQLException e) {
                if (pErrorHandler.isLoggingError()) {
                    pErrorHandler.logError(e);
                }
            }
        }
    }

    /**
     * Helper method for logging and reporting errors
     */
    private String getIdForItem(ResultSet pResultSet, Table pTable)
        throws SQLException {
        // Joins the id column values with colons, so values "a1" and 3 give "a1:3". A single id
        // column yields its value alone, and a null value appears as "null".
        String[] idColumnNames = pTable.getIdColumnNames();
        Object[] idValues = new Object[idColumnNames.length];
        StringBuffer rawId = new StringBuffer();
        for (int l = 0; l < idColumnNames.length; l++) {
            idValues[l] = pResultSet.getObject(idColumnNames[l]);

            rawId.append(idValues[l]);
            if (l < idColumnNames.length - 1) {
                rawId.append(":");
            }
        }
        return rawId.toString();
    }
}
