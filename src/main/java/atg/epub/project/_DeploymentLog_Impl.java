package atg.epub.project;

import atg.epub.project.pv.DeploymentLog_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 * The skeletal base implementation class for deploymentLog entities.
 */
public abstract class _DeploymentLog_Impl implements DeploymentLog_PV, Serializable {

  /** Whether the bean has been removed or not. */
  public boolean isRemoved() throws EJBException {
    // Always false, because nothing here records removal; the bean's remove() does nothing.
    return false;
  }

  /** The Repository item descriptor name for this item. */
  public String _getItemDescriptorName() {
    return "deploymentLog";
  }

  /** The object interface class for this item. */
  public Class _getObjectInterfaceClass() {
    return DeploymentLog.class;
  }

  //--------------------------------------------------------------------------
  //---------- Complex repository item interface methods ---------------------
  //--------------------------------------------------------------------------

  /**
   * Copies the contents of this DeploymentLog to another deploymentLog.
   * 
   * @param destination
   *          the deploymentLog that will be changed to match this deploymentLog.
   */
  public void copyTo(DeploymentLog destination) throws EJBException {
    // Every property except id is copied, and null values are copied as null, so the destination
    // keeps its own identity.
    destination.setActor(getActor());
    destination.setBeginTime(getBeginTime());
    destination.setDelimitedProjectIds(getDelimitedProjectIds());
    destination.setDelimiter(getDelimiter());
    destination.setDeploymentId(getDeploymentId());
    destination.setDeploymentMode(getDeploymentMode());
    destination.setDeploymentType(getDeploymentType());
    destination.setEndTime(getEndTime());
    destination.setLogTime(getLogTime());
    destination.setStatus(getStatus());
    // Presence is copied along with the value. An absent source makes the destination absent too,
    // which sets its value to 0. A present source sets the value, which also marks the destination
    // present.
    if (!getHasStrictFileOps())
      destination.setHasStrictFileOps(false);
    else
      destination.setStrictFileOps(getStrictFileOps());
    if (!getHasStrictRepoOps())
      destination.setHasStrictRepoOps(false);
    else
      destination.setStrictRepoOps(getStrictRepoOps());
    destination.setTargetName(getTargetName());
  }
}
