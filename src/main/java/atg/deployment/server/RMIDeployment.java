package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;

  /**
   * This class specifies the RMI remoting interface of a Deployment.
   */

interface RMIDeployment extends Remote
{
  /**
   * The interface has no access modifier, so only classes in atg.deployment.server can use it. As
   * a Remote interface, every method must declare RemoteException. Non-remote arguments and
   * results such as Status and Calendar are passed by value, so they must be serializable. Every
   * method except ping takes the deployment ID, so the caller names the deployment on each call.
   */
  public final static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/RMIDeployment.java#3 $$Change: 1174377 $";

  /**
   * These fields are implicitly static and final, and each value is the same text as its
   * constant's name.
   */
  public final static String NO_TARGET     = "NO_TARGET";
  public final static String NO_DEPLOYMENT = "NO_DEPLOYMENT";
  public final static String CURRENT_MISMATCH = "CURRENT_MISMATCH";
  
  /**
   * Gets the deploy time for a particular deployment
   * @param pDeploymentID the deployment id
   */
  public Calendar getDeployTime(String pDeploymentID)
    throws RemoteException;
  
  /**
   * Is a particular deployment a revert deployment
   * @param pDeploymentID the deployment id
   */
  public boolean isRevertDeployment(String pDeploymentID)
    throws RemoteException;
  
  /**
   * Gets the Status for a particular deployment
   * @param pDeploymentID the deployment id
   * @return the deployments status
   * @throws RemoteException if an error occurs in RMI communication
   */
  public Status getStatus(String pDeploymentID)
    throws RemoteException;
  
  /**
   * Returns the deployment's accessible agents' names
   *
   * @return the name of the accessible agents or null if no accessible agents.
   */
  public String[] getAccessibleAgents(String pDeploymentID)
    throws RemoteException;
  
  /**
   * Returns the deployment's inaccessible agents' names
   *
   * @return the name of the inaccessible agents or null if all agents are
   * accessible.
   */
  public String[] getInaccessibleAgents(String pDeploymentID)
    throws RemoteException;
  
  /**
   * Returns the percentage complete for the deployment
   * @param pDeploymentID the deployment id
   * @return percentage complete
   * @throws RemoteException if an error occurs in RMI communication
   * @see atg.deployment.server.Deployment#getPercentageComplete()
   */
  public String getPercentageComplete(String pDeploymentID)
    throws RemoteException;
  
  /**
   * Can a deployment be stopped
   * @param pDeploymentID the deployment id
   * @return true if the deployment can be stopped, false otherwise
   * @throws RemoteException if an error occurs in RMI communication
   */
  public boolean isStoppable(String pDeploymentID)
    throws RemoteException;

  /**
   * Can a deployment be resumed
   * @param pDeploymentID the deployment id
   * @return true if the deployment can be resumed, false otherwise
   * @throws RemoteException if an error occurs in RMI communication
   */
  public boolean isResumable(String pDeploymentID)
    throws RemoteException;

  /**
   * Can a deployment be rolled back
   * @param pDeploymentID the deployment id
   * @return true if the deployment can be rolled back, false otherwise
   * @throws RemoteException if an error occurs in RMI communication
   */
  public boolean isRollbackable(String pDeploymentID)
    throws RemoteException;

  /**
   * Is this deployment object eligible for removal from the database
   * @param pDeploymentID the deployment id
   *
   * @return true if the deployment is eligible for removal from the database
   */
  public boolean isRemovable(String pDeploymentID)
    throws RemoteException;
  
  /**
   * Stops running the deployment
   *
   * @param pInitiator the user who initiated this action.
   *
   * @exception java.rmi.RemoteException for deployments that are currently
   * not running or cannot be stopped from the running state.
   **/
  public void stop(String pDeploymentID, String pInitiator, String pReason)
    throws RemoteException, DeploymentException;
  
  /**
   * Resumes running a deployment
   *
   * @param pInitiator the user who initiated this action.
   *
   * @exception java.rmi.RemoteException for deployments that are not stopped.
   **/
  public void resume(String pDeploymentID, String pInitiator)
    throws RemoteException, DeploymentException;
  
  /**
   * Rolls back a deployment
   *
   * @param pInitiator the user who initiated this action.
   *
   * @exception java.rmi.RemoteException for deployments that are not in a
   * rollback-able state.
   **/
  public void rollback(String pDeploymentID, String pInitiator, String pReason)
    throws RemoteException, DeploymentException;
   
  /**
   * Marks a deployment as deleted for removal from database.
   *
   * @param pInitiator the user who initiated this action.
   *
   * @exception java.rmi.RemoteException for deployments that are not currently
   * eligible for dropping from the database.
   **/
  public void delete(String pDeploymentID, String pInitiator, String pReason)
    throws RemoteException, DeploymentException;
  
  /**
   * Resets flags on a deployment before deleting from database
   *
   *
   * @exception java.rmi.RemoteException for deployments that are not currently
   * eligible for dropping from the database.
   **/
  public void criticalReset(String pDeploymentID)
    throws RemoteException, DeploymentException;
  
  /**
   * Allows the Deployment to tell its creator that it still exists.
   */
  public void ping()
    throws RemoteException;
}
