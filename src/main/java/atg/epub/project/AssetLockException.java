package atg.epub.project;

import atg.deployment.common.ResourceUtil;
import atg.epub.PublishingException;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Exception resulting when an Asset in a Project's Workspace is locked
 * by another Workspace.
 */
public class AssetLockException extends PublishingException {

  //-------------------------------------
  /** Class version string          */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/AssetLockException.java#3 $$Change: 1174377 $";

  /**
   * Mapping of Assets, by URI, to their locking Project's ID.
   */
  Map mAssetsLockedByProjectMap;

  /**
   * Mapping of Assets, by name, to their locking Project's name and ID string.
   */
  Map mAssetsToProjects;

  /**
   * Mapping of Assets, by name, to their locking Workspace's name and ID string.
   * Only those Assets locked by a Workspace that could not be resolved to a
   * Project are included in this Map.
   */
  Map mAssetsToWorkspaces;

  /**
   * Constructor
   *
   * @param pResource Message resource where resource string resides. See {@link atg.epub.PublishingException#PublishingException(String, String, Object[])}}
   * @param pResourceKey Key for resource string representing the exception for logging and presentation. See {@link atg.epub.PublishingException#PublishingException(String, String, Object[])}}
   * @param pArgs   Arguments to replace placeholders in the error message. See {@link atg.epub.PublishingException#PublishingException(String, String, Object[])}}
   * @param pProject   The Project concerned
   * @param pWorkspace Workspace for the Project
   * @param pServices  Service used for logging warnings
   *
   * @throws VersionException
   *     Could not resolve the Workspace versions
   */
  public AssetLockException(String pResource,
                            String pResourceKey,
                            Object[] pArgs,
                            Project pProject,
                            Workspace pWorkspace,
                            EPubService pServices)
    throws VersionException
  {
    // The superclass must be built first. The lock maps are filled only after the message resource
    // and arguments are set.
    super(pResource, pResourceKey, pArgs);
    // Keys are Asset URIs, values are the locking Project's ID
    Map lAssetToProject = new HashMap();
    // Keys are Asset names, values are the locking Project's display name and ID in string format
    Map lAssetToFullProject = new HashMap();
    // Keys are Asset names, values are the locking Workspace's name and ID in string format
    Map lAssetToWorkspace = new HashMap();
    // The project home is fetched once, before the loop, and reused for every locked asset.
    ProjectHome lPHome = ProjectConstants.getPersistentHomes().getProjectHome();
    // Only assets changed in this workspace are examined, and unlocked ones are skipped. If none
    // is locked, all three maps end up empty.
    Set lAllAssets = pWorkspace.getAssetsChanged();
    Iterator lI = lAllAssets.iterator();
    while (lI.hasNext()) {
      AssetVersion lAV = (AssetVersion)lI.next();
      Asset lA = lAV.getAsset();
      if (lA.isLocked()) {
        // Asset is locked by a Workspace
        // Find the Project owning the Workspace that locks this Asset
        Workspace lWsp = lA.lockedBy();
        // If the lookup throws any of the caught exceptions, lPId stays null and the asset is
        // filed under its locking workspace instead of a project.
        Project lP  = null;
        String lPId = null;
        try {
          lP = lPHome.findProjectByWorkspaceId(lWsp.getID());
          lPId = lP.getId();
        }
        catch (ObjectNotFoundException lOnfe) {
          // No Project owns the locking Workspace
          if (pServices.isLoggingWarning()) {
            String lMsg = "Asset ''{0}'' is locked by Workspace ''name:ID'' = ''{1}:{2}'' yet no Project was found owning that Workspace.";
            lMsg = ResourceUtil.format(lMsg,
                                       lA.getDisplayName(),
                                       lWsp.getName(),
                                       lWsp.getID());
            pServices.logWarning(lMsg);
          }
        }
        catch (FinderException lFe)  {}
        catch (VersionException lVe) {}
        catch (EJBException lEjbe)   {}
        // Map the Asset to the Project
        lAssetToProject.put(lA.getURI(), lPId);
        // The URI map already holds this asset even when lPId is null. A null from get can
        // therefore mean "locked, no project found" as well as "not locked"; use containsKey to
        // tell them apart.
        if (lPId == null) {
          // Both name-keyed maps use display names as keys. Two assets sharing a display name keep
          // only the last one seen, while the URI map keeps both.
          lAssetToWorkspace.put(lA.getDisplayName(),
                                lWsp.getName() + ":" + lWsp.getID());
        }
        else {
          // Value is project display name, a colon, then the ID; for a project named Alpha with ID
          // p1 this gives "Alpha:p1".
          lAssetToFullProject.put(lA.getDisplayName(),
                                  lP.getDisplayName() + ":" + lPId);
        }
      }
    }
    //-----------------------------------
    // Store the mapping of Assets to their locking projects
    mAssetsLockedByProjectMap = lAssetToProject;
    // Fields are assigned only after the loop completes. Any exception the loop does not catch
    // escapes the constructor before they are set.
    mAssetsToProjects = lAssetToFullProject;
    mAssetsToWorkspaces = lAssetToWorkspace;
  }

  /**
   * Access to the Assets locked and by which Projects.
   *
   * @return Map
   *     Mapping of Assets, by URI, to their locking Project's ID.
   */
  public Map getAssetsLockedByProjectMap() {
    // Returns the field itself, so changes made by the caller are visible through this exception.
    return mAssetsLockedByProjectMap;
  }

  /**
   * Access to the list of Assets and the Project that owns them in string format.
   *   If a locking owner is a project, the ID listed is the Project's ID.
   *   If locking owner is really a Workspace and not a Project, the Workspace
   *   name and ID are listed.
   *
   * @return String
   *    String-ified mapping of Assets, by name, to their locking Project's name and ID or their
   *    locking Workspace's name and ID (if locking owner is Workspace)
   */
  public String getAssetsLockedByProjectString() {
    // Delegates with a null locale.
    return getAssetsLockedByProjectString(null);
  }
  public String getAssetsLockedByProjectString(Locale pLocale) {
    // The header always comes first, and each entry is preceded by a newline. With no entries the
    // result is the header alone, with no trailing newline.
    StringBuffer lBuffer =
      new StringBuffer("The following is a list of Assets and the Users that have them locked in which Project.");
    // HashMap iteration order is unspecified, so the order of the lines can differ between runs.
    Map lAllLocked = new HashMap();
    Iterator lWspItr = mAssetsToWorkspaces.keySet().iterator();
    while (lWspItr.hasNext()) {
      lAllLocked.put(lWspItr.next(), null);
    }
    lAllLocked.putAll(mAssetsToProjects);
    Set lEntries = lAllLocked.entrySet();
    Iterator lEntryItr = lEntries.iterator();
    while (lEntryItr.hasNext()) {
      Map.Entry e = (Map.Entry)lEntryItr.next();
      String lAssetName = (String)e.getKey();
      String lProjName  = (String)e.getValue();
      lBuffer.append("\n");
      if (lProjName == null) {
        // Locking owner is a Workspace - obtain the name and ID of locking Workspace
        String lMsg = "Asset ''{0}'' is locked by Workspace ''name:ID'' = ''{1}'' which could not be associated with a known Project.";
        lBuffer.append(ResourceUtil.format(lMsg,
                       lAssetName,
                       mAssetsToWorkspaces.get(lAssetName)));
      }
      else {
        // Locking owner is a Project
        String lMsg = "Asset ''{0}'' is locked by Project ''name:ID'' = ''{1}''";
        lBuffer.append(ResourceUtil.format(lMsg, lAssetName, lProjName));
      }
    }
    return lBuffer.toString();
  }
}
