// Stand-in for the host platform's DataSource (data collection): a component that hands each data item to its listeners (data collectors).
package atg.service.datacollection;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.List;

public class DataSource extends GenericService {
  private final List<DataCollector> mDataListeners = new ArrayList<DataCollector>();

  public synchronized void addDataListener(DataCollector pListener) {
    if (!mDataListeners.contains(pListener))
      mDataListeners.add(pListener);
  }
  public synchronized void removeDataListener(DataCollector pListener) { mDataListeners.remove(pListener); }
  public synchronized DataCollector[] getDataListeners() {
    return mDataListeners.toArray(new DataCollector[mDataListeners.size()]);
  }

  /** Hands the item to every listener. */
  public void sendDataItem(Object pDataItem) {
    DataCollector[] listeners = getDataListeners();
    for (int i = 0; i < listeners.length; i++)
      listeners[i].addDataItem(pDataItem);
  }
}
