package atg.epub.project;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

/**
 * AgentDef is the local interface of the AgentDef entity bean.
 *
 **/
public abstract interface AgentDef extends EJBLocalObject
{

  /** Get the creationTime property. **/
  public Timestamp getCreationTime()
    throws EJBException;

  /** Set the creationTime property. **/
  public void setCreationTime( Timestamp pProp )
    throws EJBException;

  /** Get the description property. **/
  public String getDescription()
    throws EJBException;

  /** Set the description property. **/
  public void setDescription( String pProp )
    throws EJBException;

  /** Get the destinationMap property. **/
  public Map getDestinationMap()
    throws EJBException;

  /** Set the destinationMap property. **/
  public void setDestinationMap( Map pProp )
    throws EJBException;

  /** Get the displayName property. **/
  public String getDisplayName()
    throws EJBException;

  /** Set the displayName property. **/
  public void setDisplayName( String pProp )
    throws EJBException;

  /** Get the excludeAssetDestinations property. **/
  public Set getExcludeAssetDestinations()
    throws EJBException;

  /** Set the excludeAssetDestinations property. **/
  public void setExcludeAssetDestinations( Set pProp )
    throws EJBException;

  /** Get the id property. **/
  public String getId()
    throws EJBException;

  /** Set the id property. **/
  public void setId( String pProp )
    throws EJBException;

  /** Get the includeAssetDestinations property. **/
  public Set getIncludeAssetDestinations()
    throws EJBException;

  /** Set the includeAssetDestinations property. **/
  public void setIncludeAssetDestinations( Set pProp )
    throws EJBException;

  /** Get the principalAssets property. **/
  public Set getPrincipalAssets()
    throws EJBException;

  /** Set the principalAssets property. **/
  public void setPrincipalAssets( Set pProp )
    throws EJBException;

  /** Get the surrogateFor property. **/
  public AgentDef getSurrogateFor()
    throws EJBException;

  /** Set the surrogateFor property. **/
  public void setSurrogateFor( AgentDef pProp )
    throws EJBException;

  /** Get the transport property. **/
  public TransportDef getTransport()
    throws EJBException;

  /** Set the transport property. **/
  public void setTransport( TransportDef pProp )
    throws EJBException;

  /** Get the version property. **/
  public int getVersion()
    throws EJBException;

  /** Get the hasVersion property. **/
  public boolean getHasVersion()
    throws EJBException;

  /** Determine if this object has been marked for removal. **/
  public boolean isRemoved()
    throws EJBException;

  /** Copy an instance object to this one. **/
  public void copyTo( AgentDef pDest )
    throws EJBException;

  /** This method writes the instance. **/
  public void writeInstance()
    throws EJBException;

  /** Prepare the instance to be written. **/
  public void prepareInstanceForWrite()
    throws EJBException;

  /** Returns true if the instance is mutable, false otherwise. **/
  public boolean _isMutable();

}
