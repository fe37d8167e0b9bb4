package atg.epub;

import atg.core.net.URLUtils;
import atg.epub.remote.PublishingRMIService;
import atg.epub.remote.ResourceUtil;
import atg.nucleus.GenericRMIService;
import atg.service.scheduler.RelativeSchedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * This Nucleus component implements the back-end of background task
 * functionality within the publishing API.
 * 
 * Any class which desires to run tasks in the background must implement the
 * BackgroundableTask interface. Once instantiated, such a task may be submitted
 * to this service, which runs it via the Scheduler component. Tasks are looked
 * up locally first and then on the remote servers known to the
 * PublishingRMIService.
 * 
 * @see atg.service.scheduler.Scheduler
 * @see BackgroundableTask
 * @see PublishingBackgroundableSchedulable
 * 
 */

public class PublishingBackgroundingService
  extends GenericRMIService
  implements BackgroundTaskRemote 
{

  private static final long serialVersionUID = 1L;

  //-------------------------------------
  // constants:
  //-------------------------------------
  /** the class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/PublishingBackgroundingService.java#3 $$Change: 1174377 $";

  

  public Scheduler getScheduler() {
    return mScheduler;
  }

  public void setScheduler( Scheduler pScheduler ) {
    mScheduler = pScheduler;
  }

  public PublishingBackgroundingService()
    throws RemoteException
  {
  }

  /**
   * The Scheduler that will be used to execute the jobs submitted
   */
  public Scheduler mScheduler;
  
  PublishingRMIService mPublishingRMIService = null;
  public PublishingRMIService getPublishingRMIService() {
    return mPublishingRMIService;
  }
  public void setPublishingRMIService(
      PublishingRMIService pPublishingRMIService) {
    mPublishingRMIService = pPublishingRMIService;
  }
  
  int mSubmittedTaskHoldingSize = 100;
  
  /**
   * Get the maximum number of submitted tasks held by this service.
   * @return the maximum number of held submitted tasks
   */
  public int getTaskCacheSize() {
    return mSubmittedTaskHoldingSize;
  }
  
  /**
   * Set the maximum number of submitted tasks held by this service.
   * @param pTaskCacheSize the maximum number of held submitted tasks
   */
  public void setTaskCacheSize(int pTaskCacheSize) {
    mSubmittedTaskHoldingSize = pTaskCacheSize;
  }
  
  // an easy cleanup fixed size map
  class FixedSizeMap extends LinkedHashMap {
    private int mMaxSize;
    public FixedSizeMap(int pMaxSize) {
      mMaxSize = pMaxSize;
    }
    @SuppressWarnings({ "unchecked" })
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
      return size() > getTaskCacheSize();
    }
  }
  
  Map<String, BackgroundableTask> mSubmittedJobs = Collections.synchronizedMap(new FixedSizeMap(getTaskCacheSize()));

  @Override
  public BackgroundableTask getTaskByName(String pTaskName) throws RemoteException {
    // first check locally, then ask the remote servers in turn until one of
    // them has the task
    String[] remoteHosts = getPublishingRMIService().getRemoteHosts();
    int[] remoteRMIPorts = getPublishingRMIService().getRemoteRMIPorts();
    
    // case insensitive
    BackgroundableTask localCopy = mSubmittedJobs.get(pTaskName.toUpperCase()); 
    if (localCopy != null) return localCopy; 
    
    if (remoteHosts == null || remoteHosts.length == 0
        || remoteRMIPorts == null || remoteRMIPorts.length == 0) {
      // local search only
      return null;
    }
    
    for (int i = 0; i < remoteHosts.length; i++) {
      String rmiUri = "rmi://" + URLUtils.getAddressForUrl(remoteHosts[i]) +
        ":" + remoteRMIPorts[i] + getAbsoluteName();
      if (isLoggingDebug())
        logDebug("calling getTaskByName() one: " + remoteHosts[i] + ":" + remoteRMIPorts[i]);

      try {
        BackgroundTaskRemote serviceOnOtherServer = (BackgroundTaskRemote) Naming.lookup(rmiUri);
        BackgroundableTask task = serviceOnOtherServer.getLocalTask(pTaskName);
         
        if (task != null) {
          return task;
        }
      } catch (NotBoundException e) {
        if (isLoggingError())
          logError(ResourceUtil.getResourceString("remoteBackgroundingTaskError", rmiUri),e);
      } catch (MalformedURLException e) {
        if (isLoggingError())
          logError(ResourceUtil.getResourceString("remoteBackgroundingTaskError", rmiUri),e);
      } catch (RemoteException e) {
        if (e.getCause() != null && 
            ConnectException.class.isAssignableFrom(e.getCause().getClass())) {
          // this is fine, only the config is no loger relevant
          if (isLoggingWarning())
            logWarning(ResourceUtil.getResourceString("remoteServerNoRunningWarning2", rmiUri),e);
        } else {
          if (isLoggingError())
            logError(ResourceUtil.getResourceString("remoteBackgroundingTaskError", rmiUri),e);
        }
      }
    }
    // if no task is found
    return null;
  }
  
  @Override
  public BackgroundableTask getLocalTask(String pTaskName) {
    return mSubmittedJobs.get(pTaskName.toUpperCase());
  }
  
  @Override
  public boolean removeTask(String pTaskName) throws RemoteException {
    BackgroundableTask localRemovedJob = mSubmittedJobs.remove(pTaskName.toUpperCase()); 
    // first look for local, remove if found.
    if (localRemovedJob != null) return Boolean.TRUE;

    String[] remoteHosts = getPublishingRMIService().getRemoteHosts();
    int[] remoteRMIPorts = getPublishingRMIService().getRemoteRMIPorts();
    // try remote, remove task on the first server that has it, and then returns;
    if (remoteHosts == null || remoteHosts.length == 0
      || remoteRMIPorts == null || remoteRMIPorts.length == 0) {
      // local search only
      return Boolean.FALSE;
    }
    
    for (int i = 0; i < remoteHosts.length; i++) {
      String rmiUri = "rmi://" + URLUtils.getAddressForUrl(remoteHosts[i])
                      + ":" + remoteRMIPorts[i] + getAbsoluteName();
      if (isLoggingDebug())
        logDebug("calling getTaskByName() one: " + remoteHosts[i] + ":" + remoteRMIPorts[i]);
      
      try {
        BackgroundTaskRemote serviceOnOtherServer = (BackgroundTaskRemote) Naming.lookup(rmiUri);
        Boolean taskRemoved = serviceOnOtherServer.removeLocalTask(pTaskName);
        
        if (taskRemoved) {
          return Boolean.TRUE;
        }
      } catch (NotBoundException e) {
        if (isLoggingError())
         logError(ResourceUtil.getResourceString("remoteBackgroundingTaskError", rmiUri));
      } catch (MalformedURLException e) {
        if (isLoggingError())
          logError(ResourceUtil.getResourceString("remoteBackgroundingTaskError", rmiUri));
      } catch (RemoteException e) {
        if (e.getCause() != null &&
            ConnectException.class.isAssignableFrom(e.getCause().getClass())) {
          // this is fine, only the config is no loger relevant
          if (isLoggingWarning())
            logWarning(ResourceUtil.getResourceString("remoteServerNoRunningWarning2", rmiUri));
        } else {
          if (isLoggingError())
            logError(ResourceUtil.getResourceString("remoteBackgroundingTaskError", rmiUri));
        }
      }
    }
    // if no task is found
    return Boolean.FALSE;
  }
  
  
  @Override
  public Boolean removeLocalTask(String pTaskName) {
    return mSubmittedJobs.remove(pTaskName.toUpperCase()) != null;
  }
  
  @Override
  public void submitTask(BackgroundableTask pTask) throws RemoteException {
    BackgroundableTask task = getTaskByName(pTask.getName().toUpperCase());
    // a task is only scheduled if no task with the same name is running;
    // an old, finished task of the same name is simply replaced in the
    // holding map, which is also limited in size
    if (task == null || !task.isRunning()) {
      PublishingBackgroundableSchedulable schedulable = new PublishingBackgroundableSchedulable(pTask);
      ScheduledJob scheduledJob = new ScheduledJob(pTask.getName(),
          pTask.getDescription(),
          pTask.getName(),
          new RelativeSchedule(1000l),
          schedulable,
          2,
          false);
      mSubmittedJobs.put(pTask.getName().toUpperCase(), pTask);
      getScheduler().addScheduledJob( scheduledJob);
    }
  }
  
}
