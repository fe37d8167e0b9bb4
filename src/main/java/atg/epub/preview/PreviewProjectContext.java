package atg.epub.preview;

import atg.epub.project.Project;
import atg.epub.servlet.ProjectContext;
import atg.userprofiling.preview.PreviewableAssetManager;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A ProjectContext that will automatically preview assets
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/preview/PreviewProjectContext.java#3 $$Change: 1174377 $
 */
public class PreviewProjectContext extends ProjectContext {
  
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/preview/PreviewProjectContext.java#3 $$Change: 1174377 $";

  VersionManager mVersionManager;
  PreviewableAssetManager mPreviewableAssetManager;
    /**
     * Maps project id to TRUE. Because entries are removed and re-put on each set, the order runs
     * from least to most recently set. Every access synchronizes on this map.
     */
    LruLinkedHashMap mProjectIdToPreviewedMap = new LruLinkedHashMap();

  //----------------------------------------
  /**
   * Access the VersionManager.
   * The VersionManager is used to look up project workspaces.
   *
   * @param pVersionManager
   **/
  public void setVersionManager(VersionManager pVersionManager)
  {
    mVersionManager = pVersionManager;
  }

  /**
   * Access the VersionManager.
   * The VersionManager is used to look up project workspaces.
   *
   * @return VersionManager
   **/
  public VersionManager getVersionManager()
  {
    return mVersionManager;
  }

  //----------------------------------------
  /**
   * Set the PreviewableAssetManager implementation to use.
   * The PreviewableAssetManager will be invoked when a project is
   * set to ensure that its assets are previewable.
   *
   * @param pPreviewableAssetManager
   **/
  public void setPreviewableAssetManager(PreviewableAssetManager pPreviewableAssetManager)
  {
    mPreviewableAssetManager = pPreviewableAssetManager;
  }

  /**
   * Get the PreviewableAssetManager implementation to use.
   * The PreviewableAssetManager will be invoked when a project is
   * set to ensure that its assets are previewable.
   *
   * @return PreviewableAssetManager
   **/
  public PreviewableAssetManager getPreviewableAssetManager()
  {
    return mPreviewableAssetManager;
  }

  //----------------------------------------
  /** True if automatic previewing is enabled. */
  boolean mEnabledAutoPreview = true;

  //----------------------------------------
  /**
   * Sets whether projects should be automatically previewed when they are set.
   * @param pEnabledAutoPreview a <code>boolean</code> value
   */
  public void setEnabledAutoPreview(boolean pEnabledAutoPreview)
  {
    mEnabledAutoPreview = pEnabledAutoPreview;
  }

  //----------------------------------------
  /**
   * Returns if the preview context is enabled for automatic previewing.
   * @return a <code>boolean</code> value
   */
  public boolean isEnabledAutoPreview()
  {
    return mEnabledAutoPreview;
  }

  //----------------------------------------
  int mMaxPreviewedProjectsCacheSize = 100;

  //----------------------------------------
  /**
   * Set the maximum number of previewed projects we should keep in the map.
   *
   * @param pMaxPreviewedProjectsCacheSize an <code>int</code> value
   */
  public void setMaxPreviewedProjectsCacheSize(int pMaxPreviewedProjectsCacheSize)
  {
    mMaxPreviewedProjectsCacheSize = pMaxPreviewedProjectsCacheSize;
  }

  //----------------------------------------
  /**
   * Get the maximum number of previewed projects we should keep in the map.
   *
   * @return the maximum number of previewed projects we should keep in the map
   **/
  public int getMaxPreviewedProjectsCacheSize()
  {
    return mMaxPreviewedProjectsCacheSize;
  }

  //----------------------------------------
  /**
   * Sets the project, previewing it if it has not been previewed yet.
   *
   * @param pProject a <code>Project</code> value
   */
  @Override
  public void setProject(Project pProject)
  {
    // The project is set first, so it stays set even when previewing fails.
    super.setProject(pProject);

    boolean bShouldPreview = false;

    // Checking and marking under one lock means that, of several concurrent calls for an unseen
    // project, only the first previews it.
    synchronized (mProjectIdToPreviewedMap) {
      if (isEnabledAutoPreview() && (pProject != null)) {
        // Null means the project was never previewed or has since been evicted, so it is previewed
        // again.
        if (null == mProjectIdToPreviewedMap.get(pProject.getId()))
          bShouldPreview = true;

        // bump to most recently used
        mProjectIdToPreviewedMap.remove(pProject.getId());
        // The entry is removed first because a put on an existing key keeps its old position. This
        // put may evict the eldest entry.
        mProjectIdToPreviewedMap.put(pProject.getId(), Boolean.TRUE);
      }
    }

    // If we should preview, do so outside of the synchronized block
    if (bShouldPreview) {

      // Stays false on any exception, including unchecked ones, so the finally block unmarks the
      // project.
      boolean success = false;
      try {
        Workspace workspace = getVersionManager().getWorkspaceByName(pProject.getWorkspace());
          
        // Preview runs with the workspace as the current development line. The pop is in a finally
        // block so the line is restored even if preview throws.
        WorkingContext.pushDevelopmentLine(workspace);
        try {
          getPreviewableAssetManager().preview(workspace);
        } finally {
          WorkingContext.popDevelopmentLine();
        }


        success = true;
      } catch (VersionException e) {
        if (getVersionManager().isLoggingError()) {
          getVersionManager().logError(e);
        }
      } finally {
        // Unmarking lets a later setProject for the same project retry the preview. Unchecked
        // exceptions still propagate after this.
        if (! success) {
          synchronized (mProjectIdToPreviewedMap) {
            mProjectIdToPreviewedMap.remove(pProject.getId());
          }
        }
      }
    }

  }

  //----------------------------------------
  // LruLinkedHashMap 
  //----------------------------------------
  class LruLinkedHashMap extends LinkedHashMap<String, Boolean> {
    
    /**
     * Evicts the eldest entry once the map grows beyond the
     * maximum previewed projects cache size.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest)  {
      // This is checked after each put, so at most one entry is dropped per insertion. With the
      // default of 100, the 101st distinct project evicts the least recently set one. A size of 0
      // or less keeps nothing, so every call previews.
      return this.size() > getMaxPreviewedProjectsCacheSize();
      }
    }

}
