package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;

/**
 * This is the main worker class for starting deployment tasks based on entries
 * that were placed on the <code>PendingDeploymentBean</code> queue.
 */
public class QueueFulfillerAction implements DeploymentQueueAction {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/QueueFulfillerAction.java#3 $$Change: 1174377 $";

	DeploymentServer mServer;
	Target mTarget;
	PendingDeployment mPendingDeployment;	
	
	/**
	 * With this constructor, execute() graduates the queue head itself.
	 */
	public QueueFulfillerAction(DeploymentServer pServer, Target pTarget){
		mServer = pServer;
		mTarget = pTarget;
	};
	
	/**
	 * With this constructor, the given deployment is started without being graduated by this
	 * action.
	 */
	public QueueFulfillerAction(DeploymentServer pServer, Target pTarget, PendingDeployment pPendingDeployment){
		mServer = pServer;
		mTarget = pTarget;
		mPendingDeployment = pPendingDeployment;
	};	
	
	/**
	 * This method is called when the queue manager gets around to executing a 
	 * deployment for a particular target. It finds the appropriate bean in the
	 * <code>PendingDeploymentBean</code> queue which corresponds to the target
	 * on the deployment server in whose name the manager was invoked and 
	 * begins its deployment.
	 * 
	 * Before looking in the deployment queue to see if there are any targets
	 * awaiting deployment, we make sure that the target is in the proper state
	 * to receive a deployment, i.e. it is not halted, it is deployable and
	 * accessible.
	 * 
	 * We first start a transaction and then get the head of the queue by 
	 * calling GraduateToCurrentAction. If that is successful, we go ahead and call
	 * beginDeployment().
	 * @see atg.deployment.server.queue.GraduateToCurrentAction
	 */
	@Override
	public Object execute() throws Exception{
	   
		TransactionDemarcation td = new TransactionDemarcation();
		// This stays true on every early return, so those paths commit. A false result from
		// beginDeployment or an exception other than a demarcation error makes end() roll back.
		boolean isSuccess = true;
		try {
		   // begin the transaction
		   td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);
		   
		   // Halted and inaccessible targets are skipped before the queue is read.
		   if(mTarget.isHalted()) {
		      if(mServer.getDeploymentQueueManager().isLoggingDebug()) {
		         mServer.getDeploymentQueueManager().logDebug("performScheduledTask(): "+
		               "target " + mTarget.getName() + " is HALTED. Not polling queue.");
		      }
		      return null;
		   }
		   
		   if (!mTarget.isAccessible()){
		      if (mServer.getDeploymentQueueManager().isLoggingDebug()){
		         mServer.getDeploymentQueueManager().logDebug("performScheduledTask(): " +
		               "target " + mTarget.getName() + " NOT ACCESSIBLE. Not polling queue.");
		      }
		      return null;
		   }
		   
		   boolean result = false;
		   try {
		      // Paired with becomeNOTTheSuperDood in finally, so the thread leaves that mode even
		      // if getCurrentDeployment throws.
		      atg.deployment.server.SecurityManager.becomeTheSuperDood();
		      result = (mTarget.getCurrentDeployment() != null);
		   }
		   finally {
		      atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
		   }
		   // A target that already has a current deployment is left alone, and the queue is not
		   // touched.
		   if (result) {
		      if (mServer.getDeploymentQueueManager().isLoggingDebug()){
		         mServer.getDeploymentQueueManager().logDebug("performScheduledTask(): " +
		               "target " + mTarget.getName() + " has a deployment associated with it. Not polling queue.");
		      }
		      return null;
		   }

		   // Built with the two-argument constructor, so it accepts any head entry.
		   GraduateToCurrentAction action = new GraduateToCurrentAction(mServer, mTarget);		   
		   // when a pending deployment was provided or the queue has an entry,
           // check that the target is still accessible and deployable.
		   if (mPendingDeployment != null || action.queueHasEntry()){

		       // Called for its effect before accessibility is checked a second time. The return
		       // value is ignored.
		       mTarget.getStatus(false);
		       if (!mTarget.isAccessible()){
		           if (mServer.getDeploymentQueueManager().isLoggingDebug()){
		               mServer.getDeploymentQueueManager().logDebug("performScheduledTask(): " +
		                       "target " + mTarget.getName() + " NOT ACCESSIBLE. Not polling queue.");
		           }
		           return null;
		       }

		       try {
		           // Paired with the finally below, as for the current-deployment check above.
		           atg.deployment.server.SecurityManager.becomeTheSuperDood();
		           if (!mTarget.isDeployable()) {
		               if (mServer.getDeploymentQueueManager().isLoggingDebug()){
		                   mServer.getDeploymentQueueManager().logDebug("performScheduledTask(): " +
		                           "target " + mTarget.getName() + " NOT DEPLOYABLE. Not polling queue.");
		               }
		               return null;
		           }
		       }
		       finally {
		           atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
		       }
		   }
		       
		   // A deployment given to the constructor bypasses GraduateToCurrentAction, so it is not
		   // set running or unlinked here.
		   if (mPendingDeployment == null){
		     mPendingDeployment = (PendingDeployment) action.execute();
		   }
		   if (mPendingDeployment != null){
		      // A false result turns isSuccess false and rolls back the transaction.
		      isSuccess = beginDeployment(mPendingDeployment);
		   } else{
			   if (mServer.getDeploymentQueueManager().isLoggingDebug()){
				   mServer.getDeploymentQueueManager().logDebug("QueueFulfillerAction.execute(): No deployment to handle" +
				   		" for target :" + mTarget.getName());
			   }
		   }

		} catch (TransactionDemarcationException tde){
            if (mServer.isLoggingError())
                mServer.logError(tde);
        } catch (Exception e){
            isSuccess = false;
            throw e;
        }
		finally {
			try {
				td.end(!isSuccess);
			}
			catch (TransactionDemarcationException te) {
	            if (mServer.isLoggingError())
	                mServer.logError(te);
	        }
		}
		// This returns the given or graduated deployment even when beginDeployment returned false.
		// It returns null when nothing was found.
		return mPendingDeployment;

	}
	
	/**
	 * Begin the deployment process on behalf of the provided pending deployment.
	 * @param pDep The pending deployment
	 * @return <code>true</code> if there is no problem with starting the 
	 * deployment for the target.
	 * @throws DeploymentException on error in lower tier process
	 */
	protected boolean beginDeployment(PendingDeployment pDep) throws DeploymentException{ 
		synchronized(pDep.getTargetID()){
			if (mServer.getDeploymentQueueManager().isLoggingDebug()){
				mServer.getDeploymentQueueManager().logDebug("QueueFulfillerAction.beginDeployment(): " +
				"starting a new job : " + pDep.getId() + " in Thread " + Thread.currentThread());
			}
			// The target is looked up again by the deployment's own target ID rather than taken
			// from mTarget.
			Target target = mServer.getTargetByID(pDep.getTargetID());
			if (target == null){
				if (mServer.isLoggingError()){
					mServer.logError("No target found for id :" + pDep.getTargetID() +
					" skiping deployment job.");
				}
				return false;
			}
			Deployment deployment = target.getCurrentDeployment();
			if (deployment != null){
				// A different deployment already owns the target, so this one is not started.
				if (!deployment.getDeploymentID().equals(pDep.getId())){
					if (mServer.getDeploymentQueueManager().isLoggingDebug()){
						mServer.getDeploymentQueueManager().logDebug("QueueFulfillerAction.beginDeployment(): " +
						"Target.getCurrentDeployment() did not return the same deployment that we are handling" +
						" - current :" + deployment.getDeploymentID() + " v/s handling: " + pDep.getId());
					}
					return false;
				}
				if (mServer.getDeploymentQueueManager().isLoggingDebug()){
					mServer.getDeploymentQueueManager().logDebug("QueueFulfillerAction.beginDeployment(): " +
					"Deployment found. Calling begin() on it.");
				}
				deployment.begin();
				return true;
			}
			if (mServer.getDeploymentQueueManager().isLoggingDebug()){
				mServer.getDeploymentQueueManager().logDebug("QueueFulfillerAction.beginDeployment(): " +
						"No deployment returned by the DeploymentServer for id:" + pDep.getId());
			}
			// The server has no current deployment for this target, so false is returned and the
			// caller's transaction rolls back.
			return false;
		}
	}
}
