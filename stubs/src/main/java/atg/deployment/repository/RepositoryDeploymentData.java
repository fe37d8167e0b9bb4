// Stand-in for the host platform's RepositoryDeploymentData: the item operations from one source
// repository to one destination repository, by item type and id.
package atg.deployment.repository;

import atg.deployment.DeploymentData;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records adds, updates and deletes in three maps, keyed by item type and then by item id, each
 * holding a {forward line, reverse line} pair; a second record of the same type and id in one map
 * replaces the first. getOperations flattens them in insertion order, adds first and deletes last.
 * addOperation files any code other than ADD or UPDATE as a delete. reverseOperations swaps the
 * add and delete maps and swaps every pair's two lines.
 */
public class RepositoryDeploymentData extends DeploymentData {
  private final transient Repository mSourceRepository;
  private final transient MutableRepository mDestinationRepository;

  /** Item type name -> (item id -> {forward line id, reverse line id}). */
  public Map mIdsToAddMap = new LinkedHashMap();
  public Map mIdsToUpdateMap = new LinkedHashMap();
  public Map mIdsToDeleteMap = new LinkedHashMap();

  public RepositoryDeploymentData(Repository pSourceRepository, MutableRepository pDestinationRepository) {
    mSourceRepository = pSourceRepository;
    mDestinationRepository = pDestinationRepository;
  }

  public Repository getSourceRepository() { return mSourceRepository; }
  public MutableRepository getDestinationRepository() { return mDestinationRepository; }

  public void addNewItem(String pItemDescriptorName, String pId, String pForwardLineId, String pReverseLineId) {
    add(mIdsToAddMap, pItemDescriptorName, pId, pForwardLineId, pReverseLineId);
  }
  public void addItemForUpdate(String pItemDescriptorName, String pId, String pForwardLineId, String pReverseLineId) {
    add(mIdsToUpdateMap, pItemDescriptorName, pId, pForwardLineId, pReverseLineId);
  }
  public void addItemForDelete(String pItemDescriptorName, String pId, String pForwardLineId, String pReverseLineId) {
    add(mIdsToDeleteMap, pItemDescriptorName, pId, pForwardLineId, pReverseLineId);
  }

  private static void add(Map pMap, String pType, String pId, String pForward, String pReverse) {
    Map ids = (Map) pMap.get(pType);
    if (ids == null) {
      ids = new LinkedHashMap();
      pMap.put(pType, ids);
    }
    ids.put(pId, new String[] { pForward, pReverse });
  }

  /** The operation code recorded for this item, or null. */
  public Integer operationForItem(String pItemDescriptorName, String pId) {
    if (contains(mIdsToAddMap, pItemDescriptorName, pId)) return Integer.valueOf(ADD);
    if (contains(mIdsToUpdateMap, pItemDescriptorName, pId)) return Integer.valueOf(UPDATE);
    if (contains(mIdsToDeleteMap, pItemDescriptorName, pId)) return Integer.valueOf(DELETE);
    return null;
  }

  private static boolean contains(Map pMap, String pType, String pId) {
    Map ids = (Map) pMap.get(pType);
    return ids != null && ids.containsKey(pId);
  }

  /** Every operation as {code, item type, id, forward line, reverse line}, adds and updates first. */
  public List<Object[]> getOperations() {
    List<Object[]> ops = new ArrayList<Object[]>();
    collect(ops, mIdsToAddMap, ADD);
    collect(ops, mIdsToUpdateMap, UPDATE);
    collect(ops, mIdsToDeleteMap, DELETE);
    return ops;
  }

  private static void collect(List<Object[]> pOps, Map pMap, int pCode) {
    for (Iterator t = pMap.entrySet().iterator(); t.hasNext();) {
      Map.Entry type = (Map.Entry) t.next();
      for (Iterator i = ((Map) type.getValue()).entrySet().iterator(); i.hasNext();) {
        Map.Entry id = (Map.Entry) i.next();
        String[] lines = (String[]) id.getValue();
        pOps.add(new Object[] { Integer.valueOf(pCode), type.getKey(), id.getKey(), lines[0], lines[1] });
      }
    }
  }

  /** A data over the same repositories holding only the given operation (for the reporter). */
  public void addOperation(int pCode, String pType, String pId, String pForward, String pReverse) {
    add(pCode == ADD ? mIdsToAddMap : pCode == UPDATE ? mIdsToUpdateMap : mIdsToDeleteMap, pType, pId, pForward, pReverse);
  }

  public int getMarkerCount() {
    return count(mIdsToAddMap) + count(mIdsToUpdateMap) + count(mIdsToDeleteMap);
  }

  private static int count(Map pMap) {
    int n = 0;
    for (Iterator i = pMap.values().iterator(); i.hasNext();)
      n += ((Map) i.next()).size();
    return n;
  }

  protected void reverseOperations() {
    Map adds = mIdsToAddMap;
    mIdsToAddMap = swapLines(mIdsToDeleteMap);
    mIdsToDeleteMap = swapLines(adds);
    mIdsToUpdateMap = swapLines(mIdsToUpdateMap);
  }

  private static Map swapLines(Map pMap) {
    Map result = new LinkedHashMap();
    for (Iterator t = pMap.entrySet().iterator(); t.hasNext();) {
      Map.Entry type = (Map.Entry) t.next();
      Map ids = new LinkedHashMap();
      for (Iterator i = ((Map) type.getValue()).entrySet().iterator(); i.hasNext();) {
        Map.Entry id = (Map.Entry) i.next();
        String[] lines = (String[]) id.getValue();
        ids.put(id.getKey(), new String[] { lines[1], lines[0] });
      }
      result.put(type.getKey(), ids);
    }
    return result;
  }
}
