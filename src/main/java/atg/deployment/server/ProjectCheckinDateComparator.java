package atg.deployment.server;

import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.nucleus.logging.ApplicationLogging;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Comparator;

/**
 * Compares two projects to determine which was checked in
 * first.
 */

public class ProjectCheckinDateComparator implements Comparator
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/ProjectCheckinDateComparator.java#3 $$Change: 1174377 $";

  ApplicationLogging mLogger = null;
  
  public ProjectCheckinDateComparator(ApplicationLogging pLogger) {
    mLogger = pLogger;
  }
  
  /**
   * Without a logger, comparison failures are rethrown without being logged.
   */
  public ProjectCheckinDateComparator() {}

  /**
   * Compares its two arguments for order.  Returns a negative integer,
   * zero, or a positive integer as the first argument is less than,
   * equal to, or greater than the second.<p>
   *
   * <strong>Warning: </strong>Can throw a RuntimeException if there were issues
   * resolving or reading the workspace of either project.
   *
   * @param o1 the first object to be compared.
   * @param o2 the second object to be compared.
   * @return a negative integer, zero, or a positive integer as the first
   *         argument is less than, equal to, or greater than the second.
   * 
   */
  public int compare(Object o1, Object o2)
  {
    try
    {
      // Nulls sort after non-null values, and two nulls compare equal.
      if (o1 == null && o2 != null)
        return 1;
      if (o1 != null && o2 == null)
        return -1;
      if (o1 == null && o2 == null)
        return 0;

      // Equal objects return 0 before the cast to Project is attempted.
      if (o1.equals(o2))
        return 0;

      Project p1 = (Project) o1;
      Project p2 = (Project) o2;
      
      Workspace w1 = p1.resolveWorkspace();
      Workspace w2 = p2.resolveWorkspace();
      
      // A project whose workspace is not checked in sorts after checked-in ones. Two such projects
      // compare equal.
      if (w1.isCheckedIn() == false && w2.isCheckedIn())
        { return 1; }
      if (w1.isCheckedIn() && w2.isCheckedIn() == false)
        { return -1;}
      if (w1.isCheckedIn() == false && w2.isCheckedIn() == false)
        { return 0; }
      
      // Checked-in projects are ordered by ascending check-in time, e.g. 100 before 200; equal
      // times give 0.
      if (w1.getCheckInTime() < w2.getCheckInTime())
        { return -1; }
      if (w1.getCheckInTime() <= w2.getCheckInTime())
        { return 0; }
      return 1;
    }
    catch (VersionException ve)
    {
      if (mLogger != null && mLogger.isLoggingError())
        mLogger.logError(ve);
      // Comparator.compare cannot throw checked exceptions, so failures are rethrown unchecked,
      // which aborts any sort using this comparator. They are logged first only when a logger is
      // set and error logging is on.
      throw new RuntimeException(ve);
    }
    catch (PublishingException e)
    {
      if (mLogger != null && mLogger.isLoggingError())
        mLogger.logError(e);
      throw new RuntimeException(e);
    }
  }
}
