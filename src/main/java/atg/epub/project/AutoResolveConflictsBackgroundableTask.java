/*
 * Resolves, in the background, every out-of-date working version of one project's workspace that
 * has no conflict, committing the work in transaction batches. performTask is the entry point. It
 * records the start time and the initial out-of-date count in the Report, calls
 * resolveAllNonConflicting, and in its finally block pushes progress, clears the running and
 * cancelled flags and stamps the end time. The inner Report derives its percentage from
 * mIterationCount, which the resolve loop advances, divided by that initial count. cancel() runs
 * on another thread and sets a volatile flag that the loop checks after each version.
 */
package atg.epub.project;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.BackgroundableTask;
import atg.epub.BackgroundableTaskReport;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RemovedItemException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Iterator;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

public class AutoResolveConflictsBackgroundableTask implements BackgroundableTask {
	private static final long serialVersionUID = 1L;

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/AutoResolveConflictsBackgroundableTask.java#3 $$Change: 1174377 $";

	/**
	 * The project is looked up by this id on every getProject call, so each call runs a new finder
	 * query.
	 */
	private final String mProjectId;

	/**
	 * This is volatile because cancel() polls it from another thread while performTask sets and
	 * clears it.
	 */
	private volatile boolean mRunning;

	private final String mTaskName;
	
	/**
	 * Both constructors assign a Report here, so the casts to Report throughout this class hold.
	 */
	private BackgroundableTaskReport mReport;

	/**
	 * Counts versions visited, whether resolved or not, and is reset to 0 at each resolve run; it
	 * is a double so Report.refresh divides in floating point.
	 */
	private double mIterationCount;
	
	private ProgressUpdater mPublishingService;
	
	private String mMessageUID;
	
	/**
	 * @return the publishingService
	 */
	public ProgressUpdater getPublishingService() {
		return mPublishingService;
	}

	/**
	 * @param pPublishingService
	 *            the publishingService to set
	 */
	public void setPublishingService(
			ProgressUpdater pPublishingService) {
		mPublishingService = pPublishingService;
	}

	/**
	 * @return the messageUID
	 */
	public String getMessageUID() {
		return mMessageUID;
	}

	/**
	 * @param pMessageUID
	 *            the messageUID to set
	 */
	public void setMessageUID(String pMessageUID) {
		mMessageUID = pMessageUID;
	}

	/**
	 * This is checked only at the start of performTask, and the finally block resets it, so it
	 * blocks a single run that has not yet started.
	 */
	private boolean mCancelled = false;

	public boolean isCancelled() {
		return mCancelled;
	}

	public void setCancelled(boolean pCancelled) {
		mCancelled = pCancelled;
	}

	/**
	 * Creates a new instance of AutoResolveConflictsBackgroundableTask.
	 * 
	 * @param pProjectId
	 * @param pTaskName
	 */
	public AutoResolveConflictsBackgroundableTask(String pProjectId,
			String pTaskName) {
		super();

		mProjectId = pProjectId;
		mTaskName = pTaskName;

		mReport = new Report();
	}

	/**
	 * Creates a new instance of AutoResolveConflictsBackgroundableTask.
	 * 
	 * @param pProjectId
	 * @param pTaskName
	 * @param pPublishingService
	 * @param pMessageUID
	 */
	public AutoResolveConflictsBackgroundableTask(String pProjectId,
			String pTaskName, ProgressUpdater pPublishingService,
			String pMessageUID) {
		super();

		mProjectId = pProjectId;
		mTaskName = pTaskName;

		mReport = new Report();
		mPublishingService = pPublishingService;
		mMessageUID = pMessageUID;
	}

	// -------------------------------------
	// Public methods
	// -------------------------------------

	private ApplicationLogging getLogger() {
		// The publishing configuration's backgrounding service serves as the logger for every
		// message in this task.
		return PublishingConfiguration.getPublishingConfiguration()
				.getBackgroundingService();
	}

	public Project getProject() throws FinderException {
		ProjectHome projectHome = ProjectConstants
				.getPersistentHomes().getProjectHome();
		return projectHome.findById(mProjectId);
	}

	public String getDescription() {
		return null;
	}

	public String getName() {
		return mTaskName;
	}

	public BackgroundableTaskReport getReport() {
		// The percentage is recomputed only while running; after a run, the value from the last
		// refresh in performTask's finally block stays in place.
		if (isRunning())
			((Report) mReport).refresh();
		return mReport;
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * Set by cancel() and read by the resolve loop after each version; both run on separate
	 * threads, hence volatile.
	 */
	private volatile boolean mCancelCalled = false;

	public void cancel() {
		// If the task is not running, this returns at once and stops nothing. Otherwise it re-sets
		// the flag and polls every 500 ms until performTask clears mRunning, then resets the flag
		// so the next run starts uncancelled.
		while (isRunning()) {
			mCancelCalled = true;

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mCancelCalled = false;
	}

	public void performTask() {
		int resolvedCount = 0;
		try {
			// Set security context
			atg.deployment.server.SecurityManager.becomeTheSuperDood();

			//Don't change into a running state if the task has been cancelled.
			if (isCancelled()) {
				// The return sits inside the try, so the finally block still pushes progress with
				// 0, resets the flags and stamps the end time.
				return;
			}
			mRunning = true;

			((Report) mReport).setStartTime(System.currentTimeMillis());
			int totalOutOfDate = 0;
			long before = System.currentTimeMillis();

			// The count is taken before resolving, so it fixes the denominator for the percentage
			// even as versions are resolved.
			totalOutOfDate = getProject().resolveWorkspace()
					.getCountOfOutOfDateVersions();
			((Report) mReport).setInitialCountOfOutOfDateVersions(totalOutOfDate);

			resolvedCount = resolveAllNonConflicting();

			if (getLogger().isLoggingDebug()) {
				getLogger()
						.logDebug(
								"AutoResolveConflictsBackgroundableTask: Resolved '"
										+ resolvedCount
										+ "' conflicts"
										+ " while going through '"
										+ totalOutOfDate
										+ "' conflicting assets in '"
										+ (System.currentTimeMillis() - before)
										/ 1000 + "' seconds.");
			}
		} catch (EJBException e) {
			((Report) mReport).setError(true);
			getLogger().logError(e);
			
		} catch (VersionException e) {
			((Report) mReport).setError(true);
			getLogger().logError(e);
			
		} catch (PublishingException e) {
			((Report) mReport).setError(true);
			getLogger().logError(e);
			
		} catch (ThreadDeath e) {
			((Report) mReport).setError(true);
			getLogger().logError(e);
			
		} catch (RemovedItemException e) {
			((Report) mReport).setError(true);
			getLogger().logError(e);
			
		} catch (Throwable e) { // NOPMD
			((Report) mReport).setError(true);
			getLogger().logError(e);
			
		} finally {
			// If an exception escaped, resolvedCount was never assigned and the push reports 0.
			updateProgress(resolvedCount);
			((Report) mReport).refresh();
			// Clearing this lets a cancel() caller that is waiting in its polling loop return.
			mRunning = false;
			setCancelled(false);
			((Report) mReport).setEndTime(System.currentTimeMillis());
			// clear out the security context
			atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
		}
	}

	/**
	 * @param pResolvedCount
	 */
	protected void updateProgress(int pResolvedCount) {
		// The two-argument constructor leaves both null, so nothing is pushed unless the setters
		// are used.
		if(getPublishingService()!= null && getMessageUID()!=null) {
		getPublishingService().pushProgress(
				getMessageUID(),
				getReport().getPercentageComplete(),
				((Report)getReport()).getInitialCountOfOutOfDateVersions(),
				pResolvedCount,
				mCancelCalled || mCancelled,
				getReport().isError()
			);
		}
	}


	/**
	 * @return count of resolved items
	 * @throws VersionException
	 * @throws PublishingException
	 * @throws EJBException
	 * @throws FinderException
	 */
	private int resolveAllNonConflicting() throws VersionException,
			PublishingException, EJBException, FinderException {

		// Each exit path ends this operation: the early return ends it directly, and every other
		// path ends it in the finally block.
		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor
					.startOperation("AutoResolveConflictsBackgroudableTask.resolveAllNonConflicting()");
		}
		Workspace wksp = getProject().resolveWorkspace();

		// Returns 0 before any transaction starts or editability changes.
		if (wksp.isCheckedIn() || wksp.isUpToDate()) {
			if (PerformanceMonitor.isEnabled()) {
				PerformanceMonitor.endOperation();
			}
			return 0;
		}

		Set outOfDateVersions = wksp.getOutOfDateVersions();
		TransactionDemarcation td = new TransactionDemarcation();
		int inTransactionHandledCount = 0;

		mIterationCount = 0;
		
		VersionManager versionManager = wksp.getVersionManager();
		TransactionManager tm = versionManager.getTransactionManager();
		boolean success = false;
		Project project = getProject();
		// The editability before the run is kept so the finally block can compare against it.
		boolean editableOriginal = project.isEditable();
		try {
			// REQUIRED joins a transaction already active on this thread or starts a new one.
			td.begin(tm, TransactionDemarcation.REQUIRED);
			Iterator it = outOfDateVersions.iterator();
			int resolvedCount = 0;
			// A value of zero or less disables batching, so all resolutions commit together when
			// the transaction ends.
			int batchSize = versionManager
					.getWorkspaceResolveNonConflictingTransactionBatchSize();
			// Set non editable mode the project for the resolving access period
			if(editableOriginal)
				project.resolveWorkspace().setEditable(Boolean.FALSE.booleanValue(), Boolean.TRUE.booleanValue());
			updateProgress(resolvedCount);
			while (it.hasNext()) {
				WorkingVersion wv = (WorkingVersion) it.next();
				
				boolean resolved = wv.resolveNonConflicting();
				
				// The push runs before this version is counted, so it reports the resolutions up
				// to the previous version.
				updateProgress(resolvedCount);
				resolvedCount = resolvedCount + (resolved ? 1 : 0);

				if (resolved) {
					
					// Only resolved versions count toward a batch. With a batch size of 50, the
					// 50th resolution commits the transaction and a new one begins.
					if (batchSize > 0 && ++inTransactionHandledCount >= batchSize) {
						td.end();
						if (getLogger().isLoggingDebug())
							getLogger()
									.logDebug(
											"AutoResolveConflictsBackgroundableTask.resolveAllNonConflicting() committed '"
													+ inTransactionHandledCount
													+ "' items.");
						td.begin(tm);
						inTransactionHandledCount = 0;
					}
				}
				// With 40 versions initially out of date and 10 visited, refresh gives (10/40)*100
				// = 25 percent.
				mIterationCount++;
				try {
					// The task pauses 500 ms per version, so 100 versions take at least 50
					// seconds.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Breaking here still sets success, so resolutions made before the cancel commit.
				if (mCancelCalled) {
					break;
				}
			}
			success = true;
			return resolvedCount;
		} catch (TransactionDemarcationException e) {
			// performTask's Throwable handler logs this wrapped exception and marks the report as
			// an error.
			throw new RuntimeException(e);
		} finally {
			try {
				// Rolls back the open transaction when an exception escaped and commits it
				// otherwise; batches committed earlier are not undone.
				td.end(!success);
				//Leave the original editability state of the project
				if(editableOriginal == project.isEditable())
					project.resolveWorkspace().setEditable(editableOriginal, Boolean.TRUE.booleanValue());
			} catch (TransactionDemarcationException e) {
				// A failure to end the transaction is only logged, so the return value or any
				// pending exception from the try block still stands.
				if (getLogger().isLoggingError()) {
					getLogger().logError(e);
				}
			}
			if (PerformanceMonitor.isEnabled()) {
				PerformanceMonitor.endOperation();
			}
		}
	}

	/**
	 * This is the report implementation
	 * 
	 */
	protected class Report implements BackgroundableTaskReport {
		private static final long serialVersionUID = 1L;

		private long mEndTime;

		private long mStartTime;

		private int mPercentageComplete;
		
		/**
		 * This is kept as a double so the division in refresh is not integer division.
		 */
		private double mTotalInitialOutOfDateCount;
		
		boolean mError;

		/**
		 * Gets the endTime.
		 * 
		 * @return long
		 */
		public long getEndTime() {
			return mEndTime;
		}

		public void setInitialCountOfOutOfDateVersions(int pTotalInitialOutOfDateCount) {
			mTotalInitialOutOfDateCount = pTotalInitialOutOfDateCount;
		}

		public int getInitialCountOfOutOfDateVersions() {
			return (int) mTotalInitialOutOfDateCount;
		}

		public void refresh() {
			// With an initial count of 0, 0.0/0.0 gives NaN and the int cast yields 0. With 7 of 8
			// visited, 87.5 truncates to 87.
			mPercentageComplete = (int) ((mIterationCount / mTotalInitialOutOfDateCount) * 100);
		}

		/**
		 * Sets the endTime.
		 * 
		 * @param pEndTime
		 *            The endTime to set
		 */
		void setEndTime(long pEndTime) {
			mEndTime = pEndTime;
		}

		/**
		 * Gets the percentageComplete.
		 * 
		 * @return int
		 */
		public int getPercentageComplete() {
			return mPercentageComplete;
		}

		/**
		 * Sets the percentageComplete.
		 * 
		 * @param pPercentageComplete
		 *            The percentageComplete to set
		 */
		void setPercentageComplete(int pPercentageComplete) {
			// Any value set here is overwritten by the next refresh.
			mPercentageComplete = pPercentageComplete;
		}

		/**
		 * Gets the startTime.
		 * 
		 * @return long
		 */
		public long getStartTime() {
			return mStartTime;
		}

		/**
		 * Sets the startTime.
		 * 
		 * @param pStartTime
		 *            The startTime to set
		 */
		void setStartTime(long pStartTime) {
			mStartTime = pStartTime;
		}

		/**
		 * @return boolean
		 */
		public boolean isError() {
			return mError;
		}

		/**
		 * @param pError
		 */
		public void setError(boolean pError) {
			mError = pError;
		}
	}
}
