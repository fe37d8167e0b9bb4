// Stand-in for the host platform's MediaEditorModel: reads a media item for the media editor: its item
// type (bean info), the media type that follows from it (0 media, 1 external, 2 internal text,
// 3 internal binary, -1 other), its property values and which are read-only. It listens to the item's
// property changes.
package atg.ui.repository;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MediaEditorModel implements PropertyChangeListener {
  public static final String MEDIA_ITEM_DESC = "media";
  public static final String EXTERNAL_ITEM_DESC = "media-external";
  public static final String INTERNAL_BINARY_ITEM_DESC = "media-internal-binary";
  public static final String INTERNAL_TEXT_ITEM_DESC = "media-internal-text";

  protected Object mBean;
  protected DynamicBeanInfo mBeanInfo;
  protected int mMediaType = -1;
  private int mChangeCount;

  public MediaEditorModel(Object pBean) {
    mBean = pBean;
    if (pBean instanceof RepositoryItem) {
      try {
        mBeanInfo = ((RepositoryItem)pBean).getItemDescriptor();
      } catch (RepositoryException e) {
        mBeanInfo = null;
      }
    }
    if (mBeanInfo instanceof RepositoryItemDescriptor) {
      String name = ((RepositoryItemDescriptor)mBeanInfo).getItemDescriptorName();
      if (MEDIA_ITEM_DESC.equals(name)) mMediaType = 0;
      else if (EXTERNAL_ITEM_DESC.equals(name)) mMediaType = 1;
      else if (INTERNAL_TEXT_ITEM_DESC.equals(name)) mMediaType = 2;
      else if (INTERNAL_BINARY_ITEM_DESC.equals(name)) mMediaType = 3;
    }
  }

  public Object getBean() { return mBean; }
  public int getMediaType() { return mMediaType; }
  /** The number of property changes heard from the item. */
  public int getChangeCount() { return mChangeCount; }

  public Object getPropertyValue(String pName) {
    try {
      return DynamicBeans.getPropertyValue(mBean, pName);
    } catch (PropertyNotFoundException e) {
      return null;
    }
  }

  /** True if the item type has no such property or it can't be written. */
  public boolean isReadOnly(String pName) {
    if (mBeanInfo == null)
      return true;
    DynamicPropertyDescriptor desc = mBeanInfo.getPropertyDescriptor(pName);
    return desc == null || !desc.isWritable();
  }

  public void propertyChange(PropertyChangeEvent pEvent) {
    mChangeCount++;
  }
}
