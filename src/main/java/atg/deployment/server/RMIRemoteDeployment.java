package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.nucleus.GenericRMIService;
import atg.nucleus.Nucleus;

import java.rmi.RemoteException;
import java.util.Calendar;

/**
 * RMI interface to interact with deployment. Each call looks up the
 * current deployment of the named target and delegates to it.
 */
public class RMIRemoteDeployment extends GenericRMIService implements RMIDeployment {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/RMIRemoteDeployment.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  //-------------------------------------
  //-----------------------------------
  // property: DeploymentServerServiceName
  String mDeploymentServerServiceName = "/atg/epub/DeploymentServer";

  /** 
   * Sets property DeploymentServerServiceName - the name of
   * DeploymentServer in Nucleus
   **/
  public void setDeploymentServerServiceName(String pDeploymentServerServiceName) {
    if (pDeploymentServerServiceName != null &&
        pDeploymentServerServiceName.length() > 0) {
      mDeploymentServerServiceName = pDeploymentServerServiceName;
    }
  }

  /** 
   * Returns property DeploymentServerServiceName - the name of
   * DeploymentServer in Nucleus
   **/
  public String getDeploymentServerServiceName () { 
    return mDeploymentServerServiceName;
  }

  //-------------------------------------
  // member variables
  //-------------------------------------
  DeploymentServer mDeploymentServer;

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Allow access to the server
   **/
  public DeploymentServer getDeploymentServer () {
    if (mDeploymentServer == null) {
      Nucleus nucleus = Nucleus.getGlobalNucleus ();
      mDeploymentServer = (DeploymentServer) nucleus.resolveName (getDeploymentServerServiceName (), true);
    }

    return mDeploymentServer;
  }

  //-------------------------------------
  public RMIRemoteDeployment ()
    throws RemoteException
  {
  }

  //-------------------------------------
  //-------------------------------------
  //-------------------------------------
  // Implements RMIDeployment
  //-------------------------------------
  //-------------------------------------
  //-------------------------------------

  /** 
   * gets the deployment time for the specified target
   **/
  public Calendar getDeployTime (String pTargetName) 
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName);

    return currentDeployment.getDeployTime ();
  }

  /** return boolean indicating if this is a revert deploy **/
  public boolean isRevertDeployment (String pTargetName) 
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName);

    return currentDeployment.isRevertDeployment ();
  }
  
  /** 
   * gets the status for the specified target
   **/
  public Status getStatus (String pTargetName) 
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName);

    return currentDeployment.getStatus ();
  }

  /** gets all the reachable receivers **/
  public String[] getAccessibleAgents (String pTargetName)
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment (pTargetName);

    return getAgentsAsString (currentDeployment.getAccessibleAgents ());
  }
  
  /** get a list of all inaccessible agents **/
  public String[] getInaccessibleAgents (String pTargetName)
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment (pTargetName);

    return getAgentsAsString (currentDeployment.getInaccessibleAgents ());
  }
  
  /** returns if this deployment can be stopped **/
  public boolean isStoppable (String pTargetName)
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName);

    return currentDeployment.isStoppable ();
  }

  /** returns true if the current deployment can be resumed **/
  public boolean isResumable (String pTargetName) 
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName);

    return currentDeployment.isResumable ();
  }
  
  /** returns true if this deployment can be rolled back **/
  public boolean isRollbackable (String pTargetName) 
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName);

    return currentDeployment.isRollbackable ();
  }

  /** returns if this deployment can be removed **/
  public boolean isRemovable (String pTargetName)
    throws RemoteException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName);

    return currentDeployment.isRemovable ();
  }

  /** 
   * Stops this deployment in progress
   * @param pTargetName the target name
   * @param pDeploymentID the deploymentID to act on
   * @param pInitiatorID the id of whoever initiated the stop
   * @throws DeploymentException
   */
  public void stop (String pTargetName, String pDeploymentID, String pInitiatorID)
    throws RemoteException,
           DeploymentException {

    Deployment currentDeployment = getCurrentDeployment(pTargetName, pDeploymentID);
    currentDeployment.stop (pInitiatorID);
  }

  /** resume this deployment if pDeployID is still the currentid 
   * @param pDeploymentID the deploymentID to act on
   * @throws DeploymentException
   */
  public void resume (String pTargetName, String pDeploymentID)
    throws RemoteException,
           DeploymentException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName, pDeploymentID);
    currentDeployment.resume ();
  }

  /** rolls back deployment if pDeployID is still the currentid 
   * @param pInitiatorID the id of whoever initiated the rollback
   * @throws DeploymentException
   */
  public void rollback (String pTargetName, String pDeploymentID, String pInitiatorID)
    throws RemoteException,
           DeploymentException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName, pDeploymentID);
    currentDeployment.rollback (pInitiatorID);
  }
  
  /** delete this record if pDeployID is still the currentid
 * @throws DeploymentException
   */
  public void delete (String pTargetName, String pDeploymentID, String pInitiatorID)
    throws RemoteException,
           DeploymentException {
    try {
      SecurityManager.becomeTheSuperDood ();

      Deployment currentDeployment = getCurrentDeployment(pTargetName, pDeploymentID);
      currentDeployment.delete (pInitiatorID);

    } catch (RemoteException re) {
      // rethrow, we just need the finally
      throw re;
    } catch (DeploymentException e) {
      // rethrow, we just need the finally
      throw e;

    } finally {
      // make sure no matter what we remove the super user
      SecurityManager.becomeNOTTheSuperDood ();
    }
  }

  /** critical reset for the deployment 
   * @throws DeploymentException
   */
  public void criticalReset (String pTargetName)
    throws RemoteException,
           DeploymentException {
    Deployment currentDeployment = getCurrentDeployment(pTargetName);
    
    currentDeployment.criticalReset ();
    
  }

  /****
   * Gets the current deployment, throws errors if target/deployment aren't there
   * @param pTargetName the name of the target to get a deployment for
   *
   * @exception RemoteException with appropriate error code
   ****/
  Deployment getCurrentDeployment (String pTargetName)
    throws RemoteException {
    return getCurrentDeployment(pTargetName, null);
  }

  /****
   * Gets the current deployment, throws errors if target/deployment aren't
   * allowed to be accessed.
   * @param pTargetName the name of the target to get a deployment for
   * @param pDeploymentID the deploymentID to use as a lookup key to verify
   * @exception RemoteException with appropriate error code
   ****/
  Deployment getCurrentDeployment (String pTargetName, String pDeploymentID)
    throws RemoteException {

    Target target = getDeploymentServer ().getTargetByName(pTargetName);
    if (target == null) 
      throw new RemoteException("NO_TARGET");

    Deployment currentDeployment = null;
    try {
      currentDeployment = target.getCurrentDeployment();
    } catch (DeploymentException e) {
      RemoteException re = new RemoteException ();
      re.detail = e;
      throw re;      
    }
    if (currentDeployment == null) 
      throw new RemoteException ("CURRENT_MISMATCH");
    
    // now determine if the IDs are equal
    if (pDeploymentID != null &&
        ! pDeploymentID.equals(currentDeployment.getDeploymentID())) 
      throw new RemoteException ("CURRENT_MISMATCH");

    return currentDeployment;

  }

  /** converts an array of agents to an array of their names **/
  String[] getAgentsAsString (AgentRef[] pAgents) {

    String[] agentNames = new String[pAgents.length];
    for (int i = 0; i < pAgents.length; i++) {
      AgentRef agent = pAgents[i];
      agentNames[i] = agent.getName ();
    }
    return agentNames;
  }

  /** get percentage complete of the given deployment, as a string **/
  public String getPercentageComplete (String pDeploymentID)
    throws RemoteException {
    return getDeploymentServer().getDeploymentPercentageComplete(pDeploymentID);
  }
  
  /** 
   * used to verify that the connection is still alive 
   **/
  public void ping () 
    throws java.rmi.RemoteException {
    // nothing to do
  }
}
