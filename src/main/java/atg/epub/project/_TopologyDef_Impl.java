/*
 * Shared base for TopologyDef implementations: it fixes the descriptor name and interface class,
 * reports the object as not removed, and copies primary and targets onto another TopologyDef.
 */
package atg.epub.project;

import atg.epub.project.pv.TopologyDef_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

public abstract class _TopologyDef_Impl
  implements TopologyDef_PV, Serializable
{    

  public boolean isRemoved() throws EJBException
  {
    return false;
    }
    

  public String _getItemDescriptorName() { return "topologyDef"; }

  public Class _getObjectInterfaceClass() { return TopologyDef.class; }

      
  public void copyTo(TopologyDef destination) throws EJBException {
    // check for primary
    if (!getHasPrimary()) {
      destination.setHasPrimary(false);
    } else {
      destination.setPrimary(isPrimary());
    }

    // set targets
      destination.setTargets(getTargets());

    }


}
