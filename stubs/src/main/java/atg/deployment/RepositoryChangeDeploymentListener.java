// Stand-in for the host platform's RepositoryChangeDeploymentListener: a data source on a deployment
// agent that, when a deployment completes, sends a RepositoryChangeEvent (destination repository,
// action, item type, id) for each repository item the deployment changed, unless
// ignoreDeployment says to skip that deployment. It listens to its deploymentManager.
package atg.deployment;

import atg.deployment.repository.RepositoryDeploymentData;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.datacollection.GenericDataListenerService;
import java.util.Iterator;

public class RepositoryChangeDeploymentListener extends GenericDataListenerService implements DeploymentListener {
  private DeploymentManager mDeploymentManager;

  public DeploymentManager getDeploymentManager() { return mDeploymentManager; }
  public void setDeploymentManager(DeploymentManager pManager) { mDeploymentManager = pManager; }

  public void doStartService() throws ServiceException {
    super.doStartService();
    if (mDeploymentManager != null)
      mDeploymentManager.addDeploymentListener(this);
  }

  /** Whether no events are sent for the deployment. */
  public boolean ignoreDeployment(String pDeploymentId) {
    return false;
  }

  /** Whether the deployment's target switches data sources. */
  public boolean isSwitchConfigured(String pDeploymentId) {
    return false;
  }

  public void deploymentCompleted(String pDeploymentId) {
    if (mDeploymentManager == null || ignoreDeployment(pDeploymentId))
      return;
    DeploymentData[] modified;
    try {
      modified = mDeploymentManager.getDeploymentReporter().getModifiedItems(pDeploymentId);
    }
    catch (DistributedDeploymentException exc) {
      if (isLoggingError()) logError(exc);
      return;
    }
    for (int i = 0; modified != null && i < modified.length; i++) {
      if (!(modified[i] instanceof RepositoryDeploymentData))
        continue;
      RepositoryDeploymentData data = (RepositoryDeploymentData) modified[i];
      String path = data.getDestinationRepository() instanceof GenericService
        ? ((GenericService) data.getDestinationRepository()).getAbsoluteName()
        : data.getDestinationRepository().getRepositoryName();
      for (Iterator<Object[]> ops = data.getOperations().iterator(); ops.hasNext();) {
        Object[] op = ops.next();
        int code = ((Integer) op[0]).intValue();
        RepositoryChangeEvent event = new RepositoryChangeEvent();
        event.setSourceRepositoryPath(path);
        event.setAction(code == DeploymentData.ADD ? "add" : code == DeploymentData.UPDATE ? "update" : "delete");
        event.setItemDescriptorName((String) op[1]);
        event.setItemId((String) op[2]);
        sendDataItem(event);
      }
    }
  }

  public void deploymentFailed(String pDeploymentId) {
  }

  public void deploymentCancelled(String pDeploymentId) {
  }

  public void deleteAllComplete(String pDeploymentId) {
  }
}
