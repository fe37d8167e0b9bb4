// Stand-in for the host platform's RelativeSchedule: one run after a delay.
package atg.service.scheduler;

public class RelativeSchedule extends Schedule {
  private final long mDelay;

  public RelativeSchedule(long pDelay) {
    mDelay = pDelay;
  }

  public long getNextJobTime(long pLastTime, long pCurrentTime) {
    return pLastTime == 0 ? pCurrentTime + mDelay : -1;
  }

  public String toString() {
    return "in " + mDelay + " ms";
  }
}
