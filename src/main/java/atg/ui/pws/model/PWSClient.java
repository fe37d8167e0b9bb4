package atg.ui.pws.model;

import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryItemNode;

import java.util.Map;

/**
 * Non-remote view of the publishing-project operations. Unlike the methods of PWSAgentImpl_Stub,
 * none of these declare RemoteException. An implementation that forwards to a remote agent
 * therefore cannot let that checked exception escape and must handle or convert it. This interface
 * also declares setCurrentProjectDisplayName and getCurrentProjectDisplayName, which have no entry
 * in the stub's operations table. Those two cannot be passed through PWSAgentImpl_Stub, while the
 * other methods have matching names and parameter types there.
 */
public interface PWSClient {

	//------------------------------------
	// static members
	//------------------------------------

	/**
	 * Version control identifier.
	 */
	public static final String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/model/PWSClient.java#3 $"
			+ "$Change: 1174377 $";


	//-------------------------------------
	// member methods
	//-------------------------------------

	/**
	 * Gets the list of the current valid project types
	 *
	 * @return String array of all the current valid project types
	 */
	public String[] getProjectTypes();

	/**
	 * Gets a range of projects.
	 * 
	 * @param firstItem The index of the first project to retrieve.
	 * @param lastItem The index of the last project to retrieve.
	 * @return RepositoryItemNode[] Holds all the projects returned from the PWSAgent.
	 */
	public RepositoryItemNode[] getProjects(int firstItem, int lastItem);
	
	
	/**
	 * Counts the number of project items in the repository
	 * 
	 * @return int The number of project items in the repository.
	 */
	public int getProjectCount();

	/**
	 * Sets the "session" layer for the current publishing session.
	 *
	 * @param layer The layer to set the session as
	 */
	public void setSessionLayer(String layer);

	/**
	 * A convenience method for setting the session layer when an existing
	 * project is selected.
	 * 
	 * @param pProject The <code>RepositoryItem</code> representing a publishing
	 * project
	 */
	public void setSessionLayerFromProject( ClientRepositoryItem pProject );

	/**
	 * Creates a new project in the system associated with the given display 
	 * name.
	 * 
	 * @param displayName The display name of the project to create
	 * @param projectType The type of project
	 * @return <code>RepositoryItemNode</code> containing new project.
	 */
	public RepositoryItemNode createProject(String displayName, String projectType);

	/**
	 * @return The name of the publishing repository
	 */
	public String getPublishingRepositoryName();

	/**
	 * @return The name of the <code>RepositoryItemDescriptor</code> used to
	 * represent publishing projects.
	 */
	public String getProjectDescriptorName();

	/**
	 * Retrieves the layer from the supplied <code>RepositoryItem</code>
	 * 
	 * @param project The <code>RepositoryItem</code> to retrieve the layer from
	 * @return String The layer property from the project
	 */
	public String getLayerFromProject(ClientRepositoryItem project);

	/**
	 * Sets the current project repository item
	 *
	 * @param project The <code>ClientRepositoryItem</code> to use as the 
	 * current project repository item
	 */
	public void setCurrentProject(ClientRepositoryItem project);

	/**
	 * Sets the current project's <code>DisplayName</code>
	 * 
	 * @param currentProjectDisplayName The <code>DisplayName</code> to set the 
	 * current project with.
	 */
	public void setCurrentProjectDisplayName(String currentProjectDisplayName);

	/**
	 * Gets the current project's <code>DisplayName</code>
	 * 
	 * @return String The <code>DisplayName</code> of the current project
	 */
	public String getCurrentProjectDisplayName();

	/**
	 * Lists the assets in the current project
	 * 
	 * @return AssetInfoObject[] The assets in the current project
	 */
	public AssetInfoObject[] listCurrentProjectAssets();

	/**
	 * Checks to see if the current project's asset list is dirty
	 * 
	 * @return boolean True if the current project's asset list is dirty; false
	 * if not
	 */
	public boolean isCurrentProjectAssetListDirty();

	/**
	 * Sets the current project's asset list as dirty
	 *
	 * @param dirtyValue The value to mark the current project's asset list
	 */
	public void setCurrentProjectAssetListDirty(boolean dirtyValue);

	/**
	 * Gets the contents of the list of deployment targets in the
	 * publishing repository.
	 *
	 * @return Map representing the deployment targets.
	 */
	public Map getDeploymentTargets();

	/**
	 * Gets the boolean indicating whether or not workflow targets are
	 * queried by ID.
	 *
	 * @return true if workflow targets are queried by ID.
	 */
	public boolean getQueryWorkflowTargetByID();

}
