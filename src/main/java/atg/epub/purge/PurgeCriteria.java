package atg.epub.purge;

import atg.adapter.version.VersionRepository;
import atg.vfs.repository.RepositoryVirtualFileSystem;

/**
 * Holds parameters that the service uses during a purge.
 *
 */
public interface PurgeCriteria
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/PurgeCriteria.java#3 $$Change: 1174377 $";

  /**
   * Time, in milliseconds, when these criteria were created.
   **/
  public long getCriteriaCreationTime();

  /**
   * Lower bound for what we will purge.
   **/
  public long getLowerBoundPurgeTime();

  /**
   * Upper bound for what we will purge.
   **/
  public long getUpperBoundPurgeTime();

  /**
   * Virtual file systems that are candidates for purging.
   **/
  public RepositoryVirtualFileSystem[] getCandidateFileSystems();

  /**
   * Version repositories with versioned items that are candidates for
   * purging.
   **/
  public VersionRepository[] getCandidateVersionRepositories();
}
