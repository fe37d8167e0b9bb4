// Stand-in for the host platform's IncrementalLoader: feeds an index the changes it records; only its recording switch here.
package atg.repository.search.indexing;

import atg.nucleus.GenericService;

public class IncrementalLoader extends GenericService {
  private boolean mRecordChangeEvents = true;

  public boolean isRecordChangeEvents() { return mRecordChangeEvents; }
  public void setRecordChangeEvents(boolean pRecord) { mRecordChangeEvents = pRecord; }
}
