/*
 * Declares the stored properties of a deployment target: naming, agents, destinations and table
 * mappings held as raw sets and maps, the surrogate link, target type and creation time, plus
 * version, removal state, copying and the write calls. The flagAgents and halted booleans each
 * come with a getHas/setHas pair beside their value. Every member except _isMutable declares
 * EJBException.
 */
package atg.epub.project.pv;

import atg.epub.project.TargetDef;
import atg.epub.project.TargetDefTargetType;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;

/**
 * Property view of TargetDef: redeclares its members.
 */
public interface TargetDef_PV
  extends TargetDef
{
  public Set getAgents()
    throws EJBException;

  public void setAgents(Set pAgents)
    throws EJBException;

  /**
   * The topology TargetDef wrapper never reads creation time, so it plays no part in
   * functionallyEquals.
   */
  public Timestamp getCreationTime()
    throws EJBException;

  public void setCreationTime(Timestamp pCreationTime)
    throws EJBException;

  public String getDescription()
    throws EJBException;

  public void setDescription(String pDescription)
    throws EJBException;

  public Map getDestinations()
    throws EJBException;

  public void setDestinations(Map pDestinations)
    throws EJBException;

  public String getDisplayName()
    throws EJBException;

  public void setDisplayName(String pDisplayName)
    throws EJBException;

  public boolean isFlagAgents()
    throws EJBException;

  public boolean getHasFlagAgents()
    throws EJBException;

  public void setFlagAgents(boolean pFlagAgents)
    throws EJBException;

  public void setHasFlagAgents(boolean pHasFlagAgents)
    throws EJBException;

  public boolean isHalted()
    throws EJBException;

  public boolean getHasHalted()
    throws EJBException;

  public void setHalted(boolean pHalted)
    throws EJBException;

  public void setHasHalted(boolean pHasHalted)
    throws EJBException;

  public String getId()
    throws EJBException;

  public void setId(String pId)
    throws EJBException;

  public String getInitialSnapshotName()
    throws EJBException;

  public void setInitialSnapshotName(String pInitialSnapshotName)
    throws EJBException;

  /**
   * Values here are entity table mappings; the topology wrapper wraps each into a new map on read
   * and unwraps the map again on write.
   */
  public Map getRepositoryTableMappings()
    throws EJBException;

  public void setRepositoryTableMappings(Map pRepositoryTableMappings)
    throws EJBException;

  /**
   * The only link between a primary target and its surrogate: a target has no property naming its
   * own surrogate, so finding one takes a search through the topology manager.
   */
  public TargetDef getSurrogateFor()
    throws EJBException;

  public void setSurrogateFor(TargetDef pSurrogateFor)
    throws EJBException;

  /**
   * This is the entity's own type class; the topology wrapper converts it to and from
   * TargetTypeEnum.
   */
  public TargetDefTargetType getTargetType()
    throws EJBException;

  public void setTargetType(TargetDefTargetType pTargetType)
    throws EJBException;

  public int getVersion()
    throws EJBException;

  public boolean getHasVersion()
    throws EJBException;

  public boolean isRemoved()
    throws EJBException;

  public void copyTo(TargetDef pDst)
    throws EJBException;

  public void writeInstance()
    throws EJBException;

  public void prepareInstanceForWrite()
    throws EJBException;

  public boolean _isMutable();

}
