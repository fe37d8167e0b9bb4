/*
 * Renders, for a project named by a request parameter, each other project whose workspace locks
 * one of its assets, along with that project's deployed targets and pending deployments. service
 * asks the version manager which workspace locks each asset and reduces those to distinct
 * workspaces. It maps each workspace to a project and wraps the project, its non-one-off targets
 * and its non-one-off deployments in a Result. The Results are sorted by display name with
 * ResultsComparator and rendered one at a time through the output open parameter, between the
 * start and end parameters.
 */
package atg.epub.project;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;
import javax.servlet.ServletException;

/**
 *
 * Builds a two-level tree of locking projects.  First level is a list of
 * projects locking assets of a project, the second level contains for a
 * given project a list of deployment targets to which the project
 * has been deployed and the list of pending deployments.
 * It is intended for the asset level UI but can be used anywhere.
 */
public class LockingProjectsDroplet
  extends BaseLockingDroplet {

  //--------------------------------------------------------------
  // constants
  //--------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/LockingProjectsDroplet.java#3 $$Change: 1174377 $";
  
  // dataset is an inner class here

  //-----------------------------------------------------------------------------
  // Property: results
  //-----------------------------------------------------------------------------

  /**
   * @return the results.
   */
  public Map getResults(){
    return mResults;
  }

  //-------------------------------------
  // member variables
  //-------------------------------------

  private Map mResults = new HashMap();

  //-------------------------------------------------------
  // Main service method
  //-------------------------------------------------------

  /**
   * Get the details of all the projects locking a given project
   *
   * @param pRequest
   * @param pResponse
   * @throws ServletException
   * @throws IOException
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    try {
      // The start parameter is rendered before any check. Together with the finally block, this
      // gives every request a start and end pair, even for errors or the empty case.
      pRequest.serviceLocalParameter(OUTPUT_START, pRequest, pResponse);
      // The parameter is cast to String, so a value of another type raises ClassCastException,
      // which the generic catch below renders as an error.
      String projectId = (String) pRequest.getObjectParameter(CURRENT_PROJECT_ID);      
      if (StringUtils.isEmpty(projectId))      
      {
        String errorMsg =
          ResourceUtils.getMsgResource("lockingProjectsDroplet.projectIdNull",
                                                    "atg.epub.project.LockingAssetsResources",
                                                    sResourceBundle);
        renderError(pRequest, pResponse, errorMsg);
        return;
      }

      Project project = getProject(projectId);
      if (project == null)
      {
        String errorMsg =
          ResourceUtils.getMsgResource("lockingProjectsDroplet.projectNotFound",
                                                    "atg.epub.project.LockingAssetsResources",
                                                    sResourceBundle, projectId);
        renderError(pRequest, pResponse, errorMsg);
        return;
      }

      Set <ManagedElement> projectAssets = (Set<ManagedElement>) project.getAssets();
      // A checked-in project, or one with no assets, has no locks to report, so the empty
      // parameter is rendered and the version manager is never queried.
      if (project.isCheckedIn() || projectAssets == null || projectAssets.isEmpty())      
      {
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
        return;
      } 
      
      // lockedBy maps each locked asset to the workspace holding its lock, so several assets
      // locked by one workspace give repeated values.
      Map <ManagedElement,Workspace> assetToWorkspaceMap = mVersionManager.lockedBy(projectAssets);        
      List <Result> lockingProjects = new java.util.ArrayList <Result> ();
      // Copying the values into a LinkedHashSet visits each locking workspace once, in first-seen
      // order, so a project locking five of these assets still yields a single Result.
      for(Workspace lockingWorkspace : new java.util.LinkedHashSet<Workspace>(assetToWorkspaceMap.values()))
      {
        Project lockingProject = getProject(lockingWorkspace);
        // A workspace with no matching project is logged and skipped rather than failing the whole
        // list.
        if(lockingProject == null) {
          if(isLoggingError()) {
            logError(ResourceUtils.getMsgResource("lockingProjectsDroplet.projectNotFoundForWorkspace",
                                                  "atg.epub.project.LockingAssetsResources",
                                                  sResourceBundle,
                                                  lockingWorkspace.getID()));
          }
          continue;
        }
        
        // The project's own workspace can appear as a locker of its own assets and is left out.
        if (lockingProject.getId().equals(projectId))
            continue;

        // make this request for each project in the set.
        List filteredPD = null;
        // Pending deployments are fetched per locking project, and those aimed at one-off targets
        // are dropped. filteredPD stays null when none come back, but becomes an empty list when
        // all are one-off; for example, three deployments with one one-off give a list of two.
        Deployment[] pendingDeployments = 
          mDeploymentServer.getDeploymentsForProjects(new Project[]{lockingProject});
        if (pendingDeployments != null && pendingDeployments.length > 0) {
          filteredPD = new ArrayList(pendingDeployments.length);        
          for (int dItr = 0; dItr < pendingDeployments.length; dItr++) {
            if (!pendingDeployments[dItr].getTarget().isOneOff()) {      
              filteredPD.add(pendingDeployments[dItr]);      
            }
          }
        }        

        Set filteredTargets = null;
        // Deployed targets get the same treatment: null when none come back, otherwise one-off
        // targets are removed.
        Set <Target> targets = mDeploymentServer.getDeployedTargets(lockingProject);
        if (targets != null && targets.size() > 0) {        
          filteredTargets = new HashSet(targets.size());
          for (Target t : targets) {       
            if (!t.isOneOff()) {       
              filteredTargets.add(t);       
            }
          }        
        }        

        Result r = new Result(lockingProject, filteredTargets, filteredPD);      
        lockingProjects.add(r);
      }      
      
      // Sort the list and then write out the Result objects.
      if(lockingProjects == null || lockingProjects.isEmpty())      
      {
        // Reached when every locking workspace was skipped, either because it had no project or
        // because it was this project's own workspace.
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
      }
      else      
      {
        // Before this sort, the order comes from the values of the map returned by lockedBy;
        // sorting by display name gives the page a predictable order.
        Collections.sort(lockingProjects, new ResultsComparator());          

        int index = 0;        
        for(Result r : lockingProjects)      
        {
          // Each Result is exposed as element, with a zero-based index, before the output
          // parameter is rendered, so the page sees element and index change together on every
          // pass.
          pRequest.setParameter("element", r);
          pRequest.setParameter("index", new Integer(index));
          pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);      
          index++;
        }      
      }      
    }
    catch (FinderException fe) {
      // FinderException and VersionException are caught ahead of the generic handler but are
      // handled the same way: logged, then rendered as the localized processing-error text
      // followed by the exception's toString.
      if(isLoggingError())
        logError(fe);
      String errorMsg =
        ResourceUtils.getMsgResource("errorDuringProcessing",
                                     "atg.epub.project.LockingAssetsResources",
                                     sResourceBundle);
      renderError(pRequest, pResponse, errorMsg + fe.toString());
      return;
    }
    catch (VersionException ve) {
      if(isLoggingError())
        logError(ve);
      String errorMsg =
        ResourceUtils.getMsgResource("errorDuringProcessing",
                                     "atg.epub.project.LockingAssetsResources",
                                     sResourceBundle);
      renderError(pRequest, pResponse, errorMsg + ve.toString());
      return;
    }
    catch (Exception e) {
      if(isLoggingError())
        logError(e);
      String errorMsg =
        ResourceUtils.getMsgResource("errorDuringProcessing",
                                     "atg.epub.project.LockingAssetsResources",
                                     sResourceBundle);
      renderError(pRequest, pResponse, errorMsg + e.toString());
      return;
    }
    finally {
      // Runs after the early returns and after renderError as well, so the end parameter closes
      // every rendering opened at the top.
      pRequest.serviceLocalParameter(OUTPUT_END, pRequest, pResponse);
    }
  }

  /**
   * Data about a locking project
   *
   */
  protected class Result {

    Project mProject;

    Result(Project pProject, Set pDeployedTargets, List pPendingDeployments) {
      mProject = pProject;
      mDeployedTargets = pDeployedTargets;
      mPendingDeployments = pPendingDeployments;
      // The deployment count follows the size of the filtered pending list and stays 0 when that
      // list is null.
      if (pPendingDeployments != null)
        mNumberOfDeployments = pPendingDeployments.size();
    }

    public void setProject(Project pProject) {
      mProject = pProject;
    }

    public Project getProject() {
      return mProject;
    }

    Set mDeployedTargets;

    public void setDeployedTargets(Set pDeployedTargets) {
      mDeployedTargets = pDeployedTargets;
    }

    public Set getDeployedTargets() {
      return mDeployedTargets;
    }

    List mPendingDeployments;

    public void setPendingDeployments(List pPendingDeployments) {
      mPendingDeployments = pPendingDeployments;
      // Replacing the list resets the count to the new list's size, but a null list leaves the
      // previous count unchanged.
      if (pPendingDeployments != null)
        mNumberOfDeployments = pPendingDeployments.size();
    }

    public List getPendingDeployments() {
      return mPendingDeployments;
    }

    int mNumberOfDeployments = 0;

    public void setNumberOfDeployments(int pNumberOfDeployments) {
      // Sets the count directly, independent of the pending list, so the count and the list size
      // can differ afterwards.
      mNumberOfDeployments = pNumberOfDeployments;
    }

    public int getNumberOfDeployments() {
      return mNumberOfDeployments;
    }

  }

  /**
   * Comparator which compares 2 <code>Result</code> objects.  This
   * class is used by the <code>sort</code> routine.
   */
  protected class ResultsComparator implements Comparator {

    ResultsComparator() {
    }

    /**
     * Compares two <code>Result</code> objects based on the project names.
     *
     * @param o1 object of type <code>Result</code>
     * @param o2 object of type <code>Result</code>
     * @return negative if o1 &lt; o2, 0 if o1=o2, positive if o1 &gt; o2
     */
    public int compare(Object o1, Object o2) {
      Result r1 = (Result) o1;
      Result r2 = (Result) o2;
      // Ordering is String.compareTo on display names, so it is case-sensitive, with uppercase
      // sorting before lowercase. A null display name on either side throws NullPointerException,
      // which service's generic catch renders as an error.
      return r1.getProject().getDisplayName().compareTo(r2.getProject().getDisplayName());
    }
  }
}
