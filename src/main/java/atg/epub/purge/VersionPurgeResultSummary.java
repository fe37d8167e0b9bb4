package atg.epub.purge;

import java.util.Collection;

/**
 * This object stores information about the result of a version purging operation.
 */

public class VersionPurgeResultSummary {
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/VersionPurgeResultSummary.java#3 $$Change: 1174377 $";

	Collection mRepositoriesAffected;
	Collection mFileSystemsAffected;
	long mTotalNumberOfAssets = 0;
	long mTotalNumberOfAssetVersions = 0;
	long mCountOfPurgedAssetVersions = 0;
	long mCountOfRemainingAssetVersions = 0;
	long mCountOfPurgedFileAssetVersions = 0;
	long mCountOfPurgedRepositoryAssetVersions = 0;

	/**
	 * Simple constructor
	 */
	public VersionPurgeResultSummary() {
		
	}

	/**
	 * @return Returns the countOfPurgedAssetVersions.
	 */
	public long getCountOfPurgedAssetVersions() {
		return mCountOfPurgedAssetVersions;
	}
	/**
	 * @param pCountOfPurgedAssetVersions The countOfPurgedAssetVersions to set.
	 */
	void setCountOfPurgedAssetVersions(long pCountOfPurgedAssetVersions) {
		mCountOfPurgedAssetVersions = pCountOfPurgedAssetVersions;
	}
	/**
	 * @return Returns the countOfRemainingAssetVersions.
	 */
	public long getCountOfRemainingAssetVersions() {
		return mCountOfRemainingAssetVersions;
	}

	/**
	 * @param pCountOfRemainingAssetVersions The countOfRemainingAssetVersions to set.
	 */
	void setCountOfRemainingAssetVersions(long pCountOfRemainingAssetVersions) {
		mCountOfRemainingAssetVersions = pCountOfRemainingAssetVersions;
	}
	/**
	 * @return Returns the fileSystemsAffected.
	 */
	public Collection getFileSystemsAffected() {
		return mFileSystemsAffected;
	}
	/**
	 * @param pFileSystemsAffected The fileSystemsAffected to set.
	 */
	void setFileSystemsAffected(Collection pFileSystemsAffected) {
		mFileSystemsAffected = pFileSystemsAffected;
	}
	/**
	 * @return Returns the repositoriesAffected.
	 */
	public Collection getRepositoriesAffected() {
		return mRepositoriesAffected;
	}

	/**
	 * @param pRepositoriesAffected The repositoriesAffected to set.
	 */
	void setRepositoriesAffected(Collection pRepositoriesAffected) {
		mRepositoriesAffected = pRepositoriesAffected;
	}
	/**
	 * @return Returns the asset count for the purge operation
	 */
	public long getTotalNumberOfAssets() {
		return mTotalNumberOfAssets;
	}
	
	/**
	 * @param pTotalNumberOfAssets The asset count for the purge operation
	 */
	void setTotalNumberOfAssets(long pTotalNumberOfAssets) {
		mTotalNumberOfAssets = pTotalNumberOfAssets;
	}
	/**
	 * @return Returns the total number of asset versions available for purging
	 */
	public long getTotalNumberOfAssetVersions() {
		return mTotalNumberOfAssetVersions;
	}
	
	/**
	 * @param pTotalNumberOfAssetVersions The total number of asset versions available for purging
	 */
	void setTotalNumberOfAssetVersions(long pTotalNumberOfAssetVersions) {
		mTotalNumberOfAssetVersions = pTotalNumberOfAssetVersions;
	}
	/**
	 * @return Returns the mCountOfPurgedFileAssetVersions.
	 */
	public long getCountOfPurgedFileAssetVersions() {
		return mCountOfPurgedFileAssetVersions;
	}
	/**
	 * @param fileCount The mCountOfPurgedFileAssetVersions to set.
	 */
	void setCountOfPurgedFileAssetVersions(long fileCount) {
		mCountOfPurgedFileAssetVersions = fileCount;
	}
	/**
	 * @return Returns the mCountOfPurgedRepositoryAssetVersions.
	 */
	public long getCountOfPurgedRepositoryAssetVersions() {
		return mCountOfPurgedRepositoryAssetVersions;
	}
	/**
	 * @param repCount The mCountOfPurgedRepositoryAssetVersions to set.
	 */
	void setCountOfPurgedRepositoryAssetVersions(long repCount) {
		mCountOfPurgedRepositoryAssetVersions = repCount;
	}
}
