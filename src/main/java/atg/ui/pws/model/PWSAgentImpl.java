package atg.ui.pws.model;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.epub.project.EPubService;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.ProcessHome;
import atg.epub.project.ProcessHomeMethods;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.epub.project.pv.ProcessHome_PV;
import atg.nucleus.GenericRMIService;
import atg.process.ProcessManager;
import atg.process.action.ActionException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.security.proxy.UserSessionProxy;
import atg.service.lockmanager.LockManagerException;
import atg.service.util.CurrentDate;
import atg.ui.common.model.DevSessionImpl;
import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryAgentImpl;
import atg.ui.repository.model.RepositoryItemNode;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionID;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

/**
 *
 * The remote server side representation of the PWS service
 *
 */
public class PWSAgentImpl
  extends GenericRMIService
  implements PWSAgent
{
  static final long serialVersionUID = -361662480400467952L;
  //-------------------------------------
  /** Another class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/model/PWSAgentImpl.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /** Debugging? */
  static final boolean DEBUG = false;
  
  //-------------------------------------
  public static final String CONFIG_FILE_SUFFIX = ".properties";

  //-------------------------------------
  DevSessionImpl mSession;

  //-------------------------------------
  private Project mCurrentProject;
  /**
   * Always written together with mCurrentProject in setCurrentProject. If the project is found but
   * the workspace lookup throws VersionException, both the project and this id stay null.
   */
  private String mCurrentWorkspaceId;
  
  //-------------------------------------
  VersionManager mVersionManager;
  TransactionManager mTransactionManager;
  String mPublishingRepositoryName;
  String mProjectDescriptorName;
  RepositoryAgentImpl mRepositoryAgent;
  WorkflowView mWorkflowView;
  WorkflowManager mWorkflowManager;
  ProcessManager mWorkflowProcessManager;
  CurrentDate mCurrentDate;
  EPubService mProjectServices;
  //-------------------------------------
  // constructors
  //-------------------------------------

  //-------------------------------------
  /**
   *
   * Creates an instance of this class.
   *
   */
  public PWSAgentImpl ()
    throws RemoteException {
  }

  //-------------------------------------
  // PWSAgent implementation
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the list of all available workflows.
   *
   * @return an array of the available project types.
   */
  public String[] getProjectTypes () {
    ProcessManager pm = getWorkflowProcessManager ();
    try {
      // 2 selects the workflow type whose process names are returned
      return pm.getAllProcessNames (2);
    }
    catch (RuntimeException e) {
      // The error is logged here and then rethrown unchanged, so the remote caller still gets the
      // failure.
      if (isLoggingError ())
        logError (e);
      throw e;
    }
  }
  
  /***
   * Returns the number of available projects on this server
   * 
   * @return number of projects
   */
  public int getProjectCount () {
    // Fetches the whole result just to count it. A null result from an empty repository counts
    // as 0; a failed lookup throws.
    RepositoryItemNode[] nodes = getProjects(0, -1);
    if (nodes == null) {
      return 0;
    }
    return nodes.length;
  }
  //-------------------------------------
  /***
   * Returns a range of editable projects, sorted by display name.
   * 
   * @param pStartIndex - index of the first project result to return
   * @param pItemsPerPage - maximum number of items to return
   * @return list of projects
   */
  public RepositoryItemNode[] getProjects (int pStartIndex, int pItemsPerPage) {
    ProjectHome projectHome =
      ProjectConstants.getPersistentHomes ().getProjectHome ();
    Collection projects = null;
    Collection rItems = null;
    try {
      projects = projectHome.findEditableProjectsSort(true, 
          pStartIndex, pItemsPerPage, "displayName");
    }
    catch (FinderException e) {
      // A FinderException is rethrown, so callers can tell a failed lookup from an empty
      // result.
      e.printStackTrace ();
      throw new EJBException (e);
    }
    
    rItems = new ArrayList(projects.size());
    // Wrap the result in a RepositoryItemNode.
    for (Iterator iter = projects.iterator (); iter.hasNext ();) {
       Project project = (Project)iter.next ();
       // Each project must be a RepositoryItemWrapper; any other type throws ClassCastException
       // here.
       RepositoryItem projectItem = ((RepositoryItemWrapper)project)._getRepositoryItem ();
       rItems.add(new RepositoryItemNode(projectItem));
    }
    // An empty result returns null rather than an empty array.
    if (rItems.size() > 0) {
      // The array is sized to projects.size(), which equals rItems.size(), so toArray fills it in
      // place instead of allocating a new one.
      RepositoryItemNode[] nodes = new RepositoryItemNode[projects.size()];
      nodes = (RepositoryItemNode[]) rItems.toArray (nodes);
      return nodes;      
    }
    return null;
  }    
  //-------------------------------------

  /**
   * This method creates a new projects them returns the resulting
   * RepositioryItem wrapped in a client side node of that item.
   *
   * @param pProjectType The type of RepositoryItem that represents the project
   * @param pName the name of the process
   *
   * @return The new process as a RepositoryItemNode object
   *
   * @exception ProjectCreationException If an error occurs creating the process
   */
  public RepositoryItemNode createProject (final String pProjectType,
                                           final String pName)
    throws ProjectCreationException{

    ProcessHome persistentProcessHome =
        ProjectConstants.getPersistentHomes ().getProcessHome ();
    ProcessHomeMethods processHomeMethods = new ProcessHomeMethods ();

    try {
      atg.epub.project.Process newProcess = null;
      // Only a ProcessHome_PV home can create a process here; any other home returns null without
      // creating anything.
      if (persistentProcessHome instanceof ProcessHome_PV) {
        newProcess =
            processHomeMethods.createProcess (pName, pProjectType,
                                              (ProcessHome_PV)
                                              persistentProcessHome,
                                              getProjectServices() );
      }
      else {
         return null;
      }
      if (newProcess == null) {
        return null;
      }

      // The new process is unwrapped only if it is a RepositoryItem or a RepositoryItemWrapper;
      // any other type returns null.
      if (newProcess instanceof RepositoryItem) {
        return new RepositoryItemNode ((RepositoryItem)newProcess);
      }
      else if (newProcess instanceof RepositoryItemWrapper) {
        RepositoryItem newProcessItem =
          ((RepositoryItemWrapper)newProcess)._getRepositoryItem();
        RepositoryItemNode node = new RepositoryItemNode (newProcessItem);
        return node;
      }

      return null;
    }
    catch ( EJBException eexc )
    {
      // EJBException extends RuntimeException, so this catch must stay above the RuntimeException
      // catch or it becomes unreachable. Unlike the checked exceptions below, it yields null
      // instead of a ProjectCreationException.
      eexc.printStackTrace();
      return null;
    }
    catch (CreateException cexc) {
      if (isLoggingError ())
        logError (cexc);
      // Only the message is carried into ProjectCreationException; the original exception is
      // logged but not attached.
      throw new ProjectCreationException (cexc.getMessage ());
    } 
    catch (WorkflowException cexc) {
      if (isLoggingError ())
        logError (cexc);
      throw new ProjectCreationException (cexc.getMessage ());
    }
    catch (ActionException cexc){
      if (isLoggingError ())
        logError (cexc);
      throw new ProjectCreationException (cexc.getMessage ());
    }
    catch (TransactionDemarcationException cexc) {
      if (isLoggingError ())
        logError (cexc);
      throw new ProjectCreationException (cexc.getMessage ());
    }
    catch (RuntimeException e) {
      if (isLoggingError ())
        logError (e);
      throw e;
    }
  }

  //-------------------------------------
  /**
   * Sets the session layer by looking up the layer name in a project
   * 
   * @param pProject a client side repository item representing the project
   */
  public void setSessionLayerFromProject(ClientRepositoryItem pProject) {
    // Get the item and re-go to the repository to get the same item
    RepositoryAgentImpl agent = getRepositoryAgent ();
    Repository rep = agent.getRepositoryManager().getRepository(pProject.getRepositoryName());
    RepositoryItem projectItem = agent.getServerRepositoryItem (rep,
                                                                pProject.getRepositoryId(),
                                                                pProject.getItemDescriptorName());

    // The repository lookup only checks that the item exists on the server. The project itself is
    // then fetched through ProjectHome by the same repository id. On any lookup failure the
    // session layer is left as it was.
    if (projectItem != null) {
      // Now that we have the server side project item and not the client cached 
      // item, find the project by ID to get the actual project object. This
      // process enables us to get all the values associated with this project.
      try {
        ProjectHome projectHome =
          ProjectConstants.getPersistentHomes ().getProjectHome ();
        Project project = projectHome.findById(pProject.getRepositoryId());
        String workspace = project.getWorkspace();
        // If no workspace of that name exists, setSessionLayer does nothing.
        setSessionLayer(workspace);
      }
      catch (FinderException exc) {
        exc.printStackTrace();        
      }
      catch (EJBException exc) {
        exc.printStackTrace();
      }
    }    
  }
  
  //-------------------------------------
  /**
   * Returns the layer from the given project. This is used by the application
   * to switch to the proper layer whenever a project is seleted so the assets
   * can be found in the proper layer.
   * 
   * @param pProject a client side repository item representing the project
   */
  public String getLayerFromProject(ClientRepositoryItem pProject) {
    // Get the item and re-go to the repository to get the same item
    RepositoryAgentImpl agent = getRepositoryAgent ();
    Repository rep = agent.getRepositoryManager().getRepository(pProject.getRepositoryName());
    RepositoryItem projectItem = agent.getServerRepositoryItem (rep,
                                                                pProject.getRepositoryId(),
                                                                pProject.getItemDescriptorName());

    // Returns null when the item is missing on the server or the project lookup fails; the
    // exceptions are printed, not thrown.
    if (projectItem != null) {
      // Now that we have the server side project item and not the client cached 
      // item, find the project by ID to get the actual project object. This
      // process enables us to get all the values associated with this project.
      try {
        ProjectHome projectHome =
          ProjectConstants.getPersistentHomes ().getProjectHome ();
        Project project = projectHome.findById(pProject.getRepositoryId());
        String workspace = project.getWorkspace();
        return (workspace);
      }
      catch (FinderException exc) {
        exc.printStackTrace();        
        return (null);
      }
      catch (EJBException exc) {
        exc.printStackTrace();
        return (null);
      }
    }
    else {
      return (null);
    }
  }
  
  //-------------------------------------
  /**
   * Sets the session layer by looking up the workspace object by name
   *
   * @param pLayer the layer name
   */
  public void setSessionLayer (String pLayer) {
    VersionManager versionManager = getVersionManager ();
    String layerId = pLayer;
    Workspace layer = null;
    // A missing version manager, a null name, an unknown name or a VersionException all leave the
    // session's layer untouched.
    if ((versionManager != null) && (pLayer != null)) {
      try {
        layer = versionManager.getWorkspaceByName (layerId);
      }
      catch (VersionException ignored) {}
    }

    // setSession must have been called before a layer is found, since the layer is registered
    // under the session id.
    if (layer != null)
      UserSessionProxy.registerLayer (mSession.getId (), layer);
  }
  
  //-------------------------------------
  /**
   * Sets the current project and its workspace id on this session
   *
   * @param pProject the currently selected project
   */
  public void setCurrentProject(ClientRepositoryItem pProject)
  {
    // Both fields are cleared first, so a null argument or a failed lookup leaves no project from
    // an earlier call.
    mCurrentProject = null;
    mCurrentWorkspaceId = null;
    
    if (pProject == null)
      return;

    // Get the item and re-go to the repository to get the same item
    RepositoryAgentImpl agent = getRepositoryAgent ();
    Repository rep = agent.getRepositoryManager().getRepository(pProject.getRepositoryName());
    RepositoryItem projectItem = agent.getServerRepositoryItem (rep,
                                                                pProject.getRepositoryId(),
                                                                pProject.getItemDescriptorName());
    
    if (projectItem != null) {
      // Now that we have the server side project item and not the client cached 
      // item, find the project by ID to get the actual project object. This
      // process enables us to get all the values associated with this project.
      try {
        ProjectHome projectHome =
          ProjectConstants.getPersistentHomes ().getProjectHome ();
        Project project = projectHome.findById(pProject.getRepositoryId());
        // Both fields are assigned only after the workspace lookup succeeds.
        String workspaceId =
          getVersionManager().getWorkspaceByName(project.getWorkspace()).getID();
        mCurrentProject = project;
        mCurrentWorkspaceId = workspaceId;
      }
      catch (FinderException exc) {
        exc.printStackTrace();        
      }
      catch (EJBException exc) {
        exc.printStackTrace();
      }
      catch (VersionException exc) {
        exc.printStackTrace();
      }
    }
  }

  //-------------------------------------
  /**
   * Returns the currently selected project object.
   */
  public Project getCurrentProjectObject ()
  {
    return mCurrentProject;    
  }
  
  //-------------------------------------
  /**
   * Returns the workspace id of the currently selected project.
   */
  public String getCurrentWorkspaceId() {
    return mCurrentWorkspaceId;
  }
  
  //-------------------------------------
  /**
   * Adds an array of assets into the current project
   */
  public boolean addAssetsToCurrentProject(String[] pAssets)
  {
    // Returns false when there is no current project or when any of the listed exceptions occurs.
    // The exceptions are only printed.
    if (mCurrentProject != null) {
      try {
        mCurrentProject.addAsset(pAssets);
        return true;
      }
      catch (InvalidAssetException exc) {
        exc.printStackTrace();
      }
      catch (RepositoryException exc) {
        exc.printStackTrace();
      }
      catch (VersionException exc) {
        exc.printStackTrace();
      }
      catch (TransactionDemarcationException exc) {
        exc.printStackTrace();
      }
      catch (LockManagerException exc) {
        exc.printStackTrace();
      }
      catch (EJBException exc) {
        exc.printStackTrace();
      }
      catch (PublishingException exc) {
        exc.printStackTrace();
      }
    }

    return false;
  }
  
  //-------------------------------------
  /**
   * Returns an array of AssetInfoObject objects that represent the assets
   * associated with the current project, or null if no assets are found.
   */
  public AssetInfoObject[] listCurrentProjectAssets ()
  {
    if (mCurrentProject == null)
      return null;
    Set assets = mCurrentProject.getAssets();
    if (assets == null)
      return null;

    RepositoryAgentImpl agent = getRepositoryAgent ();
    Iterator iter = assets.iterator();
    Vector v = new Vector();
    while (iter.hasNext()) {
      Object assetObj = iter.next();
      // Only WorkingVersion entries become AssetInfoObjects; other set members are skipped
      // silently.
      if (! (assetObj instanceof WorkingVersion))
        continue;
      WorkingVersion wv = (WorkingVersion)assetObj;
      
      try {
        RepositoryItem item = wv.getRepositoryItem();
        // A working version with no repository item is skipped.
        if (item == null)
          continue;
        
        String repositoryName = item.getRepository().getRepositoryName();
        RepositoryItemDescriptor itemDescriptor = item.getItemDescriptor();
        String itemType = itemDescriptor.getItemDescriptorName();
        String baseVersion = null;
        AssetVersion parentVersion = wv.getParentVersion();
        if (parentVersion != null) {
          VersionID version = parentVersion.getVersion();
          if (version != null)
            baseVersion = version.getVersionAsString();
        }
        VersionID version = wv.getVersion();
        String currentVersion = (version != null) ?
          version.getVersionAsString() : null;

        RepositoryItemNode node =
          agent.convertRepositoryItemNode(repositoryName, item);
        boolean fileFolder = false;
        String path = null;
        // getPublishingFileRepository must be configured, because this is evaluated for every
        // asset. Assets from other repositories keep fileFolder false and path null.
        if (repositoryName.equals(getPublishingFileRepository().getRepositoryName())) {
          if (itemType.equals(getFileFolderItemDescriptorName())) {
            fileFolder = true;
            path = getFolderPath(item);
          }
          else {
            path = (String)item.getPropertyValue(getFilePathPropertyName());
            
            boolean isConfigFile;
            // A descriptor that is not a GSAItemDescriptor cannot be checked against the type
            // hierarchy, so it is treated as a configuration file.
            if (itemDescriptor instanceof GSAItemDescriptor)
              isConfigFile =
                isItemDescriptorASubTypeOf((GSAItemDescriptor)itemDescriptor,
                                           getConfigurationFileItemDescriptorName());
            else
              isConfigFile = true;
            
            if (isConfigFile) {
              // For example, "/a/b/Foo.properties" becomes "/a/b/Foo". Paths without the suffix
              // are kept as they are.
              if (path.endsWith(CONFIG_FILE_SUFFIX)) {
                path = path.substring(0, path.length() - CONFIG_FILE_SUFFIX.length());
              }
            }
          }
        }

        AssetInfoObject obj = new AssetInfoObject();
        obj.setDisplayName(item.getItemDisplayName());
        obj.setAssetType(itemType);
        obj.setBaseVersion(baseVersion);
        obj.setCurrentVersion(currentVersion);
        obj.setUpToDate(wv.isUpToDate());
        obj.setDeleted(wv.isDeleted());
        obj.setAdded(wv.isAdded());
        obj.setRepositoryNode (node);
        obj.setFileFolder(fileFolder);
        obj.setPath(path);

        v.add(obj);
      }
      catch (RepositoryException exc) {
        // A failure on one asset is logged and that asset is left out; the remaining assets are
        // still listed.
        if (isLoggingError())
          logError(exc);
      }
      catch (VersionException exc) {
        if (isLoggingError())
          logError(exc);
      }
    }

    // An empty result returns null, the same as having no current project.
    if (v.isEmpty())
      return null;
    AssetInfoObject[] items = new AssetInfoObject[v.size()];
    v.copyInto(items);
    return items;
  }
  
    /**Returns a Map collection containing all the available 
       * targets. The key for the map is the target 
       * ID and the value is the target name. 
       * 
       * @return a Map containing all the targets present in the system,
       * or null if there are none.
       * 
       */
      public Map getDeploymentTargets()
      {
        // Requires the deployment server to be set. Returns null when no targets are reported.
        Target[] targets = mDeploymentServer.getTargets(0);
        
        if (targets == null || targets.length == 0) {
          return null; 
        }
        Map targetsMap = new HashMap();
        
        for (int tItr=0; tItr<targets.length; tItr++) {
          // Keyed by target ID with the name as value. If two targets share an ID, the later one
          // wins.
          targetsMap.put(targets[tItr].getID(), targets[tItr].getName());                 
        }
        return targetsMap;
      }

      //-------------------------------------
      /**
       * Returns the queryWorkflowTargetByID flag of the publishing
       * configuration.
       */
      public boolean getQueryWorkflowTargetByID()
      {
        // Requires the publishing configuration to be set; the field defaults to null.
        return mConfiguration.getQueryWorkflowTargetByID();
      }

    //-------------------------------------
    /**
     * Returns true if the pName is the name of the pDesc item descriptor or one of its
     * super type descriptors.
     */
    public static boolean isItemDescriptorASubTypeOf(GSAItemDescriptor pDesc, String pName) {
      // An exact name match counts as true, so a descriptor is a subtype of itself. Recursion
      // follows the supertype chain until it matches or runs out.
      if (pDesc.getItemDescriptorName().equals(pName))
        return(true);
      
      GSAItemDescriptor superDesc = pDesc.getSuperTypeDescriptor();
      if (superDesc != null) {
        return (isItemDescriptorASubTypeOf(superDesc, pName));
      }
      return (false);
    }
    

    //-------------------------------------
    /**
     * Determines and returns the full path to a folder. The name of the
     * topmost (root) folder is not included in the path.
     */
    private String getFolderPath(RepositoryItem pFolder) {
      Vector v = new Vector();
      RepositoryItem parent = pFolder;
      // Collects names from the folder up to the root, for example [c, b, a, root].
      while (parent != null) {
        v.add((String)parent.getPropertyValue(getFolderNamePropertyName()));
        parent = (RepositoryItem)parent.getPropertyValue(getFolderParentPropertyName());
      }
      // Empty only when pFolder is null.
      if (v.isEmpty())
        return null;
      StringBuffer buf = new StringBuffer();
      buf.append('/');
      // Starting at size-2 skips the last element, the root. The example above gives "/a/b/c", and
      // a root folder on its own gives "/".
      for (int i=v.size()-2; i>=0; i--) {
        buf.append((String)v.elementAt(i));
        // No slash is added after the last name, so the path never ends in '/' except for the
        // root.
        if (i > 0) {
          buf.append('/');
        }
      }
      return buf.toString();
    }
    
    //-------------------------------------
    // public session access methods
    //-------------------------------------
    public void setSession (DevSessionImpl pSession) {
      mSession = pSession;
    }
    public DevSessionImpl getSession () {
      return mSession;
    }
  
    //-------------------------------------
    // accessor methods
    //-------------------------------------
  
    //-------------------------------------
    /**
     * @beaninfo description: The version manager used by this service.
     */
    public VersionManager getVersionManager () {
      return mVersionManager;
    }
    public void setVersionManager (VersionManager pVersionManager) {
      mVersionManager = pVersionManager;
    }
  
    //-------------------------------------
    /**
     * @beaninfo description: The transaction manager used by this service.
     */
    public TransactionManager getTransactionManager () {
      return mTransactionManager;
    }
    public void setTransactionManager (TransactionManager pTransactionManager) {
      mTransactionManager = pTransactionManager;
    }
  
    //-------------------------------------
    /**
     * @beaninfo description: The name of the repository containing the
     * publishing assets.
     */
    public String getPublishingRepositoryName () {
      return mPublishingRepositoryName;
    }
    public void setPublishingRepositoryName (String pName) {
      mPublishingRepositoryName = pName;
    }
  
    //-------------------------------------
    /**
     * @beaninfo description: The name of the item descriptor containing the
     * project assets.
     */
    public String getProjectDescriptorName () {
      return mProjectDescriptorName;
    }
    public void setProjectDescriptorName (String pName) {
      mProjectDescriptorName = pName;
    }
  
    //-------------------------------------
    /**
     * @beaninfo description: The repository agent used by this service.
     */
    public RepositoryAgentImpl getRepositoryAgent () {
      return mRepositoryAgent;
    }
    public void setRepositoryAgent (RepositoryAgentImpl pRepositoryAgent) {
      mRepositoryAgent = pRepositoryAgent;
    }
  
    //-------------------------------------
    /**
     * @beaninfo description: A read-only workflow view.
     */
    public WorkflowView getWorkflowView () {
      return mWorkflowView;
    }
    public void setWorkflowView (WorkflowView pWorkflowView) {
      mWorkflowView = pWorkflowView;
    }
  
    //-------------------------------------
    /**
     * @beaninfo description: A workflow manager.
     */
    public WorkflowManager getWorkflowManager () {
      return mWorkflowManager;
    }
    public void setWorkflowManager (WorkflowManager pWorkflowManager) {
      mWorkflowManager = pWorkflowManager;
    }
  
    //-------------------------------------
    /**
     * @beaninfo description: The workflow process manager.
     */
    public ProcessManager getWorkflowProcessManager () {
      return mWorkflowProcessManager;
    }
    public void setWorkflowProcessManager (ProcessManager pWorkflowProcessManager) {
      mWorkflowProcessManager = pWorkflowProcessManager;
    }

    //-------------------------------------
    /**
     * @beaninfo description: The current date source.
     */
    public CurrentDate getCurrentDate () {
      return mCurrentDate;
    }
    public void setCurrentDate (CurrentDate pCurrentDate) {
      mCurrentDate = pCurrentDate;
    }

    //-------------------------------------
    /**
     * @beaninfo description: The project services component used to
     * retrieve key resources.
     */
    public EPubService getProjectServices () {
      return mProjectServices;
    }
    public void setProjectServices (EPubService pProjectServices) {
      mProjectServices = pProjectServices;
    }

    //-------------------------------------
    /**
     * @beaninfo description: The repository containing
     * file assets associated with publishing.
     */
    private Repository mPublishingFileRepository = null;
    public Repository getPublishingFileRepository () {
      return mPublishingFileRepository;
    }
    public void setPublishingFileRepository (Repository pPublishingFileRepository) {
      mPublishingFileRepository = pPublishingFileRepository;
    }

    //-------------------------------------
    /**
     * @beaninfo description: The name of the item descriptor defined
     * for configuration files.
     */
    private String mConfigurationFileItemDescriptorName = null;
    public String getConfigurationFileItemDescriptorName () {
      return mConfigurationFileItemDescriptorName;
    }
    public void setConfigurationFileItemDescriptorName (String pConfigurationFileItemDescriptorName) {
      mConfigurationFileItemDescriptorName = pConfigurationFileItemDescriptorName;
    }

    //-------------------------------------
    /**
     * @beaninfo description: The name of the item descriptor defined
     * to represent asset folders.
     */
    private String mFileFolderItemDescriptorName = null;
    public String getFileFolderItemDescriptorName () {
      return mFileFolderItemDescriptorName;
    }
    public void setFileFolderItemDescriptorName (String pFileFolderItemDescriptorName) {
      mFileFolderItemDescriptorName = pFileFolderItemDescriptorName;
    }

    //-------------------------------------
    /**
     * @beaninfo description: The name of the item descriptor property defined
     * to represent a file path.
     */
    private String mFilePathPropertyName = null;
    public String getFilePathPropertyName () {
      return mFilePathPropertyName;
    }
    public void setFilePathPropertyName (String pFilePathPropertyName) {
      mFilePathPropertyName = pFilePathPropertyName;
    }

    //-------------------------------------
    /**
     * @beaninfo description: The name of the item descriptor property defined
     * to represent a folder name.
     */
    private String mFolderNamePropertyName = null;
    public String getFolderNamePropertyName () {
      return mFolderNamePropertyName;
    }
    public void setFolderNamePropertyName (String pFolderNamePropertyName) {
      mFolderNamePropertyName = pFolderNamePropertyName;
    }

    //-------------------------------------
    /**
     * @beaninfo description: The name of the item descriptor property defined
     * as a folder parent reference.
     */
    private String mFolderParentPropertyName = null;
    public String getFolderParentPropertyName () {
      return mFolderParentPropertyName;
    }
    public void setFolderParentPropertyName (String pFolderParentPropertyName) {
      mFolderParentPropertyName = pFolderParentPropertyName;
    }
    
    
    //-------------------------------------
    private boolean mCurrentProjectAssetListDirty;
    /**
     * Returns the dirty flag of the cached list of assets in the
     * 'current' project.
     */
    public boolean isCurrentProjectAssetListDirty ()
    {
      // Changed only through the setter; listing assets neither reads nor clears this flag.
      return mCurrentProjectAssetListDirty;
    }

    public void setCurrentProjectAssetListDirty (boolean pCurrentProjectAssetListDirty)
    {
      this.mCurrentProjectAssetListDirty = pCurrentProjectAssetListDirty;
    }
    
    //-------------------------------------
    private PublishingConfiguration mConfiguration = null;
    private DeploymentServer mDeploymentServer;    
  
    public void setConfiguration(PublishingConfiguration pConfiguration)
    {
        mConfiguration = pConfiguration;
    }

    public PublishingConfiguration getConfiguration()
    {
        return mConfiguration;
    }
    
    //-------------------------------------
    public void setDeploymentServer(DeploymentServer pDeploymentServer)
    {
        mDeploymentServer = pDeploymentServer;
    }

    public DeploymentServer getDeploymentServer()
    {
        return mDeploymentServer;
    }
  }
