// Stand-in for the host platform's in-memory data collector: keeps the data items it receives, newest last, up to a size.
package atg.service.datacollection;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.List;

public class MemoryCollector extends GenericService implements DataCollector {
  private final List<Object> mItems = new ArrayList<Object>();
  private int mMaxSize = 1000;

  public int getMaxSize() { return mMaxSize; }
  public void setMaxSize(int pMaxSize) { mMaxSize = pMaxSize; }

  public synchronized void addDataItem(Object pDataItem) {
    mItems.add(pDataItem);
    while (mItems.size() > mMaxSize)
      mItems.remove(0);
  }

  public synchronized Object[] getItems() { return mItems.toArray(); }
}
