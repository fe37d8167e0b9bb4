/*
 * Runs a purge on a purging service to produce a summary, and keeps either the last summary or the
 * last error for later reading. Each run holds the service's shared summary mutex for its whole
 * length and wakes every waiter on it when done, so other threads can wait on that mutex for the
 * outcome. The maximum age must be set before each run, because a successful run resets it to -1.
 */
package atg.epub.purge;

/**
 * Runnable template for an asynchronous purge summary
 * report generator.
 *
 */
public class SummaryReportGeneratorRunnable
  implements Runnable
{
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/SummaryReportGeneratorRunnable.java#3 $$Change: 1174377 $";

  public SummaryReportGeneratorRunnable(PurgingService pService,
                                              long pMaxAgeDays)
  {
    mPurgingService = pService;
    mMaxAgeDays = pMaxAgeDays;
  }

  long mMaxAgeDays = -1;
  PurgingService mPurgingService;
  private Throwable mLastExecutionError;
  private PurgeResultSummary mLastSummary;

  public long getMaxAgeDays()
  {
    return mMaxAgeDays;
  }

  public void setMaxAgeDays(long pMaxAgeDays)
  {
    mMaxAgeDays = pMaxAgeDays;
  }

  public void setPurgingService(PurgingService pPurgingService)
  {
    mPurgingService = pPurgingService;
  }

  public PurgingService getPurgingService()
  {
    return mPurgingService;
  }

  public Throwable getLastExecutionError()
  {
    return mLastExecutionError;
  }

  public PurgeResultSummary getLastSummary()
  {
    return mLastSummary;
  }

  public void run()
  {
    synchronized(PurgingService.sSummaryGenerationMutex)
    {
      long maxAgeDays = getMaxAgeDays();
      try
      {
        // -1 means unset. The exception thrown here is caught below and stored as the last
        // execution error instead of propagating.
        if(maxAgeDays == -1) {
          throw new IllegalArgumentException("maxAgeDays must be set prior to " +
                                             "every execution of this thread.");
        }

        /* Have nothing yet. */
        mLastExecutionError = null;
        // Cleared only after the maximum-age check passes, so a run rejected for an unset age
        // keeps the previous summary alongside the new error.
        mLastSummary = null;

        /* Generate the summary. */
        mLastSummary = getPurgingService().execute(maxAgeDays, Boolean.TRUE.booleanValue());
        // Reset only on success. After a failure the old maximum age stays set, and the next run
        // reuses it.
        mMaxAgeDays = -1;
      }
      catch(Throwable ex) {
        mLastExecutionError = ex;
      }
      finally
      {
        // Runs after both success and failure so that waiting threads wake up. The call is legal
        // because this thread holds that monitor.
        PurgingService.sSummaryGenerationMutex.notifyAll();
      }
    } /* synchronized. */
  } /* run. */
}
