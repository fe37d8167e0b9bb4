// Stand-in for the host platform's Schedule: when a scheduled job runs next. Settings name a
// schedule as "every N <unit>" (periodic) or "in N <unit>" (once), unit ms, sec, min or hour.
package atg.service.scheduler;

public abstract class Schedule {
  /** The time of the next run after pLastTime (0 before the first), or -1 for no more runs. */
  public abstract long getNextJobTime(long pLastTime, long pCurrentTime);

  public static Schedule parse(String pText) {
    String[] words = pText.trim().toLowerCase().split("\\s+");
    if (words.length < 2)
      throw new IllegalArgumentException("Bad schedule: " + pText);
    long amount = Long.parseLong(words[1]);
    String unit = words.length > 2 ? words[2] : "ms";
    if (unit.startsWith("s"))
      amount *= 1000L;
    else if (unit.startsWith("min"))
      amount *= 60000L;
    else if (unit.startsWith("h"))
      amount *= 3600000L;
    if (words[0].equals("every"))
      return new PeriodicSchedule(amount, amount, false);
    if (words[0].equals("in"))
      return new RelativeSchedule(amount);
    throw new IllegalArgumentException("Bad schedule: " + pText);
  }
}
