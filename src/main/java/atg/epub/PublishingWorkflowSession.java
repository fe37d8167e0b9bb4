package atg.epub;

/**
 * A session of work done under a publishing workflow: started for an id, bound to the threads
 * that do the work, then ended (which advances the workflow) or abandoned.
 */
public interface PublishingWorkflowSession {
    PublishingSession startWorkflowSession(String pSessionId) throws PublishingWorkflowException;

    void bindThreadToWorkflowSession(PublishingSession pSession) throws PublishingWorkflowException;

    void endWorkflowSession(PublishingSession pSession) throws PublishingWorkflowException;

    void abandonWorkflowSession(PublishingSession pSession) throws PublishingWorkflowException;
}
