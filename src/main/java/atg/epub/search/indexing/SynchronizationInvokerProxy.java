/*
 * Passes indexing and synchronization requests on to one of two backends picked at construction: a
 * RemoteSynchronizationInvoker obtained from a RemoteSynchronizationInvokerService, or a local
 * SynchronizationInvoker. Each dispatch method tries the remote invoker first, then the local one,
 * and only logs a warning when neither is set. A RemoteException becomes a SearchAdminException in
 * methods that declare it and is only logged in the others. Both constructors throw
 * IllegalArgumentException when no usable invoker is available, so a proxy starts with at least
 * one of the two fields set.
 */
package atg.epub.search.indexing;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.search.SearchAdminException;
import atg.search.core.RemoteSynchronizationInvoker;
import atg.search.core.RemoteSynchronizationInvokerService;
import atg.search.core.SynchronizationInvoker;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

public class SynchronizationInvokerProxy implements SynchronizationInvoker {

	protected static final String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/search/indexing/SynchronizationInvokerProxy.java#3 $$Change: 1174377 $";

	/**
	 * Used only while the remote invoker is null, because every dispatch method checks the remote
	 * field first.
	 */
	private SynchronizationInvoker mLocalSynchronizationInvoker;

	/**
	 * When non-null, this takes precedence over the local invoker in every dispatch method.
	 */
	private RemoteSynchronizationInvoker mRemoteSynchronizationInvoker;

	/**
	 * The class does not extend GenericService, so it logs through a logger obtained for its own
	 * class.
	 */
	private ApplicationLogging mLogging = ClassLoggingFactory.getFactory().getLoggerForClass(SynchronizationInvokerProxy.class);

	// -------------------------------------
	// local SynchronizationInvoker property of Proxy
	// -------------------------------------
	protected SynchronizationInvoker getLocalSynchronizationInvoker() {
		return mLocalSynchronizationInvoker;
	}

	protected void setLocalSynchronizationInvoker(SynchronizationInvoker pLocalSynchronizationInvoker) {
		mLocalSynchronizationInvoker = pLocalSynchronizationInvoker;
	}

	// -------------------------------------
	// remote SynchronizationInvoker property of Proxy
	// -------------------------------------
	protected RemoteSynchronizationInvoker getRemoteSynchronizationInvoker() {
		return mRemoteSynchronizationInvoker;
	}

	protected void setRemoteSynchronizationInvoker(RemoteSynchronizationInvoker pRemoteSynchronizationInvoker) {
		mRemoteSynchronizationInvoker = pRemoteSynchronizationInvoker;
	}

	// -------------------------------------
	// constructor accepting the local SynchronizationInvoker
	// -------------------------------------
	public SynchronizationInvokerProxy(SynchronizationInvoker pLocalSynchronizationInvoker) {
		// Rejecting null here means a proxy built from a local invoker always starts with an
		// invoker to dispatch to.
		if (pLocalSynchronizationInvoker == null) {
			throw new IllegalArgumentException("Local synchronization invoker must not be null");
		}
		mLocalSynchronizationInvoker = pLocalSynchronizationInvoker;
	}

	// -------------------------------------
	// constructor accepting the RemoteSynchronizationInvokerService; uses its remote invoker if available, else its local one
	// -------------------------------------
	public SynchronizationInvokerProxy(RemoteSynchronizationInvokerService pRemoteSynchronizationInvokerService) {

		if (pRemoteSynchronizationInvokerService == null) {
			throw new IllegalArgumentException("Remote synchronization invoker must not be null");
		}

		RemoteSynchronizationInvokerService rsis = pRemoteSynchronizationInvokerService;

		if (rsis != null) {
			try {
				// Any exception from the remote lookup is swallowed, leaving the remote field null
				// so the code below falls back to the service's local invoker.
				this.mRemoteSynchronizationInvoker = rsis.getRemoteInvoker();
			} catch (Exception sae) {
				// Fall back to the local invoker below
			}
		}

		// The local invoker is fetched only when no remote one was obtained, so at most one of the
		// two fields is set by this constructor.
		if (mRemoteSynchronizationInvoker == null) {
			this.mLocalSynchronizationInvoker = rsis.getLocalSynchronizationInvoker();
			if (this.mLogging.isLoggingDebug()) {
				this.mLogging.logDebug(String.format("Local SynchronizationInvoker: %s", new Object[] { this.mLocalSynchronizationInvoker }));
			}
		} else if (this.mLogging.isLoggingDebug()) {
			this.mLogging.logDebug("Using RemoteSynchronizationInvoker");
		}

		// If the service has neither invoker, a warning naming the configured host and port is
		// logged before construction fails.
		if (mLocalSynchronizationInvoker == null && mRemoteSynchronizationInvoker == null) {
			if (this.mLogging.isLoggingWarning()) {
				StringBuilder msg = new StringBuilder();
				msg.append("No local or remote SynchronizationInvoker");
				msg.append(" component available, unable to submit indexing job.");
				if (rsis != null) {
					msg.append("  Tried to locate remote SynchronizationInvoker at rmi://");
					msg.append(rsis.getHost());
					msg.append(":");
					msg.append(rsis.getPort());
					msg.append("/atg/searchadmin/core/RemoteSynchronizationInvoker. ");
					msg.append("Did you forget to configure the host and port of the ");
					msg.append("RemoteSynchronizationInvoker component to reference the RMI ");

					msg.append("port of the SearchAdmin server?");
				}
				this.mLogging.logWarning(msg.toString());
			}
			throw new IllegalArgumentException("No synchronization invoker found");
		}
	}

	// @see atg.search.core.SynchronizationInvoker.executeSynchronizationBySyncTaskDefId
	public String executeSynchronizationBySyncTaskDefId(String pSyncTaskDefId) throws SearchAdminException {
		// Dispatch order is remote first, then local; a RemoteException is wrapped so callers deal
		// only with SearchAdminException.
		if (getRemoteSynchronizationInvoker() != null) {
			try {
				return getRemoteSynchronizationInvoker().executeSynchronizationBySyncTaskDefId(pSyncTaskDefId);
			} catch (RemoteException e) {
				throw new SearchAdminException(e);
			}
		} else if (getLocalSynchronizationInvoker() != null) {
			return getLocalSynchronizationInvoker().executeSynchronizationBySyncTaskDefId(pSyncTaskDefId);
		} else {
			logWarningNoSynchronizationInvoker();
		}
		// Reached only when neither invoker is set, because both other branches either return or
		// throw.
		throw new SearchAdminException("no synchronization invoker found");
	}

	// @see atg.search.core.SynchronizationInvoker.executeBasicSynchronization
	public String executeBasicSynchronization(String pProjectName, String pSyncTaskDescription, String pType, String[] pTargetEnvironmentNames)
			throws SearchAdminException {
		// Same remote-then-local order as the task-definition variant, with the four arguments
		// passed through unchanged.
		if (getRemoteSynchronizationInvoker() != null) {
			try {
				return getRemoteSynchronizationInvoker().executeBasicSynchronization(pProjectName, pSyncTaskDescription, pType, pTargetEnvironmentNames);
			} catch (RemoteException e) {
				throw new SearchAdminException(e);
			}
		} else if (getLocalSynchronizationInvoker() != null) {
			return getLocalSynchronizationInvoker().executeBasicSynchronization(pProjectName, pSyncTaskDescription, pType, pTargetEnvironmentNames);
		} else {
			logWarningNoSynchronizationInvoker();
		}
		// Reached only after the no-invoker warning, so a missing invoker surfaces to the caller
		// as a SearchAdminException.
		throw new SearchAdminException("no synchronization invoker found");
	}

	// @see atg.search.core.SynchronizationInvoker.executeIndexingJobsFor
	public void executeIndexingJobsFor(String pCATargetName, String pIndexingType, Map<String, String> pAffectedItemTypes,
			Set<String> pBulkIndexingOutputConfigPaths, Set<String> pIncrementalIndexingOutputConfigPaths, Set<String> pAncillaryIndexingOutputConfigPaths)
			throws SearchAdminException {
		// Unlike the String-returning methods, this void method only logs and returns when neither
		// invoker is set, without throwing.
		if (getRemoteSynchronizationInvoker() != null) {
			try {
				getRemoteSynchronizationInvoker().executeIndexingJobsFor(pCATargetName, pIndexingType, pAffectedItemTypes, pBulkIndexingOutputConfigPaths,
						pIncrementalIndexingOutputConfigPaths, pAncillaryIndexingOutputConfigPaths);
			} catch (RemoteException e) {
				// A RemoteException is rethrown as SearchAdminException.
				throw new SearchAdminException(e);
			}
		} else if (getLocalSynchronizationInvoker() != null) {
			getLocalSynchronizationInvoker().executeIndexingJobsFor(pCATargetName, pIndexingType, pAffectedItemTypes, pBulkIndexingOutputConfigPaths,
					pIncrementalIndexingOutputConfigPaths, pAncillaryIndexingOutputConfigPaths);
		} else {
			logWarningNoSynchronizationInvoker();
		}
	}

	// @see atg.search.core.SynchronizationInvoker.onCADeploymentChanges
	public void onCADeploymentChanges(Set<String> pAffectedIOCPaths) {
		if (getRemoteSynchronizationInvoker() != null) {
			try {
				// This method declares no checked exception, so a remote failure is logged through
				// handleRemoteException and then dropped rather than rethrown.
				getRemoteSynchronizationInvoker().onCADeploymentChanges(pAffectedIOCPaths);
			} catch (RemoteException e) {
				handleRemoteException("", e);
			}
		} else if (getLocalSynchronizationInvoker() != null) {
			getLocalSynchronizationInvoker().onCADeploymentChanges(pAffectedIOCPaths);
		} else {
			logWarningNoSynchronizationInvoker();
		}
	}

	/**
	 * Returns the IndexingOutputConfig paths of the remote invoker, or, via reflection, of the local invoker if it has a getIndexingOutputConfigPaths
	 * method.
	 * 
	 * @return null if no such paths are available. Otherwise a Set of String paths.
	 */
	public Set<String> getIndexingOutputConfigPaths() {

		if (getRemoteSynchronizationInvoker() != null) {
			try {
				// If the remote call fails, the error is logged and control falls through to the
				// final return of null.
				return getRemoteSynchronizationInvoker().getIndexingOutputConfigPaths();
			} catch (RemoteException e) {
				handleRemoteException("error getting indexingOutputConfigPaths property", e);
			}
		} else if (getLocalSynchronizationInvoker() != null) {
			// The local method is found by reflection on the invoker's runtime class, looking for
			// a public no-argument getIndexingOutputConfigPaths.
			Class<?> claz = getLocalSynchronizationInvoker().getClass();
			try {
				Method method = claz.getMethod("getIndexingOutputConfigPaths", new Class[0]);
				Object obj = method.invoke(getLocalSynchronizationInvoker(), new Object[0]);

				// The cast is unchecked; whatever the method returns is handed back as a Set of
				// Strings without inspection.
				return (Set<String>) obj;
			} catch (NoSuchMethodException ex) {
				// A local invoker without this method yields null rather than an error, and any
				// other reflective failure below does the same.
				return null;
			} catch (Exception ex) {
				return null;
			}
		} else {
			logWarningNoSynchronizationInvoker();
		}
		return null;
	}

	/**
	 * Logs the exception's own message at error level, and only when error logging is enabled.
	 */
	protected void handleRemoteException(String pMessage, RemoteException pException) {
		if (mLogging.isLoggingError()) {
			mLogging.logError(pException.getMessage());
		}
	}

	/**
	 * Shared by every dispatch method for the case where neither the remote nor the local invoker
	 * is set.
	 */
	protected void logWarningNoSynchronizationInvoker() {
		if (mLogging.isLoggingWarning()) {
			mLogging.logWarning("No synchronization invoker found");
		}
	}

}
