package atg.deployment.server.messaging;

import atg.epub.messaging.PublishingMessage;

/**
 * The base class for all deployment messages.
 */
public abstract class DeploymentMessage extends PublishingMessage {
  /**
   * Used to differentiate between different versions of classes.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/messaging/DeploymentMessage.java#3 $$Change: 1174377 $";

  /**
   * Constructor.
   */
  public DeploymentMessage() {
    super();
  }

  /**
   * Constructor.
   * @param pTargetId
   * @param pProjectId
   */
  public DeploymentMessage(String pTargetId, String pProjectId) {
    // The project id goes to the superclass constructor; the target id is kept in this class and
    // can be changed later through setTargetId.
    super(pProjectId);
    // Field initializers run after super returns, so mTargetId is null at this point and the
    // target must be set here, after the super call.
    setTargetId(pTargetId);
  }

  //----------------------------------------------------------------
  // ATTRIBUTES
  //----------------------------------------------------------------

  /**
   * The targetId.
   */
  private String mTargetId = null;

  /**
   * Gets the target id.
   * @return the targetId
   */
  public String getTargetId() {
    return mTargetId;
  }

  /**
   * Sets the target id.
   * @param pTargetId - the targetId to set
   */
  public void setTargetId(String pTargetId) {
    mTargetId = pTargetId;
  }

  //----------------------------------------------------------------
  // METHODS
  //----------------------------------------------------------------

  /**
   * Returns a string representation of this DeploymentMessage.
   * @return a string representation of this DeploymentMessage.
   */
  @Override
  public String toString() {
    StringBuffer b = new StringBuffer();
    // An unset target, project or process id prints as "null".
    b.append(getClass().getName() + ": ");
    b.append("processId: " + getProcessId());
    b.append(" projectId: " + getProjectId());
    b.append(" targetId: " + getTargetId());
    return b.toString();
  }
} // end of class
