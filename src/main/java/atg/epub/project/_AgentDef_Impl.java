package atg.epub.project;

import atg.epub.project.pv.AgentDef_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 * This is the base interface implementation for interface atg.epub.project.AgentDef.
 */

public abstract class _AgentDef_Impl implements AgentDef_PV, Serializable {

  public boolean isRemoved()
                    throws EJBException {
    // Always false in this base class.
    return false;
  }
  
  
  public String _getItemDescriptorName() {
    // Must match the "agentDef" descriptor name the homes use for lookups.
    return "agentDef";
  }
  
  
  public Class _getObjectInterfaceClass() {
    return AgentDef.class;
  }
  
  /**
   * Copies the properties of the AgentDef_PV, except id and version, into the
   * specified AgentDef.
   * 
   * @param destination the AgentDef to copy into
   */
  public void copyTo(AgentDef destination)
                    throws EJBException {
    
    // Id and version are not copied, so the destination keeps its own identity. A null destination
    // throws NullPointerException here.
    destination.setCreationTime(getCreationTime());
    destination.setDescription(getDescription());
    destination.setDestinationMap(getDestinationMap());
    destination.setDisplayName(getDisplayName());
    destination.setExcludeAssetDestinations(getExcludeAssetDestinations());
    destination.setIncludeAssetDestinations(getIncludeAssetDestinations());
    destination.setPrincipalAssets(getPrincipalAssets());
    destination.setSurrogateFor(getSurrogateFor());
    destination.setTransport(getTransport());
  }
}
