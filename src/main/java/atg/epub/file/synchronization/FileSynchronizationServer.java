package atg.epub.file.synchronization;

import atg.core.net.URLUtils;
import atg.deployment.file.DeploymentConfiguration;
import atg.deployment.file.DeploymentSourceException;
import atg.deployment.file.FileDeploymentServer;
import atg.nucleus.GenericRMIService;
import atg.nucleus.ServiceException;
import atg.vfs.FileChecksum;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * This nucleus component monitors a list of requests for files to be copied to 
 * remote VM instances that are the target of a file deployment operation.
 * 
 * <P>Files are queued as <code>FileSynchronizationRequest</code> objects through
 * the <code>addFile</code>, <code>updateFile</code>, <code>deleteFile</code> and
 * <code>renameFile</code> methods, and a background thread executes the queued
 * requests.
 * 
 * <P>The class also implements the <code>RemoteFileSynchronizationRequest
 * </code> interface to enable <code>FileSynchronizationServer</code> instances
 *  on remote VMs to request that a file be synchronized.  A file is only sent
 *  when its checksum on this VM matches the checksum held by the requesting VM.
 * 
 *  @beaninfo
 *      description:  This nucleus component monitors a list of requests for files to be copied to
 *              remote VM instances that are the target of a file deployment operation.
 **/
public class FileSynchronizationServer
  extends GenericRMIService
  implements RemoteFileSynchronizationRequest, Runnable
{

  //-------------------------------------
  // Class variables
  //-------------------------------------
    
  /**
   * Class version property 
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/synchronization/FileSynchronizationServer.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

  /**
   * File synchronization thread
   **/
  private Thread mThread = null;
  
  /**
   * Boolean flag used to stop the synchronization thread
   **/
  private volatile boolean mStopThread = false;
  
  
  /**
   * Boolean flag used to indicate whether this service is initialized.
   * This is used to control whether we attempt to synchronize files.
   **/
  private boolean mInitialized = false;
  
  /**
   * Local host name
   **/
  private String mLocalHostName = null;
  
  /**
   * Local file synchronization port
   **/
  private int mLocalFileSyncPort = -1;
  
  //-------------------------------------
  // Properties
  //-------------------------------------
  
  /**
   * List of requests to be processed
   **/
  private List mSyncList = new ArrayList(20);
  
  /**
   * @return List of file synchronization requests
   **/
  public List getSyncList() {
    return mSyncList;
  }  
  
  /**
   * Add a file synchronization request to be executed
   * 
   * @param pRequest the request to be added
   */
  public void addSynchronizationRequest (FileSynchronizationRequest pRequest) {
    synchronized (mSyncList) {
      mSyncList.add (pRequest);  
      if (mThread != null)
        mThread.interrupt();
    }
  }
  
  /**
   * Add a file synchronization request to the list of requests to be executed
   * for the request queue.
   * 
   * @param pIndex the index at which to add the request
   * @param pRequest the request to be added
   */
  public void addSynchronizationRequest (int pIndex, FileSynchronizationRequest pRequest) {
    synchronized (mSyncList) {
      mSyncList.add (pIndex, pRequest);  
      if (mThread != null)
        mThread.interrupt();
    }
  }  
  
 
  //-------------------------------------
  /**
   * Length of time in milliseconds to sleep between checks for requests
   * Default is 15 seconds.
   **/
  private int mSyncListSleepInterval = 15000;
  
  public int getSyncListSleepInterval() {
    return mSyncListSleepInterval;
  }
  
  /**
   * Set the length of time to sleep between checks for requests
   * 
   * @param pSyncListSleepInterval sync list sleep interval to set
   */
  public void setSyncListSleepInterval(int pSyncListSleepInterval) {
    mSyncListSleepInterval = pSyncListSleepInterval;
  }
     
  //-------------------------------------
  // deploymentConfiguration property
  //-------------------------------------
  private DeploymentConfiguration mConfiguration = null;
  
  public DeploymentConfiguration getConfiguration() {
    return mConfiguration;
  }
  /**
   *
   *@param pConfiguration the pConfiguration to set
   */
  public void setConfiguration(DeploymentConfiguration pConfiguration) {
    mConfiguration = pConfiguration;
  }

  //-------------------------------------
  // versionStoreFileSystem property
  //-------------------------------------
  private VirtualFileSystem mVersionStoreFileSystem = null;
  
  public VirtualFileSystem getVersionStoreFileSystem() {
    return mVersionStoreFileSystem;
  }
  /**
   *
   *@param pVersionStoreFileSystem the FileSystem of the version store to set
   */
  public void setVersionStoreFileSystem(VirtualFileSystem pVersionStoreFileSystem) {
    mVersionStoreFileSystem = pVersionStoreFileSystem;
  }

  //-------------------------------------
  // remoteHosts property
  //-------------------------------------
  private String[] mRemoteHosts = null;
  
  public String[] getRemoteHosts() {
    return mRemoteHosts;
  }
  /**
   *
   *@param pRemoteHosts the pRemoteHosts to set
   */
  public void setRemoteHosts(String[] pRemoteHosts) {
    mRemoteHosts = pRemoteHosts;
  }

  //-------------------------------------
  // remotePorts property
  //-------------------------------------
  private int[] mRemotePorts = null;
  
  public int[] getRemotePorts() {
    return mRemotePorts;
  }
  /**
   *
   *@param pRemotePorts the pRemotePorts to set
   */
  public void setRemotePorts(int[] pRemotePorts) {
    mRemotePorts = pRemotePorts;
  }

  //-------------------------------------
  // remoteRMIPorts property
  //-------------------------------------
  private int[] mRemoteRMIPorts = null;
  
  public int[] getRemoteRMIPorts() {
    return mRemoteRMIPorts;
  }
  /**
   *
   *@param pRemoteRMIPorts the pRemoteRMIPorts to set
   */
  public void setRemoteRMIPorts(int[] pRemoteRMIPorts) {
    mRemoteRMIPorts = pRemoteRMIPorts;
  }

  //-------------------------------------
  // localFileSynchronizationDeployServer property
  //-------------------------------------
  private FileDeploymentServer mLocalFileSynchronizationDeployServer = null;
  
  public FileDeploymentServer getLocalFileSynchronizationDeployServer() {
    return mLocalFileSynchronizationDeployServer;
  }
  /**
   *
   *@param pLocalFileSynchronizationDeployServer the pLocalFileSynchronizationDeployServer to set
   */
  public void setLocalFileSynchronizationDeployServer(FileDeploymentServer pLocalFileSynchronizationDeployServer) {
    mLocalFileSynchronizationDeployServer = pLocalFileSynchronizationDeployServer;
  }

  
  //-------------------------------------
  // Constructors
  //------------------------------------- 
  public FileSynchronizationServer () throws RemoteException
  {
    super();
  }
  
  //-------------------------------------
  // Public methods
  //-------------------------------------
  
  /**
   * Include a file for synchronization
   * 
   * @param pFilePath Path name of the file
   * @throws IOException if an I/O error occurs
   */
  public void addFile (String pFilePath) throws IOException {
    if (!mInitialized)
      return;
    VirtualFile file = mVersionStoreFileSystem.getFile(pFilePath);      
    if (!file.exists())
      throw new FileNotFoundException (
        MessageUtils.getResourceString ("fileDoesNotExistForAddOrUpdate", 
                                        pFilePath));
    
    if (file.isDirectory())
      return;
    FileSynchronizationRequest fsr = 
      new FileSynchronizationRequest (100, 
                                      mVersionStoreFileSystem, file, 
                                      mConfiguration, this);
    addSynchronizationRequest (fsr);
  }
  
  /**
   * Include a file for synchronization as an update on the local and remote
   * server instances
   * 
   * @param pFilePath Path name of the file
   * @throws IOException if an I/O error occurs
   */
  public void updateFile (String pFilePath) throws IOException {
    if (!mInitialized)
      return;
    VirtualFile file = mVersionStoreFileSystem.getFile(pFilePath);      
    if (!file.exists())
      throw new FileNotFoundException (
        MessageUtils.getResourceString ("fileDoesNotExistForAddOrUpdate", 
                                        pFilePath));
    
    if (file.isDirectory())
      return;
    FileSynchronizationRequest fsr = 
      new FileSynchronizationRequest (200, 
                                      mVersionStoreFileSystem, file, 
                                      mConfiguration, this);
    addSynchronizationRequest (fsr);
  }  
  
  /**
   * Include a file for deletion on the local and remote server instances
   * 
   * @param pFilePath Path name of the file
   * @throws IOException if an I/O error occurs
   */
  public void deleteFile(String pFilePath) throws IOException {
    if (!mInitialized) {
      return;
    }
    VirtualFile file = mVersionStoreFileSystem.getFile(pFilePath);      
    if (file.isDirectory()) {
      return;
    } 
    FileSynchronizationRequest fsr = 
      new FileSynchronizationRequest (300, 
                                      mVersionStoreFileSystem, file, 
                                      mConfiguration, this);
    addSynchronizationRequest(fsr);
  }  
  
  /**
   * Include files to delete the old file and add the new file
   * 
   * @param pOldFilePath Path name of the file from
   * @param pNewFilePath Path name of the file to
   * @throws IOException if an I/O error occurs
   */
  public void renameFile(String pOldFilePath, 
                         String pNewFilePath) throws IOException {
    if (!mInitialized) {
      return;
    }
    
    addFile(pNewFilePath);
    deleteFile(pOldFilePath);
  }
  
  /**
   * Synchronize a file remotely
   * 
   * @param pHost host to copy the file to
   * @param pPort port to copy the file to
   * @param pFilePath path of file to synchronize
   * @param pStoredChecksum checksum value that the calling VM has for the file
   * @return -1 if this service is not initialized, 0 if the file does not exist
   *   or is out of date on this VM, 1 if the file was synchronized
   * @throws IOException if an I/O error occurs
   **/
  @Override
  public int synchronizeFile (String pHost, 
                              int pPort, 
                              String pFilePath,
                              long pStoredChecksum) throws IOException {
    if (isLoggingDebug()) {
      logDebug ("Synchronizing file " + pFilePath + " to host " + pHost + //$NON-NLS-$
                ":" + pPort + " with checksum value " + pStoredChecksum);        
    }
    if (!mInitialized) {
      return -1;
    }
    VirtualFile file = mVersionStoreFileSystem.getFile(pFilePath);
    if (file.isDirectory()) {
      return 1;
    }
    if (!file.exists()) {
      if (isLoggingDebug()) {
        logDebug ("File " + pFilePath + " does not exist, will not synchronize");
      }
      return 0;
    }
    
    InputStream is = file.getInputStream();
    long calculatedChecksum = -1;
    try {
      calculatedChecksum = FileChecksum.calculateChecksum(is, new byte[10000]);
    }
    finally {
      try {
        is.close();
      }
      catch (IOException e) {
      }
    }
    // -1 stands for no stored checksum: any copy is then sent.
    if (pStoredChecksum != -1 && calculatedChecksum != pStoredChecksum) {
      if (isLoggingDebug()) {
        logDebug ("Checksums do not match, file is out of date on this server instance. " + //$NON-NLS-$
                  "Not synchronizing from this server. Calculated checksum is " + //$NON-NLS-$
                  calculatedChecksum + " Stored checksum is " + //$NON-NLS-$
                  pStoredChecksum);
      }
      return 0;
    }
    
    FileSynchronizationRequest fsr = 
      new FileSynchronizationRequest (200, 
                                      pHost,
                                      pPort,
                                      mVersionStoreFileSystem, 
                                      file, 
                                      mConfiguration, this);
    try {
      fsr.executeRequest();
    }
    catch (DeploymentSourceException e) {
      if (isLoggingError()) {
        logError(e);
      }
      IOException ioe = new IOException();
      ioe.initCause (e);
      throw ioe;
    }
    if (isLoggingDebug()) {
      logDebug ("Synchronized file " + pFilePath + " to host " + //$NON-NLS-$
                pHost + ":" + pPort);        
    }
    return 1;
  }  
  
  /**
   * Ask the remote VM instances, one after another, to send a file to this
   * VM instance.  Stops at the first instance that synchronizes the file.
   * 
   * @param pFilePath Path name of the file
   * @param pStoredChecksum checksum value that this VM has for the file.
   *   Use null for no checksum.
   * @throws IOException if the file could not be synchronized
   */
  public void requestFileSynchronization (String pFilePath, Long pStoredChecksum)
    throws IOException {
    if (!mInitialized)
      return;
    if (mLocalHostName == null)
      mLocalHostName = InetAddress.getLocalHost().getHostName();
    if (mLocalFileSyncPort == -1)
      mLocalFileSyncPort = 
        getLocalFileSynchronizationDeployServer().getPort();
      
    String [] remoteHosts = getRemoteHosts();
    int [] remoteRMIPorts = getRemoteRMIPorts();
      
    Throwable t = null;
    int ret = -1;
    for (int i = 0; i < remoteHosts.length && i < remoteRMIPorts.length; i ++) {
      try {
        String rmiUri = "rmi://" + URLUtils.getAddressForUrl(remoteHosts[i]) + //$NON-NLS-$
                        ":" + remoteRMIPorts[i] + getAbsoluteName(); //$NON-NLS-$
        if (isLoggingDebug()) {
          logDebug ("Requesting synchronization of file " + pFilePath +//$NON-NLS-$
                    " from " + rmiUri);        
        } 
        
        RemoteFileSynchronizationRequest rr = 
          (RemoteFileSynchronizationRequest)Naming.lookup(rmiUri);
        ret = rr.synchronizeFile (mLocalHostName, mLocalFileSyncPort,
          pFilePath, (pStoredChecksum == null) ? -1 : pStoredChecksum);
        if (ret == 1) {
          return;
        }
      }
      catch (NotBoundException e) {
        t = e;
        if (isLoggingError()) {
          logError(e);
        }
       }
       catch (MalformedURLException e) {
        t = e;
        if (isLoggingError()) {
          logError(e);
        }
       }
       catch (RemoteException e) {
        t = e;
        if (isLoggingError()) {
          logError(e);
        }
       }
       catch (IOException e) {
        t = e;
        if (isLoggingError()) {
          logError(e);
        }
       }       
    }
    if (ret == 0) {
      return;
    }
    IOException ioe = new IOException 
      (MessageUtils.getResourceString("unableToSyncFile", pFilePath)); //$NON-NLS-$
    ioe.initCause(t);
    throw ioe;    
  }
  

  //-------------------------------------------------------------------------
  // Implementation of Runnable interface

  /**
   * Execute requests from list until the thread is stopped
   **/
  @Override
  public void run() {
    
    FileSynchronizationRequest fsr = null;
    while (!mStopThread) {
      
      // Process queued requests one after another without sleeping
      if (mSyncList.size() > 0) {
        
        // Get the next request
        synchronized (mSyncList) {
          fsr = (FileSynchronizationRequest)mSyncList.remove(0);
        }
        
        // Execute it
        try {
          fsr.executeRequest();
        }
        catch ( DeploymentSourceException e ) {
          if (isLoggingError()) {
            logError(e);
          }
        }
        continue;
      }
      else
        fsr = null;
      
      // Sleep until a new request interrupts the thread or the interval elapses
      try {
        Thread.sleep(getSyncListSleepInterval()); 
      }
      catch (InterruptedException e) {
      }
    }
  }
    
  
  //-------------------------------------
  // Nucleus methods
  //------------------------------------- 
  /**
   * Start the thread that processes the list of files to synchronize, if
   * remote hosts and ports are configured.
   * 
   * @exception ServiceException if the numbers of remote hosts and remote
   *   ports differ
   **/
  public void doStartService() throws ServiceException {
    
    // Ensure that we have some hosts and host port numbers to synchronize
    // files to. If not, then we will not bother to attempt synchronization
    String [] remoteHosts = getRemoteHosts();
    int [] remotePorts = getRemotePorts();
    int [] remoteRMIPorts = getRemoteRMIPorts();
    
    if (remoteHosts == null || remoteHosts.length == 0 || 
        remotePorts == null || remotePorts.length == 0 ||
        remoteRMIPorts == null || remoteRMIPorts.length == 0)
      return;
    
    if (remoteHosts.length != remotePorts.length) {
      throw new ServiceException 
        (MessageUtils.getResourceString("remoteHostPortSizeMismatch"));
    }
   
    mStopThread = false;    
    mThread = new Thread (this);
    mThread.start();
    mInitialized = true;
  }
  
  /**
   * Terminate the thread that processes the list of files to synchronize
   **/
  public void doStopService() throws ServiceException {

    mInitialized = false;    
    mStopThread = true;  
    
    // Wait for the thread to actually finish
    while (mThread != null && mThread.isAlive()) {      
      try {
        Thread.sleep (250);        
        continue;
      }
      catch (InterruptedException e) {
      }
      break;
    }
  }

} // end of FileSynchronizationServer
