// Stand-in for the host platform's JobEventListener: hears the stages of a loader import job.
package atg.repository.loader;

import java.util.EventListener;

public interface JobEventListener extends EventListener {
  void jobCreated(JobEvent pEvent);
  void jobStarted(JobEvent pEvent);
  void jobSuspended(JobEvent pEvent);
  void jobCompleted(JobEvent pEvent);
  void jobCancelled(JobEvent pEvent);
}
