// Stand-in for the host platform's GSAPropertyDescriptor: a property of a GSA item type; in memory its column is the
// property's name.
package atg.adapter.gsa;

import atg.repository.RepositoryPropertyDescriptor;

public class GSAPropertyDescriptor extends RepositoryPropertyDescriptor {
  private String[] mColumnNames;
  private int mComponentDataType;

  public GSAPropertyDescriptor() {
  }

  public GSAPropertyDescriptor(String pName) {
    super(pName);
  }

  public String[] getColumnNames() { return mColumnNames != null ? mColumnNames : new String[] { getName() }; }
  public void setColumnNames(String[] pNames) { mColumnNames = pNames; }
  private int[] mIdPartIndices;
  /** The parts of a composite id this property holds, or null when it holds none. */
  public int[] getIdPartIndices() { return mIdPartIndices; }
  public void setIdPartIndices(int[] pIndices) { mIdPartIndices = pIndices; }
  public int getComponentDataType() { return mComponentDataType; }
  public void setComponentDataType(int pType) { mComponentDataType = pType; }
}
