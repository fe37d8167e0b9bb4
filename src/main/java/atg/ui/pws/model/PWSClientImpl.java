package atg.ui.pws.model;

import atg.ui.common.model.BasicClientImpl;
import atg.ui.pws.ProjectCreator;
import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryItemNode;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Client-side version of the PWSAgent.
 */
public class PWSClientImpl extends BasicClientImpl
  implements PWSClient {
  /**
   * Version-control identifier string for this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/model/PWSClientImpl.java#3 $$Change: 1174377 $";

  //
  // Member variables
  //
  private PWSAgent mAgent;
  /**
   * Held only on the client. Nothing here reads it from the agent, so it stays null until
   * setCurrentProjectDisplayName is called.
   */
  private String mCurrentProjectDisplayName;
  
  //
  // Constructors
  //

  /**
   * Construct a client proxy for the PWS agent.
   * @param pAgent the agent this client calls to perform operations on the server
   */
  public PWSClientImpl(PWSAgent pAgent) {
    // Every agent method dereferences mAgent without a null check, so pAgent must not be null.
    mAgent = pAgent;
  }

  //
  // PWS agent methods
  //

  /**
   * Return an array of strings representing the available project types.
   * @return a string array containing the project types
   */
  public String[] getProjectTypes() {
    try {
      return mAgent.getProjectTypes();
    } catch (RemoteException exc) {
      // Remote failures are passed to handleRemoteException and not rethrown. Callers then get
      // null, so they must treat null as a failed call.
      handleRemoteException(exc);
    }
    return null;
  }
  
  /**
   * Get specified projects.
   * @param pStartIndex the index of the first project to retrieve 
   *        from a sorted list
   * @param pCount the maximum number to retrieve
   * @return an array of RepositoryItemNodes representing the retrieved projects
   */
  public RepositoryItemNode[] getProjects(
      int pStartIndex, 
      int pCount) {
    try {
      return mAgent.getProjects(pStartIndex, pCount);
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return null;
  }
  
  /**
   * The number of projects that are accessible to this user.
   * @return the project count
   */
  public int getProjectCount() {
    try {
      return mAgent.getProjectCount();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    // A remote failure returns 0, which looks the same as a user with no accessible projects.
    return 0;
  }

  /**
   * This method will create a new project for the current user, associate
   * this user with the new project, and activate the project in this user's
   * session.
   * @param pType the name of the project type
   * @param pName the name of the project to be created
   * @return the newly created project
   */
  public RepositoryItemNode createProject(
    String pType, 
    String pName) {
    try {
      return mAgent.createProject(pType, pName);
    } catch (ProjectCreationException cexc) {
      // A creation failure is shown to the user through ProjectCreator and is not handled as a
      // remote error. Both paths return null.
      ProjectCreator.showErrorMessage(cexc);
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return null;
  }

  /**
   * Set the publishing repositories for the specified tree.
   * @param pLayer the name of the layer that will be the new top layer for this session
   */
  public void setSessionLayer(
    String pLayer) {
    try {
      mAgent.setSessionLayer(pLayer);
    } catch (RemoteException exc) {
      // The void setters give callers no sign of failure. After a remote error the session layer
      // may be left unchanged.
      handleRemoteException(exc);
    }
  }

/**
   * Set the publishing repositories for the specified tree based on the settings in the supplied project descriptor node.
   * @param pNode the descriptor of the project whose settings are to be used to set the session tree
   */
  public void setSessionLayerFromProject(
    ClientRepositoryItem pNode) {
    try {
      mAgent.setSessionLayerFromProject(pNode);
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
  }

  /**
   * @return the name of the repository containing the project items
   */
  public String getPublishingRepositoryName() {
    try {
      return mAgent.getPublishingRepositoryName();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return null;
  }

  /**
   * @return the name of ProjectItemDescriptor
   */
  public String getProjectDescriptorName() {
    try {
      return mAgent.getProjectDescriptorName();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return null;
  }

  /**
   * @param pNode the project node
   * @return the name of the layer represented by the properties of the supplied project descriptor node
   */
  public String getLayerFromProject(
    ClientRepositoryItem pNode) {
    try {
      return mAgent.getLayerFromProject(pNode);
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return null;
  }

  /**
   * Associate a project with the user. The VersionManager will be invoked to create an 
   * appropriate version transaction if necessary.
   * @param pProject the project to associate with the current user
   */
  public void setCurrentProject(ClientRepositoryItem pProject) {
    try {
      mAgent.setCurrentProject(pProject);
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
  }

  /**
   * Save the display name of the current project on the client. The purpose 
   * is to facilitate displaying the current project's name quickly without 
   * needing to make another request to the server.
   */
  public void setCurrentProjectDisplayName(String pName) {
    // Only the local cache changes. Neither setCurrentProject nor the agent updates this name, so
    // the caller must keep the two in step.
    mCurrentProjectDisplayName = pName;
  }

  /**
   * @return the cached display name of current project
   */
  public String getCurrentProjectDisplayName() {
    return mCurrentProjectDisplayName;
  }

  /**
   * Get the assets in the current project. The current project is stored in the agent. The assets are 
   * stored in the versioned assets folder for the project.
   * @return an array of objects describing each asset
   */
  public AssetInfoObject[] listCurrentProjectAssets() {
    try {
      return mAgent.listCurrentProjectAssets();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return null;
  }

  /**
   * Returns true if a project's assets must be refreshed. This flag will be set by methods that affect the 
   * asset list. For example, checking out assets sets the flag. When the refresh is complete it should be 
   * reset with setCurrentProjectAssetListDirty().
   * @return true if the current project's asset list must be refreshed
   */
  public boolean isCurrentProjectAssetListDirty() {
    try {
      return mAgent.isCurrentProjectAssetListDirty();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    // A remote failure reports the list as clean, so a needed refresh can be skipped.
    return false;
  }

  /**
   * Sets the flag to indicate whether a project's assets must be refreshed.
  * @param pFlag - set to true if the refresh is needed; false if not needed
   */
  public void setCurrentProjectAssetListDirty(boolean pFlag) {
    try {
      mAgent.setCurrentProjectAssetListDirty(pFlag);
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
  }

  /**
   * Return all available deployment targets.
   * @return a Map of deployment targets, the key is the target's id the value is the target's name
   */
  public Map getDeploymentTargets() {
    try {
      return mAgent.getDeploymentTargets();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return null;
  }

  /**
   * @return true if the currentWorkflow is set by id, false if it is set by name
   */
  public boolean getQueryWorkflowTargetByID() {
    try {
      return mAgent.getQueryWorkflowTargetByID();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    // if something's not working just default to true, this means deployment via id
    return true;
  }

}
