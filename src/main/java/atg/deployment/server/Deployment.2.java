package atg.deployment.server;
import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.deployment.adapter.DataTransferAdapter;
import atg.deployment.agent.Switchable;
import atg.deployment.common.AffectedAsset;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.DeploymentMetaData;
import atg.deployment.common.EventInterruptException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.event.TargetInitializationEventListener;
import atg.deployment.server.queue.DeleteDeploymentAction;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.service.perfmonitor.PerformanceMonitor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.EJBException;

public class Deployment implements Constants, Runnable, TraceApplicationLogging
{   
    DeploymentServer mServer;
    
    //-------------------------------------
    /**
     * True while the deployment's run() method is executing.
     */
    boolean                 mRunning;
  
    /**
     * The pending deployment this deployment belongs to.
     */
    PendingDeployment       mPendingDeployment;
    
    /**
     * The list of data transfer adapters.
     */
    DataTransferAdapter[]   mDataTransferAdapters;

    //-------------------------------------
    /**
     * True if data is replicated directly to SQL.
     */
    boolean mUsingDirectSQLReplication = false;
    
    //-------------------------------------
    /**
     * Cache of the Target underneath the PendingDeployment.
     */
    Target mTarget;
    
    //-------------------------------------
    /**
     * The status object of this deployment.
     */
    Status mStatus;
    
    //-------------------------------------
    /**
     * Set to true if we are doing a continuation of a previous run.
     */
    boolean mResume = false;

    //-------------------------------------
    /**
     * Set to true if the deployment was stopped.
     */
    boolean mStop = false;

    /**
     * This hook is registered only while run() executes. If the JVM shuts down mid-deployment, the
     * hook stops the deployment when it is stoppable.
     */
    private class DeploymentShutdownHook extends Thread {

        /* (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
           
           // A failure to stop is only logged, since nothing else can handle it during shutdown.
           try {
               if(Deployment.this.isStoppable()){
                   Deployment.this.stop(getClass().getName());
               }
           } catch (DeploymentException e) {
               if(Deployment.this.isLoggingError()) Deployment.this.logError(
                       "Error stopping deploment in shutdown hook", e);
           }            
        }
        
    }
    
    //-------------------------------------
    /**
     * Causes the deployment to roll back. This marks the status as a rollback
     * and starts the deployment again.
     * @param pRollbackInitiator String of who initiaited this rollback
     */
    public void rollback(String pRollbackInitiator) throws DeploymentException
    {
        if (!isRollbackable())
            ResourceUtil.exception("CANNOT_ROLLBACK", mTarget.getName());
        // Resume if a rollback was already under way
        mResume = mStatus.isDeploymentRollback();
        // The resume flag is read before the rollback flag is set. Swapping these two lines would
        // make every rollback look like the continuation of an earlier one.
        mStatus.setDeploymentRollback(true);
        mStatus.setDeploymentRollbackInitiator(pRollbackInitiator);

        startDeployment();
    }
    
    //-------------------------------------
    /**
     * Method to delete the deploymet from the deployment queue.
     */
    public void delete(String pDeleteInitiator) throws DeploymentException
    {
        if (!isRemovable())
            ResourceUtil.exception("CANNOT_REMOVE", 
                                    getDeploymentID(), mTarget.getName());
        // This is read before the delete runs. Only a persisted status clears the target's current
        // entry afterwards.
        boolean local = StatusUtil.isPersisted(mStatus);

        // Get a transaction for this op; we will be updating the project's
        // deployment status fields
        TransactionDemarcation td = new TransactionDemarcation();

        // This stays true unless the whole body completes. Any exception, checked or not, leaves
        // it true, so td.end rolls the transaction back.
        boolean rollbackTransaction = true;
        
        // Kept so they can be rethrown if ending the transaction fails
        DeploymentException innerDE = null;
        // innerDE and innerEJBE keep the first failure, so if the transaction then also fails, the
        // caller gets that original cause instead of the transaction error.
        EJBException innerEJBE = null;

        try {
            try {
                try {
                    // The queue delete and every project status update below share this one
                    // transaction.
                    td.begin(mServer.getTransactionManager(), 3);

                    //-------------------------------------
                    // Get the QM and user to do the delete
                    try {
                        DeleteDeploymentAction action = 
                            new DeleteDeploymentAction(mServer, mPendingDeployment);
                            
                        // The queue action runs as the publishing super admin, so it does not
                        // depend on the calling user's rights.
                        mServer.getDeploymentQueueManager().
                            performAction(SecurityManager.getPublishingSuperAdmin(),
                                          mTarget, action);
                    }
                    catch (Exception e)
                    {
                        ResourceUtil.exception(e, "DEP_ERR_DELETE", 
                                               getDeploymentID(), mTarget.getName());
                    }
                    
                    // These flags are read once, before any project is touched, so all branches
                    // below see the status as it was when the delete began.
                    boolean isRollback = mStatus.isDeploymentRollback();
                    boolean isRevert = mStatus.isDeploymentRevert();
                    // State 2 is what run() records just before its auto-delete.
                    boolean isCompleted = (mStatus.getState() == 2);
                    boolean isBack = mStatus.isDeploymentBack();
                    boolean isInitial = mStatus.isDeploymentInitial();
                    boolean isStandard = mStatus.isDeploymentStandard();
                    boolean isOneOff = mStatus.isDeploymentOneOff();
                    boolean snapshotsCreated = 
                        StatusUtil.isProjectDeploymentSnapshotsCreated(mStatus);
                    
                    //if initial is completed
                    if(isInitial && isCompleted){
                    	// The listener array may be null, and the loop then does nothing.
                    	TargetInitializationEventListener[] targetInitializationEventListeners = mServer.getTargetInitializationEventListeners();
                    	Target target = getTarget();
                    	//Process TargetInitializationEventListeners after initial deployment is completed
                    	for(int i=0; (targetInitializationEventListeners!=null && i<targetInitializationEventListeners.length); i++){
                    		TargetInitializationEventListener listener = 
                    			targetInitializationEventListeners[i];
                    		listener.postInitialization(target, this);
                    	}
                    	//If target is one-off update deployment status to null
                    	if( target != null && target.isOneOff()) {
    	                	// For a one-off target, every initially deployed project loses its
    	                	// status and time history for this target.
    	                	Project[] projects = target.getInitDeployedProjects(0, -1);
    	                	for( int i = 0; projects != null && i < projects.length; ++i ) {     
    		                	projects[i].updateDeploymentStatuses(target.getID(), null );
    		                	// Also clear the deployment times history
    		                	projects[i].updateDeploymentTimes(target.getID(), null );
    		                }
    	                }
                    }

                    // Fetch our projects out so that we can update their deployment
                    // status
                    Project[] projects = mServer.fetchProjects(getProjectIDs());
                    
                    // With completed standard, a rollback cleans up metadata; otherwise projects
                    // become DEPLOYED_TO_TARGET. With completed revert (not rolled back), status,
                    // snapshot and time are cleared and the ID is set. A completed one-off that
                    // was not backed out goes by type. Anything not completed, unless back or
                    // revert, gets cleanup.
                    if( isCompleted ) {
                    	//for standard, update the project to indicate it was deployed to this target
                    	if( isStandard ) {
    	                	//If a rollback was successful, cleanup metadata that has been set during deployment
    	                	if( isRollback ) {
    	                		cleanUpProjectDeploymentMetadata(projects, snapshotsCreated);
    	                	}
    	                	//Otherwise update deployment statuses
    	                	else {
    		                	for( int i = 0; projects != null && i < projects.length; ++i ) {     
    			                	projects[i].updateDeploymentStatuses
    			                		 (getTarget().getID(), DEPLOYED_TO_TARGET);                
    			                }
    	                	}
                    	}
                    	else if( isRevert ) {
                    		//If we're rolling back a revert operation, don't update anything.  
                    		//Maintain state as is.
                    		if( !isRollback ) {
    		                	for( int i = 0; projects != null && i < projects.length; ++i ) {     
    			                	//set as not deployed
    			                	projects[i].updateDeploymentStatuses
    			                		 (getTarget().getID(), null);                
    			                	
    			                	//also reset the snapshot
    			                	projects[i].updateDeploymentSnapshots
    			                		 (getTarget().getID(), null);                
    			                	
    			                	//also clear the deployment time history
    			                	projects[i].updateDeploymentTimes
    								 (getTarget().getID(), null);       
    			                	
    			                	//also update deployment id to the current one
    			                	projects[i].updateDeploymentIds
    			                		 (getTarget().getID(), getDeploymentID());                
    			                }
    		                } 
                    	}
                    	else if( !isBack ) {
                    		//for one-off, update the status unless it got "reverted" or "backed out"
                    		if( isOneOff ) {
                    			// For type 1 the fetched projects are replaced by every project
                    			// deployed to this one-off target, and all of them lose their
                    			// status and time.
                    			if( this.getType() == 1) {
    	                			//Get the deployed projects from this one-off target
    	                			projects = getTarget().getDeployedProjects(0, -1);
    	                			for(int i=0;projects !=null && i<projects.length;++i) {
    	                				//set both the project status and the time to null
    	                				projects[i].updateDeploymentStatuses(getTarget().getID(), null);
    	                				projects[i].updateDeploymentTimes( getTarget().getID(), null);
    	                			}
                    			} else {
    			                	for( int i = 0; projects != null && i < projects.length; ++i ) {   
    			                		projects[i].updateDeploymentStatuses
    			                		 	(getTarget().getID(), DEPLOYED_TO_TARGET);     
    			                	}
                    			}
    		                }
                    		//everything else doesn't need anything update.
                    	}
                    } else {
                    	//Call for clean-up in case something went wrong
    	                //If back or revert, don't do anything.
        	            if( isBack || isRevert ) {
        	                //do nothing.
        	            }
        	            else {
        	            	cleanUpProjectDeploymentMetadata(projects, snapshotsCreated);
                    	}
                    }

                   
    				//Purge all of the deployment data store 
    				//Note; we ignore errors occurred here to make sure they don't stop
    				//the deployment mechnism cleanup
    				 try {
    					 // One failing adapter skips the purge of the adapters after it, but the
    					 // failure is only logged, so the delete can still commit.
    					 for( int i=0;i<mDataTransferAdapters.length; ++i) {
    						 mDataTransferAdapters[i].purgeDeploymentData();	  
    					 }
    				 }
    				 catch (Throwable t) {
    					 if(mServer.isLoggingWarning())mServer.logWarning(t);
    				 }
    				 //Done with purging data.
                }
                catch (EJBException ejbe) {
                    // Save the EJBE for later retranslation
                    innerEJBE = ejbe;
                    throw innerEJBE;
                }
                catch (DeploymentException de) {
                    // Save the DE for later retranslation
                    innerDE = de;
                    throw innerDE;
                }

                // All is (still?) well; complete the transaction
                rollbackTransaction = false;
            }
            finally {
                // If we had a DE or an EJBE or some other Throwable, the tx is
                // rolled back; otherwise it is committed
                try {
                    // A failure to end the transaction is swallowed here. When the body completed,
                    // the status below is still marked deleted.
                    td.end(rollbackTransaction);
                }
                catch (TransactionDemarcationException tde0) {
                    // In this case, we do *not* rollback the deletion, we just
                    // punt 
                }
                finally {
                    // On success, mark the status as deleted
                    if (! rollbackTransaction)
                    {
                        mStatus.setDeploymentDeleteInitiator(pDeleteInitiator);
                        // This is reached only when the transaction body completed, and it records
                        // who deleted the deployment.
                        StatusUtil.update(mStatus, 7);
                        // synch the target table with pending deploys
                        if (local) {
                            // The target's current entry is cleared and the target is poked with
                            // the current time, so it matches the pending deployments.
                            mTarget.removeCurrent();
                            mTarget.pokeFulfiller(
                                    new Timestamp(System.currentTimeMillis()));
                        }
                    }
                }
            }
        }
        //-------------------------------------
        // If the transaction fails, we rethrow whatever exception had
        // gotten us into this entire mess in the first place
        catch (TransactionDemarcationException tde) {
            // The transaction error becomes DEP_ERR_DEPLOY_TRANSACTION only when no inner failure
            // was saved. Otherwise it is just logged and the saved exception is rethrown.
            if (innerDE == null && innerEJBE == null) {
                ResourceUtil.exception(tde, "DEP_ERR_DEPLOY_TRANSACTION", getDeploymentID(), mTarget.getName());
            }
            else {
                if (mServer.isLoggingError())
                    mServer.logError(ResourceUtil.format(
                            RConstants.DEP_ERR_DEPLOY_TRANSACTION, getDeploymentID(), mTarget.getName()),
                                     tde);
                if (innerDE != null)
                    throw innerDE;
                else if (innerEJBE != null)
                    throw innerEJBE;
            }
        }
    }
    
	//-------------------------------------
	/**
	 * Clean up the project deployment metadata.  This should only be used for rollbacks and general clean up
	 * @param projects
	 * @param snapshotsCreated
	 * @throws DeploymentException
	 */
	private void cleanUpProjectDeploymentMetadata(Project[] projects,
			boolean snapshotsCreated) throws DeploymentException {
		// A null project array is allowed and leaves only the initial snapshot step below.
		for( int i = 0; projects != null && i < projects.length; ++i ) {      
			Project project = projects[i];
		    // Only clear the status if it was ACCEPTED_FOR_TARGET.
		    Map statuses = project.getDeploymentStatuses();
		    Object object = statuses.get( getTarget().getID() );
		    if ( object != null ) {
		    	// The stored value may be of any type, so its string form is parsed. For example,
		    	// "5" becomes 5, and a non-numeric value throws NumberFormatException.
		    	Integer approvalState = new Integer(object + "");
		    	if( ACCEPTED_FOR_TARGET.equals(approvalState) ) 
		    		project.updateDeploymentStatuses(getTarget().getID(), null );
	        }
		    // Clear the deployment id, snapshot, status and time if the project
			// was deployed after the current deployment began
			Map deploymentTimes = projects[i].getDeploymentTimes();
			Timestamp deploymentTime = (Timestamp)deploymentTimes.get(mTarget.getID());
			// Without a positive begin time, no project is cleared here. For example, with begin
			// 1,000 ms, a project deployed at 1,500 is cleared and one at 900 is kept.
			if( deploymentTime != null && 
				mStatus.getDeploymentBeginTimestamp() > 0 && //force a check in case someting wacky happened
				deploymentTime.getTime() > mStatus.getDeploymentBeginTimestamp() ) {
				projects[i].updateDeploymentStatuses( getTarget().getID(), null);
				projects[i].updateDeploymentSnapshots(getTarget().getID(), null);
				projects[i].updateDeploymentTimes(getTarget().getID(), null);      
				projects[i].updateDeploymentIds(getTarget().getID(), getDeploymentID());    
			}      
		}
		
		// An initial deployment also drops the target's initial snapshot name.
		if(mStatus.isDeploymentInitial())
			getTarget().setInitialSnapshotName(null);
	}
	
    //-------------------------------------
    /**
     * Clears the deployment data of every data transfer adapter.
     */
    public void remove() throws DeploymentException
    {
        // Every adapter's deployment data is cleared, in array order.
        for (int i = 0; i < mDataTransferAdapters.length; ++i) {
            mDataTransferAdapters[i].clearDeploymentData();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Runnable Interface
    //
    ////////////////////////////////////////////////////////////////////////////

    //-------------------------------------
    @Override
    public void run()
    {          
    	// The hook is declared outside the try so the outer finally can remove it.
    	DeploymentShutdownHook shutdownHook=null;
        try {

        //-------------------------------------
        // Get ready to go!  First insert a shutdown hook to allow 
        // clean shutdown of the run of the deployment when it is  
        // interrupted by the server being shutdown.
        	PerformanceMonitor.startOperation("Deployment","Total");
    		shutdownHook = new DeploymentShutdownHook();
    		addShutdownHook(shutdownHook);
    		
            // Any other state returns at once, but the outer finally still removes the hook and
            // ends the performance operation.
            if (mStatus.getState() != 202) return;                
            try {              
                // mRunning is set only after the state check and is reset in the inner finally.
                mRunning = true;  
                
                // Elevate behind the scenes to become the superdood so that we have full access rights
                SecurityManager.becomeTheSuperDood();
                
                try {
                	//build a message for the deployment depending on the status
                	if (   mStatus.isDeploymentBack() ||
                			    mStatus.isDeploymentRevert() ||
                			    mStatus.isDeploymentInitial()||
                			    mStatus.isDeploymentRollback() ) {

                		if(isLoggingDebug()){                	
                			logDebug("This is a " + (
                				mStatus.isDeploymentBack() ? "BACK" :
                				mStatus.isDeploymentRevert() ? "REVERT" :
                				mStatus.isDeploymentInitial() ? "INITIAL" :
                				mStatus.isDeploymentRollback() ? "ROLLBACK" :
                					"") + " deployment.");
                		}
                	}
                    //-------------------------------------
                    // Validate accessible lists

                    verifyAccessibleLists();

                    //-------------------------------------
                    // Sanity and config checks
                    
                    verifyParameters();
                    readTargetSnapshot();
                    // Adapters are built only when the run becomes a full deployment and is not
                    // resuming. Direct SQL replication means more than one adapter: 1 gives false
                    // and 2 gives true.
                    boolean upgradedToFull = verifyIncrementalAllowed();
                    verifyFullAllowed();
                    if (upgradedToFull && !mResume) // if not resumable
                    {
                        initializeDataTransferAdapters();
                        mStatus.setUsingDirectSQLReplication(
                                mDataTransferAdapters.length > 1);
                        mUsingDirectSQLReplication = mDataTransferAdapters.length > 1;
                    }
                    // On a resume this keeps whatever value this object already holds (false by
                    // default).
                    if (mUsingDirectSQLReplication)
                        getTarget().validateRepositoryTableMappings();
                    
                    //-------------------------------------

                    prepareAgents();

                    // Old failure messages are cleared before the status moves to 401, so a
                    // resumed run does not report stale failures.
                    Status deploymentStatus = getStatusForUpdate();
                    
                    // Make sure any Failure messsages from previous deployment passes have been cleared out.
                    deploymentStatus.setFailureMessages(null);
                                                            
                    StatusUtil.update(deploymentStatus, 401);

                    //-------------------------------------
                    
                    updateStatusWithAffectedDestinations(deploymentStatus);
                    
                    updateStatusWithAffectedTypes(deploymentStatus);
                    
                    StatusUtil.update(deploymentStatus);
                    
                    // Tell each accessible agent that creation is done.
                    AgentRef[] agents = getAccessibleAgents();
                    // A stop request ends the loop early, and the remaining agents get no
                    // doneCreate call.
                    for(int aIdx = 0; !isStop() && aIdx < agents.length; aIdx++){
                        
                        AgentRef a = agents[aIdx];

                        Status s = a.doneCreate(getDeploymentID(), deploymentStatus.getAffectedItemTypes());
                              
                        if(skipNonEssentialAgent(a, s));
                     }      
                   
                    deploymentStatus.setState(402);
                    StatusUtil.update(deploymentStatus);

                    //-------------------------------------                    
                    // If in rollback phase, reset the last completed stage
                    if( deploymentStatus.isDeploymentRollback() )
                    	deploymentStatus.setLastCompletedStage
                        	( 0 );
                    
                    //-------------------------------------
                    // First Apply Phase
                    //-------------------------------------
                    if (runFirstApplyPhase()) {
                    	
                    	//Deployment has started and is in the first pass.  no switching has happened.
                    	deploymentStatus.setDeploymentFirstPass(true);
                    	// The first-pass flags are set before the local data sources switch.
                    	deploymentStatus.setDeploymentTargetSwitched(false);
                    	
                       	// Switch the local data source pointers before the first pass
                    	switchLocalDataSources(true, false);
                    	
                        // Only the first switchable data source in list order is recorded, and
                        // this happens before any data is transferred.
                        if(deploymentStatus.getDeploymentMode() == 11 ) {
                        	
                        	//Record the live data store of the first switchable data source
                        	Switchable switchables = null;
                        	List list = getSwitchableDataSources();
                        	if( list != null && !list.isEmpty() ) {
	                        	switchables = (Switchable)list.iterator().next();
	                        	deploymentStatus.setDeploymentServerInitialLiveDataStore( switchables.getLiveDataStoreName() );
                        	}
                        }
                        StatusUtil.update(deploymentStatus); 
                        // The status is persisted first and then forced, so both hold the updated
                        // pass flags.
                        forceStatus( 701 );
                    	
                    	// transfer all of the data to incoming locations
						for (int i = 0; (mDataTransferAdapters != null && i < mDataTransferAdapters.length); ++i) {
							// Stop is checked after each adapter, so the adapter in progress
							// finishes its transfer and the later ones are skipped.
							mDataTransferAdapters[i].transferData(1);
		                    // Break!!!
							if( mStop ) break;
						}                        
                        
                    }
                    
                    //Don't run completion handlers if a hard stop has been requested
                    if( !mStop ) {
                    	// transferComplete returns at once for a phase already marked successful,
                    	// so a resumed run does not repeat it.
                    	transferComplete(true);
                    }
                    
                    if (!mStop)
                       activateDeployment(true);

                    //Don't run completion handlers if a hard stop has been requested
                    // Second Apply Phase
                    if (!mStop && runSecondApplyPhase()) {
                    	//Switch back the data sources if still in the first pass
                    	if( deploymentStatus.isDeploymentFirstPass() ) {
                    		// The data sources switch back only if the run is still in the first
                    		// pass. The flags then change so a resumed run does not switch twice.
                    		switchLocalDataSources(true,true);
                    		//indicate that we have finished the first pass
                    		deploymentStatus.setDeploymentFirstPass(false);
                    		deploymentStatus.setDeploymentSwitched(true);
                    	}
                    	
                        StatusUtil.update(deploymentStatus);
		                forceStatus( 701 );
                    	
                    	// transfer all of the data to incoming locations
						for (int i = 0; (mDataTransferAdapters != null && i < mDataTransferAdapters.length); ++i) {
							mDataTransferAdapters[i].transferData(2);
		                    //Break!!!
							if( mStop ) break;
						}
                    }
                    // The second completion step runs only in mode 11.
                    if (!mStop && getMode() == 11)
                      transferComplete(false);         
                    
                    // Done
                    
                }
                // A DeploymentException with the break message ends processing early
                catch (DeploymentException de)
                {
                    if (de.getMessage() != "This deployment must complete successfully even though nothing happened, sort of.")
                        //This is a regular DE that we need to catch later
                        throw de;
                }
                
                //-------------------------------------
                // Cleanup

                if(!mStop) {
                    // Order matters: the state must be 2 before delete() runs, because delete()
                    // treats only state 2 as completed when it decides how to update the projects'
                    // deployment fields.
                    unlockTarget();
                    StatusUtil.update(mStatus, 2);
                    //Auto delete upon success
                    delete("auto-delete on success");
                } else {
                	
                	//Stop the deployment
                	stopDeployment();
                }
            }
            // Hey what do you know, a deployment exception!
            catch (DeploymentException de)
            {  
                // If it is not an error state go ahead and set its status to 
                // the error state.
                if (!mStatus.isStateError())
                {
                    // An error state already recorded keeps its own key and arguments; only a
                    // non-error state is overwritten with this exception.
                    mStatus.setState(3);
                    mStatus.setErrorMsgResourceKey(de.getResourceKey());
                    mStatus.setErrorMsgResourceArguments(de.getResourceParameters());
                    mStatus.setErrorCausedByException(de);          
                    StatusUtil.update(mStatus);
                  
                }
                // Log it but otherwise we're hosed at this point.
                if(mServer.isLoggingError())mServer.logError( de );
            }
            catch (EventInterruptException eie)
            {
                // Handle the event by updating the status object.
                eie.handleInterrupt(mStatus);
            }
            // Catch 'em all
            catch (Throwable t)
            {
                // Do not handle thread deaths
                if (t instanceof ThreadDeath) throw (ThreadDeath) t;                
                // log the uncaught exception if it was not a ThreadDeath
                if(mServer.isLoggingError())mServer.logError( t );


                // An uncaught failure gets the ERROR_UNCAUGHT key with no arguments, even when an
                // error state was already set.
                mStatus.setState                  (3);
                mStatus.setErrorMsgResourceKey    ("ERROR_UNCAUGHT");
                mStatus.setErrorCausedByException (t);                
                StatusUtil.update(mStatus);  
            }
            finally {
                mRunning = false;
                // For example, a begin time of 10,000 ms and a current time of 12,500 give a last
                // time of 2,500. With 4,000 already recorded, the total becomes 6,500. This runs
                // on success and failure alike.
                long lastDelta = System.currentTimeMillis() - mStatus.getDeploymentLastBeginTimestamp();
                mStatus.setDeploymentLastExecutionTime(lastDelta);
                long totalDelta = lastDelta + mStatus.getDeploymentTotalExecutionTime();
                mStatus.setDeploymentTotalExecutionTime(totalDelta);
                
                // The deployment is no longer running.
                SecurityManager.becomeNOTTheSuperDood();
            }
        } finally {
        	// This runs on every path, including the early return for a state other than 202.
        	removeShutdownHook(shutdownHook);
        	PerformanceMonitor.endOperation();
        }
    }

	/**
	 * The destinations are built only when none exist yet, so a resumed run keeps the earlier
	 * lists. The TreeMap orders the keys REPOSITORY before VFS.
	 */
	private void updateStatusWithAffectedDestinations(
			Status deploymentStatus) throws DeploymentException {
		if ( deploymentStatus.getAssetDestinations() == null ) {
		    // If we don't have a list of affected repositories yet, get
		    // this list from the deployment meta-data object.
		    DeploymentMetaData metaData = getDeploymentMetaData();
		    Collection affectedRepositories = new LinkedList<String>();
		    Collection affectedVFSs = new LinkedList<String>();
		    affectedRepositories.addAll( metaData.getAffectedRepositoryContainers() );
		    affectedVFSs.addAll( metaData.getAffectedFileContainers() );
		    Map assetDestinations = new TreeMap<String, Collection<String>>();
		    assetDestinations.put( "REPOSITORY", affectedRepositories );
		    assetDestinations.put( "VFS", affectedVFSs );
			deploymentStatus.setAssetDestinations( assetDestinations );
		}
	}

    //-------------------------------------
    /**
     * Called after the first and after the second apply phase to tell the
     * agents that the phase has completed.
     */
    private void transferComplete(boolean pFirstApply) throws DeploymentException
    {
        // Each phase runs at most once per status. The success flags at the end are the guard.
        Status deploymentStatus = getStatusForUpdate();
        // This phase   has been   completed already; 
        if ((deploymentStatus.isTransferCompleteFirstPhaseSuccess()  && pFirstApply) ||
            (deploymentStatus.isTransferCompleteSecondPhaseSuccess() && !pFirstApply))
            return;

        // The stage, 10 or 20, is recorded before the agents are told anything.
        if(pFirstApply)
        	deploymentStatus.setLastCompletedStage(10);
        else
        	deploymentStatus.setLastCompletedStage(20);
        
        // Selective cache invalidation events are sent only after the first apply phase.
        if(pFirstApply)
        	updateSCIServer(deploymentStatus);

		// Set the completed phase flag in the deployment.
		if(pFirstApply)
			StatusUtil.update(deploymentStatus, 703, new Boolean(true));
		else
			StatusUtil.update(deploymentStatus, 703, new Boolean(false));
		
        // Convey to the agents that we're done.
        Hashtable agentStatus = new Hashtable();
        agentStatus.put( "DPLY_CMD_SET_AGENT_STATUS", new Integer(703));
        
        // If we need to switch first, convey this to agents.
        if(pFirstApply && deploymentStatus.getDeploymentMode() == 11)
        	agentStatus.put( "DPLY_CMD_SWITCH_FIRST", new Boolean(true));
        else
        	agentStatus.put( "DPLY_CMD_SWITCH_FIRST", new Boolean(false));

        // With selective cache invalidation on the first pass, the agent
        // status update also covers the SCI events.
        if ( deploymentStatus.isSelectiveCacheInvalidationEnabled() && pFirstApply )
        {
        	// When selective cache invalidation is enabled on the first pass, the two-argument
        	// form is used. The second pass always uses the plain form.
        	setAgentStatus( agentStatus, true );
        }
        else
        {
        	setAgentStatus( agentStatus );
        }

        // The phase is marked successful only after this call, so any exception up to here leaves
        // the phase unmarked and it is repeated on a resume.
        invalidateDestinationRepositoryCaches();
        
		// We're done for this pass.
		if( pFirstApply )
			deploymentStatus.setTransferCompleteFirstPhaseSuccess(true);
		else 
			deploymentStatus.setTransferCompleteSecondPhaseSuccess(true);
    }

	/**
	 * This builds one event per affected repository, mapping each affected item type to its set of
	 * asset identifiers. For example, assets x, x and y of type a give {a: {x, y}}.
	 */
	private void updateSCIServer(Status pDeploymentStatus) throws DeploymentException {
        ArrayList<SelectiveCacheInvalidationEvent> sciEventList = new ArrayList<SelectiveCacheInvalidationEvent>();
        boolean sciEnabled = pDeploymentStatus.isSelectiveCacheInvalidationEnabled();
        if(sciEnabled){
        	DeploymentMetaData metaData = getDeploymentMetaData();
            Collection<String> affectedRepositories = metaData.getAffectedRepositoryContainers();
            Iterator iter = affectedRepositories.iterator();
            while ( iter.hasNext() ){
                String sourceRepositoryPath = (String) iter.next();
                Nucleus.getGlobalNucleus().resolveName( sourceRepositoryPath );
                Collection<String> affectedTypes = metaData.getAffectedTypes(sourceRepositoryPath);
                Map descToIdMap = new HashMap();
                Iterator innerIter = affectedTypes.iterator();
                while( innerIter.hasNext() ){
                    String desc = (String) innerIter.next();
                    Collection<AffectedAsset> affectedAssets = metaData.getAffectedAssets(sourceRepositoryPath, desc);
                    Iterator<AffectedAsset> assetIter = affectedAssets.iterator();
                    Collection IDs = new HashSet();
                    while( assetIter.hasNext() ){
                        AffectedAsset aa = assetIter.next();
                        String id = aa.getIdentifier();
                        IDs.add(id);
                    }
                descToIdMap.put(desc, IDs);
                }
                SelectiveCacheInvalidationEvent sciEvent = new SelectiveCacheInvalidationEvent(sourceRepositoryPath,descToIdMap);
                sciEventList.add(sciEvent);
            }

            // A failure while sending the events is printed but does not fail the deployment.
            try {
                getSCIServerService().updateEvents(getDeploymentID(), sciEventList.toArray(new SelectiveCacheInvalidationEvent[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
	}

}
