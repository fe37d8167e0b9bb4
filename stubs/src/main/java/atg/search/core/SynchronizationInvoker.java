// Stand-in for the host platform's SynchronizationInvoker: starts search indexing jobs on the search administration server.
package atg.search.core;

import atg.search.SearchAdminException;
import java.util.Map;
import java.util.Set;

public interface SynchronizationInvoker {
  String executeSynchronizationBySyncTaskDefId(String pSyncTaskDefId) throws SearchAdminException;

  String executeBasicSynchronization(String pProjectName, String pSyncTaskDescription, String pType,
                                     String[] pTargetEnvironmentNames) throws SearchAdminException;

  void executeIndexingJobsFor(String pCATargetName, String pIndexingType, Map<String, String> pAffectedItemTypes,
                              Set<String> pBulkIndexingOutputConfigPaths,
                              Set<String> pIncrementalIndexingOutputConfigPaths,
                              Set<String> pAncillaryIndexingOutputConfigPaths) throws SearchAdminException;

  void onCADeploymentChanges(Set<String> pAffectedIOCPaths);
}
