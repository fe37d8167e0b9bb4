package atg.deployment.server.queue;

import atg.core.util.ResourceUtils;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.security.Persona;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.versionmanager.VersionManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * Service that deploys projects to selected targets at a scheduled
 * time interval.  The service can be enabled or disabled.
 *
 * When the schedule fires, the projects approved for each target are
 * queried and deployed to that target.
 *
 * <p>Subclasses may override getProjectsToDeploy to choose which
 * of the approved projects get deployed.
 *
 */
public class RecurringDeploymentService
  extends GenericService
  implements Schedulable {

  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/RecurringDeploymentService.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  static final String RESOURCE_NAME = "atg.deployment.common.Resources";
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_NAME,
                             LangLicense.getLicensedDefault());


  //-------------------------------------
  // Member Variables
  //-------------------------------------

  private Map mUserMap = new HashMap(11);

  /**
   * -1 means no job is scheduled. stopSchedule only removes a job when this holds a real id, and
   * resets it to -1 afterwards.
   */
  private int mJobId = -1;

  //-------------------------------------
  // The Schedule for this service
  //-------------------------------------
  private Schedule mSchedule = null;
  public Schedule getSchedule() {
    return mSchedule;
  }
  public void setSchedule(Schedule pSchedule) {
    mSchedule = pSchedule;
  }

  /**
   * Null means every target the deployment server reports is used. Otherwise only these names are
   * used, and unknown names are logged and skipped.
   */
  private String[] mCandidateTargetNames = null;

  /**
   * Set names of targets where the run should be executed.
   */
  public void setCandidateTargetNames(String[] pCandidateTargetNames) {
    mCandidateTargetNames = pCandidateTargetNames;
  }

  public String[] getCandidateTargetNames() {
    return mCandidateTargetNames;
  }

  private UserDirectoryUserAuthority mUserAuthority = null;
  public UserDirectoryUserAuthority getUserAuthority() {
    return mUserAuthority;
  }
  public void setUserAuthority(UserDirectoryUserAuthority pUserAuthority) {
    mUserAuthority = pUserAuthority;
  }

  /**
   * With the defaults, login() looks up the persona "Profile$login$" + "publishing" =
   * "Profile$login$publishing".
   */
  private String mPersonaPrefix = "Profile$login$";
  /**
  * Set the persona prefix to use for user authentication.
  */
  public String getPersonaPrefix()
  {
    return mPersonaPrefix;
  }
  public void setPersonaPrefix(String pPersonaPrefix)
  {
    mPersonaPrefix = pPersonaPrefix;
  }

  private boolean mForceFull;
  /**
   * Set mForceFull, true if the deployment should force a full 
   * deployment of all approved projects.
   */
  public boolean isForceFull() {
    return mForceFull;
  }
  public void setForceFull(boolean pForceFull) {
    mForceFull = pForceFull;
  }


  private String mUsername = "publishing";

  Scheduler mScheduler;
  DeploymentServer mDeploymentServer;
  TransactionManager mTransactionManager;
  VersionManager mVersionManager;


  
  /**
   * Set the user name of the deployment user.
   */
  public String getUsername() {
    return mUsername;
  }
  public void setUsername(String pUsername) {
    mUsername = pUsername;
  }

  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }
  public Scheduler getScheduler() {
    return mScheduler;
  }

  public DeploymentServer getDeploymentServer() {
    return mDeploymentServer;
  }

  public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    mDeploymentServer = pDeploymentServer;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * Set the VersionManager property.
   */
  public VersionManager getVersionManager() {
    return mVersionManager;
  }
  public void setVersionManager(VersionManager pVersionManager) {
    mVersionManager = pVersionManager;
  }
  
  
  //-------------------------------------
  // property: Enabled
  //-------------------------------------
  private boolean mEnabled = true;

  /**
   * If true, the recurring deployment service is enabled.  If false,
   * the recurring deployment service is disabled.  Setting the value
   * stops or starts the schedule.  This is useful in dynamically
   * enabling or disabling services.
   */
  public boolean getEnabled() { 
    return mEnabled; 
  }

  /**
   * Returning on an unchanged value keeps a second startSchedule call from adding a second job
   * while the first is still registered.
   */
  public void setEnabled(boolean pEnabled) {
    if ( mEnabled == pEnabled)
      return;

    mEnabled = pEnabled;
    try {
      if (! pEnabled)
        stopSchedule();
      else
        startSchedule();
    } catch (ServiceException e) {
      // Log it
      if (isLoggingError())
        logError(e);
    }
  }

  //-------------------------------------
  // ServiceEvent Methods
  //-------------------------------------

  /**
   * Starts the service.  If enabled is false,
   * do not schedule the deployment.
   */
  public void doStartService() throws ServiceException {
    // A disabled service starts without a job. A later setEnabled(true) schedules it.
    if (! getEnabled())
      return;

    startSchedule();
  }

  void startSchedule() throws ServiceException {
    Scheduler scheduler = getScheduler();
    if (scheduler == null) {
      // We need a scheduler!
      throw new ServiceException(ResourceUtils.getMsgResource("schedulerNotConfigured",
      RESOURCE_NAME,
      sResourceBundle));
    }

    Schedule schedule = getSchedule();
    if (schedule == null) {
      // if no schedule  just return
      if (isLoggingInfo())
        logInfo(ResourceUtils.getMsgResource("scheduleIsNull",
        RESOURCE_NAME,
        sResourceBundle));
      // Without a schedule the service still starts, but no job is added and mJobId stays -1.
      return;
    }

    // Create a new job
    ScheduledJob job = new ScheduledJob
      (ResourceUtils.getMsgResource("recurringJobName",
            					RESOURCE_NAME,
            					sResourceBundle),
       ResourceUtils.getMsgResource("recurringJobDescription",
       								RESOURCE_NAME,
       								sResourceBundle),
       getAbsoluteName(),
       schedule,
       this,
       3);

    // And schedule it
    mJobId = scheduler.addScheduledJob(job);
  }

  public void doStopService() throws ServiceException {
    stopSchedule();
  }

  void stopSchedule() throws ServiceException {
    // Stopping a service that never scheduled a job does nothing, so doStopService is harmless
    // when disabled or when no schedule was set.
    if (mJobId != -1) {
      // Remove old schedule, if any
      Scheduler scheduler = getScheduler();
      if (scheduler == null) {
        // We should probably have this property 
        // set before getting to this point
        throw new ServiceException(ResourceUtils.getMsgResource("schedulerNotConfigured",
        RESOURCE_NAME,
        sResourceBundle));
      }

      scheduler.removeScheduledJob(mJobId);
      mJobId = -1;
    }
  }

  //-------------------------------------
  // Schedulable Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * This method is invoked when a scheduled job
   * fires.  It is responsible for deploying
   * each approved project to the assigned deployment
   * targets.
   */
  public void performScheduledTask(Scheduler pScheduler,
                      ScheduledJob pJob) {
    
    final String PERFMON_OP = "performScheduledTask";
    
    if ( isLoggingDebug() )
      logDebug(ResourceUtils.getMsgResource("startRecurringDeployment", 
      											 RESOURCE_NAME,
      											 sResourceBundle) );
    
    // The project home is fetched once and reused for every target in this run.
    ProjectHome projectHome = ProjectConstants.getPersistentHomes ().getProjectHome();
    
    try {
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation(getName(), PERFMON_OP);
      }

      // Automatically associate the new thread with the admin persona
      login();

      Project projects[] = null; // Set later

      // The targets to deploy to.
      Target targets[] = null; // Set later
      
      // All targets of the deployment server.
		Target dsTargets[] = null; // Set later
      // The scheduler runs this on its own thread. Everything from here is inside the try so that
      // the finally block ends the performance operation and calls logout() even on the early
      // returns below.
      dsTargets = getDeploymentServer().getTargets();
      
		String candidateTargetNames[] = null;
		candidateTargetNames = getCandidateTargetNames();
		// A candidate list is only applied when the server also reports targets. If the server
		// reports none, the else branch finds targets null and returns.
		if (candidateTargetNames != null && dsTargets != null) {
			targets = new Target[candidateTargetNames.length];
            Set targetsSet = new HashSet();
			for (int i = 0; i < candidateTargetNames.length; i++) {
				String tmpName = candidateTargetNames[i];
				Target tmpTarget = getDeploymentServer().getTargetByName(tmpName);
				if (tmpTarget == null) {
					if (isLoggingError()) {
						logError(ResourceUtils.getMsgResource("errorInvalidTargetName",
						RESOURCE_NAME,
						sResourceBundle,
						new String[] { tmpName }));
					}
				} else {
                    targetsSet.add(tmpTarget);
				}
			}
            // The set drops repeated names. For example, {"A", "A", "B"} with both names valid
            // gives two targets, so no target is deployed twice in one run.
            targets = (Target[])targetsSet.toArray(new Target[0]);

			if (targets == null || targets.length == 0) {
				if (isLoggingDebug()) {
					logDebug("candidateTargetNames property has invalid target names.");
				}
				return;
			}
		} else {
			targets = dsTargets;
			if (targets == null) {
				if (isLoggingDebug()) {
					logDebug("No targets returned by the deployment server.");
				}
				return;
			}
		}

	    Iterator iter = Arrays.asList(targets).iterator();
	    while (iter.hasNext())
	    {
			// Each target gets its own transaction, so a failure on one target rolls back only
			// that target's work.
			TransactionDemarcation td = new TransactionDemarcation();
			TransactionManager tm = getTransactionManager();
			
			boolean success = false;
			// Taken before the transaction begins, so a failed begin moves on to the next target.
			Target target = (Target)iter.next();
			try {
				td.begin(tm, TransactionDemarcation.REQUIRED);
			    
				String targetId = target.getID();

				//---------------------------
				// Query for all the deployable projects
				//---------------------------
				try {
				  Collection resultSet = projectHome.findByDeploymentStatus (targetId,
						  Constants.APPROVED_FOR_TARGET, 0, -1);

	              // The subclass hook runs inside the target's transaction and receives that
	              // target's approved projects. Returning an empty collection skips the target.
	              Collection allProjects = getProjectsToDeploy(resultSet, targetId);                
				  							
	              projects = (Project[])allProjects.toArray(new Project[allProjects.size()]);
									
				  if (projects.length == 0) {
					if ( isLoggingDebug() ) {
						logDebug(ResourceUtils.getMsgResource("noPendingProjects",
								RESOURCE_NAME,
								sResourceBundle,
								new String[] {target.getName()}));
					}
					// Skipping here leaves success false, so the finally block ends this target's
					// transaction with a rollback. Nothing has been written at this point.
					continue;
				  }

				  // This is sized from the same collection as projects, so the two arrays have
				  // equal length.
				  String projectIDs[] = new String[allProjects.size()];
                         
				for ( int i = 0; i < projects.length; i++ )
				  projectIDs[i] = (projects[i]).getId();

				  // All of the target's projects go in one call, starting now and run as the
				  // configured user. isForceFull is passed to every target alike.
				  target.deployProjects (projectIDs,
						  isForceFull(), 
						  Calendar.getInstance (), // starting now 
	    				  getUsername());           // deploy as the configured user

	        } catch (DeploymentException e) {
	          // deployProjects error
	          if (isLoggingError())
	            logError(e);
	          // A failed deployment is logged and the loop moves on to the next target. success
	          // stays false, so this target's transaction rolls back.
	          continue;
	        } catch (Exception e) {
				// finder or lookup error
				 if (isLoggingError())
				    logError(e);
				 // Any other failure, such as a finder error or an exception from the subclass
				 // hook, is treated the same way: log, roll back this target, continue.
				 continue;
				}

				if (isLoggingDebug())
				  logDebug(ResourceUtils.getMsgResource("endRecurringDeployment",
							RESOURCE_NAME,
							sResourceBundle,
							new String[] {String.valueOf(projects.length),
									  target.getName()}));
				// Only a target that reaches this point has its transaction committed.
				success = true;
			} catch (TransactionDemarcationException e) {
				if (isLoggingError())
					logError(e);
			} finally {
				try {
					// end() takes a rollback flag, so passing !success commits only when the
					// target finished without error.
					td.end(!success);
				} catch (TransactionDemarcationException exp) {
					if (isLoggingError()) {
						logError(exp);
					}
				}
			}
	    }
    }
    catch (Exception e) {
      // This an unexpected error
      if ( isLoggingError() )
        logError(e);
    } finally {
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation(getName(), PERFMON_OP);
      }
      // This restores the user that login() saved for this thread. It runs even when login()
      // itself threw.
      logout();
    }
  }

  /**
   * Execute inside a transaction. Allows the default implementation
   * to be overriden by subclass.
   */
  public Collection getProjectsToDeploy(Collection pAllPendingProjects, String pTargetId){ 
       return pAllPendingProjects;
  }
  
  //-------------------------------------
  // Security Methods
  //-------------------------------------

  /**
   * Make the calling thread logged in as the
   * userid given.  Add the thread to the map
   * so that the user can be log'd out later.
   * Allows this service to work as if the current
   * user was the one executing this code instead
   * of the thread creator.
   *
   */
  protected boolean login() {
  	boolean retval = false;
  	
  	// The persona name is the prefix joined directly to the user name, with no separator added.
  	String persona = getPersonaPrefix() + getUsername();
    UserDirectoryUserAuthority userAuthority = getUserAuthority();
    if (userAuthority == null)
      throw new IllegalArgumentException(ResourceUtils.getMsgResource("loginNotFound",RESOURCE_NAME,sResourceBundle,
      new String[] { persona} ));
      
    Persona adminPersona = userAuthority.getPersona(persona);
    if (adminPersona == null)
      throw new IllegalArgumentException(ResourceUtils.getMsgResource("loginNotFound",RESOURCE_NAME,sResourceBundle,
      new String[] { persona} ));
    User newUser = new User ();
    newUser.addPersona (adminPersona);

    // The thread's previous user is saved under the thread so that logout() can put it back. Each
    // scheduler thread keeps its own entry.
    mUserMap.put(Thread.currentThread(), ThreadSecurityManager.currentUser());
    ThreadSecurityManager.setThreadUser(newUser);

    retval = true;	
  	return retval;
  }

  /**
   * Log the current thread out and put it
   * back to the previous state.
   */
  protected void logout()
  {
    // Removing the entry keeps the map from growing across runs. A thread with no saved entry gets
    // a null user set.
    User user = (User) mUserMap.remove(Thread.currentThread());    
    ThreadSecurityManager.setThreadUser(user);
  }
}
