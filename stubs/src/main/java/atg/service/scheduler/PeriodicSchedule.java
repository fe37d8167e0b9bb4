// Stand-in for the host platform's PeriodicSchedule: a first run after a delay, then every period.
package atg.service.scheduler;

public class PeriodicSchedule extends Schedule {
  private final long mDelay;
  private final long mPeriod;

  public PeriodicSchedule(long pPeriod) {
    this(pPeriod, pPeriod, false);
  }

  public PeriodicSchedule(long pDelay, long pPeriod, boolean pCatchUp) {
    mDelay = pDelay;
    mPeriod = pPeriod;
  }

  public long getNextJobTime(long pLastTime, long pCurrentTime) {
    return pLastTime == 0 ? pCurrentTime + mDelay : pLastTime + mPeriod;
  }

  public String toString() {
    return "every " + mPeriod + " ms";
  }
}
