package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentHome;
import atg.epub.project.ProjectConstants;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * This class is responsible for taking an entry from the top of the pending
 * deployment queue and setting it to be the current deployment job.
 */
public class GraduateToCurrentAction implements DeploymentQueueAction {
	
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/GraduateToCurrentAction.java#3 $$Change: 1174377 $";

   DeploymentServer mServer;
   
   Target mTarget;
   
   PendingDeployment mPendingDeployment;

	/**
	 * With no deployment given, whatever entry is at the head of the queue is graduated.
	 */
	public GraduateToCurrentAction(DeploymentServer pServer, Target pTarget){
		mServer = pServer;
		mTarget = pTarget;
	}
	
	/**
	 * With a deployment given, graduation succeeds only if that deployment is currently the head.
	 */
	public GraduateToCurrentAction(DeploymentServer pServer, Target pTarget, PendingDeployment pPendingDeployment){
		mServer = pServer;
		mTarget = pTarget;
        mPendingDeployment = pPendingDeployment;
	}

    /**
     * @see DeploymentQueueAction#execute()
     * @throws Exception if something goes wrong
     */
    @Override
    public Object execute() throws Exception{
      // Works on the target's ID. The stored deployment is used only for the head check.
      return prepareHeadJob(mTarget.getID());
    }

	
	/**
	 * This method finds the head of the <code>PendingDeploymentBean</code> queue
	 * and activates the next entry to be actively deployed.
	 * @param pTargetID - The target's id.
	 * @return The new active deployment bean
	 * @throws FinderException
	 * @throws EJBException
	 * @throws DeploymentException
	 */
	PendingDeployment prepareHeadJob(String pTargetID) throws FinderException, EJBException, DeploymentException{
		// find the head of the queue
		if (mServer.getDeploymentQueueManager().isLoggingDebug()){
			mServer.getDeploymentQueueManager().logDebug("GraduateToCurrentAction.prepareHeadJob(): " +
			"Looking for the head of the queue for target:" + pTargetID);
		}
		PendingDeployment dep = findHeadOfQueue(pTargetID);
		// An empty queue gives null, and no entry is changed.
		if (dep == null){
			if (mServer.getDeploymentQueueManager().isLoggingDebug()){
				mServer.getDeploymentQueueManager().logDebug("GraduateToCurrentAction.prepareHeadJob(): " +
				"nothing found on the head of the queue for target:" + pTargetID);
			}
			return null;
		}
		// A mismatch throws before setJobRunning, so the head entry is left untouched.
		if (mPendingDeployment != null && !mPendingDeployment.getId().equals(dep.getId())){
			String msg = "Deployment ''{0}'' cannot be started because another deployment is the head of the queue.";
			msg = ResourceUtil.format(msg, mPendingDeployment.getId());
			throw new DeploymentException(msg);
		}
		if (mServer.getDeploymentQueueManager().isLoggingDebug()){
			mServer.getDeploymentQueueManager().logDebug("GraduateToCurrentAction.prepareHeadJob(): " +
			"PendingDeployment :" + dep.getId() + " found on the head of the queue.");
		}

		// mark the entry as RUNNING and zero out the prev and next
		setJobRunning(dep);
		return dep;
	}


	/**
	 * Find the pending deployment queue's head
	 * @param pTargetID the target id
	 * @return The head of the queue
	 * @throws FinderException
	 * @throws EJBException
	 */
	PendingDeployment findHeadOfQueue(String pTargetID) throws FinderException, EJBException{
		PendingDeploymentHome depHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
		try{
			// ObjectNotFoundException means the target has no queued entry and is mapped to null.
			// An EJBException is logged and rethrown.
			return depHome.findFirstDeploymentInQueue(pTargetID);
		}
		catch(EJBException exp){
			if (mServer.isLoggingError())
                mServer.logError(exp);
			throw exp;
		}
		catch (ObjectNotFoundException exp) {
			return null;
		}
	}

    public boolean queueHasEntry() throws FinderException, EJBException {
      PendingDeploymentHome depHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      try{
         // True only when at least one entry is queued for this target. ObjectNotFoundException
         // counts as empty.
         return depHome.countOfQueuedDeployments(mTarget.getID()) > 0;
      }
      catch(EJBException exp){
         if (mServer.isLoggingError())
            mServer.logError(exp);
         throw exp;
      }
      catch (ObjectNotFoundException exp) {
         return false;
      }
   }

	/**
	 * Set the PendingDeployment job running
	 * @param pDep The pending deployment
	 */
	void setJobRunning(PendingDeployment pDep){
		pDep.setStatus(Status.IDLE);
        // then code to remove our state after we "graduate".
        pDep.setPrevious(null);
        // The successor becomes the new head. Its previous link is cleared and written so it no
        // longer points at the graduating entry.
        PendingDeployment next = pDep.getNext();
        if (next != null){
            next.setPrevious(null);
            next.writeInstance();
        }
        // Both links are cleared before the single write below.
        pDep.setNext(null);
        // commit the job as RUNNING
        pDep.writeInstance();
	}
}
