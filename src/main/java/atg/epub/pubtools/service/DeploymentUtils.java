/*
 * Sets up and checks the deployment topology and quick-deploys approved projects, using a
 * configured deployment server. autoInitializeTopology calls initializeTopology only when that is
 * enabled and the server has no targets; the import reads the configured XML file, reloads the
 * topology, then runs an initial deployment to each target as the admin login. quickDeploy takes
 * the server's targets minus the skip list, finds the projects approved for each target, keeps
 * those whose workflow process name matches the requested type, and deploys them. The availability
 * checks ask the same server for targets and report whether they exist and can be deployed.
 */
package atg.epub.pubtools.service;

import atg.core.util.StringUtils;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.epub.pubtools.exceptions.PubException;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

/**
 * This class is used to do all kinds of deployment related things, like quick deploys,
 * auto initializing the topology, etc.
 **/
public class DeploymentUtils
  extends GenericService
{
  //-------------------------------------
  /**
   * Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/DeploymentUtils.java#3 $$Change: 1174377 $";

  /**
   * Every method past the accessors calls through this server, so it must be configured before any
   * of them runs.
   */
  DeploymentServer mDeploymentServer;
  /**
   * Read only by the one-argument quickDeploy, to get the current user ID.
   */
  UserUtils mUserUtils;
  TransactionManager mTransactionManager;
  //-------------------------------------
  /**
   * Deployment server
   **/
  public void setDeploymentServer(DeploymentServer pDeploymentServer)
  {
    mDeploymentServer = pDeploymentServer;
  }

  //-------------------------------------
  /**
   * Deployment server
   **/
  public DeploymentServer getDeploymentServer()
  {
    return mDeploymentServer;
  }

  //-------------------------------------
  /**
   * User utils
   **/
  public void setUserUtils(UserUtils pUserUtils)
  {
    mUserUtils = pUserUtils;
  }

  //-------------------------------------
  /**
   * User utils
   **/
  public UserUtils getUserUtils()
  {
    return mUserUtils;
  }

  //-------------------------------------
  /**
   * Transaction manager
   **/
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //-------------------------------------
  /**
   * Transaction manager
   **/
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager  = pTransactionManager;
  }

  /**
   * String array of target ids to skip when doing a quick deploy.
   **/
  private String[] mSkipTargetIds = null;
  /**
   * Entries are compared with equals against each Target.getID(), so case and whitespace must
   * match exactly; a null or empty array means no target is skipped.
   */
  public void setSkipTargetIds(String[] pSkipTargetIds)
  {
    mSkipTargetIds = pSkipTargetIds;
  }
  public String[] getSkipTargetIds()
  {
    return mSkipTargetIds;
  }

  /**
   * XML file defining the deployment topology.
   **/
  XMLFile mTopologyXMLFile;
  /**
   * The no-argument initializeTopology reads this file; if it is null, calling getXMLFileName on
   * it throws NullPointerException.
   */
  public void setTopologyXMLFile(XMLFile pTopologyXMLFile)
  {
    mTopologyXMLFile = pTopologyXMLFile;
  }
  public XMLFile getTopologyXMLFile()
  {
    return mTopologyXMLFile;
  }

  /**
   * Whether the topology should be initialized automatically when no
   * targets are defined.
   **/
  boolean mShouldAutoInitializeTopology;
  public void setShouldAutoInitializeTopology(boolean pShouldAutoInitializeTopology)
  {
    mShouldAutoInitializeTopology = pShouldAutoInitializeTopology;
  }
  public boolean isShouldAutoInitializeTopology()
  {
    return mShouldAutoInitializeTopology;
  }

  /**
   * Admin user that will perform the topology deployment
   *
   **/
  String mAdminLoginName;
  /**
   * Passed to every target's deployInitial call during topology initialization.
   */
  public void setAdminLoginName(String pAdminLoginName)
  {
    mAdminLoginName = pAdminLoginName;
  }
  public String getAdminLoginName()
  {
    return mAdminLoginName;
  }

  /**
   * Does nothing unless the flag is set and the server reports a null or empty target array. A
   * missing file, a deployment error or an XML error is logged and not rethrown, so the caller
   * carries on; runtime exceptions still propagate.
   */
  public void autoInitializeTopology() {
    if (isShouldAutoInitializeTopology()) {
      Target[] targets = getDeploymentServer().getTargets();
      if (isLoggingInfo()) {
	logInfo("DeploymentUtils starting up.  Auto initialization of deployment " +
		"targets is enabled");
      }
      if (targets == null || targets.length == 0) {
	if (isLoggingInfo()) {
	  logInfo("No targets defined. Initializing topology... ");
	}
	try {
	  initializeTopology();
	} catch (FileNotFoundException e) {
	  if (isLoggingError()) {
	    logError("Can't initialize deployment topology because xml file " +
		     "not found.", e);
	  }
	} catch (DeploymentException e) {
	  if (isLoggingError()) {
	    logError("Can't initialize deployment topology because of a " +
		     "deployment error.", e);
	  }
	} catch (XMLFileException e) {
	  if (isLoggingError()) {
	    logError("Can't initialize deployment topology because of an " +
		     "XML error.", e);
	  }
	}
      }
    }
  }

  /**
   * This method allows initializing the deployment topology using a provided xml file.
   **/
  public void initializeTopology(XMLFile pDefinitionFile)
    throws FileNotFoundException, DeploymentException, XMLFileException
  {
    if(isLoggingInfo())
      logInfo("Importing Topology from " + pDefinitionFile.getXMLFileName());
    // The import is followed by reinitializeTopology, and targets are read only after both steps,
    // so the loop below works on the targets the server reports after the reload.
    getDeploymentServer().importTopologyFromXML(pDefinitionFile.getAsStream());
    getDeploymentServer().getTopologyManager().reinitializeTopology();

    Target[] targets = getDeploymentServer().getTargets();
    // If the imported definition yields no targets, the method returns without deploying anything.
    if(targets == null || targets.length == 0) {
      return;
    }
    for(int ii = 0; ii < targets.length; ii++) {
      if(isLoggingInfo())
        logInfo("Deploying Initialization to target: " + targets[ii].getName());
      // Targets are handled in array order; if one throws, the remaining targets get no initial
      // deployment.
      targets[ii].deployInitial(false, getAdminLoginName());
    }
  }

  /**
   * Allows initializing the initialization topology (ie, the registration XML file.)
   * using the value of XMLFile that is set on this component.
   *
   **/
  public void initializeTopology()
    throws FileNotFoundException, DeploymentException, XMLFileException
  {
    initializeTopology(getTopologyXMLFile());
  }

  /**
   * Returns whether the given target is accessible.
   *
   * @param pTargetName The name of the target to test for accessibility.
   **/
  public boolean isTargetAccessible(String pTargetName)
  {
    // A name the server does not know gives false instead of an exception.
    Target t = getDeploymentServer().getTargetByName(pTargetName);
    if(t == null)
      return false;
    return t.isAccessible();
  }

  /**
   * Same answer as getAreDeploymentTargetsAvailable.
   */
  public boolean isDeploymentHappy()
  {
    return getAreDeploymentTargetsAvailable();
  }

  /**
   * This is used to determine if there are deployment targets and all
   * of them are deployable.
   **/
  public boolean getAreDeploymentTargetsAvailable()
  {
    if(isLoggingDebug())
      logDebug("Entering getAreDeploymentTargetsAvailable().\n");
    
    Target[] targets = getDeploymentServer().getTargets();

    if(isLoggingDebug()) {
      logDebug("Targets found:" + targets + ".\n");
      logDebug("Null:" + (targets == null) + ".\n");
      logDebug("Length:" + (targets == null ? 0 : targets.length) + ".\n");
    }

    // An empty target set counts as unavailable, so the loop never returns true for zero targets.
    if(targets == null || targets.length == 0)
      {
	return false;
      }
    
    for(int ii = 0; ii < targets.length; ii++)
      {
	// Stops at the first target that is not deployable: with three targets where the second fails,
	// it returns false at index 1 and never checks the third.
	if(!targets[ii].isDeployable()) {
	  if (isLoggingDebug()) {
	    logDebug("Inaccessible target: " + ii + ".\n");
	    logDebug("Target: " + targets[ii] + ".\n");
	  }
	  return false;
	}
      }
    if (isLoggingDebug()) 
      logDebug("getAreDeploymentTargetsAccessible() returning true.\n");
    return true;
  }

  /**
   * This allows deploying all of the currently approved projects to all
   *  targets for which they are approved.
   *
   **/
  public void quickDeploy(String pProjectTypeName)
    throws PubException, DeploymentException
  {
    String currentUserId = getUserUtils().getCurrentUserId();
    quickDeploy(pProjectTypeName, currentUserId);
  }

  /**
   * This allows deploying all of the currently approved projects to all
   *  targets for which they are approved.
   *
   **/
  public void quickDeploy(String pProjectTypeName, String pUserId)
    throws DeploymentException
  {
    if(isLoggingInfo())
      logInfo("Quick Deploy projects of type : " + pProjectTypeName  +
              " to all targets for which they are approved.");
    
    // Null only when the server returns a null target array; a list left empty because every
    // target was skipped simply runs the loop zero times.
    ArrayList targetsToDeployTo = getTargetsToDeployTo();
    if(targetsToDeployTo == null)
      return;
    Iterator iter = targetsToDeployTo.iterator();
    while(iter.hasNext())
    {
      Target deployTarget = (Target) iter.next();
      // Targets are deployed one after another; a DeploymentException from one stops the loop, so
      // later targets get nothing, and the per-target count is ignored.
      deployAllProjectsToTarget(deployTarget, pProjectTypeName, pUserId);
    }
    
  }

  /**
   * deploys all the relevant pending projects to the given target.
   * @param pTarget the target to deploy to
   **/
  private int deployAllProjectsToTarget(Target pTarget, String pProjectTypeName,
                                        String pUserId)
    throws DeploymentException
  {
    String targetId = pTarget.getID();

    // we can try and quickdeploy

    Collection projectsToDeploy = getProjectsToDeploy(pTarget, pProjectTypeName);

    // A null result, which getProjectsToDeploy gives after a finder failure, is handled the same
    // as no approved projects, and 0 is returned.
    if(projectsToDeploy == null || projectsToDeploy.size() == 0)
    {
      if(isLoggingInfo())
        logInfo("No pending projects to deploy to target : "+pTarget.getName());
      return 0;
    }
		
    // IDs are copied in the collection's iteration order into an array of exactly its size, so
    // index ends equal to projectIDs.length.
    String[] projectIDs = new String[projectsToDeploy.size()];
    int index = 0;
    Iterator iter = projectsToDeploy.iterator();
    while(iter.hasNext())
    {
      projectIDs[index++] = ((Project) iter.next()).getId();
    }
    if(isLoggingDebug())
    {
      logDebug("Deploying these projects: ");
      for(int ii = 0; ii < projectIDs.length; ii++)
        logDebug(projectIDs[ii]);
    }

    // The current time is passed as the Calendar argument, and the caller's user ID is passed
    // through unchanged.
    pTarget.deployProjects(projectIDs, false,  Calendar.getInstance(), pUserId);
		
    if(isLoggingInfo()) {
      logInfo("Done quick deploy.  Deployed " + projectIDs.length +
	      " projects to target : " + pTarget.getName());
    }
    
    return projectIDs.length;
  }

  private Collection getProjectsToDeploy(Target pTarget, String pProjectTypeName)
    throws DeploymentException
  {
    try
    {

      if(isLoggingDebug())
      {
        logDebug("getProjectsToDeploy for target : " + pTarget.getName());
        logDebug("workflow type : " + pProjectTypeName);
      }

      // Starts from the projects whose deployment status for this target is approved; the
      // workflow-type filter below removes entries from this same collection in place.
      Collection approvedProjects = ProjectUtils.getProjectHome().
        findByDeploymentStatus(pTarget.getID(), Constants.APPROVED_FOR_TARGET, 0, -1);

      if(isLoggingDebug())
      {
        logDebug("approved projects.... ");
        Iterator iter = approvedProjects.iterator();
        while(iter.hasNext())
        {
          Project p = (Project) iter.next();
          logDebug(p.getId() + " : " + p.getDisplayName());
        }
      }
      
      if(isLoggingDebug()) {
	logDebug("Checking project type name...");
      }

      // An empty or null type name skips filtering, so every approved project is kept. Otherwise,
      // with type "editorial", a project whose workflow processName is "review" is removed, and a
      // project with no workflow is kept.
      if(!StringUtils.isEmpty(pProjectTypeName))
      {
	if(isLoggingDebug()) {
	  logDebug("Iterating over proejcts to deploy");
	}
        Iterator iter = approvedProjects.iterator();
        while(iter.hasNext())
        {
          Project p = (Project) iter.next();
          RepositoryItem w = p.getWorkflow();
	  // if the workflow has been whacked, w can be null 
          if(w != null && (!pProjectTypeName.equals((String)
                                                    w.getPropertyValue("processName"))))
          {
            if(isLoggingDebug())
            {
              logDebug("removing project from deploy list because workflow name doesn't match");
              logDebug(" type = " + w.getPropertyValue("processName"));
              logDebug(" number approved projects before remove: " + approvedProjects.size());
            }
            // Removing through the iterator lets the loop carry on over the collection it is
            // changing, which a direct Collection.remove inside the loop would not allow.
            iter.remove();
          }
        }
      }

      if(isLoggingDebug())
        logDebug(" number approved projects after removing wrong types: " + approvedProjects.size());

      // When nothing is left, the empty collection is returned and not null, so the caller logs
      // that there are no pending projects.
      if(approvedProjects.size() == 0)
        return approvedProjects;

      // This is the same collection object, so the debug listing below shows the filtered approved
      // projects and nothing else.
      Collection projectsToDeploy = approvedProjects;

      if(isLoggingDebug())
      { 
        logDebug("approved projects and dependant projects.... ");
        Iterator iter = projectsToDeploy.iterator();
        while(iter.hasNext())
        {
          Project p = (Project) iter.next();
          logDebug(p.getId() + " : " + p.getDisplayName());
        }
      }

      
      if(isLoggingDebug())
        logDebug("Returning this many projects : " + projectsToDeploy.size());
      return projectsToDeploy;
    }
    catch(FinderException e)
    {
      // A finder failure is only logged; execution falls through to the null return below.
      if (isLoggingError()) {
	logError(e);
      }
    }
    
    return null;
  }

  private ArrayList getTargetsToDeployTo()
  {
    // Keeps the server's order minus skipped IDs: targets A, B, C with skip list ["B"] give [A,
    // C]; a null array from the server gives null, not an empty list.
    Target[] allTargets = getDeploymentServer().getTargets();
		
    if(allTargets == null)
    {
      if(isLoggingDebug())
        logDebug("No targets returned by the deployment server");
      return null;
    }
    
    ArrayList targetsToDeployTo = new ArrayList();
    for(int i=0; i<allTargets.length; i++)
    {
      Target target = allTargets[i];
			
      // check to see if this target is in the skip list
      boolean foundInSkipTargets = false;
      // getSkipTargetIds() could be null, so it is checked on every pass
      for(int j=0; getSkipTargetIds()!=null && j<getSkipTargetIds().length; j++)
      {
        String skipTargetId = getSkipTargetIds()[j];
        // The inner loop does not break on a match, so duplicate skip entries give the same result
        // as one.
        if(skipTargetId.equals(target.getID()))
          foundInSkipTargets = true;
      }
      if (!foundInSkipTargets)
        targetsToDeployTo.add(target);
    }
    
    return targetsToDeployTo;
  }
}
