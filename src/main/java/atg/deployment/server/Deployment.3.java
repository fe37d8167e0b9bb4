package atg.deployment.server;
import atg.adapter.secure.GenericSecuredRepository;
import atg.deployment.adapter.DeploymentMetaDataImpl;
import atg.deployment.adapter.DeploymentSourceAssetState;
import atg.deployment.adapter.TargetDeploymentOperation;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.DeploymentMetaData;
import atg.deployment.common.EventInterruptException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.server.queue.GraduateToCurrentAction;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;
import atg.epub.project.Project;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.service.lockmanager.TimeExceededException;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.transaction.TransactionManager;

/**
 * Runs one deployment to one target on its own thread, keeping its progress in mStatus.
 */
public class Deployment
    implements Constants, Runnable, TraceApplicationLogging
{
	//-----------------------------------------------------------------------
	DeploymentServer mServer;

	/**
	 * This deployment's thread
	 */
	Thread mThread;

    /**
     * The pending deploment this deployment is "for".
     */
    PendingDeployment mPendingDeployment;

    // cached DeploymentMetaData
	private DeploymentMetaData mDeploymentMetaData;

	//-----------------------------------------------------------------------
	Target mTarget;
	Status mStatus;

	//-----------------------------------------------------------------------
	boolean mResume = false;
	/**
	 * If <b>true</b> then the deployment is ending. No restart is pending.
	 */
	boolean mStop = false;

	/*
	 * Intended to update any Affected Repositories and Item Types to the passed in Status object if none were found previously
	 */
	 private void updateStatusWithAffectedTypes(Status pDeploymentStatus) throws DeploymentException{
		 // Add the affected SR's and item descriptors if not already added
		 // Try and resolve the SR's to their component Repository's AbsoluteName
		 if(pDeploymentStatus.getAffectedItemTypes().isEmpty() || pDeploymentStatus.getAffectedRepositories().isEmpty()) {
			 // This runs when either set is empty, and it walks all affected repositories, not
			 // only the missing ones.
			 DeploymentMetaData metaData=this.getDeploymentMetaData();
			 Collection<String> affectedRepositories = metaData.getAffectedRepositoryContainers();
			 Iterator  iter = affectedRepositories.iterator();
			 while(iter.hasNext()){
				 String sourceContainerPath = (String) iter.next();
				 Object sr = Nucleus.getGlobalNucleus().resolveName(sourceContainerPath);
				 Collection<String> affectedTypes = metaData.getAffectedTypes(sourceContainerPath);
				 pDeploymentStatus.addAffectedRepository(sourceContainerPath);
				 if(sr instanceof atg.adapter.secure.GenericSecuredRepository) {
					Repository gsr = ((GenericSecuredRepository)sr).getRepository();
					if(gsr!=null) {
						// The secured repository has already been recorded under its own path, and
						// its types were read with that path. Only the item types are keyed by the
						// underlying repository's absolute name. The cast requires that underlying
						// repository to be a GenericService.
						sourceContainerPath = ((GenericService)gsr).getAbsoluteName();
					}
				 }
				 Iterator innerIter = affectedTypes.iterator();
				 while(innerIter.hasNext()) {
					 String desc = (String) innerIter.next();
					 pDeploymentStatus.addAffectedItemType(sourceContainerPath,desc);
				 }
			 }
		 }
	 }

    /**
     * <p>The <code>DeploymentMetaData</code> is used to determine the set of 
     * affected item descriptors for a given deployment.</p>
     *
     * <p>The meta data is retrieved in the following master sequence:</p>
     *
     * <ol>
     *   <li>The set of deployment asset states are gathered via
     *       <code>Deployment.getDeploymentAssetStates(VersionContainerIncludeChecker)</code>.</li>
     *   <li>The affected item descriptors are collected via
     *       <code>Deployment.collectAffectedItems(Collection)</code>.</li>
     * </ol>
     *
     * @return a DeploymentMetaData object with the set of affected item 
     * descriptors.
     * @exception DeploymentException if an error occurrs.
     * @see #collectAffectedItems
     * @see atg.deployment.common.Status#getAffectedItemTypes
     */
	public DeploymentMetaData getDeploymentMetaData()
		throws DeploymentException
	{
		// The meta data is computed once and cached. If an exception is thrown, the cache stays
		// null and the next call tries again.
		if (mDeploymentMetaData == null)
        {
            try
            {
                Collection deploymentAssetStates = 
                    getDeploymentAssetStates(getVersionContainerIncludesChecker(false, false));
                DeploymentMetaData metaData = collectAffectedItems(deploymentAssetStates);
                
                if (isRevertDeployment()) 
                {
                    // The reversal happens before caching, so callers of a revert deployment
                    // always get the reversed data and it is never reversed twice.
                    metaData.reverse();
                }
                
                mDeploymentMetaData = metaData;
            }
            catch (VersionException ve) 
            {
                throw new DeploymentException(ve);
            }
            catch (RepositoryException re)
            {
                throw new DeploymentException(re);
            }
        }

		return mDeploymentMetaData;
    }

    /**
     * Iterate through the given collection of source asset states and
     * stuff all the affected item names into a repository name keyed
     * hash.
     * 
     * @param pSourceAssetStates a collection of the source asset objects
     * to find the item descriptors affected.
     * @return a DeploymentMetaData object with the set of affected item 
     * descriptors.
     * @exception DeploymentException if an error occurrs.
     */
    DeploymentMetaData collectAffectedItems (Collection pSourceAssetStates)
        throws DeploymentException, 
               RepositoryException,
               VersionException
    {
        DeploymentMetaData metaData = new DeploymentMetaDataImpl();
        
        getDeploymentServer().getVersionManager();
        
        Iterator i = pSourceAssetStates.iterator();
        
        while (i.hasNext())
        {
            DeploymentSourceAssetState as = (DeploymentSourceAssetState)i.next();

            TargetDeploymentOperation targetOperation = as.getTargetOperation();
            
            targetOperation.addToLocalDeploymentData(metaData);
        }
        
        return metaData;
    }

    /**
	 * forceStatus sets the Status state to input parameter.
     *
	 * @param pDeploymentStatus int - deployment status to set
	 *
	 * @see atg.deployment.common.Status for legal values
     */
	public void forceStatus(int pDeploymentStatus)
		throws DeploymentException
	{
		// set agents to pDeploymentStatus by forcing updates to their deployment status.
		Status deploymentStatus = getStatusForUpdate();
		// The deployment's own status is updated first. Then the agents get the same value through
		// the command table.
		StatusUtil.update(deploymentStatus, pDeploymentStatus);

		Hashtable agentStatus = new Hashtable();
		agentStatus.put("DPLY_CMD_SET_AGENT_STATUS", new Integer(pDeploymentStatus));

		setAgentStatus(agentStatus);
	}
	
	/**
	 * createPrerequisiteSnapshots create prerequisite snapshots.
	 * <ul><li>Deployment Snapshot
	 * <li>Project Snapshots</ul>
	 */
	protected void createPrerequisiteSnapshots()
		throws DeploymentException
	{
		// If Prerequsite Snapshots are already created,
		// do not attempt to create ever again.
		if (StatusUtil.isPrerequisiteSnapshotsCreated(mStatus)) return;

		Project[] projects = mServer.fetchProjects(getProjectIDs());

		if (mStatus.isDeploymentInitial())
		{
			try
			{
				initializeTarget(getCreateInitiator(), false);
				StatusUtil.initialDeployment(mStatus);
			}
			catch (DeploymentException de)
			{
				mStatus.setState(303);
				mStatus.setErrorMsgResourceKey("ERR_PREPARE_INIT_TARGET");
				mStatus.setErrorCausedByException(de);
				StatusUtil.update(mStatus);
				
				throw (de);
			}
			catch (Throwable t)
			{
				// ThreadDeath is rethrown untouched so a stopped thread is not turned into a
				// deployment error.
				if (t instanceof ThreadDeath)
					throw (ThreadDeath)t;
					
				mStatus.setState(303);
				mStatus.setErrorMsgResourceKey("ERR_PREPARE_INIT_TARGET");
				mStatus.setErrorCausedByException(t);
				StatusUtil.update(mStatus);
				
				ResourceUtil.exception(t, "ERR_PREPARE_INIT_TARGET");
			}
		}
		else
		{
			// The target is already initialized. Snapshots are marked created before the
			// exception, so a rerun returns at the first check instead of reaching this branch
			// again.
			if (mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget())
			{
				if (isLoggingWarning())
					logWarning("Initial deployment attempted on a target which is already initialized. Deployment will end without doing aything.");
				StatusUtil.prerequisiteSnapshotsCreated(mStatus);
				throw(new DeploymentException("This deployment must complete successfully even though nothing happened, sort of."));
			}
		}
				
		// These deployment types take no project snapshots but are still marked done. For an
		// initial deployment the target was already initialized above.
		if (mStatus.isDeploymentBack() ||
			mStatus.isDeploymentRevert() ||
			mStatus.isDeploymentInitial() ||
			mStatus.isDeploymentRollback())
		{
			if (isLoggingDebug()) logDebug("Not creating project snapshot since this is a " +
										   (mStatus.isDeploymentBack()     ? "BACK" :
											(mStatus.isDeploymentRevert()   ? "REVERT" :
											 (mStatus.isDeploymentInitial() ? "INITIAL" :
											  (mStatus.isDeploymentRollback() ? "ROLLBACK" : "")))) + " deployment.");
			StatusUtil.prerequisiteSnapshotsCreated(mStatus);
			return;
		}

		VersionManager versionManager = mServer.getVersionManager();

		TransactionDemarcation td = new TransactionDemarcation();
		TransactionManager tm = mServer.getTransactionManager();

		boolean success = false;
		try
		{
			try
			{
				td.begin(tm, 3);

				if (mStatus.isAbsoluteFullDeployment())
				{
					// acquire the checkin lock first
					try
					{
						long before = System.currentTimeMillis();
						// The checkin lock is taken before the full deployment snapshot is
						// created. Failure to get it ends preparation with an error state.
						versionManager.acquireCheckinLock(true);
						long after = System.currentTimeMillis();
						if (isLoggingDebug()) logDebug("Waited '"+(after-before)+"' milliseconds for checkin lock.");
					}
					catch (VersionException ex)
					{
						mStatus.setState(303);
						mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK");
						mStatus.setErrorCausedByException(ex);
						StatusUtil.update(mStatus);
						
						throw new DeploymentException(ex);
					}
					catch (TimeExceededException ex)
					{
						mStatus.setState(303);
						mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK");
						mStatus.setErrorCausedByException(ex);
						StatusUtil.update(mStatus);
						
						throw new DeploymentException(ex);
					}


					// attempt to create the Full Deployment Snapshot
					try
					{
						String snapshotName = getAbsoluteFullDeploymentSnapshotName(getTarget(), getDeploymentID());
						Snapshot ss = null;
						// Any snapshot left under this name by an earlier attempt of the same
						// deployment is removed first, so the create call always starts from a
						// free name.
						if ((ss = versionManager.getSnapshotByName(snapshotName))!=null)
						{
							versionManager.removeSnapshot(ss);
						}
						versionManager.createSnapshot(snapshotName);
					}
					catch (VersionException ex)
					{
						mStatus.setState(303);
						mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT");
						mStatus.setErrorCausedByException(ex);
						StatusUtil.update(mStatus);
						
						throw new DeploymentException(ex);
					}
				}

				if (getStatus().isDeploymentRevert() ||
					getStatus().isDeploymentRollback() ||
					getStatus().isDeploymentInitial() ||
					getStatus().isDeploymentBack())
				{
					// no prerequisite projects are added for these deployment types
				}
				else
				{
					Project[] deploymentProjects = mServer.fetchProjects(getProjectIDs());

					// Only here are prerequisite projects added. For back, revert, initial and
					// rollback deployments the projects fetched at the start are used unchanged.
					projects = addPrerequisiteProjects(deploymentProjects);	
				}

				if (projects !=null && projects.length > 0)
				{
					// Arrays.asList is backed by the array, so the sort reorders projects in
					// place. A null or empty array is left as it is.
					List asList = Arrays.asList(projects);
					Collections.sort(asList, new ProjectCheckinDateComparator(mServer));
					projects = (Project[])asList.toArray(new Project[0]);
				}

				// One-off deployments do not store their project IDs on the cluster status.
				if (!mStatus.isDeploymentOneOff())
				{
					mStatus.getClusterStatus().setDeploymentProjectIDs(toIDs(projects));
				}

				// The status, with the sorted project IDs, is saved before any project is changed.
				StatusUtil.update(mStatus);

				for (int jjj = 0; projects != null && jjj < projects.length; jjj++)
				{
					boolean markedDeployed = false;
					Project project = projects[jjj];

					Map statuses = project.getDeploymentStatuses();
					statuses.get(getTarget().getID());

					markedDeployed = Utils.isMarkedDeployed(project,
															getTarget());

					if (project.isCheckedIn())
					{
						Map depSnapshots = project.getDeploymentSnapshots();
						Object object = (Object) depSnapshots.get(getTarget().getID());

						// A snapshot is only made once per project and target. Projects that
						// already have one, or are marked deployed, are skipped, so a resumed
						// deployment does not redo them.
						if ((object == null) && !markedDeployed)
						{
							try
							{
								if (isLoggingDebug()) logDebug("Creating deployment snapshot for project: ID: "+project.getId()+"' Name: '"+project.getDisplayName());
								Snapshot snapshot = getTarget().createOrGetDeploymentSnapshot(versionManager, project);
								project.updateDeploymentSnapshots(getTarget().getID(), snapshot.getID());
								project.updateDeploymentTimes(getTarget().getID(), new Timestamp(System.currentTimeMillis()));
								project.updateDeploymentIds(getTarget().getID(), getDeploymentID());

								if (isLoggingDebug()) logDebug("Created snapshot: ID: '"+snapshot.getID()+"' Name: '"+snapshot.getName()+" for project ID: "+project.getId()+"' Name: '"+project.getDisplayName());
								
								StatusUtil.projectDeploymentSnapshotCreated(mStatus);
							}
							catch (VersionException e)
							{
								mStatus.setState(303);
								mStatus.setErrorMsgResourceKey("ERR_PREPARE_CREATING_PROJECT_SNAPSHOT");
								mStatus.setErrorCausedByException(e);
								StatusUtil.update(mStatus);
								
								throw new DeploymentException(e);
							}
						}
					}
					else
					{
						// Projects that are not checked in get no snapshot, but their time and
						// deployment ID for this target are still recorded unless they are marked
						// deployed.
						if (!markedDeployed)
						{
							project.updateDeploymentTimes(getTarget().getID(), new Timestamp(System.currentTimeMillis()));
							project.updateDeploymentIds(getTarget().getID(), getDeploymentID());
						}
					}
				}
				
				// This uses the same name as the earlier full deployment snapshot. That snapshot
				// is removed and taken again, now after the project snapshots above have been
				// created.
				if (mStatus.isAbsoluteFullDeployment())
				{
					// attempt to create the Full Deployment Snapshot
					try
					{
						String snapshotName = getAbsoluteFullDeploymentSnapshotName(getTarget(), getDeploymentID());
						Snapshot ss = null;
						if ((ss = versionManager.getSnapshotByName(snapshotName))!=null)
						{
							versionManager.removeSnapshot(ss);
						}
						versionManager.createSnapshot(snapshotName);
					}
					catch (VersionException ex)
					{
						mStatus.setState(303);
						mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT");
						mStatus.setErrorCausedByException(ex);
						StatusUtil.update(mStatus);
						
						throw new DeploymentException(ex);
					}
				}
			}
			catch (TransactionDemarcationException ex)
			{
				mStatus.setState(303);
				mStatus.setErrorMsgResourceArguments(getTarget().getName());
				mStatus.setErrorMsgResourceKey("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
				mStatus.setErrorCausedByException(ex);
				StatusUtil.update(mStatus);
				
				throw new DeploymentException(ex);
			}
		}
		catch (Throwable e)
		{
			// roll back the transaction before passing the failure on
			try
			{
				// The success flag is still false here, so the transaction is rolled back. A
				// failure of the rollback itself is only recorded and logged. The original
				// throwable is always the one passed on.
				td.end(!success);
			}
			catch (TransactionDemarcationException ex)
			{
				success = false;
				mStatus.setState(303);
				mStatus.setErrorMsgResourceArguments(getTarget().getName());
				mStatus.setErrorMsgResourceKey("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
				mStatus.setErrorCausedByException(ex);
				StatusUtil.update(mStatus);
				
				if (mServer.isLoggingError()) mServer.logError(ResourceUtil.format(RConstants.ERR_TXN_ERROR_PREPARING_DEPLOYMENT, mTarget.getName()));
			}
			throw e;
		}

		try
		{
			// Setting success before end(!success) makes this call commit rather than roll back.
			// If the commit fails, success goes back to false and the snapshots are not marked
			// created, so a later run repeats this work. The failure is recorded on the status but
			// not thrown.
			success = true;
			td.end(!success);
		}
		catch (TransactionDemarcationException ex)
		{
			success = false;
			mStatus.setState(303);
			mStatus.setErrorMsgResourceArguments(getTarget().getName());
			mStatus.setErrorMsgResourceKey("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
			mStatus.setErrorCausedByException(ex);
			StatusUtil.update(mStatus);
			
			if (mServer.isLoggingError()) mServer.logError(ResourceUtil.format(RConstants.ERR_TXN_ERROR_PREPARING_DEPLOYMENT, mTarget.getName()));
		}

		if (success) StatusUtil.prerequisiteSnapshotsCreated(mStatus);
	}

	/**
	 * forceBegin performs the pending graduate in the Deployment Queue.
	 * forceBegin relies on the PendingDeployment to exist.
	 */
	void forceBegin()
		throws DeploymentException
	{
		// Calling this again in that state does nothing. Only the two states checked below may
		// graduate, and only while the target has no current deployment.
		if (mStatus.getState() == 1)
			return;

		if ((mStatus.getState() == 151) ||
			(mStatus.getState() == 152))
		{
			if (getTarget().getCurrentDeployment() != null)
				ResourceUtil.exception("DEP_ERR_CURRENT_EXISTS", getDeploymentID(), mTarget.getName());
		}
		else
		{
			ResourceUtil.exception("DEP_ERR_ALREADY_STARTED", getDeploymentID(), mTarget.getName());
		}

		try
		{
			GraduateToCurrentAction action = new GraduateToCurrentAction(mServer, getTarget(), mPendingDeployment);
			// The graduate runs as the publishing super admin. Any exception it raises is reported
			// as a force graduate error.
			mServer.getDeploymentQueueManager().performAction(SecurityManager.getPublishingSuperAdmin(), mTarget, action);
		}
		catch (Exception e)
		{
			ResourceUtil.exception(e, "DEP_ERR_FORCE_GRADUATE", getDeploymentID(), getTarget().getName());
		}
	}

	/**
	 * startDeployment starts the deployment in a separate thread.
	 */
	void startDeployment()
		throws DeploymentException
	{
		if (isLoggingDebug()) logDebug("Deployment.startDeployment()");

		initializeAccessibleLists();

		mStop = false;
		mStatus.setDeploymentStopInitiator(null);
		
		// The begin timestamp is kept on resume and on rollback, while the last begin timestamp is
		// always refreshed.
		if (!mResume)
			if (!mStatus.isDeploymentRollback())
				mStatus.setDeploymentBeginTimestamp(System.currentTimeMillis());

		mStatus.setDeploymentLastBeginTimestamp(System.currentTimeMillis());

		try
		{
			// The target is locked before the thread starts and unlocked again if locking or
			// starting fails.
			lockTarget();
			mThread = new Thread(this);
			// The new thread inherits this thread's priority. The configured delta must keep the
			// sum within Thread.MIN_PRIORITY and Thread.MAX_PRIORITY, or setPriority throws
			// IllegalArgumentException.
			mThread.setPriority(mThread.getPriority() + mServer.getDeploymentThreadPriorityDelta());
			mThread.start();
		}
		catch (DeploymentException de)
		{
			unlockTarget();
			throw(de);
		}
		catch (EventInterruptException eie)
		{
			unlockTarget();
			// The interrupt writes its error onto the status, and that key and those arguments are
			// then used to report it.
			eie.handleInterrupt(mStatus);
			ResourceUtil.exception(eie, mStatus.getErrorMsgResourceKey(), mStatus.getErrorMsgResourceArguments());
		}
	}

	/**
	 * Checks the request against the target before the deployment runs. Each failed check sets
	 * state 3, saves the status with an error key and reports that key.
	 */
	void verifyParameters()
		throws DeploymentException
	{
		if (isLoggingDebug()) logDebug("Deployment.verifyParameters()");

		if (mStatus.isDeploymentOneOff())
		{
			if (!getTarget().isOneOff())
			{
				mStatus.setState(3);
				mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE");
				mStatus.setErrorMsgResourceArguments(getDeploymentID(), getTarget().getName());
				StatusUtil.update(mStatus);
				ResourceUtil.exception("DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE",
										getDeploymentID(), getTarget().getName());
			}
			if (isLoggingDebug())
				logDebug("A one off deployment is being attempted to Target: "+getTarget().getName());
			// A one-off deployment is only checked against the target type. None of the checks
			// below apply to it.
			return;
		}

		// A revert needs exactly one project, and a null ID array counts as zero.
		if (mStatus.isDeploymentRevert() && ((getProjectIDs() == null) || (getProjectIDs().length != 1)))
		{
			boolean projectsNone = ((getProjectIDs() == null) || (getProjectIDs().length == 0));
			
			if (isLoggingDebug())
			{
				logDebug("A revert deployment must have one and only one project. "+(projectsNone ? "None" : getProjectIDs().length + " ")+" found. Ending with error.");
			}

			mStatus.setState(3);
			mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT");
			String noOrProjects = (projectsNone ? "0" : getProjectIDs().length+"");
			mStatus.setErrorMsgResourceArguments(getDeploymentID(), noOrProjects);
			StatusUtil.update(mStatus);
			
			ResourceUtil.exception("DEP_ERR_INVALID_REVERT", getDeploymentID(), noOrProjects);
		}

		if (mStatus.isDeploymentBack() && ((getProjectIDs() == null) || (getProjectIDs().length != 1)))
		{
			if (isLoggingDebug())
			{
				if ((getProjectIDs() == null) || (getProjectIDs().length == 0))
				{
					logDebug("A back deployment must have one and only one project. None found. Ending with error.");
				}
				else
				{
					logDebug("A back deployment must have one and only one project. More than one found. Ending with error.");
				}
			}

			mStatus.setState(3);
			mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS");
			mStatus.setErrorMsgResourceArguments(getDeploymentID());
			StatusUtil.update(mStatus);
			ResourceUtil.exception("DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS", getDeploymentID());
		}

		Project[] projects = this.mServer.fetchProjects(getProjectIDs());
		
		// This loop only runs for revert deployments. Any checked-in project rejects the revert.
		for (int iii = 0; (projects != null) && (mStatus.isDeploymentRevert()) && (iii < projects.length); iii++)
		{
			if (projects[iii].isCheckedIn())
			{
				if (isLoggingDebug()) logDebug("A revert deployment can not contain a checked in project. Ending with error.");
				
				mStatus.setState(3);
				mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT_PROJECT");
				mStatus.setErrorMsgResourceArguments(getDeploymentID());
				StatusUtil.update(mStatus);
				ResourceUtil.exception("DEP_ERR_INVALID_REVERT_PROJECT", getDeploymentID());
			}
		}

		if (mStatus.isDeploymentRevert() && mStatus.isDeploymentFull())
		{
			if (isLoggingDebug()) logDebug("A revert deployment cannot be a full deployment. Ending with error.");
			
			mStatus.setState(3);
			mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT_FULL");
			mStatus.setErrorMsgResourceArguments(getDeploymentID());
			StatusUtil.update(mStatus);
			ResourceUtil.exception("DEP_ERR_INVALID_REVERT_FULL", getDeploymentID());
		}

		// A rollback is exempt from this check on switchable targets.
		if (!mStatus.isDeploymentRollback() && (getMode() == 10) && (mTarget.getStatus().isSwitchable()))
		{
			if (isLoggingDebug()) logDebug("Cannot do an online deployment to a switch configured target. This is only possible if a deployment was stopped in the middle target "+mTarget.getName()+" was reconfigured for switch deployment and deployment was resumed.");
			
			mStatus.setState(3);
			mStatus.setErrorMsgResourceKey("ONLINE_NOT_ON_SWITCH");
			mStatus.setErrorMsgResourceArguments(mTarget.getName());
			StatusUtil.update(mStatus);
			ResourceUtil.exception("ONLINE_NOT_ON_SWITCH", mTarget.getName());
		}

		if (mStatus.isDeploymentBack())
		{
			if (isLoggingDebug()) logDebug("mStatus.isDeploymentBack() = true");

			// A back deployment also requires the target to report itself back deployable.
			if (!getTarget().isBackDeployable())
			{
				mStatus.setState(3);
				mStatus.setErrorMsgResourceKey("CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST");
				mStatus.setErrorMsgResourceArguments(mTarget.getName());
				StatusUtil.update(mStatus);
				ResourceUtil.exception("CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST", mTarget.getName());
			}
		}
	}

}
