package atg.epub;

import java.io.Serializable;

/**
 * Objects that implement the BackgroundableTask interface are tasks that run in the background. The Nucleus
 * {@link PublishingBackgroundingService} allows these tasks to be invoked using the scheduler.
 * @see PublishingBackgroundingService
 */

public interface BackgroundableTask
  extends Serializable
{

  public static final String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/BackgroundableTask.java#3 $$Change: 1174377 $";

  public BackgroundableTaskReport getReport();

  public boolean isRunning();

  public void performTask();

  public String getName();

  public String getDescription();

  /**
   * Cancels the task, setting {@link #isRunning()} to <code>false</code>.  This allows subsequently submitted
   * tasks of the same name to {@link PublishingBackgroundingService#submitTask} to be scheduled.
   */
  public void cancel();
}
