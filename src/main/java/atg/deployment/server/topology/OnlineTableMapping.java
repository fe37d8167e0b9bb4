/*
 * Adapts a wrapped atg.epub.project.OnlineTableMapping, held by TableMapping, by passing prefix
 * and suffix reads and writes straight through to it. Equality, hashing and the string form are
 * built only from the current prefix and suffix values, so two wrappers around different stored
 * objects compare equal when those values match.
 */
package atg.deployment.server.topology;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.ejb.EJBException;

public class OnlineTableMapping extends TableMapping
  implements Externalizable
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/OnlineTableMapping.java#3 $$Change: 1174377 $"; 

  //-------------------------------------
  // constructor
  public OnlineTableMapping(atg.epub.project.OnlineTableMapping pValue)
  {
    super(pValue);
  }
  protected OnlineTableMapping()
  {
    super();
  }

  /**
   * Narrows the superclass's wrapped object; the cast holds for instances built by the public
   * constructor, which is handed an atg.epub.project.OnlineTableMapping.
   */
  protected atg.epub.project.OnlineTableMapping getWrapped()
  {
    return (atg.epub.project.OnlineTableMapping)super.getWrapped();
  }
  
  /**
   * Accessors delegate directly, so an EJBException from the wrapped object reaches the caller
   * unchanged rather than as a DeploymentException.
   */
  public String getPrefix() throws EJBException
  {
    return getWrapped().getPrefix();
  }
  
  public String getSuffix() throws EJBException
  {
    return getWrapped().getSuffix();
  }

  public void setPrefix(String pValue) throws EJBException
  {
     getWrapped().setPrefix(pValue);
  }
  
  public void setSuffix(String pValue) throws EJBException
  {
     getWrapped().setSuffix(pValue);
  }
//----------------------------------------------------------------------------
  /**
   * Satisfies the Externalizable interface.
   */
  public void readExternal(ObjectInput pIn) throws IOException,
						   ClassNotFoundException {
  }
  //---------------------------------------------------------------------------

  /**
   * Satisfies the Externalizable interface.
   */
  public void writeExternal(ObjectOutput pOut) throws IOException {
  }

  /**
   * Returns true if the given object is an OnlineTableMapping whose Prefix
   * and Suffix values equal those of this OnlineTableMapping object.
   */
  public boolean equals(Object pOnlineTableMapping)
  {
    if ( null == pOnlineTableMapping ) {
      return false;
    }

    if ( !(pOnlineTableMapping instanceof OnlineTableMapping) ) {
      return false;
    }

    OnlineTableMapping thisMapping  = this;
    OnlineTableMapping otherMapping = (OnlineTableMapping)pOnlineTableMapping;

    // Prefix
    if ( null != thisMapping.getPrefix()  && null != otherMapping.getPrefix() ) {
      if ( !thisMapping.getPrefix().equals(otherMapping.getPrefix()) ) {
        return false;
      }
    } else if ( null == thisMapping.getPrefix()  && null != otherMapping.getPrefix() ) {
      return false;
    } else if ( null != thisMapping.getPrefix()  && null == otherMapping.getPrefix() ) {
      return false;
    }

    // SUFFIX
    if ( null != thisMapping.getSuffix()  && null != otherMapping.getSuffix() ) {
      if ( !thisMapping.getSuffix().equals(otherMapping.getSuffix()) ) {
        return false;
      }
    } else if ( null == thisMapping.getSuffix()  && null != otherMapping.getSuffix() ) {
      return false;
    } else if ( null != thisMapping.getSuffix()  && null == otherMapping.getSuffix() ) {
      return false;
    }

    return true;
  }

/**
 * Returns a hash code computed from the Prefix and Suffix values.
 */
  public int hashCode()
  {
    // Each value is read once so both calls hit the wrapped object a single time.
    String prefix = getPrefix();
    String suffix = getSuffix();
    // A null value contributes 0; the result is 31 * prefixHash + suffixHash, so prefix and suffix
    // both null gives 0, matching how equals treats nulls.
    int result = (null == prefix) ? 0 : prefix.hashCode();
    return 31 * result + ((null == suffix) ? 0 : suffix.hashCode());
  }

  public String toString()
  {
    // Null values print as "null", e.g. "OnlineTableMapping [Prefix=null, Suffix=x]".
    StringBuffer v_SB = new StringBuffer();
    v_SB.append("OnlineTableMapping [");
    v_SB.append("Prefix=");
    v_SB.append(this.getPrefix());
    v_SB.append(", Suffix=");
    v_SB.append(this.getSuffix());
    v_SB.append("]");
    return v_SB.toString();
  }
}
