/*
 * Extends AgentDef with a getter and setter for each stored property, from creation time,
 * description and destination map to the surrogate agent and transport, plus read-only version and
 * removal checks. Every method except _isMutable declares EJBException, and copyTo, writeInstance
 * and prepareInstanceForWrite add copy and write operations over the same property set.
 */
package atg.epub.project.pv;

import atg.epub.project.AgentDef;
import atg.epub.project.TransportDef;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;

public interface AgentDef_PV
  extends AgentDef
{
  public Timestamp getCreationTime()
    throws EJBException;


  public void setCreationTime(Timestamp pCreationTime)
    throws EJBException;


  public String getDescription()
    throws EJBException;


  public void setDescription(String pDescription)
    throws EJBException;


  public Map getDestinationMap()
    throws EJBException;


  public void setDestinationMap(Map pDestinationMap)
    throws EJBException;


  public String getDisplayName()
    throws EJBException;



  public void setDisplayName(String pDisplayName)
    throws EJBException;



  public Set getExcludeAssetDestinations()
    throws EJBException;


  public void setExcludeAssetDestinations(Set pExcludeAssetDestinations)
    throws EJBException;


  public String getId()
    throws EJBException;


  public void setId(String pId)
    throws EJBException;


  public Set getIncludeAssetDestinations()
    throws EJBException;


  public void setIncludeAssetDestinations(Set pIncludeAssetDestinations)
    throws EJBException;


  public Set getPrincipalAssets()
    throws EJBException;


  public void setPrincipalAssets(Set pPrincipalAssets)
    throws EJBException;


  public AgentDef getSurrogateFor()
    throws EJBException;


  /**
   * Takes another AgentDef, so one agent definition can refer to a second of the same type.
   */
  public void setSurrogateFor(AgentDef pSurrogateFor)
    throws EJBException;


  public TransportDef getTransport()
    throws EJBException;


  public void setTransport(TransportDef pTransport)
    throws EJBException;


  public int getVersion()
    throws EJBException;


  /**
   * Boolean companion to getVersion; an int getter cannot return null, so any notion of an unset
   * version has to come through a separate method like this one.
   */
  public boolean getHasVersion()
    throws EJBException;


  public boolean isRemoved()
    throws EJBException;

  /**
   * The destination is typed as the base AgentDef, so it need not itself be an AgentDef_PV.
   */
  public void copyTo( AgentDef pDst )
    throws EJBException;


  public void writeInstance()
    throws EJBException;


  public void prepareInstanceForWrite()
    throws EJBException;


  public boolean _isMutable();


}
