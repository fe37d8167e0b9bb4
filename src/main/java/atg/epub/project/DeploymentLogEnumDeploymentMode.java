/*
 * Defines a two-member deployment mode, Switch or Online, as singletons that initialize creates
 * and indexes by tag and by integer value. The getters, the editor and readResolve all read those
 * statics, so initialize must run first.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeploymentLogEnumDeploymentMode
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Keep this in step with the tags created in initialize, in the same order; the editor offers
   * this array as its choices.
   */
  static String[] sTags = { "Switch", "Online" };
  static Map sInstanceByTag;
  static Map sInstanceByValue;
  String mTag;
  /**
   * Transient: a deserialized copy keeps only mTag, so this is null there.
   */
  transient Object mValue;
  static DeploymentLogEnumDeploymentMode sSwitch;
  static DeploymentLogEnumDeploymentMode sOnline;
  
  public DeploymentLogEnumDeploymentMode(String pTag, Object pValue)
  {
    mTag = pTag;
    mValue = pValue;
  }
  
  public DeploymentLogEnumDeploymentMode() {}
  
  public static DeploymentLogEnumDeploymentMode getSwitch()
  {
    return sSwitch;
  }
  
  public static DeploymentLogEnumDeploymentMode getOnline()
  {
    return sOnline;
  }
  
  public String toString()
  {
    return mTag;
  }
  
  /**
   * Fills local maps and assigns the static ones last, so readers see both entries together; for
   * example, sInstanceByValue.get(Integer 11) yields sSwitch.
   */
  static void initialize()
    throws DataModelException
  {
    Map byTag = new HashMap();
    
    Map byValue = new HashMap();
    
    sSwitch = new DeploymentLogEnumDeploymentMode("Switch", new Integer(11));
    
    byTag.put(sSwitch.mTag, sSwitch);
    
    byValue.put(sSwitch.mValue, sSwitch);
    
    sOnline = new DeploymentLogEnumDeploymentMode("Online", new Integer(10));
    
    byTag.put(sOnline.mTag, sOnline);
    
    byValue.put(sOnline.mValue, sOnline);
    
    sInstanceByTag = byTag;
    
    sInstanceByValue = byValue;
  }
  
  /**
   * Java serialization uses this return in place of the object just read, resolved from mTag and
   * sInstanceByTag.
   */
  Object readResolve()
    throws ObjectStreamException
  {
    return 
      RJSupport.resolveEnumerationValue(mTag, 
      sInstanceByTag, "atg.epub.project.DeploymentLogEnumDeploymentMode", "deploymentMode", "atg.epub.project.DeploymentLog");
  }
}
