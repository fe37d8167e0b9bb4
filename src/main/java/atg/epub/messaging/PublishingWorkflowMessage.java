package atg.epub.messaging;

import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;

import javax.jms.JMSException;

/**
 * A PublishingWorkflowMessage is a JMS message that carries the status
 * of a workflow.
 * 
 * RETURN_TO_PREVIOUS_TASK means the workflow has returned to a previous task.
 * COMPLETED means the workflow has completed.
 *
 */
public class PublishingWorkflowMessage
  extends PublishingMessage
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/messaging/PublishingWorkflowMessage.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * RETURN_TO_PREVIOUS_TASK means the workflow has returned to a
   * previous task.
   */
  public static final int RETURN_TO_PREVIOUS_TASK = 0;
  
  //-------------------------------------
  /**
   * The workflow has completed.
   */
  public static final int COMPLETED = 1;

  //-------------------------------------
  /** The port to use by default if none is explicitly specified */
  public final static String PORT_NAME = "WorkflowStatus";

  /** The message type to use by default if none is explicitly specified */
  public final static String TYPE_NAME = "atg.epub.WorkflowStatus";

  //-------------------------------------
  /**
   * A convenience method for sending a PublishingWorkflowMessage on the default
   * port with the default JMS type.
   */
  public static void sendMessage(int pStatus, String pProjectId, String pProcessId )
    throws
      JMSException,
      TransactionDemarcationException
  {
    // The argument order is project ID before process ID, the reverse of the constructor.
    sendMessage( pStatus, 
                 new String[] {pProjectId}, new String[] {pProcessId},
                 PublishingWorkflowMessage.PORT_NAME,
                 PublishingWorkflowMessage.TYPE_NAME );
  }// sendMessage()
  //-------------------------------------
  /**
   * A convenience method for sending PublishingWorkflowMessages on the default
   * port with the default JMS type.
   */
  public static void sendMessage(int pStatus, String[] pProjectIds, String[] pProcessIds )
    throws
      JMSException,
      TransactionDemarcationException
  {
    sendMessage( pStatus, pProjectIds, pProcessIds, PORT_NAME, TYPE_NAME );
  }// sendMessage()

  //-------------------------------------
  /**
   * A convenience method for sending a PublishingWorkflowMessage on the specified
   * port with the specified JMS type.
   */
  public static void sendMessage(int pStatus, String[] pProjectIds, String[] pProcessIds,
                                 String pPortName, String pJMSType)
    throws
      JMSException,
      TransactionDemarcationException
  {
    // Looked up once per call; every message in the batch goes through this source, which may drop
    // them without an exception when stopped or unhooked.
    PublishingMessageSource messageSource =
      PublishingConfiguration.getPublishingConfiguration().getMessageSource();

    PublishingWorkflowMessage mess = null;
    // Send a message for each project
    for(int i = 0; i < pProjectIds.length; i++) {
      // pProcessIds must hold at least as many entries as pProjectIds; entries are paired by
      // index, and an empty project array sends nothing.
      mess = new PublishingWorkflowMessage( pStatus, pProcessIds[i], pProjectIds[i] );
      // Each send runs in its own transaction, so a failure partway leaves earlier messages
      // already sent.
      messageSource.sendMessage( mess, pPortName, pJMSType );
    }// for.
  }// sendMessage()

  //-------------------------------------
  /**
   * Creates a PublishingWorkflowMessage with the status, the process ID and
   * the project ID.
   */
  public PublishingWorkflowMessage( int pStatus, String pProcessId, String pProjectId ) {
    super( pProcessId, pProjectId );
    setStatus(pStatus);
  }// PublishingWorkflowMessage()

  //-------------------------------------
  // status property (int)

  private int mStatus = COMPLETED;

  /**
   * Retrieves the status of the workflow.
   */
  public int getStatus(){
    return mStatus;
  }

  /**
   * Sets the status of the workflow.
   */
  public void setStatus(int pStatus){
    // No range check: any int is stored, not only RETURN_TO_PREVIOUS_TASK (0) or COMPLETED (1).
    mStatus = pStatus;
  }

  public String toString(){
    StringBuffer b = new StringBuffer();
    b.append( getClass().getName() + ": " );
  
    // An unknown status adds no label; the label for status 0 uses spaces, RETURN TO PREVIOUS
    // TASK, not the constant's name.
    switch( getStatus() ){
      case RETURN_TO_PREVIOUS_TASK:
        b.append( "RETURN TO PREVIOUS TASK" );
      break;
      
      case COMPLETED:
        b.append( "COMPLETED" );
      break;
    }// switch

    b.append( " processId: " + getProcessId() );
    b.append( " projectId: " + getProjectId() );
    return b.toString();
  }// toString()

}// PublishingWorkflowMessage
