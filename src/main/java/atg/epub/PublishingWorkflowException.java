package atg.epub;

/**
 * Thrown by a publishing workflow session when it can't be started, advanced or abandoned.
 */
public class PublishingWorkflowException extends Exception {
    public PublishingWorkflowException(String pMessage) {
        super(pMessage);
    }
}
