package atg.epub.messaging;

import java.io.Serializable;

/**
 * A base class for the JMS messages originating from the publishing
 * subsystem.
 * 
 * This class implements the standard behavior of a publishing message which is:
 * <ol>
 * <li>A JMS message</li>
 * <li>Tied to a specific project</li>
 * <li>Tied to a specific process</li>
 * </ol>
 *
 */
public abstract class PublishingMessage
  implements Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/messaging/PublishingMessage.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Create a new PublishingMessage object.
   */
  public PublishingMessage()
  {
  }// PublishingMessage()

  //-------------------------------------
  /**
   * Create a new PublishingMessage object with the specified projectId.
   */
  public PublishingMessage( String pProjectId )
  {
    setProjectId( pProjectId );
  }// PublishingMessage()

  //-------------------------------------
  /**
   * Create a new PublishingMessage object with the specified processId
   * and projectId.
   */
  public PublishingMessage( String pProcessId, String pProjectId )
  {
    // Process ID comes first here, while the subclasses' static sendMessage helpers take the
    // project ID first, so the order must be swapped when building messages directly.
    setProcessId( pProcessId );
    setProjectId( pProjectId );
  }// PublishingMessage()

  //-------------------------------------
  /**
   * Returns the unique identifier for this message.
   * For this class the subjectId is the same as the processId. Consider
   * overriding this method if you need to base your identifier on
   * something other than processId, such as locale.
   */
  public String getSubjectId(){
    // With only the project ID set, as the one-argument constructor does, the subject ID is null.
    return getProcessId();
  }// getSubjectId()

  //-------------------------------------
  // processId property 

  private String mProcessId = null;

  /**
   * Retrieves the id of the process represented by this message.
   */
  public String getProcessId(){
    return mProcessId;
  }

  /**
   * Sets the id of the process represented by this message.
   */
  public void setProcessId(String pProcessId){
    mProcessId = pProcessId;
  }

  //-------------------------------------
  // projectId property 

  private String mProjectId = null;

  /**
   * Retrieves the id of the project represented by this message.
   */
  public String getProjectId(){
    return mProjectId;
  }

  /**
   * Sets the id of the project represented by this message.
   */
  public void setProjectId(String pProjectId){
    // Both IDs are plain strings, so the whole message can be carried as the Serializable payload
    // of a JMS ObjectMessage.
    mProjectId = pProjectId;
  }

  public String toString(){
    StringBuffer b = new StringBuffer();
    // Unset IDs print as the text null, e.g. "processId: null projectId: 42".
    b.append( getClass().getName() + ": " );
    b.append( "processId: " + getProcessId() );
    b.append( " projectId: " + getProjectId() );
    return b.toString();
  }// toString()
 
}// PublishingMessage
