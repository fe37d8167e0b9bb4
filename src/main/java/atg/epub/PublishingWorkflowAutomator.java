package atg.epub;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.ProcessHome;
import atg.epub.project.ProjectConstants;
import atg.nucleus.GenericService;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.security.Persona;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.ActorAccessException;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.transaction.TransactionManager;

/**
 * Nucleus service that drives an import workflow for callers identified by a session ID.
 * startWorkflowSession creates the process, project and workspace and binds the calling thread to
 * them. bindThreadToWorkflowSession binds a thread again. endWorkflowSession fires the configured
 * task outcome. abandonWorkflowSession deletes the project. Sessions that have started and not yet
 * ended are kept in mSessions, keyed by session ID.
 */
public class PublishingWorkflowAutomator extends GenericService implements
		PublishingWorkflowSession {
	//-------------------------------------
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/PublishingWorkflowAutomator.java#3 $$Change: 1174377 $";

	//-------------------------------------
	// Resource bundle support
	//-------------------------------------
	/** resource bundle name */
	static final String MY_RESOURCE_NAME = "atg.epub.PublishingResources";
	/** shared resource bundle for this package */
	static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
			MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

	//-------------------------------------
	// Component property: TransactionManager
	//-------------------------------------
	/** TransactionManager property: TransactionManager */
	TransactionManager mTransactionManager = null;

	/**
	 * Accessor method for TransactionManager property.
	 * 
	 * @return TransactionManager - value of TransactionManager property
	 */
	public TransactionManager
	getTransactionManager() {
		return mTransactionManager;
	}

	/**
	 * Mutator method for TransactionManager property.
	 * 
	 * @param pTransactionManager
	 *            - new value of TransactionManager property
	 */
	public void
	setTransactionManager(TransactionManager pTransactionManager) {
		mTransactionManager = pTransactionManager;
	}

	//-------------------------------------
	// Component property: VersionManager
	//-------------------------------------
	/** VersionManager property: VersionManager */
	VersionManager mVersionManager = null;

	/**
	 * Accessor method for VersionManager property.
	 * 
	 * @return VersionManager - value of VersionManager property
	 */
	public VersionManager
	getVersionManager() {
		return mVersionManager;
	}

	/**
	 * Mutator method for VersionManager property.
	 * 
	 * @param pVersionManager
	 *            - new value of VersionManager property
	 */
	public void
	setVersionManager(VersionManager pVersionManager) {
		mVersionManager = pVersionManager;
	}

	//-------------------------------------
	// Component property: WorkflowManager
	//-------------------------------------
	/** WorkflowManager property: WorkflowManager */
	WorkflowManager mWorkflowManager = null;

	/**
	 * Accessor method for WorkflowManager property.
	 * 
	 * @return WorkflowManager - value of WorkflowManager property
	 */
	public WorkflowManager
	getWorkflowManager() {
		return mWorkflowManager;
	}

	/**
	 * Mutator method for WorkflowManager property.
	 * 
	 * @param pWorkflowManager
	 *            - new value of WorkflowManager property
	 */
	public void
	setWorkflowManager(WorkflowManager pWorkflowManager) {
		mWorkflowManager = pWorkflowManager;
	}

	//-------------------------------------
	// Component property: UserAuthority
	//-------------------------------------
	/** UserAuthority property: UserAuthority */
	UserDirectoryUserAuthority mUserAuthority = null;

	/**
	 * Accessor method for UserAuthority property.
	 * 
	 * @return UserAuthority - value of UserAuthority property
	 */
	public UserDirectoryUserAuthority
	getUserAuthority() {
		return mUserAuthority;
	}

	/**
	 * Mutator method for UserAuthority property.
	 * 
	 * @param pUserAuthority
	 *            - new value of UserAuthority property
	 */
	public void
	setUserAuthority(UserDirectoryUserAuthority pUserAuthority) {
		mUserAuthority = pUserAuthority;
	}

	//-------------------------------------
	// Property: PersonaPrefix
	//-------------------------------------
	/** PersonaPrefix property */
	String mPersonaPrefix = "Profile$login$";

	/**
	 * Accessor method for PersonaPrefix property.
	 * 
	 * @return PersonaPrefix - value of PersonaPrefix property
	 */
	public String
	getPersonaPrefix() {
		return mPersonaPrefix;
	}

	/**
	 * Mutator method for PersonaPrefix property.
	 * 
	 * @param pPersonaPrefix
	 *            - new value of PersonaPrefix property
	 */
	public void
	setPersonaPrefix(String pPersonaPrefix) {
		mPersonaPrefix = pPersonaPrefix;
	}

	//-------------------------------------
	// Property: UserName
	//-------------------------------------
	/** UserName property */
	String mUserName = "publishing";

	/**
	 * Accessor method for UserName property.
	 * 
	 * @return UserName - value of UserName property
	 */
	public String
	getUserName() {
		return mUserName;
	}

	/**
	 * Mutator method for UserName property.
	 * 
	 * @param pUserName
	 *            - new value of UserName property
	 */
	public void
	setUserName(String pUserName) {
		mUserName = pUserName;
	}

	//-------------------------------------
	// Property: WorkflowName
	//-------------------------------------
	/** WorkflowName property */
	private String mWorkflowName = "/Content Administration/import.wdl";

	/**
	 * Accessor method for WorkflowName property.
	 * 
	 * @return WorkflowName - value of WorkflowName property
	 */
	public String
	getWorkflowName() {
		return mWorkflowName;
	}

	/**
	 * Mutator method for WorkflowName property.
	 * 
	 * @param pWorkflowName
	 *            - new value of WorkflowName property
	 */
	public void
	setWorkflowName(String pWorkflowName) {
		mWorkflowName = pWorkflowName;
	}

	//-------------------------------------
	// Property: TaskOutcomeId
	//-------------------------------------
	/** TaskOutcomeId property */
	String mTaskOutcomeId = "4.1.1";

	/**
	 * Accessor method for TaskOutcomeId property.
	 * 
	 * @return TaskOutcomeId - value of TaskOutcomeId property
	 */
	public String
	getTaskOutcomeId() {
		return mTaskOutcomeId;
	}

	/**
	 * Mutator method for TaskOutcomeId property.
	 * 
	 * @param pTaskOutcomeId
	 *            - new value of TaskOutcomeId property
	 */
	public void
	setTaskOutcomeId(String pTaskOutcomeId) {
		mTaskOutcomeId = pTaskOutcomeId;
	}

	//-------------------------------------
	// Property: ProjectNameStub
	//-------------------------------------
	/** ProjectNameStub property */
	String mProjectNameStub = "Promotion Import";

	/**
	 * Accessor method for ProjectNameStub property.
	 * 
	 * @return ProjectNameStub - value of ProjectNameStub property
	 */
	public String
	getProjectNameStub() {
		return mProjectNameStub;
	}

	/**
	 * Mutator method for ProjectNameStub property.
	 * 
	 * @param pProjectNameStub
	 *            - new value of ProjectNameStub property
	 */
	public void
	setProjectNameStub(String pProjectNameStub) {
		mProjectNameStub = pProjectNameStub;
	}

	//-------------------------------------
	// Property: ActivityId
	//-------------------------------------
	/** ActivityId property */
	String mActivityId;

	/**
	 * Accessor method for ActivityId property.
	 * 
	 * @return ActivityId - value of ActivityId property
	 */
	public String
	getActivityId() {
		return mActivityId;
	}

	/**
	 * Mutator method for ActivityId property.
	 * 
	 * @param pActivityId
	 *            - new value of ActivityId property
	 */
	public void
	setActivityId(String pActivityId) {
		mActivityId = pActivityId;
	}

	//-------------------------------------
	// Member variables
	//-------------------------------------
	/** The service state variable identifying the session objects */
	Hashtable<String, Object> mSessions = null;

	//-------------------------------------
	/**
	 * <p>
	 * Initializes the publishing workflow session. Typically, this method is
	 * used to create a workflow and project on demand.
	 * 
	 * <p>
	 * Implements interface method PublishingWorkflowSession.startWorkflowSession
	 * 
	 * @param pSessionId
	 *            The unique workflow session identifier
	 * @return PublishingSession The workflow session wrapper object.
	 * 
	 * @exception PublishingWorkflowException
	 *                General Fault.
	 */
	//-------------------------------------
	@SuppressWarnings("unused")
	public PublishingSession
	startWorkflowSession(String pSessionId)
			throws PublishingWorkflowException {
		PublishingSession session = null;
		TransactionDemarcation transactionDemarcation = null;
		User user = null;
		Persona persona = null;
		atg.epub.project.Process process = null;
		Workspace workspace = null;
		User oldUser = null;
		boolean userSet = false;
		boolean pushed = false;
		boolean rollback = true;
		String message = null;
		String[] messageArguments = null;

		// Checked before any transaction begins, so a null ID never opens or ends one.
		if (pSessionId == null) {
			// The argument passed into the method is invalid
			message = ResourceUtils.getMsgResource("publishingSessionIdNotSpecified", MY_RESOURCE_NAME, sResourceBundle);
			// Log exception
			if (isLoggingError()) logError(message);
			// Create exception and throw
			throw new PublishingWorkflowException(message);
		} // end if (pSessionId == null)

		if (isLoggingDebug()) logDebug("Parameter: Session Id: " + pSessionId);

		// Create the workflow session object
		session = new PublishingSession();

		// Create the transaction demarcation object
		transactionDemarcation = new TransactionDemarcation();
		// One transaction covers everything from the persona lookup to storing the session in the
		// table. rollback stays true until the last step succeeds.
		try {
			// Begin a managed transaction
			transactionDemarcation.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);

			// Get a new user
			user = new User();

			// Look up the persona of the configured user
			persona = getUserAuthority().getPersona(
					getPersonaPrefix() + getUserName());
			// With the default properties the key looked up above is "Profile$login$publishing". A
			// missing persona throws before anything is created.
			if (persona == null) {
				// The persona object cannot be found
				message = ResourceUtils.getMsgResource(
						"personaCreationFailed", MY_RESOURCE_NAME, sResourceBundle);
				// Log exception
				if (isLoggingError())
					logError(message);
				// Create exception and throw
				PublishingWorkflowException exception = new PublishingWorkflowException(
						message);
				throw exception;
			} // end if (persona == null)

			// Add the default user persona
			user.addPersona(persona);

			// Set the workflow owner
			oldUser = ThreadSecurityManager.setThreadUser(user);
			userSet = true;

			// Build the project name
			String projectName = getProjectName(pSessionId);

			// Get the process home
			ProcessHome processHome = ProjectConstants.getPersistentHomes()
					.getProcessHome();

			// Trace message
			if (isLoggingDebug()) logDebug("Workflow Name: " + getWorkflowName());

			// Create the import process and its project
			process = processHome.createProcessForImport(projectName,
					getWorkflowName(), getActivityId());

			// Tracing
			if (isLoggingDebug())
				logDebug("Process Id: " + process.getId() + " Workflow Id: "
							+ process.getWorkflowId() + " Project Id: "
							+ process.getProject().getId());

			// The workspace is the one named by the new project. After the push below, the thread
			// stays on that development line after this method returns, until endWorkflowSession
			// pops it.
			String workspaceName = process.getProject().getWorkspace();

			// Get the workspace
			workspace = getVersionManager().getWorkspaceByName(workspaceName);

			// Tracing
			if (isLoggingDebug()) logDebug("Workspace Id: " + workspace.getID());

			// Push the development line
			WorkingContext.pushDevelopmentLine(workspace);
			pushed = true;

			// Update the session object
			session.setSessionId(pSessionId);
			// The thread user was set before createProcessForImport, so the process and project
			// are created under the configured persona. The same User object is kept on the
			// session for abandonWorkflowSession.
			session.setUser(user);
			session.setProcess(process);
			session.setWorkspace(workspace);

			// Check if a session already exists using that session Id
			if (mSessions.putIfAbsent(pSessionId, session) != null) {
				// An existing workflow is already running with this session Id
				message = ResourceUtils.getMsgResource(
						"duplicatePublishingSessionId", MY_RESOURCE_NAME, sResourceBundle);
				// Log exception
				if (isLoggingError())
					logError(message);
				// Create exception and throw
				PublishingWorkflowException exception = new PublishingWorkflowException(
						message);
				// The duplicate check comes after the process is created. A repeated ID therefore
				// throws with rollback still true, so the creation is ended with rollback, and the
				// table keeps the first session under that ID.
				throw exception;
			} // end if (mSessions.containsKey(pSessionId))

			// save the session to the hashtable
			mSessions.put(pSessionId, session);

			// Set the rollback variable to false
			rollback = false;
		} // end try
		catch (VersionException e) {
			// Extract messaging parameters
			messageArguments = new String[] { e.getMessage() };
			// Message failure
			message = ResourceUtils.getMsgResource(
					"publishingSessionCreationFailed", MY_RESOURCE_NAME,
					sResourceBundle, messageArguments);
			// Log exception
			if (isLoggingError())
				logError(message);
			// Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (VersionException e)
		catch (TransactionDemarcationException e) {
			// Extract messaging parameters
			messageArguments = new String[] { e.getMessage() };
			// Message failure
			message = ResourceUtils.getMsgResource(
					"publishingSessionCreationFailed", MY_RESOURCE_NAME,
					sResourceBundle, messageArguments);
			// Log exception
			if (isLoggingError())
				logError(message);
			// Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (TransactionDemarcationException e)
		catch (CreateException e) {
			// Extract messaging parameters
			messageArguments = new String[] { e.getMessage() };
			// Message failure
			message = ResourceUtils.getMsgResource(
					"publishingSessionCreationFailed", MY_RESOURCE_NAME,
					sResourceBundle, messageArguments);
			// Log exception
			if (isLoggingError())
				logError(message);
			// Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (CreateException e)
		catch (WorkflowException e) {
			// Extract messaging parameters
			messageArguments = new String[] { e.getMessage() };
			// Message failure
			message = ResourceUtils.getMsgResource(
					"publishingSessionCreationFailed", MY_RESOURCE_NAME,
					sResourceBundle, messageArguments);
			// Log exception
			if (isLoggingError())
				logError(message);
			// Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (WorkflowException e)
		catch (ActionException e) {
			// Extract messaging parameters
			messageArguments = new String[] { e.getMessage() };
			// Message failure
			message = ResourceUtils.getMsgResource(
					"publishingSessionCreationFailed", MY_RESOURCE_NAME,
					sResourceBundle, messageArguments);
			// Log exception
			if (isLoggingError())
				logError(message);
			// Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (ActionException e)
		finally {
			if (rollback) {
				// The session was not started, so undo the thread state set above
				if (pushed) WorkingContext.popDevelopmentLine();
				if (userSet) ThreadSecurityManager.setThreadUser(oldUser);
			} // end if (rollback)
			try {
				// end(true) unless every step, including the table insert, completed. An exception
				// thrown here replaces any exception thrown from the catch blocks above. Runtime
				// exceptions are not caught above, but they still pass through here with rollback
				// set.
				transactionDemarcation.end(rollback);
			} // end try
			catch (TransactionDemarcationException e) {
				// Extract messaging parameters
				messageArguments = new String[] { e.getMessage() };
				// Message failure
				message = ResourceUtils.getMsgResource(
						"publishingSessionCreationFailed", MY_RESOURCE_NAME,
						sResourceBundle, messageArguments);
				// Log exception
				if (isLoggingError())
					logError(message);
				// Create exception and throw
				PublishingWorkflowException exception = new PublishingWorkflowException(
						message);
				throw exception;
			} // end catch (TransactionDemarcationException e)
		} // end finally

		if (isLoggingDebug()) logDebug("Returning the publishing session");

		// On return the thread still carries the configured user and the pushed workspace.
		// endWorkflowSession relies on both being in place on the thread that calls it.
		return session;
	} // end startWorkflowSession(String pSessionId)

	//-------------------------------------
	/**
	 * <p>
	 * Gets the name of the import project to be created. You can override the
	 * default implementation to change the project name.
	 * 
	 * @param pSessionId
	 *            The sesssion id
	 * @return String The project name
	 */
	//-------------------------------------
	@SuppressWarnings("unused") protected String
	getProjectName(String pSessionId) {
		String projectName = null;

		// Example: stub "Promotion Import" and session ID "A17" give "Promotion Import:A17". An
		// empty ID gives "Promotion Import:".
		projectName = getProjectNameStub() + ":" + pSessionId;

		return projectName;
	} // end getProjectName(String pSessionId)

	//-------------------------------------
	/**
	 * <p>
	 * Binds the current thread to the workspace of the given session.
	 * 
	 * <p>
	 * Implements interface method
	 * PublishingWorkflowSession.bindThreadToWorkflowSession
	 * 
	 * @param pSession
	 *            A publishing session.
	 * 
	 * @exception PublishingWorkflowException
	 *                General Fault.
	 */
	//-------------------------------------
	@SuppressWarnings("unused") public void
	bindThreadToWorkflowSession(PublishingSession pSession)
			throws PublishingWorkflowException {
		String message = null;

		// Only the workspace is bound. The thread user and the session table are not touched, and
		// the session does not have to be in the table.
		if (pSession == null) {
			// The argument passed into the method is invalid
			message = ResourceUtils.getMsgResource("invalidPublishingSession", MY_RESOURCE_NAME, sResourceBundle);
			// Log exception
			if (isLoggingError()) logError(message);
			// Create exception and throw
			throw new PublishingWorkflowException(message);
		} // end if(pSession == null)

		// Pushes on top of whatever development line the thread already has. endWorkflowSession
		// pops one entry.
		if (isLoggingDebug()) logDebug("Parameter: Session: Session Id: " + pSession.getSessionId());

		// Push the development line
		WorkingContext.pushDevelopmentLine((Workspace) pSession.getWorkspace());

		if (isLoggingDebug()) logDebug("Thread bound to worflow session");
	} // end bindThreadToWorkflowSession(PublishingSession pSession)

	//-------------------------------------
	/**
	 * <p>
	 * Abandons the workflow session and removes any project that has already
	 * been created.
	 * 
	 * <p>
	 * Implements interface method
	 * PublishingWorkflowSession.abandonWorkflowSession
	 * 
	 * @param pSession
	 *            A publishing session.
	 * 
	 * @exception PublishingWorkflowException
	 *                General Fault.
	 */
	//-------------------------------------
	@SuppressWarnings("unused") public void
	abandonWorkflowSession(PublishingSession pSession)
			throws PublishingWorkflowException {
		atg.epub.project.Process process = null;
		String message = null;

		if (pSession == null) {
			// The argument passed into the method is invalid
			message = ResourceUtils.getMsgResource("invalidPublishingSession", MY_RESOURCE_NAME, sResourceBundle);
			// Log exception
			if (isLoggingError()) logError(message);
			// Create exception and throw
			throw new PublishingWorkflowException(message);
		} // end if(pSession == null)

		if (isLoggingDebug()) logDebug("Parameter: Session: Session Id: " + pSession.getSessionId());

		// Get the process and check reference is valid
		process = (atg.epub.project.Process) pSession.getProcess();
		// No transaction is used in this method.
		if (process == null) {
			// The process object for this workflow session is not valid
			message = ResourceUtils.getMsgResource("invalidPublishingProcessObject", MY_RESOURCE_NAME, sResourceBundle);
			// Log exception
			if (isLoggingError()) logError(message);
			// Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end if (process == null)

		if (isLoggingDebug()) logDebug("Process Name: " + process.getDisplayName());

		// A process without a project returns normally and deletes nothing.
		if (process.getProject() != null) {
			// remove project and object components
			try {
				// The null-user exception below is thrown inside the try. The catch (Exception)
				// block therefore wraps it again as a project deletion failure, with the first
				// message as its argument.
				User user = pSession.getUser();
				if (user == null) {
					// There is a problem with the user object for this workflow
					// session
					message = ResourceUtils.getMsgResource(
							"invalidPublishingUserObject", MY_RESOURCE_NAME, sResourceBundle);
					// Log exception
					if (isLoggingError())
						logError(message);
					// Create exception and throw
					PublishingWorkflowException exception = new PublishingWorkflowException(
							message);
					throw exception;
				} // end if (user == null)

				if (isLoggingDebug()) {
					logDebug("Project Name: " + process.getProject().getDisplayName());
					logDebug("User Name: " + user.toString());
				} // end if(isLoggingDebug())

				// delete the project
				process.getProject().delete(user.toString());
				// Remove session from  hashtable
				mSessions.remove(pSession.getSessionId());
			} // end try
			catch (Exception e) {
				// An error occurred while deleting the project
				Object[] messageArguments = new String[] { e.getMessage() };
				// Localize message with parameters and log exception
				message = ResourceUtils.getMsgResource(
						"publishingProjectDeletionFailed", MY_RESOURCE_NAME,
						sResourceBundle, messageArguments);
				// Every failure while deleting, checked or runtime, ends up here as the same
				// localized deletion failure message.
				if (isLoggingError())
					logError(message);
				// Create exception and throw
				PublishingWorkflowException exception = new PublishingWorkflowException(
						message);
				throw exception;
			} // end catch (Exception e)
		} // end if (process.getProject() != null)

		if (isLoggingDebug()) logDebug("The workflow session has been abandoned. Project deleted.");
	} // end abandonWorkflowSession(PublishingSession pSession)

	//-------------------------------------
	/**
	 * <p>
	 * Ends the workflow session and advances the workflow by firing the
	 * configured task outcome.
	 * 
	 * <p>
	 * Implements interface method PublishingWorkflowSession.endWorkflowSession
	 * 
	 * @param pSession
	 *            A publishing session.
	 * 
	 * @exception PublishingWorkflowException
	 *                General Fault.
	 */
	//-------------------------------------
	@SuppressWarnings("unused") public void
	endWorkflowSession(PublishingSession pSession)
			throws PublishingWorkflowException {
		TransactionDemarcation transactionDemarcation = new TransactionDemarcation();
		atg.epub.project.Process process = null;
		String workflowProcessName = null;
		String subjectId = null;
		WorkflowView workflowView = null;
		RepositoryItem processWorkflow = null;
		String message = null;
		boolean rollback = true;

		if (pSession == null) {
			// The argument passed into the method is invalid
			message = ResourceUtils.getMsgResource("invalidPublishingSession", MY_RESOURCE_NAME, sResourceBundle);
			// Log exception
			if (isLoggingError()) logError(message);
			// Create exception and throw
			throw new PublishingWorkflowException(message);
		} // end if(pSession == null)

		if (isLoggingDebug()) logDebug("Parameter: Session Id: " + pSession.getSessionId());

		// Get the process and check reference is valid
		process = (atg.epub.project.Process) pSession.getProcess();
		// A missing process removes the session and throws before the transaction and the finally
		// block. The thread user and development line are therefore not cleared on this path.
		if (process == null) {
			// The process object for this workflow session is not valid
			message = ResourceUtils.getMsgResource("invalidPublishingProcessObject", MY_RESOURCE_NAME, sResourceBundle);

			// Log exception
			if (isLoggingError()) logError(message);

			// Remove session from  hashtable
			mSessions.remove(pSession.getSessionId());

            // Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end if (process == null)

        if(isLoggingDebug()) logDebug("Process Name: " + process.getDisplayName());

		// The workflow view is built for ThreadSecurityManager.currentUser(), not for
		// pSession.getUser(). The calling thread must still carry a user with access, such as the
		// one set by startWorkflowSession.
		try {
			// Begin a managed transaction
			transactionDemarcation.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);

			// A null project, workflow item or processName value raises NullPointerException here.
			// The final catch (Exception) block reports it as an advancement failure.
			processWorkflow = process.getProject().getWorkflow();
			workflowProcessName = processWorkflow.getPropertyValue(
					"processName").toString();
			// The process ID is the workflow subject. The configured outcome is fired on the
			// "main" segment of the process named by the workflow item.
			subjectId = process.getId();

			// Get the workflow view
			workflowView = getWorkflowManager().getWorkflowView(
					ThreadSecurityManager.currentUser());

			// Tracing
			if (isLoggingDebug()) {
				logDebug("Task Outcome Id: " + getTaskOutcomeId());
				logDebug("SubjectId: " + subjectId);
			} // end if (isLoggingDebug())

			// Fire the configured task outcome
			workflowView.fireTaskOutcome(workflowProcessName, "main", subjectId, getTaskOutcomeId(), 0);

			// Cleared only after the outcome has fired, so any failure above ends the transaction
			// with rollback.
			rollback = false;
		} // end try
		catch (MissingWorkflowDescriptionException e) {
			// Specify the parameters
			Object[] messageArguments = new String[] { e.getMessage() };
			// Localize message with parameters and log exception
			message = ResourceUtils.getMsgResource("publishingWorkflowAdvancementFailed",
							MY_RESOURCE_NAME, sResourceBundle, messageArguments);
			// Each failure path removes the session from the table before throwing, so the ID can
			// be given to startWorkflowSession again. The project is not deleted here.
			if (isLoggingError()) logError(message);
			// Remove session from  hashtable
			mSessions.remove(pSession.getSessionId());
			// Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (MissingWorkflowDescriptionException e)
		catch (ActorAccessException e) {
			// Specify the parameters
			Object[] messageArguments = new String[] { e.getMessage() };
			// Localize message with parameters and log exception
			message = ResourceUtils.getMsgResource("publishingWorkflowAdvancementFailed", MY_RESOURCE_NAME, sResourceBundle, messageArguments);
			if (isLoggingError()) logError(message);
			// Remove session from  hashtable
			mSessions.remove(pSession.getSessionId());
			// Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (ActorAccessException e)
		catch (TransactionDemarcationException e) {
			// Specify the parameters
			Object[] messageArguments = new String[] { e.getMessage() };
			// Localize message with parameters and log exception
			message = ResourceUtils.getMsgResource("publishingWorkflowAdvancementFailed",	MY_RESOURCE_NAME, sResourceBundle, messageArguments);
			if (isLoggingError()) logError(message);
			// Remove session from  hashtable
			mSessions.remove(pSession.getSessionId());
            // Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (TransactionDemarcationException e)
        catch (WorkflowException e) {
			// Specify the parameters
			Object[] messageArguments = new String[] { e.getMessage() };
			// Localize message with parameters and log exception
			message = ResourceUtils.getMsgResource("publishingWorkflowAdvancementFailed",	MY_RESOURCE_NAME, sResourceBundle, messageArguments);
			if (isLoggingError()) logError(message);
			// Remove session from  hashtable
			mSessions.remove(pSession.getSessionId());
            // Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (WorkflowException e)
        catch (ActionException e) {
			// Specify the parameters
			Object[] messageArguments = new String[] { e.getMessage() };
			// Localize message with parameters and log exception
			message = ResourceUtils.getMsgResource("publishingWorkflowAdvancementFailed",	MY_RESOURCE_NAME, sResourceBundle, messageArguments);
			if (isLoggingError()) logError(message);
			// Remove session from  hashtable
			mSessions.remove(pSession.getSessionId());
            // Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (ActionException e)
		catch (UnsupportedOperationException e) {
			// Specify the parameters
			Object[] messageArguments = new String[] { e.getMessage() };
			// Localize message with parameters and log exception
			message = ResourceUtils.getMsgResource("publishingWorkflowAdvancementFailed", MY_RESOURCE_NAME, sResourceBundle, messageArguments);
			// UnsupportedOperationException is a RuntimeException, so this catch must stay ahead
			// of catch (Exception) to be reached. Its handling is the same as the rest.
			if (isLoggingError()) logError(message);
			// Remove session from  hashtable
			mSessions.remove(pSession.getSessionId());
            // Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (UnsupportedOperationException e)
		catch (Exception e) {
			// Specify the parameters
			Object[]  messageArguments = new String[] { e.getMessage() };
			// Localize message with parameters and log exception
			message = ResourceUtils.getMsgResource("publishingWorkflowAdvancementFailed",	MY_RESOURCE_NAME, sResourceBundle, messageArguments);
			if (isLoggingError()) logError(message);
			// Remove session from  hashtable
			mSessions.remove(pSession.getSessionId());
            // Create exception and throw
			PublishingWorkflowException exception = new PublishingWorkflowException(
					message);
			throw exception;
		} // end catch (Exception e)
		finally {
			// Pop the development line
			WorkingContext.popDevelopmentLine();

			// Clear user
			ThreadSecurityManager.setThreadUser(null);

			// By this point the development line has been popped and the thread user cleared on
			// every path that reached the try, whether it succeeded or failed. This happens before
			// the transaction ends. An exception thrown here replaces any exception thrown from
			// the catch blocks above.
			try {
				transactionDemarcation.end(rollback);
			} // end try
			catch (TransactionDemarcationException e) {
				// Specify the parameters
				Object[] messageArguments = new String[] {e.getMessage() };
				// Localize message with parameters and log exception
				message = ResourceUtils.getMsgResource("publishingWorkflowAdvancementFailed",	MY_RESOURCE_NAME, sResourceBundle, messageArguments);
				if (isLoggingError()) logError(message);
				// Remove session from  hashtable
				mSessions.remove(pSession.getSessionId());
	            // Create exception and throw
				PublishingWorkflowException exception = new PublishingWorkflowException(
						message);
				throw exception;
			} // end catch (TransactionDemarcationException e)
		} // end finally

		// Remove session from  hashtable
		mSessions.remove(pSession.getSessionId());

		// Reached only after the outcome fired and the transaction ended without error. The
		// session has been removed from the table.
		if (isLoggingDebug()) logDebug("Publishing session has ended and session has been removed");
	} // end endWorkflowSession(PublishingSession pSession)

	//-------------------------------------
	/**
	 * <p>
	 * This method initializes the service. It is invoked during startup of the
	 * Nucleus component.
	 */
	//-------------------------------------
	@Override
	public void
	doStartService() {
		// The session table exists only from here on, so the workflow methods need the service
		// started first. Each start replaces the table, so entries from an earlier run are
		// dropped.
		mSessions = new Hashtable<>();
		if (isLoggingDebug()) logDebug("Service started");
	} // end doStartService()

	//-------------------------------------
	/**
	 * <p>
	 * This method is invoked when the Nucleus component is stopped.
	 */
	//-------------------------------------
	public void doStopService() {
		// The session table is left as it is; a later start replaces it.
		if (isLoggingDebug()) logDebug("Service stopped");
	} // end doStopService()

} // end class PublishingWorkflowAutomator
