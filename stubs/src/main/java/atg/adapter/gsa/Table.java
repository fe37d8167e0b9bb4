// Stand-in for the host platform's GSA Table: a table of an item type; here an item type has one table (named by the
// repository's tableNames, the type's name by default), with an id column and a column per property.
package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

public class Table {
  private final GSAItemDescriptor mItemDescriptor;
  private final String mName;
  private final String[] mIdColumnNames;

  public Table(GSAItemDescriptor pItemDescriptor, String pName, String[] pIdColumnNames) {
    mItemDescriptor = pItemDescriptor;
    mName = pName;
    mIdColumnNames = pIdColumnNames;
  }

  public String getName() { return mName; }
  public String getBaseName() { return mName; }
  public String[] getIdColumnNames() { return mIdColumnNames; }
  public GSAItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public boolean isPrimaryTable() { return true; }

  /** The properties stored in this table (all of the type's GSA properties). */
  public GSAPropertyDescriptor[] getPropertyDescriptors() {
    List<GSAPropertyDescriptor> props = new ArrayList<GSAPropertyDescriptor>();
    for (DynamicPropertyDescriptor desc : mItemDescriptor.getPropertyDescriptors())
      if (desc instanceof GSAPropertyDescriptor)
        props.add((GSAPropertyDescriptor)desc);
    return props.toArray(new GSAPropertyDescriptor[props.size()]);
  }
}
