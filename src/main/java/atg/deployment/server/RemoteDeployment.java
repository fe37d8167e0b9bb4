package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.manifest.Manifest;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Represents a Deployment that is running on a remote Deployment Server and
 * is accessed through RMI.
 */
class RemoteDeployment extends Deployment {
    //-------------------------------------
    // class constants
    //-------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/RemoteDeployment.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * the URI used by RMI to lookup the remote RMIDeployment that represents the Deployment that is
     * running on the remote Deployment Server.
     */
    String mURI;

    /**
     * RMIDeployment is a remote interface for use by RemoteDeployment.
     */
    RMIDeployment mRemoteDeployment;

    /**
     * mDeploymentID is used to keep track of which remote deployment
     * is being represented by this local deployment.
     */
    String mDeploymentID;
    Target mTarget;
    
    //-------------------------------------
    // methods and functions
    //-------------------------------------

    /**
     * Construct a new RemoteDeployment instance with the specified RMI URI.
     */
    RemoteDeployment (DeploymentServer pServer, Target pTarget, String pURI)
    throws DeploymentException {
        // The pServer argument is not used; the server used for logging always comes from the
        // target.
        super();
        mServer = pTarget.mServer;
        mTarget = pTarget;
        mURI = pURI;
        
        try {
            // The lookup runs once here. Later calls go through ensureRemoteExists, which pings
            // this stub and looks it up again from mURI if the ping fails.
            mRemoteDeployment = (RMIDeployment) Naming.lookup(mURI);
        } catch (NotBoundException nbe) {
                ResourceUtil.exception(nbe, "RMI_LOOKUP_FAILED", mURI);
        }  catch (MalformedURLException me) {
                ResourceUtil.exception(me, "RMI_LOOKUP_FAILED", mURI);
        } catch (RemoteException re) {
                ResourceUtil.exception(re, "RMI_LOOKUP_FAILED", mURI);
        }
    }       

    //-------------------------------------
    // property: Type
    
    /**
     * Returns the type of the Deployment, as reported by the remote deployment.
     */
    public int getType () {
        // Every property read below calls getStatus, so each one is a separate remote round trip,
        // and each can return different data.
        return getStatus().getDeploymentType();
    }

    //-------------------------------------
    // property: Mode
    
    /**
     * Returns the mode of the Deployment, as reported by the remote deployment.
     */
    public int getMode () {
        return getStatus().getDeploymentMode();
    }
    
    //-------------------------------------
    // property: DeploymentID
    
    /**
     * Returns the DeploymentID of this deployment.
     */
    public String getDeploymentID () {
        return getStatus().getDeploymentID();
    }
    
    //-------------------------------------
    // property: Target
    
    /**
     * Returns the Target to which this Deployment is deploying.
     */
    public Target getTarget () {
        return mTarget;
    }
    
    //-------------------------------------
    // property: ProjectIDs
    
    /**
     * Returns the list of projects being deployed by this Deploy.
     */
    public String[] getProjectIDs () {
        return getStatus().getDeploymentProjectIDs();
    }
    
    //-------------------------------------
    // property: Status
    
    /**
     * Method getStatus is used to determine what state the deployment is in.
     */
    public Status getStatus () {
        // Failures never reach the caller as exceptions. They come back as a status built with
        // code 3 that carries an error resource key and its arguments.
        try {
            ensureRemoteExists();
            Status s = mRemoteDeployment.getStatus(mTarget.getName());
            // This is a side effect: stop, resume, rollback, delete and getPercentageComplete send
            // this cached ID. Reading the status first keeps them aimed at the deployment the
            // remote side currently reports.
            mDeploymentID = s.getDeploymentID();
            return s;
        } catch (RemoteException re) {
            // The message is only logged when debug logging is on. The returned status carries the
            // same key and arguments whatever the logging level.
            Status s = StatusUtil.newStatus(
                Status.ERROR
            );
            if ("NO_TARGET".equals(re.getMessage())) {
                if (mServer.isLoggingDebug()) {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_TARGET", mTarget.getName()),
                        re
                    );
                }
                s.setErrorMsgResourceKey("DEP_ERR_RMI_TARGET");
                s.setErrorMsgResourceArguments(mTarget.getName());
            } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                if (mServer.isLoggingDebug()) {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName()),
                        re
                    );
                }
                s.setErrorMsgResourceKey("DEP_ERR_RMI_MISMATCH");
                // mDeploymentID still holds the value from the last successful call, or from
                // resetDeploymentID, because the failed call did not update it.
                s.setErrorMsgResourceArguments(mDeploymentID, mTarget.getName());
            } else {
                if (mServer.isLoggingDebug()) {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_ERROR", mDeploymentID, 
                                            mTarget.getName(), "getStatus()"),
                        re
                    );
                }
                s.setErrorMsgResourceKey("DEP_ERR_RMI_ERROR");
                s.setErrorMsgResourceArguments(mDeploymentID,
                                               mTarget.getName(), "getStatus()");
            }
            return s;
        } catch (DeploymentException ex) {
            // Only logged at debug level.
            if (mServer.isLoggingDebug()) {
                mServer.logDebug(ex);
            }
            // A failed reconnect gets the same generic RMI error key as an unrecognised remote
            // failure, so callers cannot tell the two apart from the status.
            Status s = StatusUtil.newStatus(
                 Status.ERROR);
            
            s.setErrorMsgResourceKey("DEP_ERR_RMI_ERROR");
            s.setErrorMsgResourceArguments(mDeploymentID,
                                           mTarget.getName(), "getStatus()");
            return s;            
        }
    }
    
    //-------------------------------------
    // property: BeginTimestamp
    
    /**
     * Method getBeginTimestamp returns the value in milliseconds that this
     * deployment was begun.
     */
    public long getBeginTimestamp () {
        return getStatus().getDeploymentBeginTimestamp();
    }
    
    //-------------------------------------
    // property: CreateInitiator
    
    /**
     * Determine which user initiated the deployment
     */
    public String getCreateInitiator () {
        return getStatus().getDeploymentCreateInitiator();
    }
    
    //-------------------------------------
    // property: StopInitiator
    
    /**
     * Returns the user ID of the user that stopped the deployment.
     */
    public String getStopInitiator () {
        return getStatus().getDeploymentStopInitiator();
    }
    
    
    //-------------------------------------
    // property: Manifest
    
    /**
     * This is not implemented for RemoteDeployment and always returns null.
     */
    public Manifest getManifest () {
	return null;
    }
    
    //-------------------------------------
    // property: RollbackManifest
    
    /**
     * This is not implemented for RemoteDeployment and always returns null.
     */
    public Manifest getRollbackManifest () {
	return null;
    }
    
    //-------------------------------------
    // property: ActiveManifest
    
    /**
     * This is not implemented for RemoteDeployment and always returns null.
     */
    public Manifest getActiveManifest () {
	return null;
    }

    //-------------------------------------
    // property: AccessibleAgents

    /**
     * Returns an array of the target's agents that the remote deployment
     * reports as accessible.
     */
    public AgentRef[] getAccessibleAgents () {

        // Failures leave this list empty, so the method returns an empty array, never null.
        ArrayList agentList = new ArrayList();
        try {
            // The local agents are mapped by name first. Only names the remote side reports that
            // also exist on the local target are returned, in the remote order. Unknown names are
            // skipped.
            Map agents = agentsToMap(mTarget.getAgents());            
            ensureRemoteExists();
            String[] accessibleAgents = mRemoteDeployment.getAccessibleAgents(mTarget.getName());
            if (accessibleAgents != null && accessibleAgents.length > 0) {
                for (int i = 0; i < accessibleAgents.length; i++) {
                    AgentRef agent = (AgentRef)agents.get(accessibleAgents[i]);
                    if (agent != null) {
                        agentList.add(agent);
                    }
                }
            }
        } catch (RemoteException re) {
            if (mServer.isLoggingError()) {
                mServer.logError(re);
            }
        } catch (DeploymentException ex) {
            if (mServer.isLoggingDebug()) {
                mServer.logDebug(ex);
            }
        }        
        return (AgentRef[]) agentList.toArray(new AgentRef[agentList.size()]);
    }

    //-------------------------------------
    // property: InaccessibleAgents

    /**
     * This is not implemented for RemoteDeployment and always returns null.
     */
    public AgentRef[] getInaccessibleAgents () {
	return null;
    }

    //-------------------------------------
    // method: isStoppable

    /**
     * Inquire from the remote deployment whether or not the deployment is stoppable.
     *
     * @return True if the deployment is stoppable. False if not.
     */
    public boolean isStoppable () {
        // Like the other is* checks, any failure yields false. A false result cannot be told apart
        // from an unreachable remote deployment.
        try {
            ensureRemoteExists();
            return(mRemoteDeployment.isStoppable(mTarget.getName()));
        } catch (RemoteException re) {
            // The failure is logged at error level, but only when debug logging is enabled.
            if (mServer.isLoggingDebug()) {
                if ("NO_TARGET".equals(re.getMessage())) {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_TARGET", mTarget.getName()),
                        re
                    );
                } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                    mServer.logError(
                                     ResourceUtil.format("DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName()),
                                     re
                                     );
                } else {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_ERROR", mDeploymentID, 
                                            mTarget.getName(), "isStoppable()"),
                        re
                    );
                }
            }
            return(false);
        } catch (DeploymentException ex) {
            if (mServer.isLoggingDebug()) {
                mServer.logDebug(ex);
            }
            return false;
        }
    }

    //-------------------------------------
    // method: getPercentageComplete

    /**
     * Return the fraction of the deployment that has been completed as a string,
     * as reported by the remote deployment.
     *
     * @return a String status code, or null if the remote deployment could not be reached.
     */
    public String getPercentageComplete () {
        try {
            ensureRemoteExists();
            // The remote side is asked by the cached deployment ID, not by target name. That ID is
            // set only after getStatus or resetDeploymentID has run.
            return(mRemoteDeployment.getPercentageComplete(mDeploymentID));
        } catch (RemoteException re) {
            if (mServer.isLoggingDebug()) {
                if ("NO_TARGET".equals(re.getMessage())) {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_TARGET", mTarget.getName()),
                        re
                    );
                } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                    mServer.logError(
                                     ResourceUtil.format("DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName()),
                                     re
                                     );
                } else {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_ERROR", mDeploymentID, 
                                            mTarget.getName(), "getPercentageComplete()"),
                        re
                    );
                }
            }
            // A null return means the remote call failed. That is distinct from any string the
            // remote side returns.
            return null;
        } catch (DeploymentException ex) {
            if (mServer.isLoggingDebug()) {
                mServer.logDebug(ex);
            }
            return null;
        }
    }

    
    //-------------------------------------
    // method: isResumable
    
    /**
     * Inquire from a deployment whether or not the deployment is in a halted
     * state waiting for a call to resume().
     *
     * @return True if the deployment is resumable, false if not.
     */
    public boolean isResumable () {
        try {
            ensureRemoteExists();
            return(mRemoteDeployment.isResumable(mTarget.getName()));
        } catch (RemoteException re) {
            if (mServer.isLoggingDebug()) {
                if ("NO_TARGET".equals(re.getMessage())) {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_TARGET", mTarget.getName()),
                        re
                    );
                } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                    mServer.logError(
                                     ResourceUtil.format("DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName()),
                                     re
                                     );
                } else {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_ERROR", mDeploymentID, 
                                            mTarget.getName(), "isResumable()"),
                        re
                    );
                }
            }
            return(false);
        } catch (DeploymentException ex) {
            if (mServer.isLoggingDebug()) {
                mServer.logDebug(ex);
            }
            return false;
        }
    }

    //-------------------------------------
    // method: isRollbackable
    
    /**
     * Inquire from a deployment whether or not the deployment can be rolled
     * back.
     *
     * @return True if the deployment is rollbackable, false if not.
     */
    
    public boolean isRollbackable() {
        try {
            ensureRemoteExists();
            return(mRemoteDeployment.isRollbackable(mTarget.getName()));
        } catch (RemoteException re) {
            if (mServer.isLoggingDebug()) {
                if ("NO_TARGET".equals(re.getMessage())) {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_TARGET", mTarget.getName()),
                        re
                    );
                } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                    mServer.logError(
                                     ResourceUtil.format("DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName()),
                                     re
                                     );
                } else {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_ERROR", mDeploymentID, 
                                            mTarget.getName(), "isRollbackable()"),
                        re
                    );
                }
            }
            return(false);
        } catch (DeploymentException ex) {
            if (mServer.isLoggingDebug()) {
                mServer.logDebug(ex);
            }
            return false;
        }
    }

    //-------------------------------------
    // method: isRemovable
    
    /**
     * Inquire from a deployment whether or not the deployment can be removed
     * from the server.
     *
     * @return True if the deployment is removable, false if not.
     */
    public boolean isRemovable () {
        try {
            ensureRemoteExists();
            return(mRemoteDeployment.isRemovable(mTarget.getName()));
        } catch (RemoteException re) {
            if (mServer.isLoggingDebug()) {
                if ("NO_TARGET".equals(re.getMessage())) {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_TARGET", mTarget.getName()),
                        re
                    );
                } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                    mServer.logError(
                                     ResourceUtil.format("DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName()),
                                     re
                                     );
                } else {
                    mServer.logError(
                        ResourceUtil.format("DEP_ERR_RMI_ERROR", mDeploymentID, 
                                            mTarget.getName(), "isRemovable()"),
                        re
                    );
                }
            } 
            return(false);
        } catch (DeploymentException ex) {
            if (mServer.isLoggingDebug()) {
                mServer.logDebug(ex);
            }
            return false;
        }
    }

    //-------------------------------------
    // begin
    
    /**
     * RemoteDeployment instances cannot be begun; this always throws.
     */
    public void begin() throws DeploymentException {
        // A remote deployment is only observed and controlled from here. Beginning one locally is
        // refused with an exception.
        ResourceUtil.exception("CANNOT_BEGIN", mDeploymentID, mTarget.getName());
    }

    //-------------------------------------
    // method: runNext
    
    /**
     * Not supported for RemoteDeployment; this always throws.
     */
    public void runNext() throws DeploymentException {
        ResourceUtil.exception("DEP_ERR_RUN_NEXT",
                           mDeploymentID, mTarget.getName());
	}
    
    //-------------------------------------
    // method: run
    
    /**
     * method run does nothing for RemoteDeployment's.
     */
    public void run () { }

    //-------------------------------------
    // stop(java.lang.String)
    
    /**
     * Cause an already running deployment to move from the live state to the
     * stopped state.
     */
    public void stop (String pInitiatorID) 
    throws DeploymentException {
        // A DeploymentException from ensureRemoteExists passes through unchanged. Remote failures
        // are rethrown with a resource key chosen by their message.
        try {
            ensureRemoteExists();
            // The cached deployment ID is sent with the target name, so the remote side acts only
            // on the deployment this proxy last saw.
            mRemoteDeployment.stop(mTarget.getName(),
                                   mDeploymentID, pInitiatorID);
        } catch (RemoteException re) {
            if ("NO_TARGET".equals(re.getMessage())) {
                ResourceUtil.exception(re, "DEP_ERR_RMI_TARGET", mTarget.getName());             
            } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                ResourceUtil.exception(re, "DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName());             
            } else {
                ResourceUtil.exception(re, "DEP_ERR_RMI_ERROR", mDeploymentID, 
                                       mTarget.getName(), "stop()");
            }
        }
    }
    
    //-------------------------------------
    // method: resume
    /**
     * Cause an already stopped deployment to return to the "runnable" state
     * and begin running.
     */
    public void resume() 
    throws DeploymentException {
        try {
            ensureRemoteExists();
            mRemoteDeployment.resume(mTarget.getName(), mDeploymentID);
        } catch (RemoteException re) {
            if ("NO_TARGET".equals(re.getMessage())) {
                ResourceUtil.exception(re, "DEP_ERR_RMI_TARGET", mTarget.getName());             
            } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                ResourceUtil.exception(re, "DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName());             
            } else {
                ResourceUtil.exception(re, "DEP_ERR_RMI_ERROR", mDeploymentID, 
                                       mTarget.getName(), "resume()");
            }
        }
    }

    /**
     * Asks the remote deployment to roll back on behalf of pInitiatorID. It reports failures the
     * same way as stop().
     */
    public void rollback(String pInitiatorID) 
    throws DeploymentException {
        try {
            ensureRemoteExists();
            // send rollback command to the remote deployment
            mRemoteDeployment.rollback(mTarget.getName(),
                                       mDeploymentID, pInitiatorID);
        } catch (RemoteException re) {
            if ("NO_TARGET".equals(re.getMessage())) {
                ResourceUtil.exception(re, "DEP_ERR_RMI_TARGET", mTarget.getName());             
            } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                ResourceUtil.exception(re, "DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName());             
            } else {
                ResourceUtil.exception(re, "DEP_ERR_RMI_ERROR", mDeploymentID, 
                                       mTarget.getName(), "rollback()");
            }
        }
    }

    /**
     * Asks the remote deployment to delete itself on behalf of pInitiatorID. It reports failures
     * the same way as stop().
     */
    public void delete(String pInitiatorID) 
    throws DeploymentException {
        try {
            ensureRemoteExists();
            // send delete command to the remote deployment
            mRemoteDeployment.delete(mTarget.getName(),
                                     mDeploymentID, pInitiatorID);
} catch (RemoteException re) {
            if ("NO_TARGET".equals(re.getMessage())) {
                ResourceUtil.exception(re, "DEP_ERR_RMI_TARGET", mTarget.getName());             
            } else if ("CURRENT_MISMATCH".equals(re.getMessage())) {
                ResourceUtil.exception(re, "DEP_ERR_RMI_MISMATCH", mDeploymentID, mTarget.getName());             
            } else {
                ResourceUtil.exception(re, "DEP_ERR_RMI_ERROR", mDeploymentID, 
                                       mTarget.getName(), "delete()");
            }
        }
    }
    
    /**
     * Repoints this proxy at another remote deployment. The next successful getStatus overwrites
     * the value with whatever the remote side reports.
     */
    void resetDeploymentID(String pDeploymentID) {
        mDeploymentID = pDeploymentID;
    }
    
    /**
     * Unlike stop and resume, a remote failure here is only logged and does not reach the caller.
     * Only a failed reconnect propagates.
     */
    void criticalReset()
    throws DeploymentException {
        try {
            ensureRemoteExists();
            mRemoteDeployment.criticalReset(mTarget.getName());
        } catch (RemoteException re) {
            if (mServer.isLoggingError()) {
                mServer.logError(re);
            }
        }
    }
    
    
    /**
     * A null array gives an empty map. If two agents share a name, the later one wins. Hashtable
     * rejects null keys, so an agent with a null name throws NullPointerException.
     */
    private Map agentsToMap (AgentRef[] pAgents) {
        Hashtable agentsMap = new Hashtable();
        for (int i = 0; pAgents != null && i < pAgents.length; i++) {
            agentsMap.put(pAgents[i].getName(), pAgents[i]);
        }
        return agentsMap;
    }

    /**
     * Every remote call is preceded by this ping, so each operation costs at least two round
     * trips.
     */
    void ensureRemoteExists()
    throws DeploymentException {
        // Do a ping to the remote deployment. Try and reconnect if necessary.
        try {
            // When the stub has gone stale, the ping fails. Only then is a fresh stub looked up
            // from mURI.
            mRemoteDeployment.ping();
        } catch (RemoteException re) {
            try {
                mRemoteDeployment = (RMIDeployment) Naming.lookup(mURI);
            } catch (NotBoundException nbe) {
                ResourceUtil.exception(nbe, "RMI_LOOKUP_FAILED", mURI);
            }  catch (MalformedURLException me) {
                ResourceUtil.exception(me, "RMI_LOOKUP_FAILED", mURI);
            } catch (RemoteException re2) {
                // The original ping failure is reported, not the lookup failure.
                ResourceUtil.exception(re, "DEP_ERR_RMI_ERROR", mTarget.getName());
            }
        }
    }

}
