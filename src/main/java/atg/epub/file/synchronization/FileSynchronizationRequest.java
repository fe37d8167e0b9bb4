package atg.epub.file.synchronization;

import atg.deployment.file.DeploymentCommand;
import atg.deployment.file.DeploymentConfiguration;
import atg.deployment.file.DeploymentProtocol;
import atg.deployment.file.DeploymentProtocolImpl;
import atg.deployment.file.DeploymentSenderActor;
import atg.deployment.file.DeploymentSourceException;
import atg.deployment.file.FileDeploymentCommand;
import atg.deployment.file.FileDeploymentDestination;
import atg.deployment.file.FileDeploymentError;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

/**
 * sender of an add/update communication
 */
public class FileSynchronizationRequest
  implements DeploymentSenderActor, ApplicationLogging
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/synchronization/FileSynchronizationRequest.java#4 $$Change: 1179550 $";
  
  /**
   * SocketInfo
   *
   * info for the a client-side connection which will be registered in mSocketMap.  Connections will
   * be created on demand as requests are made.
   */
  public class SocketInfo
  { 
    /**
     * Constructor
     */
    SocketInfo (Socket pSocket, InputStream pIn, OutputStream pOut, String pDestination)
    {
      // The streams are kept as they came from the socket, so protocol calls reuse them for every
      // command on this connection.
      mSocket = pSocket;
      mIn = pIn;
      mOut = pOut;
      mDestination = pDestination;
    }
    
    private Socket mSocket = null;
    /**
     * getSocket
     *
     * @return
     */
    public Socket getSocket ()
    {
      return mSocket;
    }

    private InputStream mIn = null;
    /**
     * getInputStream
     *
     * @return
     */
    public InputStream getInputStream ()
    {
      return mIn;
    }
    
    private OutputStream mOut = null;
    /**
     * getOutputStream
     *
     * @return
     */
    public OutputStream getOutputStream ()
    {
      return mOut;
    }
    
    private String mDestination = null;
    /**
     * getDestination
     *
     * @return
     */
    public String getDestination ()
    {
      return mDestination;
    }
  }
  
  /**
   * Keyed by the FileDeploymentDestination parsed in getConnection, so repeated requests to the
   * same host and port reuse one connection.
   */
  Map mSocketMap = new HashMap();
  /**
   * mSocketList is a list if the same info as mSocketMap, for easier iteration
   */
  List mSocketList = new ArrayList();
  DeploymentProtocol mProtocol = null;
  DeploymentConfiguration mConfiguration = null;
  /**
   * One buffer serves all transfers of this request. It is allocated once, from the configured
   * buffer size.
   */
  byte[] mBuf = null;
  FileDeploymentError mHeaderError = null;
  /**
   * The next three fields are set by protocol callbacks during sendCommand and reset at the start
   * of each runCommand.
   */
  DeploymentCommand mRegisteredCommand = null;
  FileDeploymentError mCommandError = null;
  boolean mCommandSuccess = false;
  /**
   * mOpcode is the opcode for this specific command, i.e. it will be an add/update# constant.
   */
  int mOpcode = -1;
  /**
   * mSpecificHost and mSpecificPort stay null and -1 unless the host/port constructor is used.
   */
  String mSpecificHost = null;
  int mSpecificPort = -1;
  /**
   * mVFS is the VFS to get the content from (in other words, the content source)
   */
  VirtualFileSystem mVFS = null;
  VirtualFile mFile = null;
  
  FileSynchronizationServer mServer = null;
  /**
   * public Constructor
   * 
   * @param pOpcode is the operation opcode (add/update# or delete#)
   * @param pVFS is the virtual file system containing the file being deployed
   * @param pFile is the file (in the vfs) being deployed
   * @param pConfig is the configuration
   * @param pServer is the server this request is issuing from
   */
  public FileSynchronizationRequest (int pOpcode,
                                     VirtualFileSystem pVFS,
                                     VirtualFile pFile,
                                     DeploymentConfiguration pConfig,
                                     FileSynchronizationServer pServer)
  {
    super ();
    mOpcode = pOpcode;
    mVFS = pVFS;
    mFile = pFile;
    mConfiguration = pConfig;
    mServer = pServer;
  }
  
  /**
   * public Constructor, but will specify a specific host/port for a single destination (instead of going to all servers)
   * 
   * @param pOpcode is the operation opcode (add/update# or delete#)
   * @param pHost is the destination host
   * @param pPort is the destination port
   * @param pVFS is the virtual file system containing the file being deployed
   * @param pFile is the file (in the vfs) being deployed
   * @param pConfig is the configuration
   * @param pServer is the server this request is issuing from
   */
  public FileSynchronizationRequest (int pOpcode,
                                     String pHost,
                                     int pPort,
                                     VirtualFileSystem pVFS,
                                     VirtualFile pFile,
                                     DeploymentConfiguration pConfig,
                                     FileSynchronizationServer pServer)
  {
    super ();
    mOpcode = pOpcode;
    mVFS = pVFS;
    mFile = pFile;
    mConfiguration = pConfig;
    mServer = pServer;
    
    // Only this constructor sets a specific destination. executeRequest then sends to this one
    // host instead of all remote hosts.
    mSpecificHost = pHost;
    mSpecificPort = pPort;
  }
  
  /**
   * used when deployment commands only require one host:port specification
   */
  private FileDeploymentDestination mSingleDestination = null;
  /**
   * getSingleDestination
   *
   * @return
   */
  public FileDeploymentDestination getSingleDestination ()
  {
    return mSingleDestination;
  }
  
  /**
   * setSingleDestination
   *
   * @param pSingleDestination
   */
  public void setSingleDestination (FileDeploymentDestination pSingleDestination)
  {
    mSingleDestination = pSingleDestination;
  }
  
  /**
   * getMaximumStringLength
   * 
   * @return int
   */
  public int getMaximumStringLength ()
  {
    return mConfiguration.getMaximumStringLength ();
  }
  
  /**
   * getMaximumFileSize
   * 
   * @return long
   */
  public long getMaximumFileSize ()
  {
    return mConfiguration.getMaximumFileSize ();
  }
  
  /**
   * getDeploymentId
   *
   * @return id
   */
  public String getDeploymentId ()
  {
    // Every synchronization request reports the same fixed deployment id.
    return "FileSynchronization";
  }
  
  /**
   * getDeploymentInfo
   *
   * @return map of info
   */
  public Map getDeploymentInfo()
  {
    // A new empty map is returned on every call.
    Map results = new HashMap (1);
    return results;
  }
  
  /**
   * getBuffer (provides a shared buffer, created if necessary)
   * @param pFileSize is the byte-size of the file to be transferred
   */
  public byte[] getBuffer (long pFileSize)
  {
    // pFileSize is ignored, so the buffer always has the configured size, whatever the file size.
    return getBuffer ();
  }
  /**
   * getBuffer (provides a shared buffer, created if necessary)
   * @return byte buffer
   */
  public byte[] getBuffer ()
  {
    // The size is read only on first use, so a later change to the configured buffer size does not
    // affect an existing buffer.
    if (mBuf == null)
      mBuf = new byte[mConfiguration.getBufferSize ()];
    
    return mBuf;
  }
  
  /**
   * Save error from a failed request commandID
   *
   * @param pError is the error
   */
  public void registerDeploymentHeaderError (FileDeploymentError pError)
  {
    mHeaderError = pError;
  }
  
 
  /**
   * Save the given command and error message
   *
   * @param pCommand is the command
   * @param pError is the failure
   */
  public void registerCommandMessage (DeploymentCommand pCommand, FileDeploymentError pError)
  {
    mRegisteredCommand = pCommand;
    mCommandError = pError;
  }
  
  /**
   * Save the success command 
   *
   * @param pCommand is the command
   */
  public void registerCommandSuccess (DeploymentCommand pCommand)
  {
    mRegisteredCommand = pCommand;
    mCommandSuccess = true;
  }
  
  /**
   * closeConnections
   */
  protected void closeConnections ()
  {
    if (isLoggingDebug ())
      logDebug ("FileSynchronizationRequest: closeConnections(): sending close commands");
    
    // Each connection gets a close command and then a socket close. A failed close command is
    // logged and does not stop the other connections from being closed.
    for (int i = 0; i < mSocketList.size (); i++)
    {
      SocketInfo socketInfo = (SocketInfo) mSocketList.get (i);
      try
      {
        mProtocol.sendClose (socketInfo.getInputStream (), socketInfo.getOutputStream (), this);
      }
      
      catch (IOException exc)
      {
        if (isLoggingError ())
          logError (MessageUtils.getResourceString ("deploymentThreadIOExcProtocol"), exc);
      }
      
      finally
      {
        // The socket close is in finally so it happens even when sendClose throws.
        if (socketInfo.getSocket () != null)
        {
          try 
          {
            if (isLoggingDebug ())
              logDebug ("FileSynchronizationRequest: closeConnections(): closing socket");
            socketInfo.getSocket ().close ();
          }
          catch (IOException exc)
          {
            if (isLoggingError ())
              logError (MessageUtils.getResourceString ("deploymentThreadIOExcOnClose"), exc);
          }
        }
      }
    }
  }
  
  /**
   * Sends this request's file to one destination or to every remote host of the server.
   * Directories are skipped. Any connection opened along the way is closed before returning,
   * whether the send succeeded or failed.
   */
  protected void executeRequest ()
    throws DeploymentSourceException
  {
    // The protocol object must exist before getConnection, because openConnection sends headers
    // through mProtocol and runCommand sends the command through it.
    createProtocolObject ();
    
    FileSynchronizationCommandImpl command = new FileSynchronizationCommandImpl (mOpcode, mVFS, mFile, mConfiguration, mServer);
    
    // A directory returns here before any socket is opened, so skipping closeConnections leaves
    // nothing open.
    if (command.getFile ().isDirectory ())
    {
      if (isLoggingDebug ())
        logDebug ("skipping add/update for file" + mFile.getPath () + " because it is a directory");
      return;
    }
      
    try 
    {
      SocketInfo socketInfo = null;
      
      // The single-destination path is taken only when both host and port were given. A null host
      // or a port of -1 falls through to all of the server's remote hosts.
      if (mSpecificHost != null && mSpecificPort != -1)
      {
        socketInfo = getConnection (mSpecificHost, mSpecificPort);
        runCommand (command, socketInfo);
      }
      else
      {
        String[] hosts = mServer.getRemoteHosts ();
        int[] ports = mServer.getRemotePorts ();
        // hosts and ports are parallel arrays, so ports must have at least as many entries as
        // hosts. The first failing host throws and the remaining hosts are not tried.
        for (int i = 0; i < hosts.length; i++)
        {
          socketInfo = getConnection (hosts[i], ports[i]);
          runCommand (command, socketInfo);
        }
      }  
    }
      
    finally
    {
      // This runs on success and on exception, so every connection opened for this request gets a
      // close command and a socket close.
      closeConnections ();
    }
  }
  
  /**
   * runCommand
   * 
   * @param pCommand is the command to run
   * @param pConnection is the connection to run it on
   */
  public synchronized void runCommand (FileDeploymentCommand pCommand,
                                       SocketInfo pConnection)
    throws DeploymentSourceException
  {
    // runCommand is synchronized because the protocol reports results through the shared fields
    // mCommandError, mCommandSuccess and mRegisteredCommand.
    if (isLoggingDebug ())
      logDebug ("runCommand called on command " + pCommand + " for file " + mFile.getPath ());
    // Reset before sending so a result left over from an earlier command cannot count as this
    // command's outcome.
    mCommandError = null;
    mCommandSuccess = false;
    mRegisteredCommand = null;
    
    try 
    {
      mProtocol.sendCommand (pConnection.getInputStream (), pConnection.getOutputStream (), this, pCommand);
    }
    
    catch (IOException exc)
    {
      throw new DeploymentSourceException ("deploymentThreadIOExcProtocol",
                                           MessageUtils.getResourceString ("deploymentThreadIOExcProtocol"),
                                           5,
                                           exc);
    }
    
    // handleError throws only for level 4 and above. A level 3 or lower error is only logged, and
    // the success check below still applies.
    if (mCommandError != null)
      handleError (mFile, mCommandError);
    // Without a success callback the command fails, even if no error was registered.
    if (!mCommandSuccess)
      throw new DeploymentSourceException ("deploymentThreadCommandFailed",
                                           MessageUtils.getResourceString ("deploymentThreadCommandFailed"),
                                           4);
    // This is an identity comparison: the protocol must report success for the exact command
    // instance that was sent.
    if (mRegisteredCommand != pCommand)
      throw new DeploymentSourceException ("deploymentThreadCommandMismatch",
                                           MessageUtils.getResourceString ("deploymentThreadCommandMismatch"),
                                           5);
  }

  /**
   * getConnection finds existing connection to this destination:port, or creates it.
   *
   * @param pHost is the host 
   * @param pPort is the port
   * 
   * @return the socket to use
   * 
   * @exception DeploymentSourceException may be thrown if setup is bad
   */
  protected SocketInfo getConnection (String pHost, int pPort)
    throws DeploymentSourceException
  {
    // Reject a null host before it is joined into the "host:port" string below.
    if (pHost == null)
      throw new DeploymentSourceException ("deploymentThreadMissingDestination",
                                           MessageUtils.getResourceString ("deploymentThreadMissingDestination", mFile.getPath ()));
    
    /**
     * use FileDeploymentDestination's parsing handle passing in string pHost:pPort
     */
    FileDeploymentDestination dest = null;
    try 
    {
      // For example, host "alpha" and port 8810 are parsed as "alpha:8810". A parse failure
      // becomes a level 5 DeploymentSourceException.
      dest = new FileDeploymentDestination (pHost + ":" + pPort);
    }
    catch (IllegalArgumentException exc)
    {
      throw new DeploymentSourceException ("deploymentThreadMissingAddressOrPort",
                                           MessageUtils.getResourceString ("deploymentThreadMissingAddressOrPort"),
                                           5,
                                           exc);
    }
    // Only connections whose headers were sent are stored in the map, so a hit here needs no new
    // handshake.
    SocketInfo cachedInfo = (SocketInfo) mSocketMap.get (dest);
    
    if (cachedInfo != null)
    {
      if (isLoggingDebug ())
        logDebug ("findOrCreateConnection, destination=" + pPort + ", found already-opened connection");
      return cachedInfo;
    }
    
    return openConnection (dest);
  }
  
  /**
   * openConnection opens connection to destination
   *
   * @param pDestination is the destination
   * 
   * @return the socket connection
   * 
   * @exception DeploymentSourceException may be thrown if setup is bad
   */
  public SocketInfo openConnection (FileDeploymentDestination pDestination)
    throws DeploymentSourceException
  {
    if (isLoggingDebug ())
      logDebug ("FileWorkerThread: openConnection()");
    
    /**
     * Get details
     */
    InetAddress agentAddr = pDestination.getHostAddr ();
    int         agentPort = pDestination.getPort ();
    InetAddress clientAddr = mConfiguration.getClientAddr ();
    Integer     clientPort = mConfiguration.getClientPort ();
    SocketFactory factory = mConfiguration.getSocketFactory ();
    if (isLoggingDebug ())
      logDebug ("agentAddr=" + agentAddr + 
                " agentPort=" + agentPort + 
                " clientAddr=" + clientAddr + 
                " clientPort=" + clientPort + 
                " socketFactory=" + factory);
    
    /**
     * Open the connection
     */
    Socket socket = null;
    InputStream in = null;
    OutputStream out = null;
    try 
    {
      // A local bind address is used only when both client address and client port are set.
      // Setting just one of them is ignored.
      if (clientAddr != null && clientPort != null)
      {
        if (factory == null)
          socket = new Socket (agentAddr, agentPort, clientAddr, clientPort.intValue ());
        else
          socket = factory.createSocket (agentAddr, agentPort, clientAddr, clientPort.intValue ());
      }
      else
      {
        if (factory == null)
          socket = new Socket (agentAddr, agentPort);
        else
          socket = factory.createSocket (agentAddr, agentPort);
      }
    
      in = socket.getInputStream ();
      out = socket.getOutputStream ();

      /**
       * Make sure no piece of the connection is null
       */
      if ((socket == null || in == null || out == null))
      {
        closeSocket (socket);
        throw new DeploymentSourceException ("deploymentThreadNullSocketPiece",
                                             MessageUtils.getResourceString ("deploymentThreadNullSocketPiece"),
                                             5);
      }
      
      if (isLoggingDebug ())
        logDebug ("successfully opened connection");    
      
      // Headers go out before the connection is cached, so the map and list only ever hold
      // connections that completed the handshake.
      SocketInfo socketInfo = new SocketInfo (socket, in, out, pDestination.toString ());
      try
      {
        sendHeaders (socketInfo);
      }
      catch (DeploymentSourceException exc)
      {
        closeSocket (socket);
        throw exc;
      }
      if (isLoggingDebug ())
        logDebug ("successfully sent headers");    
      
      // The map and the list are always filled together: the map for lookup, the list for
      // closeConnections.
      mSocketMap.put (pDestination, socketInfo);
      mSocketList.add (socketInfo);
      
      return socketInfo;
    }
    catch (IOException exc)
    {
      // Any IOException while connecting or getting the streams closes the socket, if one was
      // created, before rethrowing.
      closeSocket (socket);
      throw new DeploymentSourceException ("deploymentThreadIOExcOnConnect",
                                           MessageUtils.getResourceString ("deploymentThreadIOExcOnConnect", 
                                                                           agentAddr, new Integer (agentPort)),
                                           5,
                                           exc);
    }
  }
  
  private void closeSocket (Socket pSocket)
  {
    try 
    {
      if (pSocket != null)
        pSocket.close ();
    }
    catch (IOException e)
    {
      if (isLoggingError ())
        logError (MessageUtils.getResourceString ("deploymentThreadIOExcOnClose"), e); 
    }
  }
  
  /**
   * createProtocolObject uses the config's protocol if it is non-null, otherwise use default version. 
   */
  void createProtocolObject ()
  {
    // A protocol from the configuration takes priority. Otherwise a new DeploymentProtocolImpl is
    // created on every call.
    DeploymentProtocol protocol = mConfiguration.getDeploymentProtocol ();
    if (protocol == null)
      mProtocol = new DeploymentProtocolImpl ();
    else
      mProtocol = protocol;
  }
  
  /**
   * sendHeaders sends headers on the incoming connection (specified by socketinfo's stream handles).  The headers are configuration specific.
   * 
   * @param pConnection is the connection to use to contact the source
   * 
   * @exception a deployment exception is thrown if a fatal error occurs
   */
  void sendHeaders (SocketInfo pConnection)
    throws DeploymentSourceException
  {
    if (isLoggingDebug ())
      logDebug ("FileWorkerThread: sendHeaders()");
    // Cleared first, because registerDeploymentHeaderError is called back by the protocol during
    // sendHeaders and a stale error would be taken as this one.
    mHeaderError = null;
    
    try 
    {
      mProtocol.sendHeaders (pConnection.getInputStream (), pConnection.getOutputStream (), this);
    }
    catch (IOException exc)
    {
      throw new DeploymentSourceException ("deploymentThreadIOExcOnHeaders",
                                           MessageUtils.getResourceString ("deploymentThreadIOExcOnHeaders"),
                                           5,
                                           exc);
    }
    
    if (mHeaderError != null)
    {
      handleErrorLogging (mHeaderError);
      // Only level 4 and above aborts the connection. Level 3 is logged as a warning, and lower
      // levels are ignored.
      if (mHeaderError.getErrorLevel () >= 4)
        throw new DeploymentSourceException (mHeaderError);
    }
  }
  
  /**
   * handleErrorLogging
   *
   * @param pError
   */
  void handleErrorLogging (FileDeploymentError pError)
  {
    // Level 4 and above is logged as an error, exactly level 3 as a warning, and anything lower is
    // not logged.
    if (pError.getErrorLevel () >= 4)
    {
      if (isLoggingError ())
        logError (new DeploymentSourceException (pError));
    }
    else if (pError.getErrorLevel () == 3 &&
             isLoggingWarning ())
      logWarning (pError.getErrorMessage ());
  }
  
  /**
   * handleError
   *
   * @param pFile
   * @param pError
   */
  void handleError (VirtualFile pFile, FileDeploymentError pError)
    throws DeploymentSourceException
  {
    handleErrorLogging  (pError);
    DeploymentSourceException exc = new DeploymentSourceException (pError);
    
    /**
     * Log the error, and toss an exception
     */
    if (pError.getErrorLevel () >= 4)
    {
      if (pFile != null && isLoggingError ())
        logError (pError.getErrorMessage (), exc);
      
      throw exc;
    }
    /**
     * Just log if it is a file, and a warning
     */
    else if (pError.getErrorLevel () == 3 &&
             pFile != null &&
             isLoggingWarning ())
      logWarning (pError.getErrorMessage ());
  }
  
  
  /***********************
   *
   * Configuration/ApplicationLogging implementation
   *
   ***********************/
  /**
   * mLogger specifies an alternative logger, if necessary.
   */
  ApplicationLogging  mLogger = null;
  /**
   * getInternalLogger
   * 
   * @return mLogger if it is set, and returns the server otherwise.
   */
  public ApplicationLogging getInternalLogger ()
  {
    // mServer must be non-null unless a logger has been set, because every logging call goes
    // through this result.
    if (mLogger != null)
      return mLogger;
    
    return mServer;
  }
  
  /**
   * setLogger
   * 
   * @param pLogger is the logger.  This will be used if non-null.
   */
  public void setLogger (ApplicationLogging pLogger)
  {
    mLogger = pLogger;
  }
  
  /**
   * logs to internal logger, or the server otherwise
   */
  public ApplicationLogging getLogger()
  {
    /**
     * This is a special case.  File-synchronization needs to log to its main server, but sub-thread-objects
     * need to log to the correct application (Destination).  So, return "this" (a ApplicationLogging-implementing
     * wrapper interface, which logs to internal logger).
     */
    return this;
  }
  
  /**
   * isLoggingError
   * 
   * @return if server is configured to log errors
   */
  public boolean isLoggingError ()
  {
    return getInternalLogger ().isLoggingError ();
  }
  
  /**
   * setLoggingError 
   * 
   * @param pError 
   */
  public void setLoggingError (boolean pError)
  {
    // Logging levels come from the internal logger and cannot be changed through this object.
    // Every setLogging method throws.
    throw new IllegalArgumentException (MessageUtils.getResourceString ("deploymentThreadNoLoggingSets"));
  }
  
  /**
   * logError
   * 
   * @param pMessage 
   * @param pExc can be null
   */
  public void logError (String pMessage, Throwable pExc)
  {
    getInternalLogger ().logError (pMessage, pExc);
  }
  
  /**
   * logError
   * 
   * @param pExc
   */
  public void logError (Throwable pExc)
  {
    getInternalLogger ().logError (pExc);
  }
  
  /**
   * logError
   * 
   * @param pMessage
   */
  public void logError (String pMessage)
  {
    getInternalLogger ().logError (pMessage);
  }
  
  /**
   * isLoggingInfo
   * 
   * @return if server is configured to log infos
   */
  public boolean isLoggingInfo ()
  {
    return getInternalLogger ().isLoggingInfo ();
  }
  
  /**
   * setLoggingInfo 
   * 
   * @param pInfo 
   */
  public void setLoggingInfo (boolean pInfo)
  {
    throw new IllegalArgumentException (MessageUtils.getResourceString ("deploymentThreadNoLoggingSets"));
  }
  
  /**
   * logInfo
   * 
   * @param pMessage 
   * @param pExc can be null
   */
  public void logInfo (String pMessage, Throwable pExc)
  {
    getInternalLogger ().logInfo (pMessage, pExc);
  }
  
  /**
   * logInfo
   * 
   * @param pExc
   */
  public void logInfo (Throwable pExc)
  {
    getInternalLogger ().logInfo (pExc);
  }
  
  /**
   * logInfo
   * 
   * @param pMessage
   */
  public void logInfo (String pMessage)
  {
    getInternalLogger ().logInfo (pMessage);
  }
  
  /**
   * isLoggingWarning
   * 
   * @return if server is configured to log warnings
   */
  public boolean isLoggingWarning ()
  {
    return getInternalLogger ().isLoggingWarning ();
  }
  
  /**
   * setLoggingWarning 
   * 
   * @param pWarning 
   */
  public void setLoggingWarning (boolean pWarning)
  {
    throw new IllegalArgumentException (MessageUtils.getResourceString ("deploymentThreadNoLoggingSets"));
  }
  
  /**
   * logWarning
   * 
   * @param pMessage 
   * @param pExc can be null
   */
  public void logWarning (String pMessage, Throwable pExc)
  {
    getInternalLogger ().logWarning (pMessage, pExc);
  }
  
  /**
   * logWarning
   * 
   * @param pExc
   */
  public void logWarning (Throwable pExc)
  {
    getInternalLogger ().logWarning (pExc);
  }
  
  /**
   * logWarning
   * 
   * @param pMessage
   */
  public void logWarning (String pMessage)
  {
    getInternalLogger ().logWarning (pMessage);
  }
  
  /**
   * isLoggingDebug
   * 
   * @return if server is configured to log debug messages
   */
  public boolean isLoggingDebug ()
  {
    return getInternalLogger ().isLoggingDebug ();    
  }
  
  /**
   * setLoggingDebug 
   * 
   * @param pDebug 
   */
  public void setLoggingDebug (boolean pDebug)
  {
    throw new IllegalArgumentException (MessageUtils.getResourceString ("deploymentThreadNoLoggingSets"));
  }
  
  /**
   * logDebug 
   * 
   * @param pMessage 
   * @param pExc 
   */
  public void logDebug (String pMessage, Throwable pExc)
  {
    getInternalLogger ().logDebug (pMessage, pExc);
  }
  
  /**
   * logDebug (just logging message for debugging purposes).
   * 
   * @param pMessage 
   */
  public void logDebug (String pMessage)
  {
    getInternalLogger ().logDebug (pMessage);
  }
  
  /**
   * logDebug (just logging a stack trace for debugging purposes)
   * 
   * @param pExc
   */
  public void logDebug (Throwable pExc)
  {
    getInternalLogger ().logDebug (pExc);
  }
}
