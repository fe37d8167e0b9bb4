package atg.epub.workflow.process.action;

import atg.core.util.ResourceUtils;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionConstants;
import atg.process.action.ActionImpl;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;
import atg.workflow.WorkflowMessage;

import java.util.ResourceBundle;

import javax.ejb.FinderException;

/**
 * Abstract implementation of the <code>Action</code> type which does some common
 * functions used by publishing-specific actions.
 */
public abstract class PublishingAction
    extends ActionImpl
    implements ActionConstants
{
    public static final String INVALID_TARGET = "invalidTarget";
    public static final String INVALID_TARGET_NICKNAME = "invalidTargetName";
    public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/PublishingAction.java#3 $$Change: 1174377 $";
    
    static final String RESOURCE_NAME = "atg.epub.workflow.process.WorkflowProcessResources";
	/**
	 * This bundle is loaded once, at class load, with the licensed default locale. getResource and
	 * getTarget instead load the bundle with the current user's locale on every call.
	 */
	static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());
    
    /** Configuration holder for configurable publishing actions. */
    private PublishingActionConfiguration mConfiguration = null;
    /**
     * Both homes are static, so they are shared by every action instance. Each is looked up once,
     * on first use.
     */
    private static ProcessHome mProcessHome = null;
    private static ProjectHome mProjectHome = null;
    /** Parameter which specifies the ID or name of the deployment target */
    protected static final String sTargetParameterName = "target";


	/**
	 * @return the <code>PublishingActionConfiguration</code> config object for
	 * 		this <code>Action</code>.
	 */
	public PublishingActionConfiguration getActionConfiguration()
	{
		return mConfiguration;
	}
	/**
	 * @param pConfiguration the action configuration object which will be set on
	 * 		this action.
	 */
	public void setActionConfiguration(PublishingActionConfiguration pConfiguration)
	{
		mConfiguration = pConfiguration;
	}

    /**
	 * @return A Process Home
	 */
	protected final ProcessHome getProcessHome() {
		// After the first lookup the cached home is returned, and it is never looked up again.
		if (mProcessHome == null) {
			mProcessHome = ProjectConstants.getPersistentHomes().getProcessHome(); 
		}
		return mProcessHome;
	}
	
	/**
	 * @return A Project Home
	 */
	protected final ProjectHome getProjectHome() {
		if (mProjectHome == null) {
			mProjectHome = ProjectConstants.getPersistentHomes().getProjectHome(); 
		}
		return mProjectHome;
	}

 
    
    public void configure(Object pConfiguration)
    throws ProcessException
    {
        // The configuration object must be a PublishingActionConfiguration; any other type makes
        // the cast throw ClassCastException.
        setActionConfiguration((PublishingActionConfiguration) pConfiguration);
    }

    /**
     *  Fetch the Process being executed.
     *
     * @param pContext The <code>ProcessExecutionContext</code>
     * @return The <code>Process</code> being executed
     * @throws FinderException if the process could not be found
     */
    protected atg.epub.project.Process getProcess(
        ProcessExecutionContext pContext)
        throws FinderException
    {
        // The repository ID of the context's subject is used as the process ID.
        String processId = pContext.getSubject().getRepositoryId();

        atg.epub.project.Process process = getProcessHome().findById(processId);
        // writeInstance is called on every fetch, before the process is returned to the caller.
        process.writeInstance();
        return process;
    }

   

    /**
     *  Fetches the Project being executed.
     *
     * @param pContext The <code>ProcessExecutionContext</code>
     * @return The <code>Project</code> being executed
     * @throws FinderException if the process to which the project relates could not
     *      be found
     */
    protected Project getProject(ProcessExecutionContext pContext)
        throws FinderException
    {
        String processId = pContext.getSubject().getRepositoryId();

        // The project is reached through the process, so a process that cannot be found surfaces
        // as a FinderException here too.
        atg.epub.project.Process  process = getProcessHome().findById(processId);
        process.writeInstance();
        return process.getProject();
    }

    /**
     *  Extracts the active user using the current <code>ProcessExecutionContext</code>.  
     *  
     *  <p>In order to extract the user information, the context must contain a message
     *  of type <code>WorkflowMessage</code> and that message must include a non-null directory
     *  user object or exist in a session that contains a user profile RepositoryItem
     *  object, which can be used to return the directory user object. If neither exist,
     *  no user name is returned.
     *
     * @param pContext The workflow process execution context
     * @return String the user name of the active user
     */
    protected String getUser(ProcessExecutionContext pContext)
    {
        // This stays null when the message is not a WorkflowMessage, or when neither the message
        // nor the session profile leads to a directory user.
        String username = null;

        // extract user info
        Object msg = pContext.getMessage();
        if (msg instanceof WorkflowMessage) {
            WorkflowMessage wmsg = (WorkflowMessage) msg;
            User user = wmsg.getDirectoryUser();
            if (user != null) {
                username = user.getLogin();
            }
            else {
                // With no user on the message, the session profile's repository ID is used as the
                // primary key in the user directory.
                RepositoryItem profile = ServletUtil.getCurrentUserProfile();
                if (profile != null) {
                    UserDirectory userDirectory =
                        PublishingConfiguration.getPublishingConfiguration().getUserDirectory();
                    User profileUser = userDirectory.findUserByPrimaryKey(profile.getRepositoryId());
                    username = (profileUser == null) ? null : profileUser.getLogin();
                }
            }
        }

        return username;
    }

  

    /**
     *  Fetches the target specified by the workflow process action's parameters.
     * 
     * @param pContext The <code>ProcessExecutionContext</code>
     * @param pConfiguration The publishing configuration whose deployment server
     *		is asked for the target.
     * @return The <code>Target</code> that will receive the deployment.
     * @throws ProcessException if no target matches the parameter, or the target
     *		is a one-off target.
     */
    protected Target getTarget(
        ProcessExecutionContext pContext,
        PublishingConfiguration pConfiguration)
        throws ProcessException
    {
        // Depending on the configuration flag, this value is treated as either a target ID or a
        // target name.
        String targetId = (String) getParameterValue(sTargetParameterName, pContext);
        Target target = null;

        // look the target up by ID or by name, as configured
        boolean queryById = getActionConfiguration().getConfiguration().getQueryWorkflowTargetByID();
        if (queryById) {
        	// The ID-or-name flag comes from this action's own configuration, but the lookup uses
        	// pConfiguration's deployment server.
        	target = pConfiguration.getDeploymentServer().getTargetByID(targetId);
        }
        else {
            target = pConfiguration.getDeploymentServer().getTargetByName(targetId);
        }

        if (target == null) {
            // The error key follows the lookup mode, so the message refers to either an ID or a
            // name.
            String errorKey = queryById ? INVALID_TARGET : INVALID_TARGET_NICKNAME;
            
            String msg = ResourceUtils.getMsgResource(errorKey, RESOURCE_NAME,
                            ResourceBundle.getBundle(RESOURCE_NAME, ServletUtil.getUserLocale()),
                            new String[] {targetId});
        	throw new ProcessException(msg);
        }
        
		// one-off targets cannot be used in a workflow action
        if (target.isOneOff()) {
        	// A target that exists but is marked one-off is still rejected.
        	throw new ProcessException(
                getResource(
                	"oneOffTargetCannotBeUsedInWorkflowAction",
                	new String[] {target.getName()}));	
        }
        
        return target;
    }

    protected String getResource(String key) {
		return ResourceUtils.getMsgResource(key, RESOURCE_NAME,
                ResourceBundle.getBundle(RESOURCE_NAME, ServletUtil.getUserLocale()));
    }
    
    /**
     * args fill the placeholders of the message found under key.
     */
    protected String getResource(String key, String[] args) {
        return ResourceUtils.getMsgResource(key, RESOURCE_NAME,
                ResourceBundle.getBundle(RESOURCE_NAME, ServletUtil.getUserLocale()), args);
    }

}
