package atg.epub.messaging;

import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;

import javax.jms.JMSException;

/**
 * A PublishingStatusMessage is a JMS message that carries the status
 * of a publishing process: DELETED, COMPLETED or REVERTED.
 *
 */
public class PublishingStatusMessage
  extends PublishingMessage
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/messaging/PublishingStatusMessage.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * The changes associated with the process were deleted.
   */
  public static final int DELETED = 0;
  
  //-------------------------------------
  /**
   * The changes associated with the process were completed.
   */
  public static final int COMPLETED = 1;

  //-------------------------------------
  /**
   * The changes associated with the process were reverted.
   */
  public static final int REVERTED = 2;

  //-------------------------------------
  /** The port to use by default if none is explicitly specified */
  public final static String PORT_NAME = "PublishingStatus";

  /** The message type to use by default if none is explicitly specified */
  public final static String TYPE_NAME = "atg.epub.PublishingStatus";

  //-------------------------------------
  /**
   * A convenience method for sending a PublishingStatusMessage on the default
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
                 PublishingStatusMessage.PORT_NAME,
                 PublishingStatusMessage.TYPE_NAME );
  }// sendMessage()
  //-------------------------------------
  /**
   * A convenience method for sending PublishingStatusMessages on the default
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
   * A convenience method for sending a PublishingStatusMessage on the specified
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

    PublishingStatusMessage mess = null;
    // Send a message for each project
    for(int i = 0; i < pProjectIds.length; i++) {
      // pProcessIds must hold at least as many entries as pProjectIds; entries are paired by
      // index, and an empty project array sends nothing.
      mess = new PublishingStatusMessage( pStatus, pProcessIds[i], pProjectIds[i] );
      // Each send runs in its own transaction, so if one fails, messages already sent for earlier
      // indexes stay sent.
      messageSource.sendMessage( mess, pPortName, pJMSType );
    }// for.
  }// sendMessage()

  //-------------------------------------
  /**
   * Creates a PublishingStatusMessage with the status and the project ID.
   */
  public PublishingStatusMessage( int pStatus, String pProjectId) {
    // With this constructor processId stays null, so getSubjectId returns null.
    super( pProjectId );
    setStatus(pStatus);
  }// PublishingStatusMessage()

  //-------------------------------------
  /**
   * Creates a PublishingStatusMessage with the status, the process ID and
   * the project ID.
   */
  public PublishingStatusMessage( int pStatus, String pProcessId, String pProjectId ) {
    super( pProcessId, pProjectId );
    setStatus(pStatus);
  }// PublishingStatusMessage()


  //-------------------------------------
  // status property (int)

  private int mStatus = COMPLETED;

  /**
   * Retrieves the status of the changes.
   */
  public int getStatus(){
    return mStatus;
  }

  /**
   * Sets the status of the changes.
   */
  public void setStatus(int pStatus){
    // No range check: any int is stored, including values other than DELETED (0), COMPLETED (1) or
    // REVERTED (2).
    mStatus = pStatus;
  }

  public String toString(){
    StringBuffer b = new StringBuffer();
    b.append( getClass().getName() + ": " );
  
    // A status other than the three constants adds no label, e.g. status 5 gives
    // "...PublishingStatusMessage:  processId: ...".
    switch( getStatus() ){
      case DELETED:
        b.append( "DELETED" );
      break;
      
      case COMPLETED:
        b.append( "COMPLETED" );
      break;

      case REVERTED:
        b.append( "REVERTED" );
      break;
    }// switch

    b.append( " processId: " + getProcessId() );
    b.append( " projectId: " + getProjectId() );
    return b.toString();
  }// toString()

}// PublishingStatusMessage
