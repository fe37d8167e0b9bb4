// Stand-in for the search administration server's SynchronizationInvoker component: it keeps, in
// memory, each indexing job and change notice submitted to it (there is no search engine here), so
// what a deployment asks the search server to index can be read back.
package atg.search.core;

import atg.nucleus.GenericService;
import atg.search.SearchAdminException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordingSynchronizationInvoker extends GenericService implements SynchronizationInvoker {
  private final List<Map<String, Object>> mJobs = new ArrayList<Map<String, Object>>();
  private final List<Set<String>> mChangeNotices = new ArrayList<Set<String>>();
  private Set<String> mIndexingOutputConfigPaths = new HashSet<String>();
  private int mNextId = 1;

  /** The index configurations this search server indexes (read by reflection by the caller). */
  public Set<String> getIndexingOutputConfigPaths() { return mIndexingOutputConfigPaths; }
  public void setIndexingOutputConfigPaths(Set<String> pPaths) { mIndexingOutputConfigPaths = pPaths; }

  public synchronized String executeSynchronizationBySyncTaskDefId(String pSyncTaskDefId) throws SearchAdminException {
    return record("syncTaskDefinition", pSyncTaskDefId, null, null, null, null, null);
  }

  public synchronized String executeBasicSynchronization(String pProjectName, String pSyncTaskDescription, String pType,
                                                         String[] pTargetEnvironmentNames) throws SearchAdminException {
    return record("basic", pProjectName, pType, null, null, null, null);
  }

  public synchronized void executeIndexingJobsFor(String pCATargetName, String pIndexingType,
                                                  Map<String, String> pAffectedItemTypes,
                                                  Set<String> pBulkIndexingOutputConfigPaths,
                                                  Set<String> pIncrementalIndexingOutputConfigPaths,
                                                  Set<String> pAncillaryIndexingOutputConfigPaths) {
    record("indexingJobs", pCATargetName, pIndexingType, pAffectedItemTypes, pBulkIndexingOutputConfigPaths,
           pIncrementalIndexingOutputConfigPaths, pAncillaryIndexingOutputConfigPaths);
  }

  public synchronized void onCADeploymentChanges(Set<String> pAffectedIOCPaths) {
    mChangeNotices.add(pAffectedIOCPaths == null ? null : new HashSet<String>(pAffectedIOCPaths));
  }

  private String record(String pKind, String pName, String pType, Map pItemTypes, Set pBulk, Set pIncremental,
                        Set pAncillary) {
    Map<String, Object> job = new LinkedHashMap<String, Object>();
    String id = String.valueOf(mNextId++);
    job.put("id", id);
    job.put("kind", pKind);
    job.put("name", pName);
    job.put("type", pType);
    job.put("affectedItemTypes", pItemTypes);
    job.put("bulk", pBulk == null ? null : new HashSet(pBulk));
    job.put("incremental", pIncremental == null ? null : new HashSet(pIncremental));
    job.put("ancillary", pAncillary == null ? null : new HashSet(pAncillary));
    mJobs.add(job);
    if (isLoggingInfo())
      logInfo("Indexing job " + job);
    return id;
  }

  /** The jobs submitted, oldest first (id, kind, name, type, affectedItemTypes, bulk, incremental, ancillary). */
  public synchronized List<Map<String, Object>> getJobs() { return new ArrayList<Map<String, Object>>(mJobs); }

  /** The sets of index paths each change notice named (null: all). */
  public synchronized List<Set<String>> getChangeNotices() { return new ArrayList<Set<String>>(mChangeNotices); }
}
