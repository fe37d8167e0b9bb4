package atg.epub;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <p>
 * The <code>BackgroundTaskRemote</code> remote interface is used to
 * interact with a publishing backgrounding service. This interface mimics the
 * Scheduler interface in order to submit/get tasks so that a particular
 * publishing backgound task can be performed on another server other than the
 * source server. This allows tasks like CSV imports or some operations like
 * publishing to be performed in the background.
 * </p>
 * 
 */

public interface BackgroundTaskRemote extends Remote {

  public static final String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/BackgroundTaskRemote.java#3 $$Change: 1174377 $";

  public BackgroundableTask getTaskByName(String taskName) throws RemoteException;

  public boolean removeTask(String taskName) throws RemoteException;

  public void submitTask(BackgroundableTask task) throws RemoteException;

  // only perfoms local task lookup
  public BackgroundableTask getLocalTask(String taskName) throws RemoteException;

  // only perfoms local task removal
  public Boolean removeLocalTask(String taskName) throws RemoteException;

}
