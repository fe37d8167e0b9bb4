package atg.deployment.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * RMIAgentTransport
 * 	This is used by the Deployment code to get state & monitor progress in
 * a far-away, RMI cluster.
 */
public interface RMIAgentTransport extends Remote {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/RMIAgentTransport.java#3 $$Change: 1174377 $";
	/**
	 *	return the current state
	 */
	public int getState() throws RemoteException;
	/**
	 *	return the current status
	 */
	public Status getStatus() throws RemoteException;
	/**
	 *	return the current status
	 */
	public Status getStatus(String pSender) throws RemoteException;
	/**
	 *	return current cluster status
	 */
	public Collection getAllClusterStatus() throws RemoteException;

	/**
	 * As a Remote interface method it must declare RemoteException. The returned Status and the
	 * command map's contents must be serializable to cross RMI.
	 */
	public Status sendCommand(Map pCommand) throws RemoteException;

}
