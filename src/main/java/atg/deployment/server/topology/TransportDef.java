package atg.deployment.server.topology;

import atg.epub.project.TransportDefEnumTransportType;

import javax.ejb.EJBException;

/**
 *
 * Facade to EJB bean for Deployment Engine's target topology A Transport defines how the Target's Agent communicates with
 * the Deployment Server. The transport either defines an rmiURI or jndiName.
 */
public class TransportDef 
  {
  //-------------------------------------
  /**
   * An identifier used to prevent multiple class loaders from loading duplicate class definitions.
   **/
  public static String CLASS_VERSION = "$Id" 
	  + ": //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TransportDef.java#3 $$Change" 
	  + ": 1174377 $";
 
  //-------------------------------------
  atg.epub.project.TransportDef mWrapped;

  //-------------------------------------
  /**
   * Return the wrapped reference to the core entity bean
   * 
   * @return the wrapped reference to the core entity bean
   */
  protected atg.epub.project.TransportDef getWrapped () 
    {
    return mWrapped;
    } // end of getWrapped()

  //-------------------------------------
  /**
   * Constructor which accepts the bean to wrap.
   * 
   * @param pTrasportDef -
   *          the entity bean to wrap
   */
  protected TransportDef (atg.epub.project.TransportDef pTrasportDef) 
    {
    // The bean reference is kept as given. equals, hashCode and TrasportDefWrapperUnWrapper.unwrap
    // all work through mWrapped.
    mWrapped = pTrasportDef;
    } // end of constructor

  //-------------------------------------
  /**
   * The transports JNDI name
   */
  public String getJndiName () throws atg.deployment.common.DeploymentException
    {
    try 
      {
      // Every accessor follows this pattern: an unchecked EJBException from the bean is rethrown
      // as the checked DeploymentException, so callers handle one exception type.
      return mWrapped.getJndiName();
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of getJndiName()

  
  //-------------------------------------
  /**
   * The unique identifier
   */
  public String getID () throws atg.deployment.common.DeploymentException
    {
    try 
      {
      return mWrapped.getId();
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of getID()

  
  //-------------------------------------
  /**
   * The RMI name
   */
  public String getRmiURI () throws atg.deployment.common.DeploymentException
    {
    try 
      {
      return mWrapped.getRmiURI();
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of getRmiURI()
  
  //-------------------------------------
  /**
   * The type of transport to use
   */
  public TransportTypeEnum getTransportType () throws atg.deployment.common.DeploymentException
    {
    try 
      {
      // The bean's project enum is converted to TransportTypeEnum, and a null type stays null. The
      // cast assumes the bean returns only its RMI or JNDI value, since wrap passes any other
      // value through unchanged.
      atg.core.util.WrapperUnwrapper wr = (atg.core.util.WrapperUnwrapper) new TransportTypeEnumWrapperUnWrapper ();
      return (TransportTypeEnum)wr.wrap(mWrapped.getTransportType());
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of getTransportType()
  
  //-------------------------------------
  /**
   * The type of transport to use as a string constant
   */
  public String getTransportTypeAsConstant () throws atg.deployment.common.DeploymentException
    {
    // Throws NullPointerException when the transport type is null.
    return getTransportType().getAsConstant ();
    } // end of getTransportTypeAsConstant()
  
  //-------------------------------------
  /**
   * Marks the object as being in a create/modify state. Allows changes to the underlying value
   */
  public void prepareInstanceForWrite () throws atg.deployment.common.DeploymentException
    {
    try 
      {
      // Per its doc, this opens the instance for changes before the setters are used, and
      // writeInstance then persists them.
      mWrapped.prepareInstanceForWrite();
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of prepareInstanceForWrite()
  
  //-------------------------------------
  /**
   * Remove this TransportDef
   */
  public void remove () throws atg.deployment.common.DeploymentException
    {
    try 
      {
      // Both RemoveException and EJBException from the bean surface as DeploymentException.
      mWrapped.remove();
      } // end of try
    catch (EJBException exp) 
      {
      throw new atg.deployment.common.DeploymentException(exp);
      } // end of catch
    catch (javax.ejb.RemoveException exp) 
      {
      throw new atg.deployment.common.DeploymentException(exp);
      } // end of catch
    } // end of remove()

  //-------------------------------------
  /**
   * The transports JNDI name
   */
  public void setJndiName (String pValue) throws atg.deployment.common.DeploymentException
    {
    try 
      {
      mWrapped.setJndiName(pValue);
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of setJndiName()
  
  //-------------------------------------
  /**
   * The RMI name
   */
public void setRmiURI (String pValue) throws atg.deployment.common.DeploymentException  
    {
	try 
      {
      mWrapped.setRmiURI(pValue);
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of setRmiURI()
  
  //-------------------------------------
  /**
   * The type of transport to use
   */
  public void setTransportType (TransportTypeEnum pValue) throws atg.deployment.common.DeploymentException
    {
    try 
      {
      // unwrap maps RMI and JNDI to the bean's enum values, and null stays null.
      mWrapped.setTransportType((TransportDefEnumTransportType)new TransportTypeEnumWrapperUnWrapper().unwrap(pValue));
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of setTransportType()
  
  //-------------------------------------
  /**
   * Writes the instance to persistent store
   */
  public void writeInstance () throws atg.deployment.common.DeploymentException
    {
    try 
      {
      mWrapped.writeInstance();
      } // end of try
    catch (EJBException e) 
      {
      throw new atg.deployment.common.DeploymentException(e);
      } // end of catch
    } // end of writeInstance()
  
  //-------------------------------------
  /**
   * Returns true if the two objects are functionally equivalent.
   */
  public boolean functionallyEquals (TransportDef pTransportDef) throws atg.deployment.common.DeploymentException
    {
    // Null is never equivalent, and a facade over the same bean is equivalent without reading
    // fields. Otherwise transport type, JNDI name and RMI URI must each be null on both sides or
    // equal.
    if (pTransportDef == null) return false;
      
    if (this.equals(pTransportDef)) return true; 

    TransportDef ta0 = this; 
    TransportDef oa0 = pTransportDef; 
     
    if ((ta0.getTransportType() != null) && 
        (oa0.getTransportType() != null)) 
      {
      // Comparing by identity works because wrap returns the shared RMI and JNDI constants.
      if (ta0.getTransportType() != oa0.getTransportType()) 
        {
        return false;
        } // end of if ()
      }
    else if ((ta0.getTransportType() != null) || 
             (oa0.getTransportType() != null)) 
      {
      return false;
      } // end of else if ()
     
    if ((ta0.getJndiName() != null) && 
        (oa0.getJndiName() != null)) 
      {
      if (!ta0.getJndiName().equals(oa0.getJndiName())) 
        {
        return false;
        } // end of if ()
      }
    else if ((ta0.getJndiName() != null) || 
             (oa0.getJndiName() != null)) 
      {
      return false;
      } // end of else if ()
     
    if ((ta0.getRmiURI() != null) && 
        (oa0.getRmiURI() != null)) 
      {
      if (!ta0.getRmiURI().equals(oa0.getRmiURI())) 
        {
        return false;
        } // end of if ()
      }
    else if ((ta0.getRmiURI() != null) || 
             (oa0.getRmiURI() != null)) 
      {
      return false;
      } // end of else if ()
     
      
    return true;
    } // end of functionallyEquals()

  //-------------------
  /**
   * Returns true if both objects wrap equal entity beans.
   */
  public boolean equals (Object pObj) 
    {
    if (pObj instanceof TransportDef) 
      {
      // Equality and hashCode both delegate to the wrapped bean, so two facades over one bean are
      // equal and hash alike.
      return mWrapped.equals(((TransportDef)pObj).mWrapped);
      } // end of if ()
    else 
      {
      return false;
      } // end of else
    } // end of equals()

  //-------------------------------------
  /**
   * Defines how to hashcode is determined for this object. The hashcode must be overridden in context with the equals
   * method
   * 
   * @return int the calculated hashcode
   */
  public int hashCode () 
    {
    return mWrapped.hashCode();
    } // end of hashCode()

  //-------------------------------------
  /**
   * provides a string representation of our object.
   * 
   * @return String representation of the object.
   */
  public String toString () 
    {
    // A DeploymentException from any getter stops further fields from being appended, but the
    // closing parenthesis is still added, so toString never propagates it.
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    try
      {
      buf.append("transportType: " + getTransportType() + "  ");
      buf.append("jndiName: " + getJndiName() + "  ");
      buf.append("rmiURI: " + getRmiURI() + "  ");
      } // end of try
    catch(atg.deployment.common.DeploymentException exp)
      {
      // eat the exception
      } // end of catch
    buf.append(")");
    return buf.toString();
    } // end of toString()

  //-------------------------------------
  } // end of class
