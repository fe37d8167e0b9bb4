package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of deployment log status values. Instances exist only after initialize, so the
 * getters return null before it has run.
 */
public class DeploymentLogEnumStatus implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Contains the list of tags for the Enumeration. These tags are
   * used for PropertyEditor.getTags().
   */
  static String[] sTags =  {"Error",
                            "Successful",
                            "Cancelled",
                           };

  /**
   * Keyed by tag, for example "Error"; filled by initialize.
   */
  static Map sInstanceByTag;
  /**
   * Keyed by the Integer value: 0 for Error, 1 for Successful, 2 for Cancelled.
   */
  static Map sInstanceByValue;

  String mTag;
  /**
   * Transient, so only mTag survives serialization; readResolve maps the tag back to the shared
   * instance.
   */
  transient Object mValue;
  static DeploymentLogEnumStatus sError;
  static DeploymentLogEnumStatus sSuccessful;
  static DeploymentLogEnumStatus sCancelled;

  /**
   * Enumeration constructor.
   */
  public DeploymentLogEnumStatus(final String pTag,
                                 final Object pValue)
  {
    mTag = pTag;
    mValue = pValue;
  }

  /**
   * Empty constructor for serialization of Enumeration.
   */
  public DeploymentLogEnumStatus()
  {
  }

  /**
   * Get method for static instance of Enumeration.
   */
  public static DeploymentLogEnumStatus getError()
  {
    return sError;
  }

  /**
   * Get method for static instance of Enumeration.
   */
  public static DeploymentLogEnumStatus getSuccessful()
  {
    return sSuccessful;
  }

  /**
   * Get method for static instance of Enumeration.
   */
  public static DeploymentLogEnumStatus getCancelled()
  {
    return sCancelled;
  }

  //-------------------------------------
  // To String
  //-------------------------------------
  /**
   * This method will return the tag for the enumerated value.
   */
  public String toString() { return mTag; }

  //-------------------------------------
  /**
   * initialize is called by EPubHomes.initialize.  It should
   * not be called by clients.
   */
  static void initialize() throws DataModelException
  {
    // Both maps are filled locally and assigned to the static fields only once every entry is
    // present. Each call creates new instances, so references kept from an earlier call are not
    // identical to the new ones.
    Map m = new HashMap();
    Map m2 = new HashMap();
    sError = new DeploymentLogEnumStatus("Error",
                                         new Integer(0));
    m.put(sError.mTag,sError);
    m2.put(sError.mValue,sError);

    sSuccessful = new DeploymentLogEnumStatus("Successful",
                                              new Integer(1));
    m.put(sSuccessful.mTag,sSuccessful);
    m2.put(sSuccessful.mValue,sSuccessful);

    sCancelled = new DeploymentLogEnumStatus("Cancelled",
                                             new Integer(2));
    m.put(sCancelled.mTag,sCancelled);
    m2.put(sCancelled.mValue,sCancelled);

    sInstanceByTag = m;
    sInstanceByValue = m2;
  }

  /**
   * Returns the instance registered under this tag, so a deserialized copy can still be compared
   * by identity with getError() and the other getters.
   */
  Object readResolve() throws ObjectStreamException
  {
    return RJSupport.resolveEnumerationValue(mTag,sInstanceByTag,"atg.epub.project.DeploymentLogEnumStatus","status","atg.epub.project.DeploymentLog");
  }

}
