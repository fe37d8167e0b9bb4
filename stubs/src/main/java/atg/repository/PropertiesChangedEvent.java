// Stand-in for the host platform's PropertiesChangedEvent: an item was changed (UPDATE, with the changed properties
// as property descriptor -> new value), removed (DELETE) or added (INSERT).
package atg.repository;

import java.util.Map;

public class PropertiesChangedEvent extends java.util.EventObject {
  public static final int UPDATE = 0;
  public static final int DELETE = 1;
  public static final int INSERT = 2;

  private final int mType;
  private final RepositoryChangedItem mItem;
  private final Map mProperties;

  public PropertiesChangedEvent(int pType, RepositoryChangedItem pItem, Map pProperties, Object pSource) {
    super(pSource);
    mType = pType;
    mItem = pItem;
    mProperties = pProperties;
  }

  public int getType() { return mType; }
  public RepositoryChangedItem getItem() { return mItem; }
  public Map getProperties() { return mProperties; }
  public String getRepositoryId() { return mItem.getRepositoryId(); }

  public String getItemDescriptorName() {
    try {
      return mItem.getItemDescriptor().getItemDescriptorName();
    }
    catch (RepositoryException exc) {
      return null;
    }
  }
}
