package atg.epub.file;

import atg.core.util.ResourceUtils;
import atg.nucleus.ConfigurationEvent;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.nucleus.RepositoryGroupContainerService;
import atg.service.dynamo.LangLicense;
import atg.targeting.DynamicContentGroup;
import atg.targeting.html.TargetingTools;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;

import java.util.ResourceBundle;

/**
 *
 * This class is responsible for listening for checkin events on asset versions
 * and restarting the appropriate Nucleus component when the layered property
 * representing its configuration is checked in.  
 * Only checkins in the main branch will result in restarting the 
 * Nucleus component.
 *
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/RestartableComponentCheckinListener.java#3 $
 */
public class RestartableComponentCheckinListener extends GenericService implements VersionListener
{
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/RestartableComponentCheckinListener.java#3 $$Change: 1174377 $";
  
  //---------------------------------------------------------------------------
  // CONST
  //---------------------------------------------------------------------------
  
  /** Resource file name. */
  static final String RESOURCE_NAME = "atg.epub.file.FileResources";

  /** Resource bundle. */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  /** The VersionManager this class is listening to. */
  private VersionManager mVersionManager = null;

  public VersionManager getVersionManager()
  {
    return mVersionManager;
  }

  public void setVersionManager(VersionManager pVersionManager)
  {
    mVersionManager = pVersionManager;
  }


  /** The array of extensions we know about. */
  private String [] mComponentExtensions = null;

  public String[] getComponentExtensions()
  {
    return mComponentExtensions;
  }

  public void setComponentExtensions(String[] pComponentExtensions)
  {
    mComponentExtensions = pComponentExtensions;
  }
    
  /** The RepositoryGroupContainerService this class uses to
      restart a repository group. */
  private RepositoryGroupContainerService mRepositoryGroupContainer = null;

  public RepositoryGroupContainerService getRepositoryGroupContainer()
  {
    return mRepositoryGroupContainer;
  }

  public void setRepositoryGroupContainer(
    RepositoryGroupContainerService pRepositoryGroupContainer)
  {
    mRepositoryGroupContainer = pRepositoryGroupContainer;
  }
  
  /**
   * Item paths starting with this prefix take the repository-group route and all others take the
   * extension route. The trailing '/' keeps a sibling folder whose name merely begins the same way
   * from matching.
   */
  private String mRepositoryGroupComponentPrefix = "/atg/registry/RepositoryGroups/";
  
  public String getRepositoryGroupComponentPrefix ()
  {
      return mRepositoryGroupComponentPrefix;
  }
  
  public void setRepositoryGroupComponentPrefix (String pRepositoryGroupComponentPrefix)
  {
      mRepositoryGroupComponentPrefix = pRepositoryGroupComponentPrefix;
  }

  /** The targeting tools component that should be refreshed. */
  private TargetingTools mTargetingTools = null;

  public TargetingTools getTargetingTools()
  {
    return mTargetingTools;
  }

  public void setTargetingTools(TargetingTools pTools)
  {
    mTargetingTools = pTools;
  }
  
  
  /**
   * This method is reponsible for attaching the VersionManager so we listen
   * for managed item changes.
   */
  public void doStartService()
    throws ServiceException
  {
    // Fail start-up before registering as a listener, so the component never runs without a
    // VersionManager or a RepositoryGroupContainer.
    if (getVersionManager() == null)
    {
      throw new ServiceException (ResourceUtils.getMsgResource(
           "noVersionManager", RESOURCE_NAME, sResourceBundle));
    }

    if (getRepositoryGroupContainer() == null)
    {
      throw new ServiceException (ResourceUtils.getMsgResource(
           "noRepositoryGroupContainer", RESOURCE_NAME, sResourceBundle ));
    }

    // Registration happens only after both checks pass; doStopService removes this same listener.
    getVersionManager().addVersionListener(this);
    if (isLoggingInfo())
    {
      logInfo (ResourceUtils.getMsgResource("restartableStartupMessage", 
                                            RESOURCE_NAME, sResourceBundle ));
    }
  }

  /**
   * This method is responsible for removing this class as a VersionListener
   * on the given VersionManager.
   */
  public void doStopService() 
     throws ServiceException
  {
    if (isLoggingInfo())
    {
      logInfo (ResourceUtils.getMsgResource("restartableShutdownMessage", 
                                            RESOURCE_NAME, sResourceBundle ));
    }
    // This undoes the addVersionListener call made in doStartService.
    getVersionManager().removeVersionListener(this);
  }


  /**
   * This method is responsible for checking the type of event and determining
   * if it is okay to restart the Nucleus component, whose path is contained
   * in the event.
   *
   * <p>The method will only consider an event if it meets
   * the following criteria:
   *
   *<ol>
   *  <li>Event must be a checkin
   *  <li>Checkin must have occured in the <code>main</code> development line
   *</ol>
   *
   * <p>If the method still wants to process the event after evaluating
   * the above, it will attempt the following:
   *
   *<ol>
   *  <li>Retrieve the file system path via the checked-in asset or it's
   *      parent.
   *  <li>Cleanup the Nucleus context and restart the service
   *  <li>Fire a ConfigurationListener event
   *</ol>
   **/
  public void managedItemChanged (VersionEvent pEvent)
  {
    if (isLoggingDebug())
    {
      logDebug("Received event: " + pEvent);
    }

    // if not a checkin event, then no reason to process it.
    if (!pEvent.wasCheckin()) {
      if (isLoggingDebug())
      {
        logDebug("Event was not checkin event. Ignoring.");
      }
      return;
    }

    // Also, does the AssetVersion represent a VirtualFile?
    AssetVersion assetVersion = null;
    // If getAsset throws, assetVersion stays null. The branch check still runs, but the block
    // guarded by assetVersion != null is skipped, so no event is fired.
    try
  	{
  	 	assetVersion = pEvent.getAsset();

  	 	if (assetVersion == null || !(VirtualFile.class.isAssignableFrom(assetVersion.getResourceType())))
      {
        // The asset is not managed as a file, so it was not one of our
        // checked in components, so return
        return ;
      }

	 	}
	  // This must have been deleted or is not a file, so ignore it
  	catch (VersionException ve)
  	{
  	}

  	// Get the development line for the checkin operation
    try
    {
      // A null line, or one that is neither a Workspace nor a Branch, is not filtered out and goes
      // on to be processed. A VersionException here is logged and processing also continues.
      DevelopmentLine line = pEvent.getDevelopmentLine();

      // If the line is a workspace, convert it to the parent branch
      if (line != null && line instanceof Workspace)
      {
        // A workspace checkin counts as a main checkin when the workspace's parent branch is main.
        line = line.getParentBranch();
      }

      // If the line is a branch, but not the main branch, ignore it
      if (line != null && 
          line instanceof Branch && 
          !line.equals(pEvent.getVersionManager().getMainBranch()))
      {
        if (isLoggingDebug())
          logDebug ("Development line is not 'main'. Ignoring.");
        return;
      }
    }
    catch (VersionException ve)
    {
      // The VersionManagers we're dealing with should not be throwing this
      if (isLoggingError())
        logError (ve);
    }
    

    // Determine if the object went through a create,update or delete
    if (isLoggingDebug())
    {
      logDebug("AssetVersion is " + assetVersion);
    }

    if (assetVersion != null)
    {
      try
      {
        // Get the repository item
        RepositoryItem repItem = assetVersion.getRepositoryItem();

        // Is it a ContentRepositoryItem?
        if (!(repItem instanceof ContentRepositoryItem))
        {
          // repItem is not a contentRepositoryItem
          // So it was not one of our checked in components in a repository group, so return
          return;
        }

       	ContentRepositoryItem contentItem = (ContentRepositoryItem) repItem;

       	String name = contentItem.getItemDisplayName();
       	// itemPath keeps its extension until cleanNucleusContext has compared it with the parent
       	// version's path, which also includes the extension.
       	String itemPath = contentItem.getItemPath();
       	
       	//It is possible at this point that there is still some old nucleus context hanging around. We grab the
       	//parent repository item, which is the latest version of the file, and make sure that any old nucleus
       	//context is cleared out
       	cleanNucleusContext(assetVersion, itemPath);
       	
       	// For repository groups, need to remove the extension.  Property descriptors explicitly 
       	// define the filetype, and the pathName that we're returning doesn't include the type.
       	// (can't make assumptions about filetype because it's an explicit list)
       	// For other items such as Java properties files, the file type is still implied.
      
       	int index = itemPath.lastIndexOf('.');
       	
       	// Cut at the last '.', so "/atg/registry/RepositoryGroups/Foo.properties" becomes
       	// "/atg/registry/RepositoryGroups/Foo". A path with no '.' is left whole.
       	if (index > -1)
       	{
       		itemPath = itemPath.substring(0, index);
       	}
       		
       		
	      if (isLoggingDebug())
	      {
	        logDebug ("itemPath: " + itemPath);
	        // The component name is the text after the last '/', "Foo" in the example above.
	        logDebug ("component: " + itemPath.substring(itemPath.lastIndexOf('/') + 1));
	      }
      
        // Only the extension-stripped itemPath is used on this route. The extension route re-reads
        // the item path and strips only a configured extension.
        if (itemPath.startsWith(getRepositoryGroupComponentPrefix()))
        {
        	// auto-regenerate the appropriate Dynamo components
	        RepositoryGroupContainerService service =
	          getRepositoryGroupContainer();

	        if (service != null)
	        {
            // Regenerate the appropriate datasource
            DynamicContentGroup dcg = (DynamicContentGroup)resolveName(itemPath);
            if (dcg != null)
            {
	            if (isLoggingDebug())
	            {
	              logDebug ("serviceName: " + ((GenericService)dcg.getRepository()).getAbsoluteName());
	            }
             
              // Arguments are the repository's absolute name, the group name (last path segment)
              // and the extension-stripped path. The update event below is fired only when the
              // group resolved.
              getRepositoryGroupContainer().updateGroup(((GenericService)dcg.getRepository()).getAbsoluteName(),
              
                                                       itemPath.substring(itemPath.lastIndexOf('/') + 1),
                                                       itemPath);
     
              fireConfigurationUpdatedEvent(itemPath);
            }
            else 
            {
            	if (isLoggingWarning())
            	{
            		logWarning(ResourceUtils.getMsgResource("unableToRestartRepositoryGroup",
          				RESOURCE_NAME, sResourceBundle,
          				new String[] {itemPath}));
            	} 	
            }
	        }
	        else if (isLoggingWarning())
	        {
	          logWarning (ResourceUtils.getMsgResource(
	            "unableToRestartRepositoryGroup", RESOURCE_NAME, sResourceBundle, new String[] { itemPath }));
	        }

          // Refresh the TargetingTools service, if it exists
          TargetingTools targetingToolsService = getTargetingTools();
          // TargetingTools is refreshed for every checkin under the prefix, even when the group
          // could not be resolved or updated.
          if (targetingToolsService != null)
          {
            targetingToolsService.refreshService();
          }
        } 
        else
        {

		      //
		      // Updates to the content of any of these types of file result in
		      // the notification to the Configuration path listeners occurring
		      //
	        String path = null;
	        String[] extensions = getComponentExtensions();
	        // The loop has no break, so a name that ends with several configured extensions fires
	        // one event per match.
	        for (int i = 0; i < extensions.length; i++)
	        {
	          
	          String strExtension = extensions[i];
	          // Matching is done on the display name, while the extension is later removed from
	          // the item path.
	          if (name.endsWith(strExtension))
	          {

              // Retrieve the path according to our autoregenerate rules
              path = contentItem.getItemPath();
	            // For "/atg/foo/Bar.properties" with extension ".properties" the event path is
	            // "/atg/foo/Bar". If the path does not end with the extension, the full path is
	            // sent unchanged.
	            if (path != null)
	            {
		            if (!path.endsWith(strExtension))
		            {
		              if (isLoggingInfo())
		              {
		                logInfo ("name '" + name + "' ends with extension '" + strExtension
		                                   + "' but path '" + path + "' doesn't.  Can't remove extension from path");
		              }
		            }
		            else
		            {
		              // Remove the extension to arrive at regenerationCompletePath
		              path = path.substring(0, path.length() - strExtension.length());
		            }
		            // If the AssetVersion has been deleted, fire a delete event.
		            if (pEvent.getAsset().isDeleted()) 
		            {
		              if (isLoggingDebug())
		              {
		                logDebug("Sending configuration deleted event for " + path);
		              }
		              // Deletion is read from the event's asset again, and a VersionException from
		              // that call is caught below, so no event is sent.
		              fireConfigurationDeletedEvent(path);
		            }
		            // The resource has not yet been deleted.  Fire the update event.
		            else
		            {
		              if (isLoggingDebug())
		              {
		                logDebug("Sending configuration updated event for " + path);
		              }
		              fireConfigurationUpdatedEvent(path);
		            }
		          }
	          }
	        }
        }
      }
        
      // Catch VersionExceptions or RepositoryExceptions. These can happen
      // when determining the asset version or repository item or
      // getting the item's path.
      catch (VersionException ve)
      {
        // Any failure in this block is only logged, and no configuration event is sent for this
        // checkin.
        if (isLoggingError())
          logError ("Unable to send configuration updated event", ve);
      }
      catch (RepositoryException e)
      {
        if (isLoggingError())
          logError ("Unable to send configuration updated event", e);
      }
    }
    return;
  }

  /**
   * Type 0 is a configuration update. Nothing is fired when this service has no Nucleus.
   */
  void fireConfigurationUpdatedEvent (String pPath)
  {
    // event type 0: configuration updated
    ConfigurationEvent event = 
      new ConfigurationEvent (this, 0, pPath);

    Nucleus nucleus = getNucleus();
    if (nucleus != null)
    {
      nucleus.fireConfigurationUpdated (event);
    }
  }

  /**
   * Type 1 is a configuration deletion. As with updates, nothing is fired without a Nucleus.
   */
  void fireConfigurationDeletedEvent (String pPath)
  {
    // event type 1: configuration deleted
    ConfigurationEvent event = 
      new ConfigurationEvent (this, 1, pPath);

    Nucleus nucleus = getNucleus();
    if (nucleus != null)
    {
      nucleus.fireConfigurationDeleted (event);
    }
  }

  /**
   * Removes the Nucleus component corresponding to the path of this AssetVersion
   * from the global Nucleus, so that the component will be re-instantiated by Nucleus
   * and voila, no stale layered files between versions of the file.
   */
  public void cleanNucleusContext(AssetVersion pAssetVersion, String pItemPath) {
  	try 
  	{
  		// The component at the parent version's path is removed only when that path differs from
  		// the current item path.
  		AssetVersion parentVersion = pAssetVersion.getParentVersion();

  		//parentVersion may be null if this is the first checkin/checkout operation
  		if (parentVersion == null)
			{
  			return;
  		}
  		RepositoryItem parentItem = parentVersion.getRepositoryItem();

  		//Just in case we get some other type of RepositoryItem
  		if (parentItem == null || !(parentItem instanceof ContentRepositoryItem)) 
  		{
  			return;
  		}
  		String parentPath = ((ContentRepositoryItem) parentItem).getItemPath();
  		
  		//If the paths are equal, this is the same version of the file being updated (first time)
  		if (parentPath.equals(pItemPath))  
  		{
  			// An unchanged path means there is no component under a different path to clear.
  			return;
  		}

  		//Strip off the extension
  		String componentName = parentPath.substring(0,parentPath.lastIndexOf("."));

  		// The parent path is cut at its last '.'. With no '.', substring(0, -1) throws, which is
  		// caught below as IndexOutOfBoundsException, and nothing is removed.
  		GenericService component = (GenericService) Nucleus.getGlobalNucleus().resolveName(componentName);
  		
  		//Remove the stale live component
  		if (component != null) 
  		{
  			// Removal is from the global Nucleus rather than this service's Nucleus. The next
  			// resolve of that name creates a fresh instance.
  			Nucleus.getGlobalNucleus().removeLiveComponent(component);	
  		}
  		
  	} 
  	 
  	catch (VersionException ve)
    {
      if (isLoggingError())
        logError (ve);
    }
    catch (RepositoryException e)
    {
      if (isLoggingError())
        logError (e);
    }
    catch (IndexOutOfBoundsException e)
    {
    	if (isLoggingError())
        logError (e);	
    }
  }
}
