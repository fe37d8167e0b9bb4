package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the possible enumeration values in the targetType
 * property.  Values of that property can be compared with these instances using ==.
 */
public class TargetDefTargetType implements Serializable {

  private static final long serialVersionUID = 1L;

  /** An array of String objects representing tags for this enumerated type. */
  static String[] sTags = {
    "Workflow",
    "one-off"
  };

  /** A Map of String tags to TargetDefTargetType objects. */
  static Map sInstanceByTag;

  /** A Map of Object values to TargetDefTargetType objects. */
  static Map sInstanceByValue;

  /** The tag name of this TargetDefTargetType object. */
  String mTag;

  /** The value that represents a particular TargetDefTargetType uniquely. */
  transient Object mValue;

  /** The instance of TargetDefTargetType tagged "Workflow". */
  static TargetDefTargetType sWorkflow;

  /** The instance of TargetDefTargetType tagged "one-off". */
  static TargetDefTargetType sOneOff;

  /** Creates an instance with the given tag and value. */
  public TargetDefTargetType (String pTag, Object pValue) {
    mTag = pTag;
    mValue = pValue;
  }

  /** No-arg constructor necessary for JavaBeans compliance. */
  public TargetDefTargetType () {
  }

  /**
   * Returns null until initialize has run, because the static field is assigned only there; the
   * same holds for getOneOff.
   */
  static public TargetDefTargetType getWorkflow () {
    return sWorkflow;
  }

  static public TargetDefTargetType getOneOff () {
    return sOneOff;
  }

  public String toString () {
    return mTag;
  }

  /** This method is called during initialization.  It truly initializes the enumerated instances. */
  static void initialize () throws DataModelException {
    // Both maps are filled locally and assigned to the static fields only at the end, so readers
    // never see a half-filled map. sInstanceByTag is published before sInstanceByValue.
    Map tagMap = new HashMap();
    Map valueMap = new HashMap();
    // Tag and value differ in case: the tag is "Workflow" and the value is "workflow".
    // TargetDefBeanInfo uses the value as the targetType default.
    sWorkflow = new TargetDefTargetType (
       "Workflow",
      "workflow");
    tagMap.put(sWorkflow.mTag, sWorkflow);
    valueMap.put(sWorkflow.mValue, sWorkflow);
    sOneOff = new TargetDefTargetType (
       "one-off",
      "one-off");
    tagMap.put(sOneOff.mTag, sOneOff);
    valueMap.put(sOneOff.mValue, sOneOff);

    // Initialization complete, now set the static Map variables.
    sInstanceByTag = tagMap;
    sInstanceByValue = valueMap;
  }

  /**
   * mValue is transient, so a deserialized copy carries only mTag. Resolving by tag returns the
   * shared instance, which keeps == comparison working. Copies read before initialize meet a null
   * sInstanceByTag.
   */
  Object readResolve () throws ObjectStreamException {
    return RJSupport.resolveEnumerationValue (mTag, sInstanceByTag,
        "atg.epub.project.TargetDefTargetType", 
        "targetType", 
        "atg.epub.project.TargetDef");
  }

}
