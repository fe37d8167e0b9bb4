// Stand-in for the host platform's JobEvent: tells loader listeners about one import job.
package atg.repository.loader;

import java.util.EventObject;

public class JobEvent extends EventObject {
  private final String mJobId;

  public JobEvent(Object pSource, String pJobId) {
    super(pSource);
    mJobId = pJobId;
  }

  public String getJobId() {
    return mJobId;
  }
}
