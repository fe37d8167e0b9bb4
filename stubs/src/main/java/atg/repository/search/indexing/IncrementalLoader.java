// Stand-in for the host platform's IncrementalLoader: feeds an index the changes it records; only its recording switch here (a change of it is logged).
package atg.repository.search.indexing;

import atg.nucleus.GenericService;

public class IncrementalLoader extends GenericService {
  private boolean mRecordChangeEvents = true;

  public boolean isRecordChangeEvents() { return mRecordChangeEvents; }
  public void setRecordChangeEvents(boolean pRecord) {
    if (pRecord != mRecordChangeEvents && isLoggingInfo())
      logInfo("Recording of incremental change events " + (pRecord ? "on" : "off"));
    mRecordChangeEvents = pRecord;
  }
}
