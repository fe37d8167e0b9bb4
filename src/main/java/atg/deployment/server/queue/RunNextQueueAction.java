package atg.deployment.server.queue;

import atg.deployment.common.Status;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentHome;
import atg.epub.project.ProjectConstants;

import java.sql.Timestamp;

import javax.ejb.ObjectNotFoundException;
import javax.transaction.TransactionManager;

/**
 * Queue action that moves a pending deployment to the head of
 * its target's deployment queue.
 */
public class RunNextQueueAction
  implements DeploymentQueueAction
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/RunNextQueueAction.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member Variables

  DeploymentServer mServer;

  Target mTarget;

  PendingDeployment mDeployment;

  //-------------------------------------
  // CONSTRUCTORS

  public RunNextQueueAction(DeploymentServer pServer,
                            Target pTarget,
                            PendingDeployment pDeployment) {
    mServer = pServer;
    mTarget = pTarget;
    mDeployment = pDeployment;
  }

  /**
   * Run the command
   */
  public Object execute() throws Exception {
    runNext(mDeployment);
    return null;
  }

  //---------------------------------------
  /**
   * Move the given deployment to the head of the queue
   * and set its deploy time to now.
   */
  public void runNext(PendingDeployment pDeployment) throws java.lang.Exception
  {
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = mServer.getTransactionManager();
    
    // Default behaviour is to rollback. Override
    // this when we know the transaction can commit
    boolean success = false;
    try {
      // The queue lookup, relinking and writes all run in this one transaction, so the queue is
      // either fully updated or left unchanged.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      
      // Fetch the first element on the queue to see how
      // much manipulation we need to do
      PendingDeploymentHome depHome = ProjectConstants.
        getPersistentHomes().getPendingDeploymentHome();
      PendingDeployment firstInTheQueue = null;
      // ObjectNotFoundException means the target's queue is empty. firstInTheQueue stays null and
      // no relinking is done.
      try {
        firstInTheQueue =
          depHome.findFirstDeploymentInQueue(mTarget.getID());
      } catch(ObjectNotFoundException exp) {
        // No deployment is queued for this target
      }
      
      // A deployment that is already at the head is left untouched. success is set first so the
      // empty transaction commits rather than rolls back.
      if (firstInTheQueue != null &&
          firstInTheQueue.equals(pDeployment)) {
        // We're already first. Do nothing
        success = true;
        return;
      }
      // Remove it from the queue. For simplicity,
      // we move it to the HEAD
      DeploymentQueueManager.removeFromQueue(mDeployment);
      
      // With an empty queue there is no head to link to, so only the status and deploy time change
      // below.
      if (firstInTheQueue != null) {
        // Insert this in front of the first pending deployment
        if (firstInTheQueue.equals(pDeployment)) {
          if (mServer.isLoggingError()) {
            mServer.logError("RunNextQueueAction.runNext(): PendingDeployment-" +
                              pDeployment.getId() + 
                              " is the same as the first PendingDeployment on the " +
                              "queue for target "    + mTarget.getName() + 
                              ". Not moving to head of queue to avoid circular " +
                              "reference.");
          }
        } else {
          // Link this deployment ahead of the current head
          firstInTheQueue.setPrevious(pDeployment);
          // Links are set in both directions and both records are written, because each record
          // holds its own side of the link.
          pDeployment.setNext(firstInTheQueue);
          firstInTheQueue.writeInstance();
          pDeployment.writeInstance();
        }
      }
      
      // Only status 152 is changed. Any other status is kept as is.
      if (pDeployment.getStatus() == Status.WAITING_SCHEDULED) {
        pDeployment.setStatus(Status.WAITING_QUEUED);
      }
      // Set the new time
      pDeployment.setDeployTime(new Timestamp(System.currentTimeMillis()));
      
      pDeployment.writeInstance();
      pDeployment.writeInstance();
      success = true;
    } finally {
      try {
        td.end(!success);
      } catch (TransactionDemarcationException exp) {
        if (mServer.isLoggingError()) {
          mServer.logError(exp);
        }
        if (success) {
          throw exp;
        }
      }
    }
  }

}
