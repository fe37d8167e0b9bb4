/*
 * Holds three project counts for a purge summary as plain mutable longs. Nothing here computes or
 * checks them: callers fill them through the setters and read them back.
 */
package atg.epub.purge;

/**
 * Provides high level details about the state of the system regarding
 * a project purge.
 *
 */
public class ProjectPurgeResultSummary
{
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/ProjectPurgeResultSummary.java#3 $$Change: 1174377 $";

  /**
   * Each count starts at -1, so a reader can tell a count that was never set apart from a real
   * count of zero.
   */
  long mTotalNumberOfProjects = -1;
  long mCountOfPurgedProjects = -1;
  long mCountOfRemainingProjects = -1;

  public long getCountOfPurgedProjects()
  {
    return mCountOfPurgedProjects;
  }

  public void setCountOfPurgedProjects(long pCountOfPurgedProjects)
  {
    mCountOfPurgedProjects = pCountOfPurgedProjects;
  }

  public long getCountOfRemainingProjects()
  {
    return mCountOfRemainingProjects;
  }

  public void setCountOfRemainingProjects(long pCountOfRemainingProjects)
  {
    mCountOfRemainingProjects = pCountOfRemainingProjects;
  }

  public long getTotalNumberOfProjects()
  {
    return mTotalNumberOfProjects;
  }

  public void setTotalNumberOfProjects(long pTotalNumberOfProjects)
  {
    mTotalNumberOfProjects = pTotalNumberOfProjects;
  }
}
