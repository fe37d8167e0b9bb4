/*
 * Lists the assets of one project that another project holds locked. service reads both project
 * ids, loads the locking project, and checks that it is neither checked in nor unlocked. It then
 * asks the deployment server for the shared locked assets and reads each one's display data inside
 * the locking project's workspace. Each asset becomes a Result rendered through output. Problems
 * go to renderError, no-result outcomes go to empty, and outputStart and outputEnd frame every
 * call.
 */
package atg.epub.project;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;

/**
 * Renders either the &quot;empty&quot; parameter or the &quot;output&quot;
 * parameter depending on whether any assets of the current project are
 * locked by the locking project.
 * 
 * If there is at least one such asset, each one is rendered through the
 * &quot;output&quot; parameter, with the element parameter holding a
 * {@link Result} and the index parameter its position.
 * 
 * Otherwise, a message is rendered through the &quot;empty&quot; parameter
 * in the element parameter, telling that the locking project is checked in,
 * not locked, or shares no assets with the current project.
 * 
 * Takes the id of the current project and the id of the locking project.
 * 
 * @beaninfo
 *   description: Checks a project for assets that conflict with already locked
 *                projects
 */
public class LockingAssetsDroplet
  extends BaseLockingDroplet
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/LockingAssetsDroplet.java#3 $$Change: 1174377 $";

  public void service(DynamoHttpServletRequest pRequest,
                         DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    try {
      // This is rendered before any check. Paired with OUTPUT_END in the finally block, it frames
      // every path in both, including the early returns and the error catch.
      pRequest.serviceLocalParameter(OUTPUT_START, pRequest, pResponse);

      String projectId = (String) pRequest.getObjectParameter(CURRENT_PROJECT_ID);
      
      // StringUtils.isEmpty treats both null and "" as missing. Either one ends the request with
      // the currentProjectIdNull message before any lookup is made.
      if(StringUtils.isEmpty(projectId)) {
        String errorMsg = ResourceUtils.getMsgResource("lockingAssetsDroplet.currentProjectIdNull", 
            "atg.epub.project.LockingAssetsResources", sResourceBundle);
  
        renderError(pRequest, pResponse, errorMsg);
        return;
      }
      
      String lockingProjectId = (String) pRequest.getObjectParameter(LOCKING_PROJECT_ID);

      if(StringUtils.isEmpty(lockingProjectId)) {
        String errorMsg = ResourceUtils.getMsgResource("lockingAssetsDroplet.lockingProjectIdNull", 
            "atg.epub.project.LockingAssetsResources", sResourceBundle);

        renderError(pRequest, pResponse, errorMsg);
        return;
      }

      Project lockingProject = getProject(lockingProjectId);
      
      // A null lookup result is reported as an error, with the unknown id substituted into the
      // message.
      if(lockingProject == null) {
        String errorMsg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectNotFoundForId", 
            "atg.epub.project.LockingAssetsResources", sResourceBundle, lockingProjectId);

        renderError(pRequest, pResponse, errorMsg);
        return;
      } 
      
      // This case and the next three are not errors. Each puts a message String, not a Result,
      // into element and renders empty.
      if(lockingProject.isCheckedIn()) {
        String msg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectCheckedIn", 
            "atg.epub.project.LockingAssetsResources", sResourceBundle, lockingProject.getDisplayName());

        pRequest.setParameter("element", msg);
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);

        return;
      }

      if(!(lockingProject.isLocked())) {
        String msg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectNotLocked", 
            "atg.epub.project.LockingAssetsResources", sResourceBundle, lockingProject.getDisplayName());

        pRequest.setParameter("element", msg);
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);

        return;
      }
    
      Set<ManagedElement> intersectingAssets =
        mDeploymentServer.getLockedAssets(projectId, lockingProjectId);
      
      // A null set is handled like an empty one and reuses the projectNotLocked message. The page
      // therefore cannot tell an unlocked project from one that shares no assets.
      if((intersectingAssets == null) || intersectingAssets.isEmpty()) {
        String msg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectNotLocked", 
            "atg.epub.project.LockingAssetsResources", sResourceBundle, lockingProject.getDisplayName());

        pRequest.setParameter("element", msg);
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);

        return;        
      }

      // Result defines no equals or hashCode, so each new Result is a distinct entry. HashSet
      // iteration order is unspecified, so the rendered index need not follow the order of
      // intersectingAssets.
      Set<Result> results = new HashSet<Result>(intersectingAssets.size());

      Workspace ws =
        getVersionManager().getWorkspaceByName(lockingProject.getWorkspace());
      
      try {
        // Reads below resolve against the locking project's workspace while this development line
        // is pushed. The finally block pops it even when a read throws, so the context is not left
        // on that workspace.
        WorkingContext.pushDevelopmentLine(ws);
        
        for (ManagedElement lockedAsset : intersectingAssets) {
          try {
            // Each element is assumed to be a WorkingVersion. Any other ManagedElement raises
            // ClassCastException, which the outer catch turns into the generic error.
            WorkingVersion wv = (WorkingVersion)lockedAsset;
  
            RepositoryItem ri = wv.getRepositoryItem();
            String typeName =
              RepositoryUtils.getItemDescriptorDisplayName(ri.getItemDescriptor());
          
            results.add(new Result(wv.getDisplayName(), typeName, 
                                   wv.getParentVersion().getVersion().toString(), 
                                   wv.getVersion().toString(), wv.isAdded(),
                                   wv.isDeleted()));
          } catch (VersionException ve) {
            // assets the user may not read are skipped
            if (!(ve.getCause() instanceof RepositorySecurityException)) {
              // Only a VersionException caused by a RepositorySecurityException is swallowed. Any
              // other one aborts the loop and reaches the outer catch.
              throw ve;
            }
          }
        }
      } finally {
        WorkingContext.popDevelopmentLine();  
      }
      
      // Every locked asset may have been skipped as unreadable. For example, two assets that are
      // both refused leave results empty and render the not-locked message.
      if(results.isEmpty()) {
        String msg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectNotLocked", 
            "atg.epub.project.LockingAssetsResources", sResourceBundle, lockingProject.getDisplayName());

        pRequest.setParameter("element", msg);
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);

        return;  
      } else {
        int index = 0;
        
        // index counts from 0, so three results render output three times with index 0, 1 and 2.
        for (Result result : results) {
          pRequest.setParameter("element", result);
          pRequest.setParameter("index", new Integer(index));
  
          pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
          
          index++;
        }
      }     
      
    } catch (Exception e) {
      if (isLoggingError()) 
        logError(e);

      // The exception text is appended directly after the localized message.
      String errorMsg = ResourceUtils.getMsgResource("errorDuringProcessing", 
          "atg.epub.project.LockingAssetsResources", sResourceBundle);

      renderError(pRequest, pResponse, errorMsg + e.toString());

      return;
    } finally {
      pRequest.serviceLocalParameter(OUTPUT_END, pRequest, pResponse);
    }
  }

  //-----------------------------------
  // inner classes
  //-----------------------------------
  
  /**
   * <p>Display information about a locked asset.
   */
  public class Result {
    private String mDisplayName;
    private String mType;
    private String mBaseVersion;
    private String mCurrentVersion;
    private boolean mAdded;
    private boolean mDeleted;
    
    /**
     * The constructor is package-private, so only code in atg.epub.project creates a Result. As a
     * non-static inner class, each Result needs the enclosing droplet instance. Values are stored
     * as given, with no null checks.
     */
    Result(String pDisplayName,
           String pType,
           String pBaseVersion,          
           String pCurrentVersion,
           boolean pAdded,
           boolean pDeleted) {
      
      mDisplayName = pDisplayName;
      mType = pType;
      mBaseVersion = pBaseVersion;
      mCurrentVersion = pCurrentVersion;
      mAdded = pAdded;
      mDeleted = pDeleted;
    }
    
    public String getDisplayName() {
      return mDisplayName;
    }

    public String getType() {
      return mType;
    }

    public String getBaseVersion() {
      return mBaseVersion;
    }

    public String getCurrentVersion() {
      return mCurrentVersion;
    }

    public boolean isAdded() {
      return mAdded;
    }

    public boolean isDeleted() {
      return mDeleted;
    }
  }
}
