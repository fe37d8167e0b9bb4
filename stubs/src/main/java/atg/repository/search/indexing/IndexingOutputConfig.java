// Stand-in for the host platform's IndexingOutputConfig: the settings of one search index built from
// repository items, exported over RMI like the original. Read by property name (DynamicBeans):
// outputItemSpecifier.repositoryPath, contributingItemDescriptors (the item types of that
// repository it indexes), synchronizedRepositories (repository path to item type names, "*" for
// all), incrementalLoader, targetName and enableIncrementalLoading.
package atg.repository.search.indexing;

import atg.nucleus.GenericRMIService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IndexingOutputConfig extends GenericRMIService {
  private final OutputItemSpecifier mOutputItemSpecifier = new OutputItemSpecifier();
  private String[] mItemDescriptorNames;
  private Map mSynchronizedRepositories;
  private IncrementalLoader mIncrementalLoader;

  public IndexingOutputConfig() throws RemoteException {
  }

  public OutputItemSpecifier getOutputItemSpecifier() { return mOutputItemSpecifier; }

  /** Path of the repository indexed (outputItemSpecifier.repositoryPath). */
  public void setRepositoryPath(String pPath) { mOutputItemSpecifier.setRepositoryPath(pPath); }
  public String getRepositoryPath() { return mOutputItemSpecifier.getRepositoryPath(); }

  public String[] getItemDescriptorNames() { return mItemDescriptorNames; }
  public void setItemDescriptorNames(String[] pNames) { mItemDescriptorNames = pNames; }

  /** The indexed item types, as descriptors of the repository at repositoryPath. */
  public Set getContributingItemDescriptors() throws RepositoryException {
    Set result = new HashSet();
    Object repository = mOutputItemSpecifier.getRepositoryPath() == null ? null
      : resolveName(mOutputItemSpecifier.getRepositoryPath());
    if (repository instanceof Repository && mItemDescriptorNames != null)
      for (String name : mItemDescriptorNames)
        result.add(((Repository) repository).getItemDescriptor(name));
    return result;
  }

  public Map getSynchronizedRepositories() { return mSynchronizedRepositories; }
  public void setSynchronizedRepositories(Map pRepositories) { mSynchronizedRepositories = pRepositories; }

  private String mTargetName;
  private boolean mEnableIncrementalLoading;

  /** The deployment target this index follows (set: it may be indexed as soon as the target switches). */
  public String getTargetName() { return mTargetName; }
  public void setTargetName(String pName) { mTargetName = pName; }

  public boolean isEnableIncrementalLoading() { return mEnableIncrementalLoading; }
  public void setEnableIncrementalLoading(boolean pEnable) { mEnableIncrementalLoading = pEnable; }

  public IncrementalLoader getIncrementalLoader() { return mIncrementalLoader; }
  public void setIncrementalLoader(IncrementalLoader pLoader) { mIncrementalLoader = pLoader; }
}
