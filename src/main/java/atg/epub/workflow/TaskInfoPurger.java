package atg.epub.workflow;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.service.scheduler.SingletonSchedulableService;

import java.util.ResourceBundle;
import java.util.Set;

/**
 * This is a scheduled service that finds process items with status 4
 * that still reference processTaskInfo objects, clears their taskInfos
 * and invalidates the processTaskInfo caches.
 */
public class TaskInfoPurger
  extends SingletonSchedulableService
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/TaskInfoPurger.java#3 $$Change: 1174377 $";

  /**
   * Bundle base name; it is also passed to ResourceUtils next to the bundle when the job name and
   * description are read.
   */
  static final String RESOURCE_NAME = "atg.epub.workflow.WorkflowResources";

  /**
   * Loaded once for the class, using the licensed default locale. A missing bundle fails class
   * initialization.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle
    .getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * -1 means no job is registered. doStopService relies on this value to skip removal.
   */
  private int mJobId = -1;

  /**
   * If false, do nothing.
   */
  private boolean mEnabled = true;

  /**
   * Checked on every run, not at start, so disabling leaves the job scheduled but doing nothing.
   */
  public boolean isEnabled()
  {
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled)
  {
    mEnabled = pEnabled;
  }

  private Schedule mSchedule = null;
  public Schedule getSchedule()
  {
    return mSchedule;
  }

  public void setSchedule(Schedule pSchedule)
  {
    mSchedule = pSchedule;
  }

  private Scheduler mScheduler = null;
  public Scheduler getScheduler()
  {
    return mScheduler;
  }
  public void setScheduler(Scheduler pScheduler)
  {
    mScheduler = pScheduler;
  }

  /**
   * Initialize once, just after property settings
   * @throws ServiceException service initialization failed
   */
  public void doStartService()
            throws ServiceException
  {
    // The scheduler must be set before start; a null scheduler throws on addScheduledJob. The job
    // is registered under this component's absolute name with the configured schedule.
    Scheduler scheduler = getScheduler();
    ScheduledJob job = new ScheduledJob(
                               ResourceUtils.getMsgResource("purgerJobName",
                                                            RESOURCE_NAME,
                                                            sResourceBundle),
                               ResourceUtils.getMsgResource("purgerJobDesc",
                                                            RESOURCE_NAME,
                                                          sResourceBundle),
                               getAbsoluteName(),
                               getSchedule(),
                               this,
                               3,
                               true);
    // The id is kept so that the same job can be removed when the service stops.
    mJobId = scheduler.addScheduledJob(job);

  }

  /**
   * Remove the timer task and make this service inactive
   * @throws ServiceException service disable failure
   */
  public void doStopService()
            throws ServiceException
  {
    // Skips removal when no job was added. Resetting to -1 afterwards makes a repeated stop do
    // nothing.
    if (mJobId != -1) {
      Scheduler scheduler = getScheduler();
      scheduler.removeScheduledJob(mJobId);
      mJobId = -1;
    }
  }

  /**
   * This method is called when timer goes off.  It clears the taskInfos
   * of the matching process items.
   *
   * @param pScheduler Instance of the Scheduler that executed the task
   * @param pJob ScheduledJob that performs 'this'
   */
  public void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob)
  {
    if (!isEnabled()) {
      return;
    }

    if (isLoggingDebug())
      logDebug("Purging obsolete projectTaskInfo objects");

    // update the repository
    MutableRepository pubRep = (MutableRepository)
      PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
    try
    {
      RepositoryView view = pubRep.getView("process");
      QueryBuilder qb = view.getQueryBuilder();

      // First clause: only processes whose status equals 4.
      Query q1 = qb.createComparisonQuery(qb.createPropertyQueryExpression("status"),
                                          qb.createConstantQueryExpression(new
        Integer(4)),
        QueryBuilder.EQUALS);

      // Select processes whose taskInfos include any of the existing
      // processTaskInfo objects.
      Query taskInfoAllQuery = pubRep.getView("processTaskInfo").getQueryBuilder()
        .createUnconstrainedQuery();

      // Second clause: taskInfos holds at least one existing processTaskInfo item, so processes
      // with empty taskInfos are not selected.
      Query q2 = qb.createIncludesItemQuery(qb.createPropertyQueryExpression("taskInfos"),
                                            taskInfoAllQuery);
      // Both clauses must hold for a process to be returned.
      Query q3 = qb.createAndQuery(new Query[]{q1, q2});

      RepositoryItem[] items = view.executeQuery(q3);
      // With no result, nothing is updated, but the caches below are still invalidated.
      if (items != null) {
        for (int i = 0; i < items.length; i++)
        {
          // Emptying the set detaches every task info from the process. The change is persisted by
          // updateItem below.
          Set set = (Set) items[i].getPropertyValue("taskInfos");
          set.clear();
          if (isLoggingDebug())
            logDebug("clearing taskinfos for item: " +
                     items[i].getRepositoryId());

          pubRep.updateItem((MutableRepositoryItem) items[i]);
        }
      }

      // invalidate caches for the workflow classes to ensure that old ids no longer exist
      GSAItemDescriptor desc = (GSAItemDescriptor) pubRep.getItemDescriptor(
        "processTaskInfo");
      // Runs after every update, so cached processTaskInfo entries from before the purge are
      // dropped.
      desc.invalidateCaches();
    }
    catch (RepositoryException e)
    {
      // Logged, not rethrown. A failure partway leaves earlier items updated and skips cache
      // invalidation; the next scheduled run queries again.
      if (isLoggingError())
        logError(e);
    }
  }
}
