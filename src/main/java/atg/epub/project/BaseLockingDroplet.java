package atg.epub.project;

import atg.deployment.server.DeploymentServer;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.ejb.FinderException;
import javax.servlet.ServletException;

/**
 * A abstract base class outlining functionality used by specific locking/unlocking implementations.
 *
 * @beaninfo
 * description: Provides the base methods required for editing and unediting assets
 */
public abstract class BaseLockingDroplet extends DynamoServlet
{
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/BaseLockingDroplet.java#3 $$Change: 1174377 $";

    // Used to retrieve the error message
    protected static final String sResourceBundleName = "atg.epub.project.LockingAssetsResources";
    /**
     * Loaded once when the class initializes. A missing bundle throws MissingResourceException and
     * the class fails to load.
     */
    protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(sResourceBundleName);

    //-----------------------------------
    // Input parameters
    //-----------------------------------
    /** a request parameter name representing the current project id */
    public static final ParameterName CURRENT_PROJECT_ID = ParameterName.getParameterName("projectId");
    public static final ParameterName LOCKING_PROJECT_ID = ParameterName.getParameterName("lockingProjectId");

    //-----------------------------------
    // Output parameters
    //-----------------------------------  
    /** The name of a request parameter representing the element */
    public static final String ELEMENT = "element";
    /** The name of a request parameter representing an index value */
    public static final String INDEX = "index";
    /** The name of a request parameter representing the empty param */
    public static final ParameterName EMPTY = ParameterName.getParameterName("empty");
    /** The name of a request parameter representing the output start param */
    public static final ParameterName OUTPUT_START = ParameterName.getParameterName("outputStart");
    /** The name of a request parameter representing the output param */
    public static final ParameterName OUTPUT = ParameterName.getParameterName("output");
    /** The name of a request parameter representing the output end param */
    public static final ParameterName OUTPUT_END = ParameterName.getParameterName("outputEnd");
    /** The name of a request parameter representing the error param */
    public static final ParameterName ERROR = ParameterName.getParameterName("error");

    //-----------------------------------
    // Attributes
    //-----------------------------------
    VersionManager mVersionManager;
    DeploymentServer mDeploymentServer;
    
    /**
     * @param pVersionManager the version manager.
     * @beaninfo description: The version manager used.
     */
    public void setVersionManager(VersionManager pVersionManager) {
    	mVersionManager = pVersionManager;
    }

    /**
     * @return the version manager used.
     */
    public VersionManager getVersionManager() {
    	return mVersionManager;
    }

    /**
     * @param pDeploymentServer the deployment server.
     * @beaninfo description: The deployment server used.
     */
    public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    	mDeploymentServer = pDeploymentServer;
    }

    /**
     * @return the deployment server used.
     */
    public DeploymentServer getDeploymentServer() {
    	return mDeploymentServer;
    }

    /**
     * Renders an error messages with the passed error parameters.
     */
    protected void renderError(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse, String pErrorMsg)
      throws ServletException, IOException {

      // The message is placed in "element" before the error oparam renders, so the error output
      // can read it there.
      pRequest.setParameter(ELEMENT, pErrorMsg);
      pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
    }

	/**
	 * @param pProjectId
	 * @return the project
	 */
	protected Project getProject(String pProjectId) {
		// Returns null when the finder throws FinderException. The failure is only logged at debug
		// level, so callers must check for null.
		Project project = null;
		try {
			project = (ProjectConstants.getPersistentHomes()
                    .getProjectHome()).findById(pProjectId);
		} catch (FinderException fe) {
            if (isLoggingDebug())
                logDebug(fe);
        }
		return project;
	}

	/**
	 * @param pWorkspace
	 * @return the project
	 */
	protected Project getProject(Workspace pWorkspace) {
		// Looks the project up by workspace name and returns null when none is found. A null
		// workspace fails on getName before the lookup.
		Project project = null;
		try {
			project = (ProjectConstants.getPersistentHomes()
                    .getProjectHome()).findProjectByWorkspaceName(pWorkspace.getName());
		} catch (FinderException fe) {
            if (isLoggingDebug())
                logDebug(fe);
        }
		return project;
	}

}
