package atg.epub.file.synchronization;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface is for the file synchronization functionality that allows 
 * remote VMs to request that a file be synchronized.  This ensures that each
 * VM has the same set of files on all instances.  The requesting VM passes the
 * checksum it holds for the file so that only a matching copy is sent.
 *  
 */
public interface RemoteFileSynchronizationRequest 
  extends Remote {
 
  /**
   * Class version string
   */
  public static final String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/synchronization/RemoteFileSynchronizationRequest.java#3 $$Change: 1174377 $"; //$NON-NLS-1$
 
  /**
   * Synchronizes a file remotely
   * 
   * @param pHost Host to copy the file to.
   * @param pPort Port to copy the file to.
   * @param pFilePath Path name of the file to synchronize.
   * @param pStoredChecksum Checksum value that the calling VM has for the file.
   * @return -1 The service is not initialized
   *          0 File does not exist or is out of date on this VM
   *          1 File synchronized
   * @exception IOException      If an I/O error occurs or the file could not be sent
   * @exception RemoteException  If the remote call fails
   */
  public int synchronizeFile (String pHost, int pPort, String pFilePath, long pStoredChecksum)
    throws IOException,
           RemoteException;
}
