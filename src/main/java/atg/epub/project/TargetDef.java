/*
 * Local EJB view of a target definition. It has accessor pairs for agents (a Set), destinations
 * and repository table mappings (Maps), creation time, description, display name, id, initial
 * snapshot name, target type, and a surrogateFor link to another TargetDef. Like TableMapping, it
 * offers a read-only version plus copyTo, prepareInstanceForWrite and writeInstance.
 */
package atg.epub.project;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

public
interface TargetDef extends javax.ejb.EJBLocalObject {
  public Set getAgents()
    throws javax.ejb.EJBException;

  public void setAgents(Set pValue)
    throws javax.ejb.EJBException;

  public Timestamp getCreationTime()
    throws javax.ejb.EJBException;

  public void setCreationTime(Timestamp pValue)
    throws javax.ejb.EJBException;

  public String getDescription()
    throws javax.ejb.EJBException;

  public void setDescription(String pValue)
    throws javax.ejb.EJBException;

  public Map getDestinations()
    throws javax.ejb.EJBException;

  public void setDestinations(Map pValue)
    throws javax.ejb.EJBException;

  public String getDisplayName()
    throws javax.ejb.EJBException;

  public void setDisplayName(String pValue)
    throws javax.ejb.EJBException;

  /**
   * Each of the two boolean properties, flagAgents and halted, has a getHas/setHas pair in
   * addition to its is/set pair. Version is the only property here that has a getHas method but no
   * setter at all.
   */
  public boolean isFlagAgents()
    throws javax.ejb.EJBException;

  public boolean getHasFlagAgents()
    throws javax.ejb.EJBException;

  public void setFlagAgents(boolean pValue)
    throws javax.ejb.EJBException;

  public void setHasFlagAgents(boolean pValue)
    throws javax.ejb.EJBException;

  public boolean isHalted()
    throws javax.ejb.EJBException;

  public boolean getHasHalted()
    throws javax.ejb.EJBException;

  public void setHalted(boolean pValue)
    throws javax.ejb.EJBException;

  public void setHasHalted(boolean pValue)
    throws javax.ejb.EJBException;

  public String getId()
    throws javax.ejb.EJBException;

  public void setId(String pValue)
    throws javax.ejb.EJBException;

  public String getInitialSnapshotName()
    throws javax.ejb.EJBException;

  public void setInitialSnapshotName(String pValue)
    throws javax.ejb.EJBException;

  public Map getRepositoryTableMappings()
    throws javax.ejb.EJBException;

  public void setRepositoryTableMappings(Map pValue)
    throws javax.ejb.EJBException;

  /**
   * Typed as TargetDef itself, so one definition can refer to another of the same kind.
   */
  public atg.epub.project.TargetDef getSurrogateFor()
    throws javax.ejb.EJBException;

  public void setSurrogateFor(atg.epub.project.TargetDef pValue)
    throws javax.ejb.EJBException;

  public atg.epub.project.TargetDefTargetType getTargetType()
    throws javax.ejb.EJBException;

  public void setTargetType(atg.epub.project.TargetDefTargetType pValue)
    throws javax.ejb.EJBException;

  public int getVersion()
    throws javax.ejb.EJBException;

  public boolean getHasVersion()
    throws javax.ejb.EJBException;

  public boolean isRemoved()
    throws javax.ejb.EJBException;

  /**
   * Takes a target of the receiver's own type, as TableMapping.copyTo does for its type.
   */
  public void copyTo(TargetDef pTgt)
    throws javax.ejb.EJBException;

  public void writeInstance()
    throws javax.ejb.EJBException;

  public void prepareInstanceForWrite()
    throws javax.ejb.EJBException;

  public boolean _isMutable();
}
