package atg.deployment.server.queue;

import atg.deployment.server.DeploymentServer;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;

import javax.transaction.TransactionManager;

/**
 * Action that deletes a pending deployment.  A pending deployment is one that
 * has not been fully deployed yet.
 */
public class DeleteDeploymentAction implements DeploymentQueueAction {
  /**
   * Used to differentiate between different versions of classes.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/DeleteDeploymentAction.java#3 $$Change: 1174377 $";

  //----------------------------------------------------------------
  // ATTRIBUTES
  //----------------------------------------------------------------

  /**
   * the deployment server.
   */
  DeploymentServer mServer;

  /**
   * the pending deployment to delete.
   */
  PendingDeployment mDeployment;

  /**
   * Constructor.
   * Creates a new instance of the DeleteDeploymentAction class.
   * 
   * @param  pServer      the deployment server
   * @param  pDeployment  the pending deployment to be deleted 
   */
  public DeleteDeploymentAction(DeploymentServer pServer, PendingDeployment pDeployment) {
    mServer = pServer;
    mDeployment = pDeployment;
  }

  /**
   * Executes the action.
   * @return null
   * @exception Exception
   */ 
  @Override
  public Object execute() throws Exception {
    // Always returns null, because the action has no result.
    delete(mDeployment);
    return null;
  }

  /**
   * Deletes the pending deployment; the delete call encapsulates all logic to commit the data
   * 
   * @param pDeployment pending deployment
   * @throws Exception
   */
  public void delete(PendingDeployment pDeployment) throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = mServer.getTransactionManager();
    // success becomes true only if all three steps return normally. end therefore receives true
    // exactly when one of them threw, so the steps finish or fail together in one demarcation.
    boolean success = false;
    try {
      // transaction demarcation mode 3
      td.begin(tm, TransactionDemarcation.REQUIRED);

      // The deployment is taken out of the queue before the item is removed and written, and all
      // of this happens inside the same demarcation.
      DeploymentQueueManager.removeFromQueue(pDeployment);      
      pDeployment.remove();
      pDeployment.writeInstance();
      success = true;
    }
    finally {
      try {
        // An exception from end is printed. Any exception from the try block still
        // propagates, and a failure in end alone is rethrown to the caller.
        td.end(!success);
      } catch (TransactionDemarcationException exp) {
        exp.printStackTrace();
        if (success) throw exp;
      }
    }
  }
}
