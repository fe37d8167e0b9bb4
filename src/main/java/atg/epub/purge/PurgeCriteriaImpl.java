/*
 * Carries one fixed set of purge parameters: a lower and an upper time bound, the candidate
 * version repositories and file systems, and the moment the instance was built. All of them come
 * from the one constructor. The getters return the stored arrays exactly as they were passed in.
 * Only the two bounds can be changed afterwards, through their setters.
 */
package atg.epub.purge;

import atg.adapter.version.VersionRepository;
import atg.vfs.repository.RepositoryVirtualFileSystem;

/**
 * Holds parameters that were used during a purge.
 *
 */
public class PurgeCriteriaImpl
  implements PurgeCriteria
{
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/PurgeCriteriaImpl.java#3 $$Change: 1174377 $";

  /**
   * Set once in the constructor from the system clock, in milliseconds since the epoch; there is
   * no setter for it.
   */
  long mCriteriaCreationTime;

  public long getCriteriaCreationTime()
  {
    return mCriteriaCreationTime;
  }

  /**
   * The -1 default never survives construction, because the only constructor always overwrites it.
   */
  long mUpperBoundPurgeTime = -1;

  public long getLowerBoundPurgeTime()
  {
    return mLowerBoundPurgeTime;
  }

  public void setLowerBoundPurgeTime(long pLowerBoundPurgeTime)
  {
    mLowerBoundPurgeTime = pLowerBoundPurgeTime;
  }
  long mLowerBoundPurgeTime = -1;

  private RepositoryVirtualFileSystem[] mCandidateFileSystems;
  private VersionRepository[] mCandidateVersionRepositories;

  public long getUpperBoundPurgeTime()
  {
    return mUpperBoundPurgeTime;
  }

  public void setUpperBoundPurgeTime(long pUpperBoundPurgeTime)
  {
    mUpperBoundPurgeTime = pUpperBoundPurgeTime;
  }

  public RepositoryVirtualFileSystem[] getCandidateFileSystems()
  {
    return mCandidateFileSystems;
  }

  /**
   * Version repositories with versioned items that are candidates for
   * purging.
   **/
  public VersionRepository[] getCandidateVersionRepositories()
  {
    return mCandidateVersionRepositories;
  }

  /**
   * @param pCandidateVersionRepositories   See getCandidateVersionRepositories.
   * @param pCandidateFileSystems                See getCandidateFileSystems.
   */
  public PurgeCriteriaImpl(VersionRepository[] pCandidateVersionRepositories,
                       RepositoryVirtualFileSystem[] pCandidateFileSystems,
                       long pUpperBoundPurgeTime,
                       long pLowerBoundPurgeTime)
  {
    // The constructor takes the upper bound before the lower bound, so swapped arguments at a call
    // site would invert the range, and nothing here checks that lower is at most upper.
    mUpperBoundPurgeTime = pUpperBoundPurgeTime;
    mLowerBoundPurgeTime = pLowerBoundPurgeTime;

    mCandidateFileSystems = pCandidateFileSystems;
    mCandidateVersionRepositories = pCandidateVersionRepositories;

    // Records when the constructor ran, not anything taken from the bounds themselves.
    mCriteriaCreationTime = System.currentTimeMillis();
  }
}
