/*
 * Moves deployment data by running version manager replication directly instead of preparing data
 * files. transferData(1) and transferData(2) call deployData with a phase flag. deployData builds
 * a DirectSQLReplicationContext, starts replication, keeps the returned controller in a field and
 * blocks in pollForTransferCompletion until the replication reports completion. wasCanceled,
 * isFailed, getTransferId and the error list all read that controller, and give false, null or
 * empty while no replication is running. On failure, deployData marks the deployment status
 * ERROR_APPLY, records the root cause of the first reported error and raises the error through
 * ResourceUtil.
 */
package atg.deployment.adapter;

import atg.core.exception.StackTraceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.server.Deployment;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.ReplicationContext;
import atg.versionmanager.ReplicationController;
import atg.versionmanager.ReplicationState;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class DirectSQLReplicationDeploymentAdapter extends DataTransferAdapter {
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/DirectSQLReplicationDeploymentAdapter.java#4 $$Change: 1179550 $";

	/**
	 * The polling interval is taken from the deployment server's poll sleep time, replacing the
	 * 5000 ms default.
	 */
	public DirectSQLReplicationDeploymentAdapter(Deployment pDeployment, VersionContainerIncludeChecker pVersionContainerIncludeChecker,
			TraceApplicationLogging pLogger) {
		super(pDeployment, pVersionContainerIncludeChecker, pLogger);
		setReplicationPollingInterval(pDeployment.getDeploymentServer().getDeploymentPollSleepTime());
	}


	private long getReplicationPollingInterval() {
		return mReplicationPollingInterval;
	}

	private void setReplicationPollingInterval(long pReplicationPollingInterval) {
		mReplicationPollingInterval = pReplicationPollingInterval;
	}

	/**
	 * Refers to the replication started by the latest transferData call; cancel, status and error
	 * queries all go through it.
	 */
	private ReplicationController mReplicationController;

	/**
	 * Cancels the running replication, if any.
	 * @throws DeploymentException if there is a problem.
	 */
	@Override
	public void clearDeploymentData() throws DeploymentException {
		if (mReplicationController != null) {
			mReplicationController.cancel();
		}
	}

	/** 
	 * @see atg.deployment.adapter.DataTransferAdapter#getAgentRecoverInfo(java.util.Map)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map getAgentRecoverInfo(Map pRecoverInfo)
			throws DeploymentException {
		// The recover info is passed back unchanged.
		return pRecoverInfo;
	}

	/** 
	 * @see atg.deployment.adapter.DataTransferAdapter#getTransferId()
	 */
	@Override
	public String getTransferId() {
		if(mReplicationController != null) {
			return mReplicationController.getReplicationID();
		}
		return null;
	}

	/**
	 * There is nothing to create or purge beforehand, because the data moves during transferData.
	 */
	@Override
	public void createDeploymentData() throws DeploymentException {
		//no-op

	}

	@Override
	public void purgeDeploymentData() {
		//no-op
	}

	@Override
	public void stopTransfer() throws DeploymentException {
		if (mReplicationController != null) {
			if (this.getLogger().isLoggingDebug()) {
				this.getLogger().logDebug("DirectSQLReplicationAdapter: Cancel called.");
			}
			mReplicationController.cancel();
		}
	}


	/** 
	 * Runs the first apply phase for 1 and the second for 2.
	 * @see atg.deployment.adapter.DataTransferAdapter#transferData(int)
	 */
	@Override
	public void transferData(int pPhase) throws DeploymentException {
		// Reset first so that, if starting the new replication throws, the status methods do not
		// report the previous phase's replication.
		mReplicationController = null;
		if (this.getLogger().isLoggingDebug()) {
			this.getLogger().logDebug("DirectSQLReplicationAdapter: Transfer data called.");
		}
		getDeployment().getStatusForUpdate();
		// Only phases 1 and 2 do anything; any other value returns without transferring data.
		if (pPhase == 1) {
			if (this.getLogger().isLoggingInfo()) {
				this.getLogger().logInfo("DirectSQLReplicationAdapter: Starting FIRST phase data transfer.");
			}
			long before = System.currentTimeMillis(); 
			this.deployData(true, getDeployment());
			if (this.getLogger().isLoggingInfo()) {
				// The duration is in whole seconds through integer division, so 2500 ms is logged
				// as '2'.
				this.getLogger().logInfo("DirectSQLReplicationAdapter: FIRST phase data transfer finished in '"+((System.currentTimeMillis() - before)/1000)+"' seconds."+
						" wasCanceled='"+wasCanceled()+"' failed='"+isFailed()+"'");
			}
		}
		if (pPhase == 2) {
			if (this.getLogger().isLoggingInfo()) {
				this.getLogger().logInfo("DirectSQLReplicationAdapter: Starting SECOND phase data transfer.");
			}
			long before = System.currentTimeMillis(); 
			this.deployData(false, getDeployment());
			if (this.getLogger().isLoggingInfo()) {
				this.getLogger().logInfo("DirectSQLReplicationAdapter: SECOND phase data transfer finished in '"+((System.currentTimeMillis() - before)/1000)+"' seconds."+
						" wasCanceled='"+wasCanceled()+"' failed='"+isFailed()+"'");
			}
		}
	} 
	private long mReplicationPollingInterval = 5000L;

	private void deployData(boolean pFirstApplyPhase, Deployment pDeployment) throws DeploymentException  {
		
		VersionManager versionManager = pDeployment.getDeploymentServer().getVersionManager();
		// Passing this adapter lets the context reach its include checker.
		ReplicationContext context = DirectSQLReplicationContext.createDirectSQLReplicationContext(pDeployment, pFirstApplyPhase, this);
		try {
			mReplicationController = versionManager.startReplication(context);
		} catch (VersionException e) {
			// Wrapped so callers see only DeploymentException; mReplicationController then stays
			// null.
			throw new DeploymentException(e);
		}
		if (this.getLogger().isLoggingDebug() || context.isLoggingDebug()) {
			this.getLogger().logDebug("DirectSQLReplicationAdapter: Replication started. Polling for completion.");
		}
		// Blocks until the replication is complete, so the commit and failure checks below see its
		// final state.
		this.pollForTransferCompletion();
		// The commit flag is copied to the deployment before failure handling, so a replication
		// that committed and then failed is still marked committed.
		if (this.isDataCommitted()) {
			getDeployment().setDeploymentCommitted();
		}
		if (this.isFailed()) {
			if (this.getLogger().isLoggingDebug() || context.isLoggingDebug()) {
				this.getLogger().logDebug("DirectSQLReplicationAdapter: Replication failed.");
			}
			Status deploymentStatus = getDeployment().getStatusForUpdate();
			String deploymentId = deploymentStatus.getDeploymentID();
			deploymentStatus.setState(Status.ERROR_APPLY);
			deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DATA_TRANSFER_EXCEPTION");
			deploymentStatus.setErrorMsgResourceArguments(deploymentId, getDeployment().getTarget().getName());
			Collection<Throwable> errors = this.getErrors();
			// Only the first error returned by the iterator is used.
			Throwable ex = null; 
			if (!errors.isEmpty()) {
				for (Iterator iter = errors.iterator(); iter.hasNext();) {
					ex = (Throwable) iter.next();
					break;
				}
			}
			// Walks the cause chain to its end; for example, a wrapper whose cause wraps a root
			// exception records the root.
			while (ex != null) {
				if (ex.getCause() != null) {
					ex = ex.getCause();
				} else {
					break;
				}
			}
			// With an empty error list, ex stays null and no failure message or cause is recorded,
			// but the status is still updated.
			if (ex != null) {
				deploymentStatus.setErrorCausedByException(ex);
				deploymentStatus.addFailureMessage(
					false,
					ex.getMessage(), 
					StackTraceUtils.getStackTrace(ex),
					new Date(System.currentTimeMillis()),
					RConstants.SEVERITY_ERROR, null, null, null, null, null);
			}
			// The status is persisted before the exception is raised, so the ERROR_APPLY state is
			// stored even though control leaves here.
			StatusUtil.update(deploymentStatus);
			ResourceUtil.exception(ex, "DEP_ERR_DATA_TRANSFER_EXCEPTION", deploymentId,
				getDeployment().getTarget().getName());
		}
	}

	/** 
	 * @see atg.deployment.adapter.DataTransferAdapter#wasCanceled()
	 */
	@Override
	public boolean wasCanceled() {
		if (mReplicationController != null) {
			// Cancellation is read from the replication state, so it reports true only after the
			// replication has reached CANCELED.
			return mReplicationController.getReplicationStatus().getState() == ReplicationState.CANCELED;
		} else {
			return false;
		}
	}

	/** 
	 * Whether the replication has committed its data.
	 */
	private boolean isDataCommitted() {
		if (mReplicationController != null) {
			return mReplicationController.getReplicationStatus().isCommitted();
		} else {
			return false;
		}

	}
	/** 
	 * Errors reported by the replication, or an empty list if none was started.
	 */
	private Collection<Throwable> getErrors() {
		if (mReplicationController != null) {
			return mReplicationController.getReplicationStatus().getErrors();
		} else {
			return Collections.emptyList();
		}
	}
	@Override
	public boolean isFailed() {
		if (mReplicationController != null) {
			return mReplicationController.getReplicationStatus().getState() == ReplicationState.FAILED;
		} else {
			return false;
		}
	}
	/**
	 * This is a polling routine to keep poking the replication until it is finished
	 */
	private void pollForTransferCompletion() throws DeploymentException {
		// Must be called only after startReplication has returned a controller, since the loop
		// dereferences it without a null check.
		Status deploymentStatus = getDeployment().getStatusForUpdate();
		while( !mReplicationController.getReplicationStatus().isComplete()) {
			// While the deployment is in ACTIVE_APPLY, each pass copies a commit to the
			// deployment, so the commit is recorded before the replication finishes.
			if (deploymentStatus.getState() == Status.ACTIVE_APPLY) { 
				if ( mReplicationController.getReplicationStatus().isCommitted()) {
					getDeployment().setDeploymentCommitted();
				}
			}
			
			try {
				// Interruption ends polling with a DeploymentException; the replication itself is
				// not canceled here.
				Thread.sleep(this.getReplicationPollingInterval());
			} catch (InterruptedException e) {
				throw new DeploymentException(e);
			}
		}
	}

}
