/*
 * A serializable enumeration of four project statuses, each pairing a text tag with an Integer
 * value. initialize must run first: it creates the four shared instances and the tag and value
 * lookup maps, and until then the static getters return null. Deserialization passes the tag and
 * the tag map to RJSupport so that a resolved instance replaces the read copy.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.Map;

public class ProjectEnumStatus
  implements java.io.Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Tags are listed in value order (Active 0, Completed 1, Suspended 2, Error 3), as assigned in
   * initialize; the property editor returns this array.
   */
  static String[] sTags = { "Active", "Completed", "Suspended", "Error" };
  static Map sInstanceByTag;
  static Map sInstanceByValue;
  String mTag;
  /**
   * The value is transient, so a deserialized copy arrives with only its tag, and readResolve
   * resolves it by tag alone.
   */
  transient Object mValue;
  static ProjectEnumStatus sActive;
  static ProjectEnumStatus sCompleted;
  static ProjectEnumStatus sSuspended;
  static ProjectEnumStatus sError;

  public ProjectEnumStatus(String pTag, Object pValue)
  {
    mTag = pTag;
    mValue = pValue;
  }

  /**
   * Leaves both tag and value null.
   */
  public ProjectEnumStatus()
  {
  }

  public static ProjectEnumStatus getActive()
  {
    return sActive;
  }

  public static ProjectEnumStatus getCompleted()
  {
    return sCompleted;
  }

  public static ProjectEnumStatus getSuspended()
  {
    return sSuspended;
  }

  public static ProjectEnumStatus getError()
  {
    return sError;
  }

  public String toString()
  {
    return mTag;
  }

  static void initialize()
    throws DataModelException
  {
    // The maps are filled locally and assigned to the statics only at the end. A second call would
    // build fresh instances and replace the earlier shared ones.
    Map byTag = new HashMap();
    Map byValue = new HashMap();
    sActive = new ProjectEnumStatus("Active", new Integer(0));
    byTag.put(sActive.mTag, sActive);
    byValue.put(sActive.mValue, sActive);
    sCompleted = new ProjectEnumStatus("Completed", new Integer(1));
    byTag.put(sCompleted.mTag, sCompleted);
    byValue.put(sCompleted.mValue, sCompleted);
    sSuspended = new ProjectEnumStatus("Suspended", new Integer(2));
    byTag.put(sSuspended.mTag, sSuspended);
    byValue.put(sSuspended.mValue, sSuspended);
    sError = new ProjectEnumStatus("Error", new Integer(3));
    byTag.put(sError.mTag, sError);
    byValue.put(sError.mValue, sError);
    sInstanceByTag = byTag;
    sInstanceByValue = byValue;
  }

  Object readResolve()
    throws ObjectStreamException
  {
    return RJSupport
      .resolveEnumerationValue(mTag, sInstanceByTag,
        "atg.epub.project.ProjectEnumStatus", "status",
        "atg.epub.project.Project");
  }
}
