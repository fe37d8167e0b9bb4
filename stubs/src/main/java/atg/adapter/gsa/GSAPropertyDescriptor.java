// Stand-in for the host platform's GSAPropertyDescriptor: a property of a GSA item type; its column is named by the
// repository's columnNames (the property's name by default).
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

  public String[] getColumnNames() {
    if (mColumnNames != null)
      return mColumnNames;
    if (!(getItemDescriptor() instanceof GSAItemDescriptor))
      return new String[] { getName() };
    GSAItemDescriptor desc = (GSAItemDescriptor)getItemDescriptor();
    return new String[] { desc.getGSARepository().getColumnName(desc.getItemDescriptorName(), getName()) };
  }
  public void setColumnNames(String[] pNames) { mColumnNames = pNames; }
  private int[] mIdPartIndices;
  /** The parts of a composite id this property holds, or null when it holds none. */
  public int[] getIdPartIndices() { return mIdPartIndices; }
  public void setIdPartIndices(int[] pIndices) { mIdPartIndices = pIndices; }
  public int getComponentDataType() { return mComponentDataType; }
  public void setComponentDataType(int pType) { mComponentDataType = pType; }
}
