package atg.epub.pubtools.service;

import atg.core.util.StringUtils;
import atg.diff.Change;
import atg.diff.ChangeFinder;
import atg.diff.MergeFailureException;
import atg.diff.MergeMode;
import atg.diff.MergedChange;
import atg.diff.PropertyChangeList;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.Project;
import atg.epub.pubtools.beans.AssetVersionDiffContainer;
import atg.epub.pubtools.beans.AssetVersionHistoryBean;
import atg.epub.pubtools.beans.ConflictResolutionContainer;
import atg.epub.pubtools.beans.PubProject;
import atg.epub.pubtools.beans.WhackData;
import atg.epub.pubtools.exceptions.WhackException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBLocalObject;

/**
 * <p>
 * Helper API over the version manager, used to discard, revert, diff and
 * merge assets in projects.
 * </p>
 *
 */

public class VersionUtils extends GenericService {

	public static String CLASS_VERSION =
			"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/VersionUtils.java#3 $$Change: 1174377 $";
			
	/**
	 * Resolution codes taken by resolveAssetConflict; any other value makes it throw.
	 */
	public final static int RESOLUTION_METHOD_YOURS = 1;
	public final static int RESOLUTION_METHOD_THEIRS = 2;
	public final static int RESOLUTION_METHOD_MERGE = 3;
	
	/**
	 * Note value that tags the working-version row in getAssetHistory.
	 */
	public static final String WORKING_VERSION = "working_version";
	
	VersionManager mVersionManager;
	
	public void setVersionManager(VersionManager pVersionManager) {
		mVersionManager = pVersionManager;
	}
	
	public VersionManager getVersionManager() {
		return mVersionManager;
	}
		
	/**
	* Deletes a Working Version Entry
	* @param pAssetObject The Asset to undiff
	* @param pProjectId The ID of the project in which the asset resides.
	*/
	public void discardAsset(EJBLocalObject pAssetObject, String pProjectId) throws VersionException, TransactionDemarcationException, RepositoryException, InvalidAssetException
	{
		Project project = ProjectUtils.getProject(pProjectId);
		discardAsset(getWorkingVersion(pAssetObject, project), pProjectId);
	}
	
	/**
	* Deletes a Working Version Entry
	* @param pAssetObject The Asset to undiff
	* @param pProjectId The ID of the project in which the asset resides.
	*/
	public void discardAsset(WorkingVersion pAssetObject, String pProjectId) throws TransactionDemarcationException, VersionException, RepositoryException, InvalidAssetException
	{		
		VersionManagerURI uri = null;
		if (pAssetObject.isAdded())
		{
			// if the object is new, then delete it
			RepositoryUtils.removeReferencesToItem(pAssetObject.getRepositoryItem());
		} 
		// This URI includes the working version's number, unlike the URI built from an EJB object
		// or repository item.
		uri = getAssetURIForWorkingVersion(pAssetObject);

		String[] uris = {uri.toString()};
		try {
			// A failed discard is only logged, so the caller sees no exception and discardAssets
			// goes on with the remaining assets.
			ProjectUtils.getProject(pProjectId).discardAsset(uris);
		} catch (PublishingException e) {
			// a failed discard is only logged
			if (isLoggingError()) {
				logError(e);
			}
		}
		
	}
	
	/**
	* Deletes ALL working version entries from a project.
	* @param pProjectId The ID of the project in which the asset resides.
	*/
	public void discardAssets(String pProjectId) throws VersionException, TransactionDemarcationException, RepositoryException, InvalidAssetException
	{
		Collection coll = getAssetsInProject(pProjectId);
		if (coll != null)
		{
			Iterator assets = coll.iterator();
			while (assets.hasNext())
			{
				AssetVersion av = (AssetVersion)assets.next();
				discardAsset(av.getWorkingVersion(), pProjectId);
			}
		}
	}
	
	/**
	* Reverts a working version Entry to a specified version of the asset.
	* @param pAssetObject The Asset to undiff
	* @param pProjectId The ID of the project
	* @param pVersion The version to revert to.
	*/
	public void revertAsset(EJBLocalObject pAssetObject, String pProjectId, String pVersion) throws TransactionDemarcationException, VersionException, RepositoryException, InvalidAssetException
	{
		// An added asset has nothing to revert to, so it is discarded instead.
		WorkingVersion wv = getWorkingVersion(pAssetObject, ProjectUtils.getProject(pProjectId));
		if (wv.isAdded())
		{
			// if this is a newly added object, then just discard it
			discardAsset(pAssetObject, pProjectId);
		} else
		{		
			// This overload reverts by the unversioned item URI, while the WorkingVersion overload
			// uses a URI carrying the version number.
			VersionManagerURI uri = getAssetURIForEJBObject(pAssetObject);
			Project p = ProjectUtils.getProject(pProjectId);
			p.revertAsset(uri, pVersion);
		}
	}
	
	/**
	* Reverts a working version Entry to a specified version of the asset.
	* @param pAssetObject The Asset to undiff
	* @param pProjectId The ID of the project
	* @param pVersion The version to revert to.
	*/
	public void revertAsset(WorkingVersion pAssetObject, String pProjectId, String pVersion) throws TransactionDemarcationException, VersionException, RepositoryException, InvalidAssetException
	{
		VersionManagerURI uri = null;
		if (pAssetObject.isAdded())
		{
			// if this is a newly added object, then just discard it
			discardAsset(pAssetObject, pProjectId);
		} else
		{		
			uri = getAssetURIForWorkingVersion(pAssetObject);
			Project p = ProjectUtils.getProject(pProjectId);
			p.revertAsset(uri, pVersion);
		}
	}

	/**
	* Provides a straight diff of two assets.  
	* @param pAssetVersion1 The first asset to compare.  This 
	* reflects a "source" of a VM 3wayMerge
	* @param pAssetVersion2 The second asset.  This reflects the "target"
	* asset of a VM 3wayMerge
	* @param pDiffs AssetVersionDiffContainer into which this will put the differences.
	* @param pChangeFinder The change finder this class will use to calculate and merge changes.
	*/
	public void diffAssetVersions(AssetVersion pAssetVersion1, AssetVersion pAssetVersion2, AssetVersionDiffContainer pDiffs, ChangeFinder pChangeFinder) throws VersionException, RepositoryException
	{
		RepositoryItem version1Bean = pAssetVersion1.getRepositoryItem();
		RepositoryItem version2Bean = pAssetVersion2.getRepositoryItem();
		diffRepositoryItems(version1Bean, version2Bean, pDiffs, pChangeFinder);
	}
	
	
	/**
	* Diffs (version manager style) two given RepositoryItems and add these differences to the given container.
	* @param pBean1 The first item to compare.  This 
	* reflects a "source" of a VM 3wayMerge
	* @param pBean2 The second item to compare.  This reflects the "target"
	* asset of a VM 3wayMerge
	* @param pDiffs AssetVersionDiffContainer into which this will put the differences.
	* @param pChangeFinder The change finder this class will use to calculate and merge changes.
	*/
	public void diffRepositoryItems(RepositoryItem pBean1, RepositoryItem pBean2, AssetVersionDiffContainer pDiffs, ChangeFinder pChangeFinder) throws VersionException
	{
		Change change = pChangeFinder.difference(pBean1, pBean2);
		// Only a PropertyChangeList can be broken down per property. Any other change type is
		// rejected.
		if (change instanceof PropertyChangeList) {
			PropertyChangeList changes = (PropertyChangeList)change;
			Collection propertyNames = changes.getPropertyNames();
			try {
				pBean1.getItemDescriptor();
				for (Iterator nameIterator=propertyNames.iterator(); nameIterator.hasNext(); )
				{
					String propertyName = (String) nameIterator.next();
					// One difference entry is added for each changed property name.
					pDiffs.addDifference(pBean1, pBean2, propertyName);
				}
			} catch (RepositoryException e) {
				if (isLoggingError()) {
					logError(e);
				}
			}
		} else {
			throw new VersionException("Changes are not expected type.");
		}
	}
	
	/**
	* For the given Asset version, a 3way merge is calculated and the results
	* is put into a conflict resolution container.  This will look at the result
	* and determine whether the two can be merged automatically.
	* @param pWorkingVersion the workingversion of conflict
	* @param pResolution The conflict resolution container we want this method to populate
	* with merge data.
	* @param pChangeFinder the change finder this class will use to calculate and merge changes.
	*/
	public void getAssetConflictResolutions(WorkingVersion pWorkingVersion, ConflictResolutionContainer pResolution,  ChangeFinder pChangeFinder) throws VersionException, RepositoryException, MergeFailureException
	{
		// Preview only: the merge is computed into the container and not applied.
		mergeConflictedAsset(pWorkingVersion, false, pResolution, pChangeFinder);
	}
	
	/**
	* Returns a collection of AssetVersionHistoryBeans for each checked in version 
	* of the given asset version with working version appended to the end.  
	* @param pAsset The asset for which we are getting history
	* @param pProject The current PubProject context
	* @return A collection of AssetVersionHistoryBeans
	*/
	public Collection getAssetHistory(AssetVersion pAsset, PubProject pProject) throws VersionException, RepositoryException
	{
		ArrayList history = new ArrayList();
		List versions = pAsset.getAsset().getAllVersions();	
		
		// add all the committed versions
		for (Iterator iter = versions.iterator(); iter.hasNext();)
		{			
			AssetVersion av = (AssetVersion)iter.next();					
			history.add(makeAssetVersionHistoryBean(av));
		}	
		
		// add the working version
		if (pProject != null)
		{
			// The working version is looked up only when a project is given. It is appended after
			// all committed versions.
			WorkingVersion wv = getWorkingVersion(pAsset.getRepositoryItem(), pProject.getProject());
			if (wv != null)
			{
				AssetVersionHistoryBean bean = makeAssetVersionHistoryBean(wv);
				// The note replaces the workspace comment set by makeAssetVersionHistoryBean,
				// marking this row as the uncommitted working version.
				bean.setNote(WORKING_VERSION);
				history.add(bean);
			}		
		}
		
		return history;
	}
	
	
	
	/**
	* Makes a resolution to a conflict based on a resolution method
	* @param pWorkingVersion The working version asset to resolve.
	* @param pResolutionMethod THe resolution that should be applied to the working version of the asset.
	* @param pChangeFinder the change finder this class will use to calculate and merge changes.
	*/
	public void resolveAssetConflict(WorkingVersion pWorkingVersion, String pProjectId, int pResolutionMethod, ChangeFinder pChangeFinder) throws VersionException, RepositoryException, MergeFailureException, TransactionDemarcationException, InvalidAssetException
	{
		// An up-to-date working version needs no resolution. A null working version is not caught
		// here and goes on to the chosen method.
		if (pWorkingVersion != null && pWorkingVersion.isUpToDate()) {
			return;
		}
	
		// resolve based on method specified.
		if (pResolutionMethod == RESOLUTION_METHOD_YOURS)
		{
			// resolve in our favor
			pWorkingVersion.resetParentVersion();
			
			
		} else if (pResolutionMethod == RESOLUTION_METHOD_THEIRS)
		{
			// resolve in their favor
			revertAsset(pWorkingVersion, pProjectId,  null);
		} else if (pResolutionMethod == RESOLUTION_METHOD_MERGE)
		{
			// A null container means nothing is recorded. Because the merge is applied, a
			// MergeFailureException reaches the caller.
			mergeConflictedAsset(pWorkingVersion, true, null, pChangeFinder);
		} else
		{
			// Only the three RESOLUTION_METHOD_* values are accepted. "Theirs" reverts with a null
			// version.
			throw new VersionException("Can't resolve conflict because you haven't given me a valid resolution method");
		}
	}
	
	/**
	* Gets the working version based on the asset's id, the repository name
	* it came from and the type of asset.
	* Will return null if no working version.
	* @param pItemId the asset id
	* @param pItemType The type of asset
	* @param pRepositoryName the repository the asset belongs to.
	* @param pProjectId The project
	* @return the working verison or null
	*/
	public WorkingVersion getWorkingVersion(String pItemId, String pItemType, String pRepositoryName, String pProjectId)
	{
		// Arguments go in the order version manager name, repository, item type, id. The result is
		// null when the project has no working version of the asset.
		VersionManagerURI uri = VersionManagerURI.getURI(getVersionManager().getName(), pRepositoryName, pItemType, pItemId);
		Workspace ws = getWorkspace(pProjectId);
		if (ws == null) {
			return null;
		}
		return ws.getWorkingVersion(uri);
	}
	
	/**
	* Gets the working version based on an assets internal business object
	* from a given project independent of whether the given project is the
	* current workspace.
	* Will return null if there is no working version.
	* @param pAssetObject The Pubtools asset
	* @param pProject The given project
	* @return the working verison or null
	*/
	public WorkingVersion getWorkingVersion(EJBLocalObject pAssetObject, Project pProject) throws VersionException, RepositoryException
	{
		// Returns null when there is no project, the project has no workspace name, or the asset
		// has no asset version.
		if (pProject == null) {
			return null;
		}
		if (pProject.getWorkspace() == null) {
			return null;
		}
		AssetVersion av = getAssetVersion(pAssetObject);
		if (av == null) {
			return null;
		}
		return getWorkspace(pProject).getWorkingVersion(av);
	}
	
 	/**
	* Gets the working version based on an asset's internal bean object
	* from a given project independent of whether the given project is the
	* current workspace.
	* Will return null if the given project is null or if the project does not
	* have a workspace set on it or if there is no working version.
	* @param pAssetObject The Workflow asset
	* @param pProject The given project
	* @return the working verison or null
	*/
	public WorkingVersion getWorkingVersion(RepositoryItem pAssetObject, Project pProject) throws VersionException, RepositoryException
	{
		if (pProject == null) {
			return null;
		}
		if (pProject.getWorkspace() == null) {
			return null;
		}
		AssetVersion av = getAssetVersion(pAssetObject);
		if (av == null) {
			return null;
		}
		return getWorkspace(pProject).getWorkingVersion(av);
	}
	
	
	/**
	* Gets the asset version of an asset given its id, type and repository
	* @param pItemId the asset id
	* @param pItemType The type of asset
	* @param pRepositoryName the repository the asset belongs to.
	* @return the assetversion or null
	*/
	public AssetVersion getAssetVersion(String pItemId, String pItemType, String pRepositoryName) throws VersionException
	{
		VersionManagerURI uri = VersionManagerURI.getURI(getVersionManager().getName(), pRepositoryName, pItemType, pItemId);
		return getVersionManager().getAssetVersion(uri);	
	}
	
	
		
	/**
	* Gets the asset version of the given business object
	* @param pAssetObject the PubTools asset
	* @return the assetversion or null
	*/
	public AssetVersion getAssetVersion(RepositoryItem pAssetObject) throws VersionException, RepositoryException
	{
		return getVersionManager().getAssetVersion(getAssetURIForRepItem(pAssetObject));
	}
	
	/**
	* Gets the asset version of the given business object
	* @param pAssetObject the PubTools asset
	* @return the assetversion or null
	*/
	public AssetVersion getAssetVersion(EJBLocalObject pAssetObject) throws VersionException, RepositoryException
	{
		return getVersionManager().getAssetVersion(getAssetURIForEJBObject(pAssetObject));
	}
	
	/**
	* Gets the latest published version of the working version
	* @param pWorkingVersion the worklow version
	* @return the assetversion or null
	*/
	public AssetVersion getLatestPublishedVersion(WorkingVersion pWorkingVersion) throws VersionException
	{
		// the asset's version on the parent branch of the working version's workspace
		DevelopmentLine parent = pWorkingVersion.getWorkspace().getParentBranch();
		// The asset's version on the workspace's parent branch. It may be null, which
		// mergeConflictedAsset checks for.
		return pWorkingVersion.getAsset().getVersion(parent);
	}
	
	/**
	* Gets the VM workspace based on a project
	* @param pProject The pub tools project context
	* @return the workspace
	*/
	public Workspace getWorkspace(Project pProject)
	{
		try {
			String workspaceName = pProject.getWorkspace();
			return getVersionManager().getWorkspaceByName(workspaceName);
		} catch (VersionException e)
		{
			// A failed lookup is reported as null, the same as an unknown workspace.
			return null;
		}		
	}
	
	
	/**
	* Gets the VM workspace based on a project id
	* @param pProjectId The pub tools project id
	* @return the workspace
	*/
	public Workspace getWorkspace(String pProjectId)
	{
		if (isLoggingDebug()) {
			logDebug("get workspace for project id = " + pProjectId);
		}
		
		Project p = ProjectUtils.getProject(pProjectId);
		// An unknown project id gives a null workspace.
		if (p == null) return null;
		return getWorkspace(p);
	}
	
	/**
	* If the specified project hasn't been publsihed, then return
	* the working versions in it, otherwise return the assets in it in the
	* form of assetversion objects.  Working versions inherit from 
	* asset versions but share a lot of common properties, however, returning
	* one or the other can cause confusion, so be careful.
	* @param pProjectId The pub tools project id
	* @return the assets in the project
	*/
	public Collection getAssetsInProject(String pProjectId) throws VersionException
	{
		// The element type depends on whether the workspace is checked in; see
		// getAssetsInWorkspace.
		return getAssetsInWorkspace(getWorkspace(pProjectId));
	}
	
	/**
	* Returns the repository items of the assets in the given project
	* whose item type matches the given type.
	* @param pProjectId The pub tools project id
	* @param pType The item type to match
	* @return the matching repository items
	*/
	public Collection getAssetsInProject(String pProjectId, String pType) throws VersionException, RepositoryException
	{
		Collection coll = getAssetsInProject(pProjectId);
		if (coll == null) return null;
		ArrayList results = new ArrayList();
		
		Iterator items = coll.iterator();
		while (items.hasNext()) {
			AssetVersion av = (AssetVersion)items.next();
			VersionManagerURI uri = av.getURI();
			// URI part 2 holds the item type
			String type = uri.getURIPart(2);
			// URI parts follow getURI's argument order (version manager name, repository, item
			// type, id). For getURI(vm, "repo", "product", "42"), part 2 is "product". The results
			// are repository items, not asset versions.
			if (type.equals(pType)) {
				results.add(av.getRepositoryItem());
			}
		}
		return results;
	}


	/**
	* Get Only Deleted Items in Project
	*/
	 public Collection getDeletedAssetsInProject(String pProjectId) throws VersionException
	 {
	 	ArrayList deletedItems = new ArrayList();
		Collection coll = getAssetsInWorkspace(getWorkspace(pProjectId));
		if (coll == null) {
			return null;
		}	
		
		for (Iterator iter = coll.iterator(); iter.hasNext();)
		{			
			AssetVersion av = (AssetVersion)iter.next();		
			// Only asset versions flagged as deleted are returned. Null means the project's asset
			// list itself was null.
			if (av.isDeleted())
			{
				deletedItems.add(av);
			}	
		}
		
		return deletedItems;
	}
	
	/**
	* Get a repository item of a given knowing it id, type and project in which it resides.
	* @param pAssetId the id of the asset
	* @param pAssetType the asset type
	* @param pProjectId the project
	* @return The repository item
	*/
	public RepositoryItem getRepItem(String pAssetId, String pAssetType,  String pProjectId) throws VersionException, RepositoryException
	{
		Collection coll = getAssetsInProject(pProjectId);
		if (coll == null) return null;
	
		for (Iterator iter = coll.iterator(); iter.hasNext();)
		{
			AssetVersion wv = (AssetVersion)iter.next();
			// Deleted assets are skipped and the search goes on with the next asset.
			if (wv.isDeleted())
			{
				continue;
			}			
			// A match needs both the repository id and the item descriptor name to be equal.
			if (wv.getRepositoryItem().getRepositoryId().equals(pAssetId) && (wv.getRepositoryItem().getItemDescriptor().getItemDescriptorName().equals(pAssetType)))
			{
				return wv.getRepositoryItem();		
			}
		}
		return null;		
	}
	
	
	/**
	* Determines if a given asset is included in a given project.
	* @param pProjectId The project in question.
	* @param pRepositoryName The name of the repo from which the asset came
	* @param pItemType The type
	* @param pItemId The id of the asset
	* @return true if it is in the project
	*/
	public boolean isAssetIncludedInProject(String pProjectId, String pRepositoryName, String pItemType, String pItemId)  throws VersionException, RepositoryException
	{
		// A blank project id means no project, so the asset is not included.
		if (StringUtils.isBlank(pProjectId)) return false;
		WorkingVersion wv = getWorkingVersion(pItemId, pItemType, pRepositoryName, pProjectId);
		return (wv != null);		
	}
	
	
	/**
	* Determines if a given asset is new in a given project.
	* @param pProjectId The project in question.
	* @param pRepositoryName The name of the repo from which the asset came
	* @param pItemType The type
	* @param pItemId The id of the asset
	* @return true if it is new
	*/
	public boolean isAssetNewInProject(String pProjectId, String pRepositoryName, String pItemType, String pItemId)  throws VersionException, RepositoryException
	{
		WorkingVersion wv = getWorkingVersion(pItemId, pItemType, pRepositoryName, pProjectId);
		// An asset absent from the project is neither new nor deleted there.
		if (wv == null) {
			return false;
		}
		return wv.isAdded();
	}
	
	
	/**
	* Determines if the particular asset is deleted in the given project.
	* @param pProjectId The project in question.
	* @param pRepositoryName The name of the repo from which the asset came
	* @param pItemType The type
	* @param pItemId The id of the asset
	* @return true if it is deleted
	*/
	public boolean isAssetDeletedInProject(String pProjectId, String pRepositoryName, String pItemType, String pItemId)  throws VersionException, RepositoryException
	{
		WorkingVersion wv = getWorkingVersion(pItemId, pItemType, pRepositoryName, pProjectId);
		if (wv == null) {
			return false;
		}
		return wv.isDeleted();
	}
	
	
	/**
	* Does a scan all the assets in a given project and determines whether it is up to date
	* or in a conflicted state.
	* @param pProjectId the id of the project to scan
	* @return true if one or more assets are in a conflicted state.
	*/
	public boolean isProjectInConflict(String pProjectId) throws VersionException
	{
		Collection coll = getAssetsInProject(pProjectId);
		if (coll == null) return false;
		Iterator iter = coll.iterator();
		while (iter.hasNext())
		{
			Object foo = iter.next();		
			// Plain asset versions from a checked-in project are skipped, so such a project never
			// counts as conflicted.
			if (foo instanceof WorkingVersion)
			{
				WorkingVersion wv = (WorkingVersion)foo;				
				if (!wv.isUpToDate())
				{
					return true;
				}							
			}
		}
		return false;
	}
	
	/**
	* Tries to merge every conflicted asset in the project with its latest version.
	* If a merge fails, the conflict is resolved in favor of the working version and
	* the user and differences of the latest version are returned.
	* @param pProjectId Thes project
	* @return the data of the last failed merge, or null if all merges succeeded
	*/
	public WhackData forceMergeAllAssetsInProject(String pProjectId, ChangeFinder pChangeFinder) throws VersionException, RepositoryException, TransactionDemarcationException, InvalidAssetException, WhackException
	{
		// Only the last failed merge's user and diffs are kept. The flag, not these values,
		// decides whether WhackData is returned.
		String whackeduser = null;
		AssetVersionDiffContainer whackeddiffs = null;
		boolean whacked = false;

		Iterator iter = getAssetsInProject(pProjectId).iterator();
		while (iter.hasNext())
		{
			// Every element is cast to WorkingVersion. The project's workspace therefore must not
			// be checked in, since getAssetsInWorkspace then returns plain asset versions.
			WorkingVersion wv = (WorkingVersion)iter.next();
			if (!wv.isUpToDate()) {
				if (isLoggingDebug()) {
					logDebug("Conflicted asset.  try to merge");
				}
				try {
					resolveAssetConflict(wv, pProjectId, RESOLUTION_METHOD_MERGE, pChangeFinder);
					if (isLoggingDebug()) {
						logDebug("merge successful");
					}
				} catch (MergeFailureException e) {
					if (isLoggingDebug()) {
						logDebug("merge failed");
					}
					whacked = true;
					// When the merge fails, the conflict falls back to the working version's side.
					// The latest version's author and its differences are then captured so the
					// caller can report what was overridden.
					resolveAssetConflict(wv, pProjectId, RESOLUTION_METHOD_YOURS, pChangeFinder);
					// This is still the version on the parent branch, and it is diffed against the
					// now rebased working version.
					AssetVersion latestVersion = getLatestPublishedVersion(wv);
					// The author is the user of the workspace in which the latest version was
					// created.
					whackeduser = latestVersion.getCreatedInWorkspace().getUser();
					if (isLoggingDebug()) {
						logDebug("whacked user = " + whackeduser);
					}
					whackeddiffs = new AssetVersionDiffContainer();
					if (isLoggingDebug()) {
						logDebug("whacked diffs = " + whackeddiffs);
					}
					diffAssetVersions(wv, latestVersion, whackeddiffs, pChangeFinder);
				}
			}
		}
		if (whacked) {
			return new WhackData(whackeduser, whackeddiffs);
		} else {
			return null;			
		}

	}
	
	
	// ---------------------------------------
	// private methods
	// ---------------------------------------
	
	
	/* Given an asset version that is in conflict, this method will display the differences in the
	* conflict by putting them in the differences container
	* @param pWorkingVersion the asset in question
	* @param pApplyMerge set to true if the method should actually commit the resulting merge
	* @param pResolution The conflict resolution container this method will use to populate with
	* differences and auto merge information.
	* @param pChangeFinder The change finder this class will use to calculate and merge changes.
	*/	
	private void mergeConflictedAsset
	(
		WorkingVersion pWorkingVersion, 
		boolean pApplyMerge,
		ConflictResolutionContainer pResolution,  
		ChangeFinder pChangeFinder
	) 
		throws RepositoryException, VersionException, MergeFailureException
	{							
		if (pWorkingVersion == null)
		{
			return;
		}		
		if (pWorkingVersion.isUpToDate()) {
			return;
		}
			
		// Three-way merge: alpha is base-to-latest and beta is base-to-working. Both diffs start
		// from the working version's parent version, so the base item is shared.
		AssetVersion baseVersion = pWorkingVersion.getParentVersion();
		AssetVersion latestVersion = getLatestPublishedVersion(pWorkingVersion);	
		/*---------Initialize Variables-------*/					
		MergedChange mergedChange = null;
		
		// these beans are really the starting point of our merge.
		RepositoryItem mergedItem = null;
		RepositoryItem workingItem = null;
		RepositoryItem latestItem = null;
		Change alpha =  null;
		Change beta = null;
	
		// base item will be the same
		RepositoryItem baseItem = baseVersion.getRepositoryItem();
		
		// A missing or deleted latest version leaves alpha null. No merge is tried, and the
		// container is only marked as not mergeable.
		if (latestVersion == null || latestVersion.isDeleted()) {
			if (pResolution != null) {
				pResolution.setIsMergable(false);
			}
		} else {
			latestItem = latestVersion.getRepositoryItem();
			alpha = pChangeFinder.difference(baseVersion.getRepositoryItem(), latestItem);
		}
		
		// A deleted working version likewise leaves beta null, so the merge step below is skipped.
		if (pWorkingVersion == null || pWorkingVersion.isDeleted()) {
			if (pResolution != null) {
				pResolution.setIsMergable(false);
			}
		} else {
			workingItem = pWorkingVersion.getRepositoryItem();
			beta = pChangeFinder.difference(baseVersion.getRepositoryItem(), workingItem);
		}
			
		// Merging only happens when both sides produced a change. Otherwise mergedItem stays null.
		if (alpha != null && beta != null)
		{
			try {
				mergedChange = alpha.mergeWith(beta);
				if (pApplyMerge) {						
					// With pApplyMerge the working version is first rebased onto the latest
					// version, and the merged change is then applied to the working item. In
					// preview mode a clone of the base item is used instead.
					pWorkingVersion.resetParentVersion();
					mergedItem = (RepositoryItem) mergedChange.apply(workingItem, MergeMode.BOTH);
				} else {
					// a clone preserves the original bean so that we don't update the original with the merged item					
					MutableRepositoryItem clone = RepositoryUtils.cloneItem(baseItem, false, null, null, null, null);
					mergedItem = (RepositoryItem) mergedChange.apply(clone, MergeMode.BOTH);
				}
			} 
			catch (MergeFailureException e)
			{
				if (pResolution != null) {
					pResolution.setIsMergable(false);
				}
				// In preview mode a merge failure is recorded in the container and swallowed,
				// leaving mergedItem null. When applying, it propagates to the caller, which
				// forceMergeAllAssetsInProject relies on.
				if (pApplyMerge) {
					throw e;
				}
			}			
			if (pResolution != null && !pApplyMerge) {
				PropertyChangeList changes = null;
				// The changed properties come from the merged change if there is one, else from
				// the base-to-latest diff, else from the base-to-working diff.
				if (mergedChange != null && mergedChange instanceof PropertyChangeList) {
					changes = (PropertyChangeList)mergedChange;
				} else if (alpha != null && alpha instanceof PropertyChangeList) {
					changes = (PropertyChangeList)alpha;
				} else if (beta != null && beta instanceof PropertyChangeList) {
					changes = (PropertyChangeList)beta;
				}
				// mergedItem is null here when the merge failed. The container receives it as is.
				pResolution.store(workingItem, latestItem, mergedItem, changes);	
			}			
		}
	}
	
	
	private VersionManagerURI getAssetURIForEJBObject(EJBLocalObject pAssetObject) throws RepositoryException
	{
		RepositoryItem ri = getRepositoryItemFromBean(pAssetObject);
		return getAssetURIForRepItem(ri);
	}
	
	private VersionManagerURI getAssetURIForRepItem(RepositoryItem pRepItem) throws RepositoryException
	{
		if (isLoggingDebug()) {
			logDebug("getAssetURIForRepItem for item = " + pRepItem);
		}
		if (isLoggingDebug()) {
			logDebug("getVersionManager().getName() = " + getVersionManager().getName());
		}
		if (isLoggingDebug()) {
			logDebug("pRepItem.getRepository().getRepositoryName() = " + pRepItem.getRepository().getRepositoryName());
		}
		if (isLoggingDebug()) {
			logDebug("pRepItem.getItemDescriptor().getItemDescriptorName() = " + pRepItem.getItemDescriptor().getItemDescriptorName());
		}
		if (isLoggingDebug()) {
			logDebug("pRepItem.getRepositoryId() = " + pRepItem.getRepositoryId());
		}
		return VersionManagerURI.getURI(getVersionManager().getName(), pRepItem.getRepository().getRepositoryName(),
																					pRepItem.getItemDescriptor().getItemDescriptorName(), 
																					pRepItem.getRepositoryId());
	}
	
	private VersionManagerURI getAssetURIForWorkingVersion(WorkingVersion pWorkingVersion) throws VersionException, RepositoryException
	{
		VersionManagerURI uri = null;
		RepositoryItem repItem = pWorkingVersion.getRepositoryItem();
		if (repItem != null) {
			// The fifth URI part is the working version's number as an Integer. When the working
			// version has no repository item, null is returned.
			uri = VersionManagerURI.getURI(getVersionManager().getName(), repItem.getRepository().getRepositoryName(), 
																		repItem.getItemDescriptor().getItemDescriptorName(), 
																		repItem.getRepositoryId(), 
																		new Integer(pWorkingVersion.getVersion().getVersionAsInt()));
		}
		return uri;
	}
	
	public static RepositoryItem getRepositoryItemFromBean(EJBLocalObject pAssetObject)
	{
		RepositoryItemWrapper riWrapper = null;
		RepositoryItem ri = null;
		// Objects that are not RepositoryItemWrapper instances yield null.
		if (pAssetObject instanceof RepositoryItemWrapper) {
			riWrapper = (RepositoryItemWrapper)pAssetObject;
			ri = riWrapper._getRepositoryItem();
		}
		return ri;
	}
	
	private static Collection getAssetsInWorkspace(Workspace pWorkspace) throws VersionException
	{
		// A checked-in workspace yields its changed assets as asset versions. An open one yields
		// its working versions, so callers must not assume either type.
		if (pWorkspace == null) {
			return null;
		}
		if (pWorkspace.isCheckedIn())
		{
			return pWorkspace.getAssetsChanged();
		}
		return pWorkspace.getWorkingVersions();
	}
	
	
	private AssetVersionHistoryBean makeAssetVersionHistoryBean(AssetVersion av) throws VersionException
	{
		AssetVersionHistoryBean bean = new AssetVersionHistoryBean();
		bean.setVersion(av.getVersion().getVersionAsString());
		// Deleted takes precedence. A version with no parent counts as created, and any other
		// version as updated.
		if (av.isDeleted()) {
			bean.setAction("delete");
		} else if (av.getParentVersion() == null) {
			bean.setAction("create");				
		} else { 
			bean.setAction("update");
		}
		Workspace ws = av.getCreatedInWorkspace();
		// Date, actor and note come from the workspace that created the version, not from the
		// version itself.
		bean.setChangeDate(new Date(ws.getDateCreated()));				
		bean.setActorName(ws.getUser());
		bean.setNote(ws.getComment());
		return bean;
	}
	

	
}
