package atg.deployment.server.messaging;

import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.messaging.PublishingMessageSource;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectEnumStatus;
import atg.epub.project.ProjectHome;

import javax.ejb.FinderException;
import javax.jms.JMSException;

/**
 * This class represents messages sent by the Deployment Server.
 */
public class DeploymentStatusMessage extends DeploymentMessage {
  /**
   * Used to differentiate between different versions of classes.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/messaging/DeploymentStatusMessage.java#3 $$Change: 1174377 $";

  /**
   * For a given target the deployment was
   * not successful.
   */
  public static final int FAILURE = 0;

  /**
   * For a given target the deployment
   * was successful.
   */
  public static final int SUCCESS = 1;
  /**
   * Port name for sending deployment status messages.
   */
  public static final String PORT_NAME = "DeploymentStatus";

  /**
   * Type name for sending deployment status messages.
   */
  public static final String TYPE_NAME = "atg.deployment.DeploymentStatus";

  //----------------------------------------------------------------
  // STATIC METHODS
  //----------------------------------------------------------------

  /**
   * Sends a DeploymentStatusMessage indicating the state of a deployment
   * for a single project.
   * Looks up the project's process.  If the process ID is known already,
   * use one of the other sendMessage methods.
   * @param pStatus
   * @param pTargetId
   * @param pProjectId
   * @exception JMSException
   * @exception TransactionDemarcationException
   */
  public static void sendMessage(int pStatus, String pTargetId, String pProjectId) throws JMSException, TransactionDemarcationException {
    // Passing null for the process ids makes the general method look up each project's process.
    sendMessage(pStatus, pTargetId, new String[] {pProjectId}, null , DeploymentStatusMessage.PORT_NAME, DeploymentStatusMessage.TYPE_NAME);
  }

  /**
   * Sends a DeploymentStatusMessage indicating the state of a deployment
   * for a single project and process.
   * @param pStatus
   * @param pTargetId
   * @param pProjectId
   * @param pProcessId
   * @exception JMSException
   * @exception TransactionDemarcationException 
   */
  public static void sendMessage(int pStatus, String pTargetId, String pProjectId, String pProcessId) throws JMSException, TransactionDemarcationException {
    // Wrapping the ids in one-element arrays sends exactly one message through the general method.
    sendMessage(pStatus, pTargetId, new String[] {pProjectId}, new String[] {pProcessId}, DeploymentStatusMessage.PORT_NAME, DeploymentStatusMessage.TYPE_NAME);
  }

  /**
   * Sends a set of DeploymentStatusMessage indicating the state of a deployment
   * for a set of projects to a single target.
   * Looks up the projects's processes.  If the process ID's are known already,
   * use one of the other sendMessage methods.
   * @param pStatus
   * @param pTargetId
   * @param pProjectIds
   * @exception JMSException
   * @exception TransactionDemarcationException 
   */
  public static void sendMessage(int pStatus, String pTargetId, String[] pProjectIds) throws JMSException, TransactionDemarcationException {
    sendMessage(pStatus, pTargetId, pProjectIds, null, DeploymentStatusMessage.PORT_NAME, DeploymentStatusMessage.TYPE_NAME);
  }

  /**
   * Sends a set of DeploymentStatusMessage indicating the state of a deployment
   * for a set of projects and process to a single target.
   * @param pStatus
   * @param pTargetId
   * @param pProjectIds
   * @exception JMSException
   * @exception TransactionDemarcationException 
   */
  public static void sendMessage(int pStatus, String pTargetId, String[] pProjectIds, String[] pProcessIds) throws JMSException, TransactionDemarcationException {
    sendMessage(pStatus, pTargetId, pProjectIds, pProcessIds, DeploymentStatusMessage.PORT_NAME, DeploymentStatusMessage.TYPE_NAME);
  }

  /**
   * Sends a set of DeploymentStatusMessage indicating the state of a deployment
   * for a set of projects and processes to a single target.
   * @param pStatus
   * @param pTargetId
   * @param pProjectIds
   * @param pProcessIds - If null, then look up the process ids.
   * @param pPortName
   * @param pJMSType
   * @exception JMSException
   * @exception TransactionDemarcationException 
   */
  public static void sendMessage(int pStatus, String pTargetId, String[] pProjectIds, String[] pProcessIds, String pPortName, String pJMSType) throws JMSException, TransactionDemarcationException {
    // Get the process home.
    ProcessHome processHome                       = ProjectConstants.getPersistentHomes().getProcessHome();
    ProjectHome projectHome                       = ProjectConstants.getPersistentHomes().getProjectHome();
    
    // Get the message source.
    PublishingMessageSource messageSource = PublishingConfiguration.getPublishingConfiguration().getMessageSource();
    // pProjectIds must not be null. When pProcessIds is given, it is matched to pProjectIds by
    // index and must be at least as long. These locals are reused across iterations, and each is
    // assigned before it is read in the same pass.
    DeploymentStatusMessage mes           = null;
    atg.epub.project.Process process       = null;
    Project project                           = null;
    String processId                          = null;

    // Send a message for each process and project.
    for (int i = 0; i < pProjectIds.length; i++) {
      // If there was no process id passed in, look it up based on the project id.
      if (pProcessIds == null) {
        // A project without a process gets no message. It is skipped, and the lookup failure does
        // not reach the caller.
        try {
          process = processHome.findProcessByProjectId(pProjectIds[i]);          
        } catch (FinderException e1) {
          // Not found processes are OK only if the project is completed.
          try {
            // The project lookup only decides whether to log. No message is sent whether or not
            // the project is found. A null project, or one that is completed, is skipped silently.
            project = projectHome.findById(pProjectIds[i]);
            // Only log error if project is not in completed state.
            if(messageSource.isLoggingError() && project != null &&
               project.getStatus() != ProjectEnumStatus.getCompleted()) {
              messageSource.logError("Unable to fire DeploymentStatusMessage for project " + 
                                     pProjectIds[i] + ". Could not find process associated with project.");
            }
          } catch (FinderException e2) {
            if (messageSource.isLoggingError()) {
              messageSource.logError("Unable to fire DeploymentStatusMessage for project " + 
                                     pProjectIds[i] + ". Could not find the project.");
            }
          }
          // Skipping here means one missing process does not stop messages for the remaining
          // projects.
          continue;
        }
        processId = process.getId();
      } else {
        // Process ids supplied by the caller are used as given, with no lookup and no check
        // against the project.
        processId = pProcessIds[i];
      }

      // Each project gets its own message with its own process id. The status and target are the
      // same for every message.
      mes = new DeploymentStatusMessage(pStatus, pTargetId, pProjectIds[i]);
      mes.setProcessId(processId);
      // A JMSException ends the loop, so projects later in the array get no message. Messages
      // already sent stay sent.
      messageSource.sendMessage(mes, pPortName, pJMSType);
    }
  }

  //----------------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------------

  /**
   * Creates a new DeploymentStatusMessage from the specified status, target id
   * and project id.
   * @param pStatus
   * @param pTargetId
   * @param pProjectId
   */
  public DeploymentStatusMessage(int pStatus, String pTargetId, String pProjectId) {
    super(pTargetId, pProjectId);
    // mStatus's SUCCESS initializer runs after super returns and before this line, so pStatus is
    // the value kept.
    setStatus(pStatus);
  }

  //----------------------------------------------------------------
  // ATTRIBUTES
  //----------------------------------------------------------------

  /**
   * The status.  FAILURE or SUCCESS.
   */
  private int mStatus = SUCCESS;

  /**
   * Returns the status.  FAILURE or SUCCESS.
   * @return the status
   */
  public int getStatus() {
    return mStatus;
  }

  /**
   * Sets the status.  FAILURE or SUCCESS.
   * @param pStatus - the status to set
   */
  public void setStatus(int pStatus) {
    mStatus = pStatus;
  }

  //----------------------------------------------------------------
  // METHODS
  //----------------------------------------------------------------

  /**
   * Returns a string representation of this DeploymentStatusMessage.
   * @return the string representation.
   */
  @Override
  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append(getClass().getName() + ": ");
    // Any status other than 1 prints as FAILURE, including values that are neither FAILURE nor
    // SUCCESS.
    b.append(getStatus() == 1 ? "SUCCESS" : "FAILURE");
    b.append(" processId: " + getProcessId());
    b.append(" projectId: " + getProjectId());
    b.append(" targetId: " + getTargetId());
    return b.toString();
  }
}
