/*
 * Models process status as five shared instances, Edit, Running, EditRunning, Deployed and
 * Completed, with Integer values 0 to 4. initialize() builds them together with lookup maps by tag
 * and by value, and the getters return null until it has run. Only the tag is serialized, and
 * readResolve looks it up to return the shared instance.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProcessEnumStatus implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The tag order matches the values 0 to 4 that initialize() assigns.
   */
  static String[] sTags = { "Edit", "Running", "EditRunning", "Deployed", "Completed" };

  static Map sInstanceByTag = null;

  static Map sInstanceByValue = null;

  String mTag;

  transient Object mValue;

  static ProcessEnumStatus sEdit;

  static ProcessEnumStatus sRunning;

  static ProcessEnumStatus sEditRunning;

  static ProcessEnumStatus sDeployed;

  static ProcessEnumStatus sCompleted;

  public ProcessEnumStatus(String pTag, Object pValue) { 
    mTag = pTag;
    mValue = pValue;
  }

  public ProcessEnumStatus() { 
  }

  public static ProcessEnumStatus getEdit() { return sEdit; }

  public static ProcessEnumStatus getRunning() { return sRunning; }

  public static ProcessEnumStatus getEditRunning() { return sEditRunning; }

  public static ProcessEnumStatus getDeployed() { return sDeployed; }

  public static ProcessEnumStatus getCompleted() { return sCompleted; }

  public String toString() {
    return mTag;
  }

  /**
   * Assigns the static maps only after all five entries are added; a later call replaces every
   * instance, so instances handed out earlier no longer match by ==.
   */
  static void initialize() throws DataModelException {
    Map instanceByTag = new HashMap();
    Map instanceByValue = new HashMap();
    sEdit = new ProcessEnumStatus("Edit", new Integer(0));
    instanceByTag.put(sEdit.mTag, sEdit);
    instanceByValue.put(sEdit.mValue, sEdit);

    sRunning = new ProcessEnumStatus("Running", new Integer(1));
    instanceByTag.put(sRunning.mTag, sRunning);
    instanceByValue.put(sRunning.mValue, sRunning);

    sEditRunning = new ProcessEnumStatus("EditRunning", new Integer(2));
    instanceByTag.put(sEditRunning.mTag, sEditRunning);
    instanceByValue.put(sEditRunning.mValue, sEditRunning);

    sDeployed = new ProcessEnumStatus("Deployed", new Integer(3));
    instanceByTag.put(sDeployed.mTag, sDeployed);
    instanceByValue.put(sDeployed.mValue, sDeployed);

    sCompleted = new ProcessEnumStatus("Completed", new Integer(4));
    instanceByTag.put(sCompleted.mTag, sCompleted);
    instanceByValue.put(sCompleted.mValue, sCompleted);

    sInstanceByTag = instanceByTag;
    sInstanceByValue = instanceByValue;
  }

  /**
   *  readResolve substitutes the constant instance in place of the deserialized instance.
   *   This preserves identity equality after deserialization.
   *
   */
  Object readResolve() throws ObjectStreamException {
    // Resolution is by tag alone, since mValue is transient and arrives null; the other arguments
    // name this enumeration, its status property and the Process type to RJSupport.
    return RJSupport.resolveEnumerationValue
      (mTag, sInstanceByTag, "atg.epub.project.ProcessEnumStatus","status","atg.epub.project.Process");
  }
}
