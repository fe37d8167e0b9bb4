package atg.deployment.server.test;

import atg.deployment.Deployment;
import atg.deployment.ThreadFactory;
import atg.deployment.file.FileWorkerThread;
import atg.deployment.repository.RepositoryWorkerThread;
import atg.repository.RepositoryItem;

/**
 * <code>ThreadFactory</code> that creates worker threads which intentionally break deployments.
 */
public class BreakingThreadFactory
implements ThreadFactory
{
    /**
     * The class version string.
     */

    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/test/BreakingThreadFactory.java#3 $$Change: 1174377 $";//$NON-NLS-1$

    /**
     * Zero means the threads it creates never break until a positive count is set.
     */
    int breakAfterDeployCount = 0;

    /**
     * Gets the number of deploy jobs to allow before breaking.
     * 
     * @return n
     */
    public int getBreakAfterDeployCount() {
        return breakAfterDeployCount;
    }

    /**
     * Sets the number of deploy jobs to allow before breaking.
     * 
     * @param pBreakAfterDeployCount
     */
    public void setBreakAfterDeployCount(int pBreakAfterDeployCount) {
        this.breakAfterDeployCount = pBreakAfterDeployCount;
    }


    /**
     * Flag for "I don't want to have to set breakAfterDeployCount to 0 after the first time I break!"
     */
    boolean mOnceOnly = false;

    /**
     * Checks if is breaking is only to be done once.
     * 
     * @return true if breaking is only to be done once
     */
    public boolean isOnceOnly() {
        // Read by a worker only when it breaks; clearing the count then affects threads created
        // afterward.
        return mOnceOnly;
    }

    /**
     * Sets if breaking is only to be done once.
     * 
     * @param pOnceOnly
     */
    public void setOnceOnly(boolean pOnceOnly) {
        this.mOnceOnly = pOnceOnly;
    }


    /**
     * Flag that indicates if the second deployment breaks. The second deployment of a spider deploy
     * is the apply entry phase.
     */
    boolean mBreakSecondApplyPhaseOnly = false;

    /**
     * Will the breakage only happen on the second deployment of a spider deploy (the apply entry
     * phase) - true | false
     * 
     * @return true if only the second apply phase breaks
     */
    public boolean isBreakSecondApplyPhaseOnly() {
        // Read live by workers on each call, unlike the count, which is copied when a thread is
        // created.
        return mBreakSecondApplyPhaseOnly;
    }

    /**
     * Configure breakage for only the second deployment of a spider deploy (the apply entry phase)
     * - true | false
     * 
     * @param pBreakSecondApplyPhaseOnly
     */
    public void setBreakSecondApplyPhaseOnly(boolean pBreakSecondApplyPhaseOnly) {
        this.mBreakSecondApplyPhaseOnly = pBreakSecondApplyPhaseOnly;
    }


    /**
     * Should the spider auto rollback deployments be spider deploys that will break.
     */
    boolean mBreakAutoRollbackDeployments = false;

    /**
     * Will the auto spider rollback deploys break - true | false.
     * 
     * @return true if auto rollback deployments break
     */
    public boolean isBreakAutoRollbackDeployments() {
        // Read live on each call. An id ending in "-auto_rb" breaks only when this is true.
        return mBreakAutoRollbackDeployments;
    }

    /**
     * Configure breakage for spider auto rollbacks - true | false
     * 
     * @param pBreakAutoRollbackDeployments
     */
    public void setBreakAutoRollbackDeployments(boolean pBreakAutoRollbackDeployments) {
        this.mBreakAutoRollbackDeployments = pBreakAutoRollbackDeployments;
    }


    /**
     * @see atg.deployment.ThreadFactory#createFileWorkerThread(java.lang.String, Deployment,
     *      java.lang.ThreadGroup)
     */
    public FileWorkerThread createFileWorkerThread(String pPhase,
            Deployment pDeployment, ThreadGroup pThreadGroup)
    {
        // The count is copied into the thread here, so later changes to the factory count do not
        // reach threads already created.
        return new BreakingFileWorkerThread(pPhase, pDeployment, pThreadGroup, getBreakAfterDeployCount());
    }

    /**
     * @see atg.deployment.ThreadFactory#createFileWorkerThread(java.lang.String, Deployment,
     *      RepositoryItem, java.lang.ThreadGroup)
     */
    public FileWorkerThread createFileWorkerThread(String pPhase, 
            Deployment pDeployment, 
            RepositoryItem pThreadBatch, 
            ThreadGroup pThreadGroup) 
    {
        return new BreakingFileWorkerThread(pPhase, pDeployment, pThreadBatch, pThreadGroup, getBreakAfterDeployCount());
    }

    /**
     * @see atg.deployment.ThreadFactory#createRepositoryWorkerThread(java.lang.String,
     *      Deployment, java.lang.ThreadGroup)
     */
    public RepositoryWorkerThread createRepositoryWorkerThread(String pPhase, 
            Deployment pDeployment, 
            ThreadGroup pThreadGroup) 
    {
        return new BreakingRepositoryWorkerThread(pPhase, pDeployment, pThreadGroup, getBreakAfterDeployCount());
    }

    /**
     * @see atg.deployment.ThreadFactory#createRepositoryWorkerThread(java.lang.String,
     *      Deployment, RepositoryItem, java.lang.ThreadGroup)
     */
    public RepositoryWorkerThread createRepositoryWorkerThread(String pPhase, 
            Deployment pDeployment, 
            RepositoryItem pThreadBatch, 
            ThreadGroup pThreadGroup) 
    {
        return new BreakingRepositoryWorkerThread(pPhase, pDeployment, pThreadBatch, pThreadGroup, getBreakAfterDeployCount());
    }

}
