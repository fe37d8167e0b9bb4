// Stand-in for the host platform's VersionItemDescriptor: an item type of a versioned repository; in memory it is its own
// GSA item type, and it tells its batch listeners about batch operations.
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VersionItemDescriptor extends GSAItemDescriptor {
  private final List<VersionBatchEventListener> mBatchListeners = new CopyOnWriteArrayList<VersionBatchEventListener>();

  public VersionItemDescriptor(String pName, VersionRepository pRepository) {
    super(pName, pRepository);
  }

  /** The GSA item type behind this one: in memory, this type itself. */
  public GSAItemDescriptor getWrappedDescriptor() { return this; }

  public void addVersionBatchEventListener(VersionBatchEventListener pListener) { mBatchListeners.add(pListener); }
  public void removeVersionBatchEventListener(VersionBatchEventListener pListener) { mBatchListeners.remove(pListener); }

  /** Tells the batch listeners about a batch operation on this type's items. */
  public void fireVersionBatchEvent(VersionBatchEvent pEvent) {
    for (VersionBatchEventListener listener : mBatchListeners)
      listener.actionPerformed(pEvent);
  }
}
