// Stand-in for the host platform's SingletonSchedulableService: a schedulable service whose task runs
// once at a time (the host takes a cluster-wide lock; here one process, so a monitor).
package atg.service.scheduler;

public abstract class SingletonSchedulableService extends SchedulableService {
  private final Object mTaskLock = new Object();

  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    synchronized (mTaskLock) {
      doScheduledTask(pScheduler, pJob);
    }
  }

  public abstract void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob);
}
