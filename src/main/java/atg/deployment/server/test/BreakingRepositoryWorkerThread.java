package atg.deployment.server.test;

import atg.deployment.Deployment;
import atg.deployment.DeploymentOptions;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.ThreadFactory;
import atg.deployment.repository.RepositoryWorkerThread;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * Repository worker thread that intentionally fails deployments after a configured number of
 * modifications, to aid in testing deployment failures.
 */
class BreakingRepositoryWorkerThread extends RepositoryWorkerThread {

    /**
     * Kept so the break flags are read from the live factory on every call rather than copied.
     */
    private ThreadFactory mThreadFactory;

    void setThreadFactory(ThreadFactory pThreadFactory) {
        this.mThreadFactory = pThreadFactory;
    }

    /**
     * Default only; both constructors overwrite it with the factory's count.
     */
    int breakAfterDeployCount = 1;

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
     * @param pThreadBatch
     * @param pThreadGroup
     *            the thread group
     * @param pBreakAfterDeployCount
     *            the number of deploy jobs to allow before breakage
     */
    public BreakingRepositoryWorkerThread(String pPhase, Deployment pDeployment,
            RepositoryItem pThreadBatch, ThreadGroup pThreadGroup, int pBreakAfterDeployCount) {
        super(pPhase, pDeployment, pThreadBatch, pThreadGroup);
        setBreakAfterDeployCount(pBreakAfterDeployCount);
        // If the manager's factory is not a BreakingThreadFactory, every break flag reads as false
        // and only the count applies.
        setThreadFactory(pDeployment.getDeploymentManager().getThreadFactory());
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
    public BreakingRepositoryWorkerThread(String pPhase, Deployment pDeployment,
            ThreadGroup pThreadGroup, int pBreakAfterDeployCount) {
        super(pPhase, pDeployment, pThreadGroup);
        setBreakAfterDeployCount(pBreakAfterDeployCount);
        setThreadFactory(pDeployment.getDeploymentManager().getThreadFactory());
    }


    /**
     * Applies the break rules to each deployed item. A failure to read the modified count
     * propagates unwrapped, and onceOnly does not clear the factory count in that case.
     */
    @Override
    protected void deployItem(String pPhase,
                              Repository pSourceRep,
                              MutableRepository pDestRep,
                              String pItemDescName,
                              String pItemId,
                              String pSourceDevelopmentLineID,
                              String pAction,
                              DeploymentOptions pOptions)
        throws RepositoryException, DistributedDeploymentException
    {
        boolean breakAutoRollbacks = mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isBreakAutoRollbackDeployments();
        boolean isDeploymentAutoRollback = getDeployment().getDeploymentId().endsWith("-auto_rb");
        boolean breakSecondApplyPhase = mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isBreakSecondApplyPhaseOnly();
        // This thread matches "-switch" anywhere in the id, while the file thread requires it at
        // the end.
        boolean isDeploymentSecondApplyPhase = getDeployment().getDeploymentId().contains("-switch");
        // Order matters. With breakSecondApplyPhaseOnly set, an auto-rollback id lacking "-switch"
        // never breaks, even if auto-rollback breaking is on.
        if (getBreakAfterDeployCount() <= 0) {
            // breaking disabled, business as usual
            super.deployItem(pPhase, pSourceRep, pDestRep, pItemDescName, pItemId, pSourceDevelopmentLineID, pAction, pOptions);
        } else if (breakSecondApplyPhase && !isDeploymentSecondApplyPhase) {
            // no breakage unless this deployment is the second phase
            super.deployItem(pPhase, pSourceRep, pDestRep, pItemDescName, pItemId, pSourceDevelopmentLineID, pAction, pOptions);
        } else if (isDeploymentAutoRollback && !(breakAutoRollbacks && isDeploymentAutoRollback)) {
            // no breakage for auto rollbacks unless turned on
            super.deployItem(pPhase, pSourceRep, pDestRep, pItemDescName, pItemId, pSourceDevelopmentLineID, pAction, pOptions);
        } else {
            // this could break!
            int modCount = getDeploymentManager().getDeploymentReporter().getModifiedCount(getDeployment().getDeploymentId());
            // Example: with a threshold of 1, the first item runs while the count is 0, and every
            // later item fails once the count reaches 1.
            if (modCount >= getBreakAfterDeployCount()) {
                // The factory count is cleared before throwing, so threads created afterward get
                // 0. Threads already running keep their own count and can still break.
                if (mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isOnceOnly()) {
                    ((BreakingThreadFactory)mThreadFactory).setBreakAfterDeployCount(0);
                }
                throw new DistributedDeploymentException("This error was intentionally thrown to aid in testing deployment failures.");
            } else {
                // breaking enabled, but not yet
                super.deployItem(pPhase, pSourceRep, pDestRep, pItemDescName, pItemId, pSourceDevelopmentLineID, pAction, pOptions);
            }
        }
    }

    /**
     * Delete-phase markers follow the same rules as deployItem, so a deployment can also be failed
     * during its delete phase.
     */
    @Override
    protected boolean processMarkerForDeletePhase(RepositoryItem pMarkerItem,
            DeploymentOptions pOptions)
            throws DistributedDeploymentException
    {
        boolean breakAutoRollbacks = mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isBreakAutoRollbackDeployments();
        boolean isDeploymentAutoRollback = getDeployment().getDeploymentId().endsWith("-auto_rb");
        boolean breakSecondApplyPhase = mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isBreakSecondApplyPhaseOnly();
        boolean isDeploymentSecondApplyPhase = getDeployment().getDeploymentId().contains("-switch");
        if (getBreakAfterDeployCount() <= 0) {
            // breaking disabled, business as usual
            return super.processMarkerForDeletePhase(pMarkerItem, pOptions);
        } else if (breakSecondApplyPhase && !isDeploymentSecondApplyPhase) {
            // no breakage unless this deployment is the second phase
            return super.processMarkerForDeletePhase(pMarkerItem, pOptions);
        } else if (isDeploymentAutoRollback && !(breakAutoRollbacks && isDeploymentAutoRollback)) {
            // no breakage for auto rollbacks unless turned on
            return super.processMarkerForDeletePhase(pMarkerItem, pOptions);
        } else {
            // this could break!

            int modCount = getDeploymentManager().getDeploymentReporter().getModifiedCount(getDeployment().getDeploymentId());
            // Same threshold as deployItem; the count is read again for each marker.
            if (modCount >= getBreakAfterDeployCount()) {
                if (mThreadFactory != null && mThreadFactory instanceof BreakingThreadFactory && ((BreakingThreadFactory)mThreadFactory).isOnceOnly()) {
                    ((BreakingThreadFactory)mThreadFactory).setBreakAfterDeployCount(0);
                }
                throw new DistributedDeploymentException("This error was intentionally thrown to aid in testing deployment failures.");
            } else {
                // breaking enabled, but not yet
                return super.processMarkerForDeletePhase(pMarkerItem, pOptions);
            }
        }
    }

}
