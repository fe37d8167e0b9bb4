// Stand-in for the host platform's SchedulableService: a component that, once started, runs
// performScheduledTask on its schedule through its scheduler.
package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

public abstract class SchedulableService extends GenericService implements Schedulable {
  protected int mJobId = -1;
  private Scheduler mScheduler;
  private Schedule mSchedule;
  private int mThreadMethod = ScheduledJob.SEPARATE_THREAD;

  public Scheduler getScheduler() { return mScheduler; }
  public void setScheduler(Scheduler pScheduler) { mScheduler = pScheduler; }
  public Schedule getSchedule() { return mSchedule; }
  public void setSchedule(Schedule pSchedule) { mSchedule = pSchedule; }
  public int getThreadMethod() { return mThreadMethod; }
  public void setThreadMethod(int pThreadMethod) { mThreadMethod = pThreadMethod; }
  private String mJobName;
  private String mJobDescription;
  /** Name and description of the scheduled job; the component path when unset. */
  public String getJobName() { return mJobName != null ? mJobName : getAbsoluteName(); }
  public void setJobName(String pJobName) { mJobName = pJobName; }
  public String getJobDescription() { return mJobDescription != null ? mJobDescription : getAbsoluteName(); }
  public void setJobDescription(String pJobDescription) { mJobDescription = pJobDescription; }

  public void doStartService() throws ServiceException {
    startScheduledJob();
  }

  public void doStopService() throws ServiceException {
    stopScheduledJob();
  }

  protected synchronized void startScheduledJob() {
    if (mScheduler != null && mSchedule != null && mJobId == -1)
      mJobId = mScheduler.addScheduledJob(new ScheduledJob(getJobName(), getJobDescription(),
          getAbsoluteName(), mSchedule, this, getThreadMethod()));
  }

  protected synchronized void stopScheduledJob() {
    if (mScheduler != null && mJobId != -1)
      mScheduler.removeScheduledJob(mJobId);
    mJobId = -1;
  }
}
