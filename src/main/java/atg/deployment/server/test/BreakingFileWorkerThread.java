package atg.deployment.server.test;

import atg.deployment.Deployment;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.ThreadFactory;
import atg.deployment.file.DeploymentCommand;
import atg.deployment.file.DeploymentSourceException;
import atg.deployment.file.FileWorkerThread;
import atg.repository.RepositoryItem;

/**
 * File worker thread that intentionally fails deployments after a configured number of
 * modifications, to aid in testing deployment failures.
 */
class BreakingFileWorkerThread extends FileWorkerThread {

    /**
     * Default only; both constructors overwrite it with the count passed in by the factory.
     */
    int breakAfterDeployCount = 1;

    private ThreadFactory mThreadFactory;

    void setThreadFactory(ThreadFactory pThreadFactory) {
        this.mThreadFactory = pThreadFactory;
    }

    /**
     * Gets the number of deploy jobs to allow before breakage.
     * 
     * @return n
     */
    public int getBreakAfterDeployCount() {
        return breakAfterDeployCount;
    }

    /**
     * Sets the number of deploy jobs to allow before breakage.
     * 
     * @param pBreakAfterDeployCount
     */
    public void setBreakAfterDeployCount(int pBreakAfterDeployCount) {
        this.breakAfterDeployCount = pBreakAfterDeployCount;
    }


    /**
     * Constructor
     * 
     * @param pPhase
     *            the phase the thread is running in
     * @param pDeployment
     *            the deployment the thread is operating on
     * @param pThreadGroup
     *            the thread group
     * @param pBreakAfterDeployCount
     *            the number of deploy jobs to allow before breakage
     */
    public BreakingFileWorkerThread(String pPhase, Deployment pDeployment,
            ThreadGroup pThreadGroup, int pBreakAfterDeployCount) {
        super(pPhase, pDeployment, pThreadGroup);
        setBreakAfterDeployCount(pBreakAfterDeployCount);
        // The manager's factory is kept so the break flags are read live on each command. If it is
        // not a BreakingThreadFactory, every flag below is false.
        setThreadFactory(pDeployment.getDeploymentManager().getThreadFactory());
    }

    /**
     * Constructor
     * 
     * @param pPhase
     *            the phase the thread is running in
     * @param pDeployment
     *            the deployment the thread is operating on
     * @param pThreadBatch
     * @param pThreadGroup
     *            the thread group
     * @param pBreakAfterDeployCount
     *            the number of deploy jobs to allow before breakage
     */
    public BreakingFileWorkerThread(String pPhase, Deployment pDeployment,
            RepositoryItem pThreadBatch, ThreadGroup pThreadGroup, int pBreakAfterDeployCount) {
        super(pPhase, pDeployment, pThreadBatch, pThreadGroup);
        setBreakAfterDeployCount(pBreakAfterDeployCount);
        setThreadFactory(pDeployment.getDeploymentManager().getThreadFactory());
    }


    /**
     * Decides per command whether to run it normally or fail the deployment once enough
     * modifications have been reported.
     */
    @Override
    public void runCommand(DeploymentCommand pCommand, RepositoryItem pMarker,
            SocketInfo pConnection)
        throws DeploymentSourceException
    {
        boolean breakAutoRollbacks = mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isBreakAutoRollbackDeployments();
        boolean breakSecondApplyPhase = mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isBreakSecondApplyPhaseOnly();
        boolean isDeploymentAutoRollback = getDeployment().getDeploymentId().endsWith("-auto_rb");
        // The file thread treats a deployment as the second apply phase only when its id ends with
        // "-switch".
        boolean isDeploymentSecondApplyPhase = getDeployment().getDeploymentId().endsWith("-switch");
        // Checks run in order: a count of 0 or less disables breaking, then the second-phase
        // filter, then the auto-rollback filter. The count is this thread's copy, taken when it
        // was created.
        if (getBreakAfterDeployCount() <= 0) {
            // breaking disabled, business as usual
            super.runCommand(pCommand, pMarker, pConnection);
        } else if (breakSecondApplyPhase && !isDeploymentSecondApplyPhase) {
            // no breakage unless this deployment is the second phase
            super.runCommand(pCommand, pMarker, pConnection);
        } else if (isDeploymentAutoRollback && !(breakAutoRollbacks && isDeploymentAutoRollback)) {
            // no breakage for auto rollbacks unless turned on
            super.runCommand(pCommand, pMarker, pConnection);
        } else {
            // this could break!
            int modCount=0;
            // The modified count is looked up again for every command, so breaking starts as soon
            // as the reporter's count reaches the threshold.
            try {
                modCount = getDeploymentManager().getDeploymentReporter().getModifiedCount(getDeployment().getDeploymentId());
            } catch (DistributedDeploymentException e) {
                if (getDeploymentManager().isLoggingError()) {
                    getDeploymentManager().logError(e);
                }

                // The lookup failure is wrapped so it matches the exception type runCommand
                // declares.
                throw new DeploymentSourceException(e.getMessage(),e);
            }
            // Example: with a threshold of 3, a reported count of 2 runs the command, and a count
            // of 3 or more fails it.
            if (modCount >= getBreakAfterDeployCount()) {

                // With onceOnly, the factory count is cleared so threads created later run
                // normally. This thread keeps its own copy.
                if (mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isOnceOnly()) {
                    ((BreakingThreadFactory)mThreadFactory).setBreakAfterDeployCount(0);
                }
                String errStr = "This error was intentionally thrown to aid in testing deployment failures.";
                throw new DeploymentSourceException(errStr);
            }
            // breaking enabled, but not yet
            super.runCommand(pCommand, pMarker, pConnection);
        }
    }
}
