package atg.epub;

import atg.service.scheduler.Schedulable;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

/**
 * This class allows implementors of the {@link BackgroundableTask} interface to be executed by the Scheduler.  It
 * should be used in the context of invoking background tasks through the {@link PublishingBackgroundingService}.
 * @see PublishingBackgroundingService
 */

public class PublishingBackgroundableSchedulable
  implements Schedulable
{

  public PublishingBackgroundableSchedulable(BackgroundableTask pTask) {
    super();
    mTask = pTask;
  }

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/PublishingBackgroundableSchedulable.java#3 $$Change: 1174377 $";

  public void performScheduledTask(Scheduler pScheduler,
                                   ScheduledJob pJob)
  {
    if (mTask.getName().equals(pJob.getJobName()))
      mTask.performTask();
  }

  private final BackgroundableTask mTask;

}
