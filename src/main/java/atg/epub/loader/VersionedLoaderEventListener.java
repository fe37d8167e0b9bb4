package atg.epub.loader;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.process.action.ActionException;
import atg.repository.content.ContentRootPathProvider;
import atg.repository.loader.JobEvent;
import atg.repository.loader.JobEventListener;
import atg.repository.loader.LoaderEventException;
import atg.security.Persona;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.service.dynamo.LangLicense;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * This class implements a listener for events pertaining to the transfer of content between a source and a target
 * repository. The object is invoked both before conversion and after conversion and upload have been completed. Based on
 * configuration settings, when conversion has started a process and workspace are created in which subsequent actions of
 * the transfer such as item creation and property read/write will occur. Also when the transfer is completed, the
 * workspace is checked in to complete the transfer.
 *
 */
public class VersionedLoaderEventListener extends GenericService implements JobEventListener, ContentRootPathProvider {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/loader/VersionedLoaderEventListener.java#3 $$Change: 1174377 $";
  static final String RESOURCE_NAME = "atg.epub.loader.LoaderResources";

  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  /**
   * Property to hold JobData objects for each job, removed when the job is completed
   */
  private Map mJobDataMap = new HashMap();

  /**
   * This variable is a COMPONENT:version-manager VersionManager component
   *
   * @beaninfo description: This variable is a COMPONENT:version-manager VersionManager component
   */
  private VersionManager mVersionManager = null;

  public VersionManager getVersionManager() {
    return mVersionManager;
  }

  public void setVersionManager(VersionManager pVersionManager) {
    mVersionManager = pVersionManager;
  }

  /**
   * Synonym for createProjects; reads and writes the same setting.
   */
  public boolean isCreateProcesses() {
    return mCreateProjects;
  }

  public void setCreateProcesses(boolean pCreateProcesses) {
    mCreateProjects = pCreateProcesses;
  }

  /**
   * This boolean determines whether this component will attempt to create
   * a process and project to contain the imported data. If false, a workspace
   * is used directly instead.
   * <p>
   * Default is true.
   *
   * @beaninfo description: This boolean determines whether this component will
   *           attempt to create a process and project to contain the imported
   *           data.
   */
  private boolean mCreateProjects = true;

  public boolean isCreateProjects() {
    return mCreateProjects;
  }

  public void setCreateProjects(boolean pCreateProjects) {
    mCreateProjects = pCreateProjects;
  }

  /**
   * This property is used to define which Workflow process definition to use
   * when generating the target version of the repository.
   * <p>
   * Default is /Common/commonWorkflow.wdl.
   * <p>
   * Note: This property is not used if createProcesses is false.
   *
   * @beaninfo description: This property is used to define which Workflow
   *           process definition to use when generating the target version of
   *           the repository.
   */
  private String mWorkflowName = "/Common/commonWorkflow.wdl";

  public String getWorkflowName() {
    return mWorkflowName;
  }

  public void setWorkflowName(String pWorkflowName) {
    mWorkflowName = pWorkflowName;
  }

  /**
   * This property defines the activity that is set on the created Process.
   *
   * @beaninfo description: This property defines the activity that is set on
   *           the created Process.
   */
  private String mActivityId = null;

  public String getActivityId() {
    return mActivityId;
  }

  public void setActivityId(String pActivityId) {
    // Passed to the created process as-is, including null.
    mActivityId = pActivityId;
  }

  /**
   * This is a misspelled version of projectNamePrefix.
   *
   * @beaninfo defaultValue: null expert: true description: This property is a
   *           String prefix for a project.
   */
  public String getProcessNamePrefix() {
    return mProjectNamePrefix;
  }

  /**
   * This property is a String prefix for a project. If left unset, a default
   * name from the resource bundle is used.
   *
   * @beaninfo defaultValue: null expert: true description: This property is a
   *           String prefix for a project.
   */
  public void setProcessNamePrefix(String pProcessNamePrefix) {
    mProjectNamePrefix = pProcessNamePrefix;
  }

  /**
   * Defines a String Prefix for a project.
   */
  private String mProjectNamePrefix = null;

  public String getProjectNamePrefix() {
    return mProjectNamePrefix;
  }

  public void setProjectNamePrefix(String pProjectNamePrefix) {
    mProjectNamePrefix = pProjectNamePrefix;
  }

  public boolean isAppendTimeToProcessName()
  {
    return mAppendTimeToProjectName;
  }

  /**
   * This controls whether a timestamp is appended to the process name. It's a
   * misspelled version of appendTimeToProjectName.
   * <p>
   * Default is TRUE.
   *
   * @beaninfo expert: true description: This controls whether a timestamp is
   *           appended to the process name.
   */
  public void setAppendTimeToProcessName(boolean pAppendTimeToProcessName) {
    mAppendTimeToProjectName = pAppendTimeToProcessName;
  }

  /**
   * This controls whether a timestamp is appended to the process name.
   * <p>
   * Note: This is the correctly spelled version of appendTimeToProcessName.
   * <p>
   * Default is TRUE.
   */
  private boolean mAppendTimeToProjectName = true;

  public boolean isAppendTimeToProjectName() {
    return mAppendTimeToProjectName;
  }

  public void setAppendTimeToProjectName(boolean pAppendTimeToProjectName) {
    mAppendTimeToProjectName = pAppendTimeToProjectName;
  }

  /**
   * This controls what string format is used when appending a timestamp to a
   * process name.
   *
   * @beaninfo expert: true
   */
  private String mTimeFormat = "MMMMM dd, yyyy hh:mm:ss aaa";

  public String getTimeFormat() {
    return mTimeFormat;
  }

  public void setTimeFormat(String pTimeFormat) {
    mTimeFormat = pTimeFormat;
  }

  /**
   * This property is the description of the process that will be created in
   * Workflow.
   *
   * @beaninfo description: This property is the description of the process
   *           that will be created in Workflow.
   */
  private String mProjectDescription = null;

  public String getProcessDescription() {
    return mProjectDescription;
  }

  public void setProcessDescription(String pProcessDescription) {
    mProjectDescription = pProcessDescription;
  }

  /**
   * This is a synonym for processDescription.
   *
   * @beaninfo description: This is a synonym for processDescription.
   */
  public String getProjectDescription() {
    return mProjectDescription;
  }

  public void setProjectDescription(String pProjectDescription) {
    mProjectDescription = pProjectDescription;
  }

  /**
   * For some applications, it's useful to have a unique workspace for each time
   * a batch of items are converted and loaded. If the workspace is not being
   * explicitly specified by the workspaceName property, this property can be
   * set to have the Loader generate a unique workspace name based on an
   * IdGenerator.
   *
   * @beaninfo default: null
   */
  private IdGenerator mIdGenerator = null;

  public IdGenerator getIdGenerator() {
    return mIdGenerator;
  }

  public void setIdGenerator(IdGenerator pIdGenerator) {
    mIdGenerator = pIdGenerator;
  }

  // inner class used to maintain data relevant to the
  // processing of a particular job
  class JobData {
    /**
     * One instance per job, kept in mJobDataMap under the job id from a successful jobStarted
     * until jobCompleted or jobCancelled.
     */
    private atg.epub.project.Process mProcess = null;
    private Workspace mWorkspace = null;
    private User mPreviousUser = null;
    /**
     * True only when the workspace was found by name rather than created. It decides whether
     * completion looks for an owning process before checking in.
     */
    private boolean mWorkspaceExisted = false;

    atg.epub.project.Process getProcess() {
      return mProcess;
    }

    void setProcess(atg.epub.project.Process pProcess) {
      mProcess = pProcess;
    }

    Workspace getWorkspace() {
      return mWorkspace;
    }

    void setWorkspace(Workspace pWorkspace) {
      mWorkspace = pWorkspace;
    }

    User getPreviousUser() {
      return mPreviousUser;
    }

    void setPreviousUser(User pPreviousUser) {
      mPreviousUser = pPreviousUser;
    }

    boolean getWorkspaceExisted() {
      return mWorkspaceExisted;
    }

    void setWorkspaceExisted(boolean pWorkspaceExisted) {
      mWorkspaceExisted = pWorkspaceExisted;
    }
  }

  /**
   * This property is the workspace name that is used to convert and load the items. If left as null, then the
   * idGenerator is used to generate a unique workspace for the conversion and upload.
   *
   * @beaninfo default: null
   */
  private String mWorkspaceName = null;

  public String getWorkspaceName() {
    return mWorkspaceName;
  }

  public void setWorkspaceName(String pWorkspaceName) {
    mWorkspaceName = pWorkspaceName;
  }

  /**
   * This property holds the id space name used with the IdGenerator to generate unique workspace names
   *
   * @beaninfo default: null
   */
  private String mWorkspaceNameIdSpace = null;

  public String getWorkspaceNameIdSpace() {
    return mWorkspaceNameIdSpace;
  }

  public void setWorkspaceNameIdSpace(String pWorkspaceNameIdSpace) {
    mWorkspaceNameIdSpace = pWorkspaceNameIdSpace;
  }

  /**
   * This boolean controls whether the workspace will be checked in once the
   * conversion and upload is complete.
   */
  private boolean mCheckinOnCompletion = true;

  public boolean getCheckinOnCompletion() {
    return mCheckinOnCompletion;
  }

  /**
   * When false, nothing is checked in, including a workspace this listener created.
   */
  public void setCheckinOnCompletion(boolean pCheckinOnCompletion) {
    mCheckinOnCompletion = pCheckinOnCompletion;
  }

  /**
   * This boolean controls whether workspace imports will be prevented once any deployment target is initialized or
   * initializing. Imports done using a process should be used instead.
   */
  private boolean mDisallowWorkspaceImportAfterTargetCreation = true;

  public boolean isDisallowWorkspaceImportAfterTargetCreation() {
    return mDisallowWorkspaceImportAfterTargetCreation;
  }

  /**
   * Only consulted when createProjects is false.
   */
  public void setDisallowWorkspaceImportAfterTargetCreation(boolean pDisallowWorkspaceImportAfterTargetCreation) {
    mDisallowWorkspaceImportAfterTargetCreation = pDisallowWorkspaceImportAfterTargetCreation;
  }

  /**
   * This property points to the Nucleus UserAuthority that validates the users and returns corresponding Personas
   */
  private UserDirectoryUserAuthority mUserAuthority = null;

  public UserDirectoryUserAuthority getUserAuthority() {
    return mUserAuthority;
  }

  public void setUserAuthority(UserDirectoryUserAuthority pUserAuthority) {
    mUserAuthority = pUserAuthority;
  }

  /**
   * This property is a prefix to place in front of the username before looking up the corresponding Persona
   */
  private String mPersonaPrefix = "";

  public String getPersonaPrefix() {
    return mPersonaPrefix;
  }

  public void setPersonaPrefix(String pPersonaPrefix) {
    mPersonaPrefix = pPersonaPrefix;
  }

  /**
   * This UserName is the name of the user that is logged in, in order to be able to create processes, create the
   * workspace, and check in the workspace.
   */
  private String mUserName = "admin";

  public String getUserName() {
    return mUserName;
  }

  /**
   * Used both for the persona lookup, after personaPrefix, and as the user recorded on check-in.
   */
  public void setUserName(String pUserName) {
    mUserName = pUserName;
  }

  /**
   * This is a comment that is placed onto the check-in of the workspace.
   */
  private String mCheckinComment = null;

  public String getCheckinComment() {
    return mCheckinComment;
  }

  public void setCheckinComment(String pCheckinComment) {
    mCheckinComment = pCheckinComment;
  }

  /**
   * This implementation of the interface returns the absolute path of the rootPath property.
   */
  public String getContentRootPath() {
    // Requires rootPath to be set.
    return getRootPath().getAbsolutePath();
  }

  /**
   * This variable is the root location of the content, returned as the content root path.
   *
   * @beaninfo default: null
   */
  private File mRootPath = null;

  public File getRootPath() {
    return mRootPath;
  }

  public void setRootPath(File pRootPath) {
    mRootPath = pRootPath;
  }

  /**
   * This method is invoked on the listener when a the item injection portion of the job has been started. When this
   * happens, this listener prepares the VersionManagerContext for the import that is to happen.
   */
  public void jobStarted(JobEvent pEvent) {
    if (isLoggingDebug()) {
      logDebug("Job " + pEvent.getJobId() + " started");
    }

    VersionManager verman = getVersionManager();
    JobData jobData = new JobData();
    Workspace workspace = null;
    String workspaceName = null;

    // switch the thread to the configured user for the import
    if (!login(pEvent, jobData)) {
      if (isLoggingDebug()) {
        logDebug("Login failed for user " + mUserName);
      }
      // A failed login aborts the start before any workspace is chosen or job data stored. Nothing
      // is pushed, and the thread user is left as it was.
      throw new LoaderEventException("Login failed for user " + mUserName);
    }
    else if (isLoggingDebug()) {
      logDebug("Login succeeded for user " + mUserName);
    }

    try {
    if (isCreateProjects()) {
      if (isLoggingDebug()) {
        logDebug("Creating Process for import");
      }
      atg.epub.project.Process process = createProcess(pEvent, jobData);

      if (isLoggingDebug()) {
        logDebug("Got process: " + process);
      }

      if (process == null) {
        String errorMsg =
          ResourceUtils.getMsgResource("couldNotCreateProcess", // $NON-NLS-LOGGER-APP1$
              RESOURCE_NAME, sResourceBundle);

        if (isLoggingError()) {
          logError(errorMsg);
        }

        throw new LoaderEventException(errorMsg);
      }

      jobData.setProcess(process);
      // Recorded as not pre-existing, but since a process is set, checkInWorkspace leaves check-in
      // to that process.
      jobData.setWorkspaceExisted(false);
      // The project holds the workspace name, which is resolved to a Workspace next.
      workspaceName = process.getProject().getWorkspace();

      try {
        workspace = verman.getWorkspaceByName(workspaceName);

        if (isLoggingDebug()) {
          logDebug("Got workspace: " + workspaceName);
        }

        // A null lookup is turned into a VersionException, so the catch below reports both cases
        // with the same couldNotGetWorkspace message.
        if (workspace == null) {
          throw new VersionException(ResourceUtils.getMsgResource("couldNotGetWorkspace", // $NON-NLS-LOGGER-APP1$
              RESOURCE_NAME, sResourceBundle));
        }
      }
      catch (VersionException e) {
        String errorMsg =
          ResourceUtils.getMsgResource("couldNotGetWorkspace", // $NON-NLS-LOGGER-APP1$
              RESOURCE_NAME, sResourceBundle);

        if (isLoggingError()) {
          logError(errorMsg);
        }
        throw new LoaderEventException(errorMsg, e);
      }
    }
    else {
      // Check to see if any of the targets are initialized.
      // If so, we cannot use a workspace for this import.
      PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
      // Workspace imports are refused once any deployment target is initialized or initializing,
      // so such imports must use a process. A DeploymentException while reading a target's state
      // also aborts the start.
      if (isDisallowWorkspaceImportAfterTargetCreation()) {
        DeploymentServer depServer = config.getDeploymentServer();

        if (depServer != null) {
          Target[] targets = depServer.getTargets();

          // A null target array is treated as having no targets.
          for (int i = 0; (targets != null) && (i < targets.length); i++) {
            Target target = targets[i];

            try {
              if (target.isInitialized() || target.isInitializing()) {
                String errorMsg =
                  ResourceUtils.getMsgResource("cannotUseWorkspaceMustUseProcessTargetInitialized", // $NON-NLS-LOGGER-APP1$$NON-NLS-LOGGER-APP1$
                      RESOURCE_NAME, sResourceBundle);
                if (isLoggingError()) {
                  logError(errorMsg);
                }
                throw new LoaderEventException(errorMsg);
              }
            }
            catch (DeploymentException ex) {
              String errorMsg =
                ResourceUtils.getMsgResource("couldNotGetTargets", // $NON-NLS-LOGGER-APP1$
                    RESOURCE_NAME, sResourceBundle);
              if (isLoggingError()) {
                logError(errorMsg);
              }
              throw new LoaderEventException(errorMsg, ex);
            }

          }
        }
      }

      workspaceName = getWorkspaceName();

      // A null or whitespace-only name falls back to the IdGenerator, with workspaceNameIdSpace as
      // the id space.
      if ((workspaceName == null) || (workspaceName.trim().length() == 0)) {
        try {
          workspaceName = getIdGenerator().generateStringId(getWorkspaceNameIdSpace());

          if (isLoggingDebug()) {
            logDebug("IdGenerator generated workspace name is: " + workspaceName);
          }
        }
        catch (IdGeneratorException e) {
          String errorMsg =
            ResourceUtils.getMsgResource("cannotGetWorkspaceName", // $NON-NLS-LOGGER-APP1$
                RESOURCE_NAME, sResourceBundle);

          if (isLoggingError()) {
            logError(errorMsg);
          }

          throw new LoaderEventException(errorMsg, e);
        }
      }

      if (isLoggingDebug()) {
        logDebug("Workspace name is: " + workspaceName);
      }

      // Checked again because a generated id is held to the same rule as a configured name.
      if ((workspaceName == null) || (workspaceName.trim().length() == 0)) {
        String errorMsg =
          ResourceUtils.getMsgResource("invalidWorkspaceName", // $NON-NLS-LOGGER-APP1$
              RESOURCE_NAME, sResourceBundle);
        if (isLoggingError()) {
          logError(errorMsg);
        }
        throw new LoaderEventException(errorMsg);
      }

      try {
        workspace = verman.getWorkspaceByName(workspaceName);
      }
      catch (VersionException e) {
        // Don't do anything, as we check for a null workspace
        // below. The above call should throw an exception if the
        // workspace does not exist.
      }

      // A workspace not found by name is created on the main branch. Because it is marked as new,
      // completion checks it in when checkinOnCompletion is set.
      if (workspace == null) {
        jobData.setWorkspaceExisted(false);
        if (isLoggingDebug()) {
          logDebug("workspace " + workspaceName + " does not exist, creating a new one");
        }

        try {
          workspace = verman.createWorkspace(workspaceName, verman.getMainBranch());
        }
        catch (VersionException e) {
          String errorMsg =
            ResourceUtils.getMsgResource("couldNotGetWorkspace", // $NON-NLS-LOGGER-APP1$
                RESOURCE_NAME, sResourceBundle);

          if (isLoggingError()) {
            logError(errorMsg);
          }

          throw new LoaderEventException(errorMsg);
        }
      }
      else {
        // An existing workspace is reused only while it is not checked in. A checked-in one raises
        // IllegalStateException rather than LoaderEventException.
        jobData.setWorkspaceExisted(true);
        if (isLoggingDebug()) {
          logDebug("workspace " + workspaceName + " exists, checking to see if already checked in");
        }

        if (workspace.isCheckedIn()) {
          if (isLoggingDebug()) {
            logDebug("workspace " + workspaceName + " exists, and is already checked in, cannot use for import");
          }

          throw new IllegalStateException(ResourceUtils
            .getMsgResource("workspaceAlreadyCheckedIn", RESOURCE_NAME, sResourceBundle, new String[] { workspaceName }));
        }

        if (isLoggingDebug()) {
          logDebug("workspace " + workspaceName + " exists, and is not checked in, valid to use for import");
        }
      }
    }

    jobData.setWorkspace(workspace);
    // Covers a null result from createWorkspace, which the branch above does not check.
    if (workspace == null) {
      String errorMsg =
        ResourceUtils.getMsgResource("cannotFindNewWorkspace", // $NON-NLS-LOGGER-APP1$
            RESOURCE_NAME, sResourceBundle, new String[] { workspaceName });
      logError(errorMsg);
      throw new LoaderEventException(errorMsg);
    }
    }
    catch (RuntimeException e) {
      // revert to original user
      logout(pEvent, jobData);
      throw e;
    }

    if (isLoggingDebug()) {
      logDebug("got workspace: " + workspaceName);
    }

    // Job data is stored only after every check has passed, so a start that throws leaves no entry
    // for this job id. jobCompleted removes the entry by job id and uses it at once.
    mJobDataMap.put(pEvent.getJobId(), jobData);
    if (isLoggingDebug()) {
      logDebug(pEvent.getJobId() + "   " + jobData);
    }

    // Pushed last, so nothing is pushed if any check above throws. jobCompleted expects this
    // workspace to still be the current development line, and pops it.
    WorkingContext.pushDevelopmentLine(workspace);

    if (isLoggingDebug()) {
      logDebug("pushed workspace: " + workspaceName);
    }
  }

  /**
   * This method is invoked on the listener when the item injection portion of the job has been completed. When this
   * happens, this listener pops the workspace in which the items were added, checks it in depending on the
   * configuration and the job data, and restores the original user.
   */
  public void jobCompleted(JobEvent pEvent) {
    DevelopmentLine devline = WorkingContext.getCurrentDevelopmentLine();
    // The entry is removed before the context check, so it is gone even if that check throws.
    JobData jobData = (JobData) mJobDataMap.remove(pEvent.getJobId());
    String workspaceName = jobData.getWorkspace().getName();

    // The current development line must be the workspace pushed in jobStarted, matched by name.
    // Anything else raises IllegalStateException before the pop, check-in or logout. That includes
    // null or a line that is not a Workspace.
    if ((devline == null) || !(devline instanceof Workspace) || !workspaceName.equals(((Workspace) devline).getName())) {
      throw new IllegalStateException(
          ResourceUtils.getMsgResource("illegalContextState", RESOURCE_NAME, sResourceBundle, new String[] {
            workspaceName, (devline == null) ? "null" : devline.getName()
          }));
    }

    devline = WorkingContext.popDevelopmentLine();

    if (isLoggingDebug()) {
      logDebug("popped workspace: " + devline.getName());
    }

    // Check-in runs before logout, so it still runs with the import user set on the thread by
    // login.
    checkInWorkspace((Workspace) devline, jobData);
    // revert to original user
    logout(pEvent, jobData);
  }

  /**
   * This method is invoked on the listener if the job is cancelled. When this happens, this listener removes the job
   * data from the job for clean up.
   */
  public void jobCancelled(JobEvent pEvent) {
    if (isLoggingDebug()) {
      logDebug("job " + pEvent.getJobId() + " was cancelled, cleaning up");
    }

    // Only the job data entry is dropped. The pushed workspace and the thread user are not touched
    // here.
    mJobDataMap.remove(pEvent.getJobId());
  }

  /**
   * This method is invoked on the listener when a new job is been created, but is not yet started. This listener does
   * not do any actions for this event.
   */
  public void jobCreated(JobEvent pEvent) {
  }

  /**
   * This method is invoked on the listener if the job is suspended. This listener does not do any actions for this
   * event.
   */
  public void jobSuspended(JobEvent pEvent) {
  }

  /**
   * Creates a new process.
   */
  protected atg.epub.project.Process createProcess(JobEvent pEvent, JobData pJobData) {
    ProcessHome processHome = ProjectConstants.getPersistentHomes().getProcessHome();
    atg.epub.project.Process process = null;
    String projectNamePrefix = this.getProjectNamePrefix();
    Timestamp time = new Timestamp(System.currentTimeMillis());
    // One timestamp feeds the name suffix, the default description and the creation date. A new
    // formatter is built per call, since SimpleDateFormat instances are not thread-safe. The
    // default pattern gives the full month name, a two-digit day, a four-digit year and a 12-hour
    // time with an AM/PM marker.
    String dateString = new SimpleDateFormat(this.getTimeFormat()).format(time);

    // Naming rules. With a prefix and time on, the name is prefix, a space, then the date. Without
    // a prefix, the bundle's processNameWithTime (with the date) or processName is used. With a
    // prefix and time off, the prefix is used alone.
    if (isAppendTimeToProjectName()) {
      if (projectNamePrefix == null) {
        projectNamePrefix =
          ResourceUtils.getMsgResource("processNameWithTime",
              RESOURCE_NAME, sResourceBundle,
              new String[] { dateString });
      }
      else {
        projectNamePrefix = projectNamePrefix + " " + dateString;
      }
    }
    else {
      if (projectNamePrefix == null) {
        projectNamePrefix = ResourceUtils.getMsgResource("processName", RESOURCE_NAME,
          sResourceBundle);
      }
    }

    // The default description includes the date even when the name does not.
    String description = this.getProjectDescription() == null ? ResourceUtils.getMsgResource("processDescription",
        RESOURCE_NAME, sResourceBundle, new String[] { dateString }) : this
        .getProjectDescription();

    try {
      // Any of the caught failures below yields null, which jobStarted turns into a
      // couldNotCreateProcess LoaderEventException.
      process = processHome.createProcessForImport(projectNamePrefix, getWorkflowName());
      process.setActivity(getActivityId());
      process.setDescription(description);
      process.setCreationDate(time);
      process.writeInstance();
    }
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) {
        logError(e);
      }

      process = null;
    }
    catch (ActionException e) {
      if (isLoggingError()) {
        logError(e);
      }

      process = null;
    }
    catch (WorkflowException e) {
      if (isLoggingError()) {
        logError(e);
      }

      process = null;
    }
    catch (CreateException e) {
      if (isLoggingError()) {
        logError(e);
      }

      process = null;
    }
    catch (EJBException e) {
      if (isLoggingError()) {
        logError(e);
      }

      process = null;
    }

    return (process);
  }

  /**
   * Checks in the workspace.
   */
  protected void checkInWorkspace(Workspace pWorkspace, JobData pJobData) {
    atg.epub.project.Process process = pJobData.getProcess();

    // Check-in rules: never when a process was created for this job, since that process owns the
    // workspace. For a workspace found by name, only if no project's process is tied to it. For a
    // workspace this listener created without a process, always.
    if (getCheckinOnCompletion()) {
      if (process != null) {
        // The workspace was created for a process to run
        // in.
        if (isLoggingDebug()) {
          logDebug("Project: " + process.getDisplayName() + " was created by this import, not checking in.");
        }
      }
      else if (pJobData.getWorkspaceExisted()) {
        // The workspace existed prior to the import,
        // if there is a process associated with it,
        // that process will check it in.
        if (isLoggingDebug()) {
          logDebug("Workspace: " + pWorkspace.getName()
            + " existed prior to this import. Checking to see if there is a project associated with it.");
        }

        // A process found here owns the workspace, and check-in is left to it.
        process = getProcess(pWorkspace);

        if (process == null) {
          if (isLoggingDebug()) {
            logDebug("No project is associated with workspace: " + pWorkspace.getDisplayName());
          }

          checkInWorkspace(pWorkspace);
        }
        else {
          if (isLoggingDebug()) {
            logDebug("Project: " + process.getDisplayName() + " is associated with workspace: "
              + pWorkspace.getDisplayName() + ", not checking in.");
          }
        }
      }
      else if (process == null) {
        // The workspace was created by this service,
        // without a process in which to run,
        // check it in now.
        checkInWorkspace(pWorkspace);
      }
    }
    else {
      if (isLoggingDebug()) {
        logDebug("checkinOnCompletion is set to false, not checking in");
      }
    }
  }

  /**
   * Checks in the workspace.
   */
  protected void checkInWorkspace(Workspace pWorkspace) {
    try {
      if (isLoggingDebug()) {
        logDebug("starting checkin of workspace " + pWorkspace.getName());
      }
      // Recorded under userName with checkinComment, which may be unset. A VersionException is
      // only logged, so jobCompleted still goes on to restore the user.
      pWorkspace.checkInAll(this.getUserName(), this.getCheckinComment());
      if (isLoggingDebug()) {
        logDebug("completed checkin of workspace " + pWorkspace.getName());
      }
    }
    catch (VersionException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
  }

  /**
   * This method queries the Project framework and returns the process associated with the workspace.
   */
  protected atg.epub.project.Process getProcess(Workspace pWorkspace) {
    atg.epub.project.Process process = null;

    if (pWorkspace == null) {
      return null;
    }

    try {
      ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
      // The project is looked up by workspace ID, not by name.
      Project project = projectHome.findProjectByWorkspaceId(pWorkspace.getID());
      if (project == null) {
        return null;
      }


      ProcessHome processHome = ProjectConstants.getPersistentHomes().getProcessHome();
      process = processHome.findProcessByProjectId(project.getId());
    }
    catch (VersionException e) {
      if (isLoggingError()) {
        logError(e);
      }

      process = null;
    }
    catch (FinderException e) {
      // Not finding a project is treated as an expected case and only debug-logged. Like a
      // VersionException, it yields null, which callers read as "no owning process".
      if (isLoggingDebug()) {
        logDebug("No project found for workspace: " + pWorkspace.getDisplayName());
      }

      process = null;
    }

    return (process);
  }

  /**
   * this method is used to temporarily switch the security context of the import to the one specified in the properties
   */
  private boolean login(JobEvent pEvent, JobData pJobData) {
    // Returns false without touching the thread user when no user authority is configured or no
    // persona matches.
    if (mUserAuthority == null) {
      return false;
    }

    // acquire the requested user
    User newUser = new User();

    // see if we can log in under the given username
    // check to see if the Persona exists
    if (isLoggingDebug()) {
      logDebug("looking for persona: " + getPersonaPrefix() + getUserName());
    }

    // The persona name is personaPrefix immediately followed by userName. For example, prefix
    // "dir:" and user "admin" look up "dir:admin".
    Persona adminPersona = mUserAuthority.getPersona(getPersonaPrefix() + getUserName());

    if (isLoggingDebug()) {
      logDebug("adminPersona is: " + adminPersona);
    }

    if (adminPersona == null) {
      return false;
    }
    else {
      // The new user carries only this one persona.
      newUser.addPersona(adminPersona);
    }

    // The previous thread user is saved before the switch, and logout restores exactly this value.
    pJobData.setPreviousUser(ThreadSecurityManager.currentUser());
    ThreadSecurityManager.setThreadUser(newUser);
    return true;
  }

  /**
   * This method is used to change the security context of the import back to what it was originally.
   */
  private void logout(JobEvent pEvent, JobData pJobData) {
    if (isLoggingDebug()) {
      logDebug("setting thread persona back to original");
    }
    // Restores the user saved by login for this same job's data.
    ThreadSecurityManager.setThreadUser(pJobData.getPreviousUser());
  }
}
