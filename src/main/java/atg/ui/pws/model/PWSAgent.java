package atg.ui.pws.model;

import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryItemNode;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Remote representation of the publishing workflow service
 */
public interface PWSAgent extends Remote {
  //-------------------------------------
  /** another class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/model/PWSAgent.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /** The lookup name of the PWS Agent service */
  public static final String PWS_AGENT = "/atg/devtools/PWSAgent";

  //-------------------------------------
  // Workflow interfaces
  //-------------------------------------
  /**
   * Returns an array of project types that are available.
   * 
   * @return an array of the available project types
   */
  public String[] getProjectTypes ()
    throws RemoteException;

  //-------------------------------------
  /**
   * Returns a range of projects that are currently in the project repository
   * 
   * @return an array of projects or null.
   */
  public RepositoryItemNode[] getProjects (final int pStartingIndex,
                                           final int pEndingIndex)
    throws RemoteException;

  //-------------------------------------
  /**
   * Returns the number of projects that are curently in the project repository
   */
  public int getProjectCount ()
    throws RemoteException;

  //-------------------------------------
  /**
   * This method creates a new projects them returns the resulting
   * RepositioryItem wrapped in a client side node of that item.
   *
   * @param pProjectType The type of RepositoryItem that represents the project
   * @param pName the name of the process
   *
   * @return The new project as a RepositoryItemNode object
   *
   * @exception ProjectCreationException If an error occurs creating the project
   */
  public RepositoryItemNode createProject (final String pProjectType,
                                           final String pName)
    throws ProjectCreationException, RemoteException;

  //-------------------------------------
  /**
   * Set the layer this session will use.
   *
   * @param pLayer the name of the layer
   */
  public void setSessionLayer (String pLayer)
    throws RemoteException;

  //-------------------------------------
  /**
   * Sets the dev session layer given a project object
   * 
   * @param pProject the project object
   * @throws RemoteException 
   */
  public void setSessionLayerFromProject (final ClientRepositoryItem pProject)
    	throws RemoteException;

  //-------------------------------------
  /**
   * Returns the publishing asset repository's name
   * 
   * @return the respository name
   * @throws RemoteException 
   */
  public String getPublishingRepositoryName ()
	throws RemoteException;

  //-------------------------------------
  /**
   * Returns the project item descriptor name
   * 
   * @return the descriptor name
   * @throws RemoteException 
   */
  public String getProjectDescriptorName ()
    	throws RemoteException;

  //-------------------------------------
  /**
   * Returns the layer (workspace name) containing the given project
   * 
   * @param pProject the project
   * @return the string name of the layer
   * @throws RemoteException 
   */
  public String getLayerFromProject (final ClientRepositoryItem pProject)
	throws RemoteException;

  //-------------------------------------
  /**
   * Set the currently selected project
   *
   * @param pProject the project
   */
  public void setCurrentProject (final ClientRepositoryItem pProject)
    throws RemoteException;

  //-------------------------------------
  /**
   * Return the assets in the current project
   * 
   * @return an array of asset info objects or null if no current project
   */
  public AssetInfoObject[] listCurrentProjectAssets ()
    throws RemoteException;

  //-------------------------------------
  /**
   * Returns the dirty flag of the cached list of assets in the
   * 'current' project.
   */
  public boolean isCurrentProjectAssetListDirty ()
    throws RemoteException;

  //-------------------------------------
  /**
   * Sets the dirty flag of the cached list of assets in the 
   * 'current' project of the session's current workspace.  
   * @param pCurrentProjectAssetListDirty -
   *           true if the flag is to be marked as dirty, false otherwise
   * @throws RemoteException
   */
  public void setCurrentProjectAssetListDirty (final boolean pCurrentProjectAssetListDirty)
    throws RemoteException;
  
  //-------------------------------------
  /**
   * Returns the Map of all the target names and target ids that exists 
   * in the system.
   * @return  the map containing all the target names 
   * and their corresponding target ids
   * @throws RemoteException
   */
  public Map getDeploymentTargets() throws RemoteException;

  //-------------------------------------
  /**
   * Returns whether workflow targets should be queried by ID, as set
   * in the publishing configuration.
   * @throws RemoteException
   */
  public boolean getQueryWorkflowTargetByID() throws RemoteException;

}
