// Stand-in for the host platform's RemoteSynchronizationInvoker: the RMI face of a search server's SynchronizationInvoker.
package atg.search.core;

import atg.search.SearchAdminException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

public interface RemoteSynchronizationInvoker extends Remote {
  String executeSynchronizationBySyncTaskDefId(String pSyncTaskDefId) throws SearchAdminException, RemoteException;

  String executeBasicSynchronization(String pProjectName, String pSyncTaskDescription, String pType,
                                     String[] pTargetEnvironmentNames) throws SearchAdminException, RemoteException;

  void executeIndexingJobsFor(String pCATargetName, String pIndexingType, Map<String, String> pAffectedItemTypes,
                              Set<String> pBulkIndexingOutputConfigPaths,
                              Set<String> pIncrementalIndexingOutputConfigPaths,
                              Set<String> pAncillaryIndexingOutputConfigPaths)
    throws SearchAdminException, RemoteException;

  void onCADeploymentChanges(Set<String> pAffectedIOCPaths) throws RemoteException;

  Set<String> getIndexingOutputConfigPaths() throws RemoteException;
}
