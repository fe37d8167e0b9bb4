// Stand-in for the host platform's Scheduler: runs each added job's Schedulable on its own thread at
// the times its Schedule gives, until the schedule ends or the job is removed.
package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Scheduler extends GenericService {
  private ScheduledExecutorService mExecutor;
  private final Map<Integer, ScheduledJob> mJobs = new ConcurrentHashMap<Integer, ScheduledJob>();
  private final Map<Integer, ScheduledFuture<?>> mFutures = new ConcurrentHashMap<Integer, ScheduledFuture<?>>();
  private int mNextJobId = 1;

  private synchronized ScheduledExecutorService executor() {
    if (mExecutor == null)
      mExecutor = Executors.newScheduledThreadPool(4, r -> {
          Thread thread = new Thread(r, "Scheduler");
          thread.setDaemon(true);
          return thread;
        });
    return mExecutor;
  }

  public synchronized int addScheduledJob(ScheduledJob pJob) {
    int id = mNextJobId++;
    pJob.mJobId = id;
    mJobs.put(id, pJob);
    scheduleNext(pJob, 0);
    return id;
  }

  private synchronized void scheduleNext(final ScheduledJob pJob, final long pLastTime) {
    if (!mJobs.containsKey(pJob.mJobId) || pJob.getSchedule() == null)
      return;
    long now = System.currentTimeMillis();
    final long next = pJob.getSchedule().getNextJobTime(pLastTime, now);
    if (next < 0) {
      mJobs.remove(pJob.mJobId);
      return;
    }
    mFutures.put(pJob.mJobId, executor().schedule(new Runnable() {
        public void run() {
          if (!mJobs.containsKey(pJob.mJobId))
            return;
          try {
            pJob.getSchedulable().performScheduledTask(Scheduler.this, pJob);
          }
          catch (Throwable exc) {
            logError("Scheduled job " + pJob.getJobName() + " failed", exc);
          }
          scheduleNext(pJob, next);
        }
      }, Math.max(0, next - now), TimeUnit.MILLISECONDS));
  }

  public synchronized void removeScheduledJob(int pJobId) {
    mJobs.remove(pJobId);
    ScheduledFuture<?> future = mFutures.remove(pJobId);
    if (future != null)
      future.cancel(false);
  }

  public ScheduledJob findScheduledJob(int pJobId) {
    return mJobs.get(pJobId);
  }

  public ScheduledJob findScheduledJob(String pJobName) {
    for (ScheduledJob job : mJobs.values())
      if (job.getJobName().equals(pJobName))
        return job;
    return null;
  }

  public void doStopService() throws ServiceException {
    synchronized (this) {
      mJobs.clear();
      if (mExecutor != null)
        mExecutor.shutdownNow();
      mExecutor = null;
    }
  }
}
