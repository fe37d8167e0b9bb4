package atg.deployment.server.queue;

import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.nucleus.GenericService;
import atg.security.Action;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;

import java.io.Serializable;

import javax.transaction.TransactionManager;

/**
 * This class performs an action in a transactional manner and obtains and
 * releases locks to perform deployment processing synchronously.
 * @see atg.deployment.server.queue.GraduateToCurrentAction
 */
public class DeploymentQueueManager extends GenericService {

	/**
	 * Build identifier only; nothing in these files reads it.
	 */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/DeploymentQueueManager.java#3 $$Change: 1174377 $";

	/**
	 * Prefix of the names of the queue management locks
	 */
   public static final String DEPLOYMENT_QUEUE_MANAGEMENT_LOCK_PREFIX =
      "DeploymentQueueManagementLock-";
      
   /**
    * ClientLockManager instance.  This is used
    * to interface with the ATG lock server.
    */
   ClientLockManager mClientLockManager;
	/**
	 * Sets the client lock manager
	 * @param pClientLockManager
	 */
   public void setClientLockManager(ClientLockManager pClientLockManager)
   {
		mClientLockManager = pClientLockManager;
   }
   
	/**
	 * @return The client lock manager
	 */
	public ClientLockManager getClientLockManager() {
		return mClientLockManager;
	}
   
   /**
    * Lock time out value passed to the lock manager.
    */
   long mLockTimeOut = 0L;
	/**
	 * Set the lock time out value passed to the lock manager
	 * @param pLockTimeOut
	 */
   public void setLockTimeOut(long pLockTimeOut)
   {
		// Passed unchanged to acquireWriteLock on every request. The default is 0.
		mLockTimeOut = pLockTimeOut;
   }
   
	/**
	 * Request the set lock time out value
	 * @return The set lock time out value
	 */
	public long getLockTimeOut() {
		return mLockTimeOut;
	}
   
   /**
    * DeploymentServer instance
    */
   DeploymentServer mDeploymentServer;
	/**
	 * @return The deployment server
	 */
	public DeploymentServer getDeploymentServer() {
		return mDeploymentServer;
	}
   
	/**
	 * Sets the deployment server for this queue manager
	 * @param pDeploymentServer
	 */
   public void setDeploymentServer(DeploymentServer pDeploymentServer)
   {
		mDeploymentServer = pDeploymentServer;
   }
   
	/**
	 * Performs a deployment queue action in a transaction without a target lock
	 * @param pUser - The user
	 * @param pAction - The action
	 * @return The result for continued processing
	 * @throws Exception if something goes wrong 
	 */
   public Object performAction(User pUser, DeploymentQueueAction pAction)
      throws Exception
   {
      // A null target skips performActionLocked, so only the transaction is used and no queue
      // management lock is taken.
      return performAction(pUser, null, pAction);
   }

	/**
	 * Performs a deployment queue action in a transaction, holding the
	 * target's lock when a target is given
	 * @param pUser - The user
	 * @param pTarget - The deployment target
	 * @param pAction - The action
	 * @return The result for continued processing 
	 * @throws Exception if something goes wrong
	 */
   public Object performAction(User pUser, Target pTarget, DeploymentQueueAction pAction)
      throws Exception
   {
      // The action runs inside this demarcation. Any exception it throws, other than
      // TransactionDemarcationException, leaves success false, so the transaction rolls back and
      // the exception then reaches the caller.
      TransactionDemarcation td = new TransactionDemarcation();
      TransactionManager      tm = getDeploymentServer().getTransactionManager();
      // We first begin the transaction.
      boolean success = false;
      Object returnValue = null;
      try {
         // Begin the transaction.
         td.begin(tm, TransactionDemarcation.REQUIRED);
         if (pTarget != null)
            returnValue = performActionLocked(pUser, pTarget, pAction);
         else
            returnValue = performActionUnlocked(pUser, pAction);
         // This is set only after the action returns normally. Anything thrown earlier leaves it
         // false, so end() is asked to roll back.
         success = true;
      }
      catch (TransactionDemarcationException e) {
         // If begin() fails, the failure is only logged and null is returned. The caller cannot
         // tell this apart from an action that returned null.
         if (isLoggingError())
            logError(e);
      }
      finally {
         // Commit when successful, otherwise roll back
         try {
            // A failure to commit is logged and thrown to the caller. A failure to roll back is
            // only logged.
            td.end(!success);
         }
         catch (TransactionDemarcationException exp) {
            if (isLoggingError())
               logError(exp);
            if (success)
               throw exp;
         }
      }
      return returnValue;
   }
   
   /**
    * Perform an action without a lock filter
    * @param pUser - The user
    * @param pAction - The action to perform
    * @return The result of the performed action
    * @throws Exception if something bad happens
    */
   private Object performActionUnlocked(User pUser, DeploymentQueueAction pAction)
    throws Exception
   {
	   return performActionInternal(pUser, pAction);
   }

   /**
    * Locks the calling thread and performs the action
    * @param pUser - The user
    * @param pTarget - The lock filter
    * @param pAction - The action
    * @return The result of the action
    * @throws Exception if something bad happens
    */
   Object performActionLocked(User pUser, Target pTarget, DeploymentQueueAction pAction) throws Exception
   {
      // This is thrown inside the caller's transaction, so it rolls back before any lock is
      // requested.
      if (pTarget == null)
         throw new IllegalArgumentException("Valid target is required.");
      // The deployment server may not know about the requested target
      String targetID = pTarget.getID();
      // Checked before the lock name is built, so no lock is ever requested for a target the
      // server does not know.
      if (getDeploymentServer().getTargetByID(pTarget.getID()) == null)
         throw new IllegalArgumentException("Not a valid target. Make sure the target is known to the deployment server.");
         
      // Make the lock name from the target ID
      String lockName = getLockName(targetID);
      boolean gotLock = false;
      try {
         // Acquire the lock for the target
         gotLock = acquireLock(lockName);
         if (!gotLock)
            throw new Exception("Error acquiring lock. " + 
               "Check your client and server lock manager configurations.");
         return performActionInternal(pUser, pAction);
      }
      finally {
         // gotLock stays false when acquireLock throws or refuses, so only a lock actually held by
         // this thread is released.
         if (gotLock)
            releaseLock(lockName);
      }
   }

	/**
	 * Gets the lock name from the target ID
	 * @param targetID
	 * @return The lockname, after it's concatenated
	 */
	public String getLockName(String targetID)
	{
		// For example, target ID "t1" gives "DeploymentQueueManagementLock-t1". Every action on
		// the same target shares one lock.
		return DEPLOYMENT_QUEUE_MANAGEMENT_LOCK_PREFIX + targetID;
	}
   
   /**
    * Performs the action internal to the transaction and lock
    * @param pUser The user
    * @param pAction The action
    * @throws Exception - if something goes wrong with the service
    */
   private Object performActionInternal(User pUser, DeploymentQueueAction pAction)
 	  throws Exception
   {
      // With a user, the action runs through ThreadSecurityManager.doAs as that user. With a null
      // user, it runs under the thread's current identity.
      if (pUser != null){
         Action secureAction = new SecureQueueAction(pAction);
         return ThreadSecurityManager.doAs(pUser, secureAction);
      }
      return pAction.execute();
   }

   /**
    * Get a lock named with the passed name (the target ID of the deployment)
    * @param pLockName The lock name (the target ID of the deployment)
    * @return <code>true<code> if it succeeded in getting either the global lock
    * or the local lock.
    * @throws atg.service.lockmanager.DeadlockException if a cycle in a lock request is detected
    * @throws atg.service.lockmanager.TimeExceededException if the timeout expires before the request completes.
    */
   public boolean acquireLock(Serializable pLockName)
     throws DeadlockException,
            TimeExceededException
   {
	  ClientLockManager clm = getClientLockManager();

      boolean globalLock = false;
      boolean release = false;
      try {
        if (isLoggingDebug())
           logDebug("acquireLock(): Requesting write lock named " + pLockName);
        // The lock is owned by the current thread, while releaseWriteLock goes by name only.
        globalLock = clm.acquireWriteLock(pLockName, Thread.currentThread(), getLockTimeOut());
        if (globalLock) {
           if (isLoggingDebug())
              logDebug("acquireLock(): Obtained global lock");
           return true;
        }
        else if (!clm.getUseLockServer()) {
           if (isLoggingDebug())
              logDebug("acquireLock(): ClientLockManager not using "+
                       "global lock server -- accepting local lock instead.");
           return true;
        }
        else {
           if (isLoggingDebug()) 
              logDebug("Could not obtain global lock.");
           // A lock server is in use and the lock was not granted. The finally block releases the
           // name before false is returned.
           release = true;
        }
      }
      finally {
         // This runs on every exit. release stays false when acquireWriteLock throws, so a
         // DeadlockException or TimeExceededException propagates without a release call.
         try {
            if (release)
               clm.releaseWriteLock(pLockName);
         }
         catch (LockManagerException lme) {
            if (isLoggingError())
              logError(lme);
         }
      }
      return false;
   }
   
   /**
    * Release the lock named with the parameter passed in.
    * @param pLockName  lock name (target ID of deployment).
    */
   public void releaseLock(Serializable pLockName)
   {
      try {
		 ClientLockManager clm = getClientLockManager();
         clm.releaseWriteLock(pLockName);
      }
      catch (LockManagerException lme) {
        if (isLoggingError())
          logError(lme);
      }
   }
   
   /**
    * Remove the PendingDeployment from its position the queue.
    * It does not delete it.
    */
   public static void removeFromQueue(PendingDeployment pDeployment)
   {
      // Both neighbours are read before any link changes, so the relinking below uses the entry's
      // original position.
      PendingDeployment next = pDeployment.getNext();
      PendingDeployment    previous = pDeployment.getPrevious();
      if (next != null && previous != null){
         // When next and previous are the same entry, nothing is relinked. Both are still written
         // below.
         if (!next.equals(previous)){
            // we are in the middle so let's link up the previous and next.
            next.setPrevious(previous);
            previous.setNext(next);
         }
      }
      else{
         if (next != null || previous != null){
            // we are at the end so we just set the blank next / previous to null.
            if (previous == null && next != null){
               // The removed entry was the head, so its successor becomes the new head.
               next.setPrevious(null);
            }
            else{
              if (next == null && previous != null){
                 // The removed entry was the tail, so its predecessor becomes the new tail.
                 previous.setNext(null);
              }
            }
         }
      }
      // Each changed neighbour is written separately. With no neighbours, only the removed entry
      // is written.
      if (previous != null){
         // write both neighbours when we modify them.
         previous.writeInstance();
      }
      if (next != null){
         next.writeInstance();
      }
      // The removed entry keeps its record but no longer points into the queue.
      pDeployment.setNext(null);
      pDeployment.setPrevious(null);
      // write out the removed deployment
      pDeployment.writeInstance();
   }
   
   /**
    * Adapts a DeploymentQueueAction to the security Action interface so doAs can run it.
    */
   class SecureQueueAction implements Action {

      private DeploymentQueueAction mQueueAction;

      public SecureQueueAction(DeploymentQueueAction pQueueAction){
         mQueueAction = pQueueAction;
      }
      public Object run() throws Exception{
         // A null queue action yields null rather than failing.
         if (mQueueAction != null){
            return mQueueAction.execute();
         }
         return null;
      }
   }
}
