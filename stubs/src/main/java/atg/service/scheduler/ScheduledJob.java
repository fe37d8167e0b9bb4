// Stand-in for the host platform's ScheduledJob: a named job that runs a Schedulable on a schedule.
// The thread method is kept but every job runs on the scheduler's own threads.
package atg.service.scheduler;

public class ScheduledJob {
  public static final int SCHEDULER_THREAD = 1;
  public static final int SEPARATE_THREAD = 2;
  public static final int REUSED_THREAD = 3;

  private final String mJobName;
  private final String mJobDescription;
  private final String mSourceName;
  private final Schedule mSchedule;
  private final Schedulable mSchedulable;
  private final int mThreadMethod;
  int mJobId = -1;

  public ScheduledJob(String pJobName, String pJobDescription, String pSourceName, Schedule pSchedule,
                      Schedulable pSchedulable, int pThreadMethod) {
    this(pJobName, pJobDescription, pSourceName, pSchedule, pSchedulable, pThreadMethod, false);
  }

  public ScheduledJob(String pJobName, String pJobDescription, String pSourceName, Schedule pSchedule,
                      Schedulable pSchedulable, int pThreadMethod, boolean pTransient) {
    mJobName = pJobName;
    mJobDescription = pJobDescription;
    mSourceName = pSourceName;
    mSchedule = pSchedule;
    mSchedulable = pSchedulable;
    mThreadMethod = pThreadMethod;
  }

  public String getJobName() { return mJobName; }
  public String getJobDescription() { return mJobDescription; }
  public String getSourceName() { return mSourceName; }
  public Schedule getSchedule() { return mSchedule; }
  public Schedulable getSchedulable() { return mSchedulable; }
  public int getThreadMethod() { return mThreadMethod; }
  public int getJobId() { return mJobId; }
}
