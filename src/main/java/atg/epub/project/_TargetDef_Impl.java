package atg.epub.project;

import atg.epub.project.pv.TargetDef_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class _TargetDef_Impl
implements TargetDef_PV, Serializable
{

  public String _getItemDescriptorName() {
    return "targetDef";
  }

  public Class _getObjectInterfaceClass() {
    return TargetDef.class;
  }







  public boolean isRemoved()
    throws EJBException
  {
    return false;
  }

  /**
   *
   * Helper method that copies all properties to a TargetDef.
   *
   * @param pDest the TargetDef object to which the properties should be set
   *
   * @exception EJBException if it can't get or set a value
   */

  public void copyTo(TargetDef pDest)
    throws EJBException
  {
    // Id and version are not copied. Agents, destinations and table mappings pass by reference, so
    // both objects share those collections.
    pDest.setAgents(getAgents());
    pDest.setCreationTime(getCreationTime());
    pDest.setDescription(getDescription());
    pDest.setDestinations(getDestinations());
    pDest.setDisplayName(getDisplayName());
    // An absent flag is copied as absent rather than as false, which keeps the presence marker on
    // pDest. Halted below follows the same rule.
    if (!getHasFlagAgents())
      pDest.setHasFlagAgents(false);
    else
      pDest.setFlagAgents(isFlagAgents());
    if (!getHasHalted())
      pDest.setHasHalted(false);
    else
      pDest.setHalted(isHalted());
    pDest.setInitialSnapshotName(getInitialSnapshotName());
    pDest.setRepositoryTableMappings(getRepositoryTableMappings());
    pDest.setSurrogateFor(getSurrogateFor());
    pDest.setTargetType(getTargetType());
  }


}
