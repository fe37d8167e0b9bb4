/*
 * Models the deployment types of a pending deployment as six shared instances, each pairing a
 * display tag with an Integer value from 0 to 5. initialize() creates the instances and two lookup
 * maps, one by tag and one by value; until it runs, every getter returns null and both maps are
 * null. Only the tag survives serialization, and readResolve uses it to swap in the shared
 * instance, so instances can be compared with ==.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PendingDeploymentType implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Lists the tags in value order, index 0 through 5; it must match the tags initialize() uses,
   * since the editor offers these strings and they are then looked up by tag.
   */
  static String[] sTags = { "Initialize target", "Back deploy", "Standard deploy", "Revert deploy", "Back deploy to initial", "One off deploy" };

  static Map sInstanceByTag = null;

  static Map sInstanceByValue = null;

  String mTag;

  /**
   * Transient, so a deserialized copy has a null value until readResolve replaces it with the
   * instance found in sInstanceByTag.
   */
  transient Object mValue;

  static PendingDeploymentType sInitializeTarget;

  static PendingDeploymentType sBackDeploy;

  static PendingDeploymentType sStandardDeploy;

  static PendingDeploymentType sRevertDeploy;

  static PendingDeploymentType sBackDeployToInitial;

  static PendingDeploymentType sOneOffDeploy;

  public PendingDeploymentType(String pTag, Object pValue) { 
    mTag = pTag;
    mValue = pValue;
  }

  public PendingDeploymentType() { 
  }

  public static PendingDeploymentType getInitializeTarget() { return sInitializeTarget; }

  public static PendingDeploymentType getBackDeploy() { return sBackDeploy; }

  public static PendingDeploymentType getStandardDeploy() { return sStandardDeploy; }

  public static PendingDeploymentType getRevertDeploy() { return sRevertDeploy; }

  public static PendingDeploymentType getBackDeployToInitial() { return sBackDeployToInitial; }

  public static PendingDeploymentType getOneOffDeploy() { return sOneOffDeploy; }

  public String toString() {
    return mTag;
  }

  /**
   * Fills local maps and assigns them to the static fields only after all six entries are added. A
   * second call builds new instances and maps, so instances obtained earlier stop being identical
   * to what the getters return.
   */
  static void initialize() throws DataModelException {
    Map instanceByTag = new HashMap();
    Map instanceByValue = new HashMap();
    sInitializeTarget = new PendingDeploymentType("Initialize target", new Integer(0));
    instanceByTag.put(sInitializeTarget.mTag, sInitializeTarget);
    instanceByValue.put(sInitializeTarget.mValue, sInitializeTarget);

    sBackDeploy = new PendingDeploymentType("Back deploy", new Integer(1));
    instanceByTag.put(sBackDeploy.mTag, sBackDeploy);
    instanceByValue.put(sBackDeploy.mValue, sBackDeploy);

    sStandardDeploy = new PendingDeploymentType("Standard deploy", new Integer(2));
    instanceByTag.put(sStandardDeploy.mTag, sStandardDeploy);
    instanceByValue.put(sStandardDeploy.mValue, sStandardDeploy);

    sRevertDeploy = new PendingDeploymentType("Revert deploy", new Integer(3));
    instanceByTag.put(sRevertDeploy.mTag, sRevertDeploy);
    instanceByValue.put(sRevertDeploy.mValue, sRevertDeploy);

    sBackDeployToInitial = new PendingDeploymentType("Back deploy to initial", new Integer(4));
    instanceByTag.put(sBackDeployToInitial.mTag, sBackDeployToInitial);
    instanceByValue.put(sBackDeployToInitial.mValue, sBackDeployToInitial);

    sOneOffDeploy = new PendingDeploymentType("One off deploy", new Integer(5));
    instanceByTag.put(sOneOffDeploy.mTag, sOneOffDeploy);
    instanceByValue.put(sOneOffDeploy.mValue, sOneOffDeploy);

    sInstanceByTag = instanceByTag;
    sInstanceByValue = instanceByValue;
  }

  /**
   *  readResolve substitutes the constant instance in place of the deserialized instance.
   *   This preserves identity equality after deserialization.
   *
   */
  Object readResolve() throws ObjectStreamException {
    return RJSupport.resolveEnumerationValue
      (mTag, sInstanceByTag, "atg.epub.project.PendingDeploymentType","type","atg.epub.project.PendingDeployment");
  }
}
