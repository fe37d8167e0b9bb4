package atg.epub;

import java.io.Serializable;

/**
 * This interface is provided as a report for {@link BackgroundableTask} object executions.
 *
 */
public interface BackgroundableTaskReport
  extends Serializable
{
  public static final String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/BackgroundableTaskReport.java#3 $$Change: 1174377 $";

  /**
   * Gets the time the task started in milliseconds since the epoch.
   *
   * @return The time the task started in milliseconds since the epoch.
   */
  public long getStartTime();

  /**
   * Gets the time the task stopped in milliseconds since the epoch.
   *
   * @return The time the task stopped in milliseconds since the epoch.
   */
  public long getEndTime();

  /**
   * Gets the task completion percentage.
   *
   * @return The task completion percentage.
   */
  public int getPercentageComplete();

  /**
   * Gets and indication of whether or not the report is for an erroneous execution.
   */
  public boolean isError();
}
