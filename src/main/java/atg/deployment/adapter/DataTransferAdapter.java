package atg.deployment.adapter;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Deployment;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Map;

/**
 * Base class for adapters that transfer deployment data.
 * Data is transferred in phases, selected by passing FIRST_PHASE
 * or SECOND_PHASE to transferData.
 */
public abstract class DataTransferAdapter {
 public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/DataTransferAdapter.java#3 $$Change: 1174377 $";

	/**
	 * Instructs DataTransferAdapter to transfer data in the first allowed phase.
	 */
	public static final int FIRST_PHASE = 1;

	/**
	 * Instructs DataTransferAdapter to transfer data in the second allowed phase.
	 */
	public static final int SECOND_PHASE = 2;

	private final Deployment mDeployment;

	private final VersionContainerIncludeChecker mVersionContainerIncludeChecker;
	private final TraceApplicationLogging mLogger;

	/**
	 * Constructor arguments are provided for derived constructors.
	 */
	public DataTransferAdapter(Deployment pDeployment,
			VersionContainerIncludeChecker pVersionContainerIncludeChecker,
			TraceApplicationLogging pLogger) {
		
		// getDeployment and getVersionContainerIncludeChecker are final, so subclasses always see
		// these constructor values. getLogger is not final and may be overridden.
		mDeployment = pDeployment;
		mVersionContainerIncludeChecker = pVersionContainerIncludeChecker;
		mLogger = pLogger;
		
	}

	/**
	 * pPhase is FIRST_PHASE or SECOND_PHASE. Subclasses decide what a phase moves and how any
	 * other value is handled.
	 */
	public abstract void transferData(int pPhase)
		throws DeploymentException;

	public abstract void clearDeploymentData()
		throws DeploymentException;

	/**
	 * Unlike clearDeploymentData, this declares no checked DeploymentException, so implementations
	 * must handle or wrap their failures.
	 */
	public abstract void purgeDeploymentData();

	public abstract Map getAgentRecoverInfo(Map pRecoverInfo)
		throws DeploymentException;

	public abstract void stopTransfer()
		throws DeploymentException;

	/**
	 * Returns deployment transfer id.
	 */
	public abstract String getTransferId();

	/**
	 * Returns whether the transfer was canceled.
	 */
	public abstract boolean wasCanceled();

	/**
	 * Returns whether the transfer failed.
	 */
	public abstract boolean isFailed();

	/**
	 * Return the Deployment.
	 *
	 * @return Deployment
	 */
	public final Deployment getDeployment() {
		return mDeployment;
	}

	/**
	 * Return the VersionContainerIncludeChecker.
	 *
	 * @return VersionContainerIncludeChecker
	 */
	public final VersionContainerIncludeChecker getVersionContainerIncludeChecker() {
		return mVersionContainerIncludeChecker;
	}

	/**
	 * Called to allow the adapter to create the necessary deployment data.
	 * 
	 * @throws DeploymentException
	 */
	public abstract void createDeploymentData() throws DeploymentException;

	public TraceApplicationLogging getLogger() {
		return mLogger;
	}

}
