// Stand-in for the host platform's Schedulable: what a scheduled job calls.
package atg.service.scheduler;

public interface Schedulable {
  void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob);
}
