package atg.deployment.server.queue;

import atg.deployment.server.DeploymentServer;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Queue action that removes a pending deployment from the deployment
 * queue and gives it a new deploy time.
 */
public class RescheduleQueueAction
  implements DeploymentQueueAction
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/RescheduleQueueAction.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member Variables

  DeploymentServer mServer;

  PendingDeployment mDeployment;

  Calendar mDeployTime;

  //-------------------------------------
  // CONSTRUCTORS

  public RescheduleQueueAction(DeploymentServer pServer,
                               PendingDeployment pDeployment,
                               Calendar pDeployTime) {
    mServer = pServer;
    mDeployment = pDeployment;
    mDeployTime = pDeployTime;
  }

  /**
   * Run the command
   */
  public Object execute() throws Exception {
    reschedule(mDeployment, mDeployTime);
    return null;
  }

  //---------------------------------------
  /**
   * Remove the PendingDeployment from the queue and
   * set its deploy time. A null time means now.
   */
  void reschedule(PendingDeployment pDeployment, Calendar pDeployTime)
        throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    // The default is rollback. It is cleared only after the deploy time has been written.
    boolean rollbackTransaction = true;
    Exception innerE = null;
    try {
      try {
        td.begin(mServer.getTransactionManager(), 
                 3);
        
        DeploymentQueueManager.removeFromQueue(pDeployment);
        
        // Set the new time
        Timestamp deployTime = null;
        // A null time means now. Any other value keeps the Calendar's instant at millisecond
        // precision.
        if (pDeployTime == null) {
          deployTime = new Timestamp(System.currentTimeMillis());
        } else {
          deployTime = new Timestamp(pDeployTime.getTime().getTime());
        }
        pDeployment.setDeployTime(deployTime);
        
        pDeployment.writeInstance();
        rollbackTransaction = false;
      } catch (Exception e) {
        // Save this exception and throw it if the transaction fails
        innerE = e;
        // The body's exception is kept so that a failure while ending the transaction does not
        // hide it.
        throw innerE;
      } finally {
        td.end(rollbackTransaction);
      }
    } catch (TransactionDemarcationException tde) {
      // When both the body and end() fail, the end() failure is only logged and the body's
      // exception is rethrown as the cause. A lone end() failure is thrown as is.
      if (innerE == null) {
        throw tde;
      } else {
        if (mServer.isLoggingError()) {
          mServer.logError(tde);
        }
        throw innerE;
      }
    }
  }

}
