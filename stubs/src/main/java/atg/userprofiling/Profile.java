// Stand-in for the host platform's Profile: the session's user profile, a repository item that wraps
// the profile repository's item (its data source).
package atg.userprofiling;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public class Profile implements MutableRepositoryItem {
  private RepositoryItem mDataSource;
  private ProfileTools mProfileTools;

  public RepositoryItem getDataSource() { return mDataSource; }
  public void setDataSource(RepositoryItem pItem) { mDataSource = pItem; }

  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pTools) { mProfileTools = pTools; }

  public String getRepositoryId() { return mDataSource == null ? null : mDataSource.getRepositoryId(); }

  public Object getPropertyValue(String pName) { return mDataSource == null ? null : mDataSource.getPropertyValue(pName); }

  public void setPropertyValue(String pName, Object pValue) {
    if (mDataSource instanceof MutableRepositoryItem)
      ((MutableRepositoryItem)mDataSource).setPropertyValue(pName, pValue);
  }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mDataSource == null ? null : mDataSource.getItemDescriptor();
  }

  public Repository getRepository() { return mDataSource == null ? null : mDataSource.getRepository(); }

  public boolean isTransient() { return mDataSource == null || mDataSource.isTransient(); }

  public String getItemDisplayName() { return mDataSource == null ? null : mDataSource.getItemDisplayName(); }
}
