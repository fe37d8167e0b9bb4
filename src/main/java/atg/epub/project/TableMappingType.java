/*
 * Enumerated value for a table mapping's type with two constants, Online and Switch, each pairing
 * a capitalised tag with a lowercase value. The constants and both lookup maps stay null until
 * initialize() runs. After that, TableMappingTypeEditor uses sTags and sInstanceByTag to list and
 * parse tags, and deserialization maps an instance back to the shared constant by its tag.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

public
class TableMappingType
  implements java.io.Serializable
{
  private static final long serialVersionUID = 1L;
  static String[] sTags = {"Online", "Switch"};
  static java.util.Map sInstanceByTag;
  static java.util.Map sInstanceByValue;

  public TableMappingType(String pTag, Object pValue)
  {
    mTag = pTag;
    mValue = pValue;
  }

  /** Public no-arg constructor. */
  public TableMappingType()
  {}

  /** Return the definition for name 'online'. */
  public static TableMappingType getOnline()
  {
    return sOnline;
  }

  /** Return the definition for name 'switch'. */
  public static TableMappingType getSwitch()
  {
    return sSwitch;
  }

  /** Return a string form of this value. */
  public String toString()
  {
    return mTag;
  }

  /**
   * Fills both maps in local variables and assigns the static fields only after both constants are
   * registered.
   */
  static void initialize()
    throws DataModelException
  {
    java.util.Map tmpInstanceByTag = new java.util.HashMap();
    java.util.Map tmpInstanceByValue = new java.util.HashMap();

    sOnline = new TableMappingType("Online", "online");
    tmpInstanceByTag.put(sOnline.mTag, sOnline);
    tmpInstanceByValue.put(sOnline.mValue, sOnline);

    sSwitch = new TableMappingType("Switch", "switch");
    tmpInstanceByTag.put(sSwitch.mTag, sSwitch);
    tmpInstanceByValue.put(sSwitch.mValue, sSwitch);

    sInstanceByTag = tmpInstanceByTag;
    sInstanceByValue = tmpInstanceByValue;
  }

  Object readResolve()
    throws java.io.ObjectStreamException
  {
    return RJSupport.resolveEnumerationValue(
      mTag,
      sInstanceByTag,
      "atg.epub.project.TableMappingType",
      "type",
      "atg.epub.project.SwitchTableMapping"
    );
  }

  String mTag;
  /**
   * Transient, so a deserialized instance keeps only mTag; this is why readResolve looks the
   * constant up by tag rather than by value.
   */
  transient Object mValue;
  static TableMappingType sOnline;
  static TableMappingType sSwitch;
}
