// Stand-in for the host platform's FileDeploymentData: the file operations from one source virtual
// file system to one agent's destination directory, by file URI.
package atg.deployment.file;

import atg.deployment.DeploymentData;
import atg.vfs.VirtualFileSystem;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileDeploymentData extends DeploymentData {
  private final transient VirtualFileSystem mSourceFileSystem;
  private final FileDeploymentDestination mDestination;
  private final String mDestinationFileSystemPath;
  private boolean mPopulationCompleted;

  /** URI -> {forward line id, reverse line id, file path or null}. */
  public Map mFileURIsToAddInput = new LinkedHashMap();
  public Map mFileURIsToUpdateInput = new LinkedHashMap();
  public Map mFileURIsToDeleteInput = new LinkedHashMap();

  public FileDeploymentData(VirtualFileSystem pSourceFileSystem, FileDeploymentDestination pDestination) {
    this(pSourceFileSystem, pDestination, null);
  }

  public FileDeploymentData(VirtualFileSystem pSourceFileSystem, FileDeploymentDestination pDestination,
                            String pDestinationFileSystemPath) {
    mSourceFileSystem = pSourceFileSystem;
    mDestination = pDestination;
    mDestinationFileSystemPath = pDestinationFileSystemPath;
  }

  public VirtualFileSystem getSourceFileSystem() { return mSourceFileSystem; }
  public FileDeploymentDestination getDestination() { return mDestination; }
  public String getDestinationFileSystemPath() { return mDestinationFileSystemPath; }

  public void addNewFileByURI(String pURI, String pForwardLineId, String pReverseLineId) {
    mFileURIsToAddInput.put(pURI, new String[] { pForwardLineId, pReverseLineId, null });
  }
  public void addNewFileByURIRenamingSafe(String pURI, String pForwardLineId, String pReverseLineId, String pPath) {
    mFileURIsToAddInput.put(pURI, new String[] { pForwardLineId, pReverseLineId, pPath });
  }
  public void addFileForUpdateByURI(String pURI, String pForwardLineId, String pReverseLineId) {
    mFileURIsToUpdateInput.put(pURI, new String[] { pForwardLineId, pReverseLineId, null });
  }
  public void addFileForDeleteByURI(String pURI, String pForwardLineId, String pReverseLineId) {
    mFileURIsToDeleteInput.put(pURI, new String[] { pForwardLineId, pReverseLineId, null });
  }
  public void addFileForDeleteByURIRenamingSafe(String pURI, String pForwardLineId, String pReverseLineId, String pPath) {
    mFileURIsToDeleteInput.put(pURI, new String[] { pForwardLineId, pReverseLineId, pPath });
  }

  /** Every operation code recorded for the URI, or null when there is none. */
  public Integer[] operationForItemByURI(String pURI) {
    List<Integer> ops = new ArrayList<Integer>();
    if (mFileURIsToAddInput.containsKey(pURI)) ops.add(Integer.valueOf(ADD));
    if (mFileURIsToUpdateInput.containsKey(pURI)) ops.add(Integer.valueOf(UPDATE));
    if (mFileURIsToDeleteInput.containsKey(pURI)) ops.add(Integer.valueOf(DELETE));
    return ops.isEmpty() ? null : ops.toArray(new Integer[ops.size()]);
  }

  /** Called once every operation was added. */
  public void populationCompleted() { mPopulationCompleted = true; }
  public boolean isPopulationCompleted() { return mPopulationCompleted; }

  /** Every operation as {code, URI, forward line, reverse line, path}, adds and updates first. */
  public List<Object[]> getOperations() {
    List<Object[]> ops = new ArrayList<Object[]>();
    collect(ops, mFileURIsToAddInput, ADD);
    collect(ops, mFileURIsToUpdateInput, UPDATE);
    collect(ops, mFileURIsToDeleteInput, DELETE);
    return ops;
  }

  private static void collect(List<Object[]> pOps, Map pMap, int pCode) {
    for (Iterator i = pMap.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      String[] v = (String[]) e.getValue();
      pOps.add(new Object[] { Integer.valueOf(pCode), e.getKey(), v[0], v[1], v[2] });
    }
  }

  public void addOperation(int pCode, String pURI, String pForward, String pReverse, String pPath) {
    (pCode == ADD ? mFileURIsToAddInput : pCode == UPDATE ? mFileURIsToUpdateInput : mFileURIsToDeleteInput)
      .put(pURI, new String[] { pForward, pReverse, pPath });
  }

  public int getMarkerCount() {
    return mFileURIsToAddInput.size() + mFileURIsToUpdateInput.size() + mFileURIsToDeleteInput.size();
  }

  protected void reverseOperations() {
    Map adds = mFileURIsToAddInput;
    mFileURIsToAddInput = swap(mFileURIsToDeleteInput);
    mFileURIsToDeleteInput = swap(adds);
    mFileURIsToUpdateInput = swap(mFileURIsToUpdateInput);
  }

  private static Map swap(Map pMap) {
    Map result = new LinkedHashMap();
    for (Iterator i = pMap.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      String[] v = (String[]) e.getValue();
      result.put(e.getKey(), new String[] { v[1], v[0], v[2] });
    }
    return result;
  }
}
