/*
 * Defines a two-member deployment type, Incremental or Full, as singletons that initialize creates
 * and indexes by tag and by integer value. The getters and readResolve read those statics, so
 * initialize must run first; until then the getters return null.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.tojava.runtime.RJSupport;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeploymentLogEnumDeploymentType
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Keep this in step with the tags created in initialize, in the same order.
   */
  static String[] sTags = { "Incremental", "Full" };
  static Map sInstanceByTag;
  static Map sInstanceByValue;
  String mTag;
  /**
   * Transient: a deserialized copy keeps only mTag, so its value is null.
   */
  transient Object mValue;
  static DeploymentLogEnumDeploymentType sIncremental;
  static DeploymentLogEnumDeploymentType sFull;
  
  public DeploymentLogEnumDeploymentType(String pTag, Object pValue)
  {
    mTag = pTag;
    mValue = pValue;
  }
  
  public DeploymentLogEnumDeploymentType() {}
  
  public static DeploymentLogEnumDeploymentType getIncremental()
  {
    return sIncremental;
  }
  
  public static DeploymentLogEnumDeploymentType getFull()
  {
    return sFull;
  }
  
  public String toString()
  {
    return mTag;
  }
  
  /**
   * Fills local maps and assigns the static ones last, so readers see both entries together; for
   * example, sInstanceByValue.get(Integer 2) yields sIncremental and Integer 1 yields sFull.
   */
  static void initialize()
    throws DataModelException
  {
    Map byTag = new HashMap();
    
    Map byValue = new HashMap();
    
    sIncremental = new DeploymentLogEnumDeploymentType("Incremental", new Integer(2));
    
    byTag.put(sIncremental.mTag, sIncremental);
    
    byValue.put(sIncremental.mValue, sIncremental);
    
    sFull = new DeploymentLogEnumDeploymentType("Full", new Integer(1));
    
    byTag.put(sFull.mTag, sFull);
    
    byValue.put(sFull.mValue, sFull);
    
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
      sInstanceByTag, "atg.epub.project.DeploymentLogEnumDeploymentType", "deploymentType", "atg.epub.project.DeploymentLog");
  }
}
