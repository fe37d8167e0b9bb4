// Stand-in for the host platform's DeploymentConfiguration: settings of the file deployment protocol.
package atg.deployment.file;

public class DeploymentConfiguration {
  /** The port an agent's file deployment server listens on when none is given. */
  public static final int DEFAULT_PORT = 8810;

  // Settings of the file deployment protocol (DeploymentProtocolImpl, FileDeploymentServer).
  private int mBufferSize = 64 * 1024;
  private int mMaximumStringLength = 4096;
  private long mMaximumFileSize = -1;
  private java.net.InetAddress mClientAddr;
  private Integer mClientPort;
  private javax.net.SocketFactory mSocketFactory;
  private DeploymentProtocol mDeploymentProtocol;
  private Boolean mDistrustFileSize = Boolean.TRUE;
  private long mMaxSizeHeldInMemory = 1024 * 1024;
  private long mCompressionMemoryThreshold = 1024 * 1024;
  private long mMinSizeForCompression = Long.MAX_VALUE;
  private int mDefaultCompressionCode = 0;
  private java.util.Map mCompressionHandlerMap = new java.util.HashMap();

  public int getBufferSize() { return mBufferSize; }
  public void setBufferSize(int pSize) { mBufferSize = pSize; }
  public int getMaximumStringLength() { return mMaximumStringLength; }
  public void setMaximumStringLength(int pLength) { mMaximumStringLength = pLength; }
  /** Largest file sent; -1 for no limit. */
  public long getMaximumFileSize() { return mMaximumFileSize; }
  public void setMaximumFileSize(long pSize) { mMaximumFileSize = pSize; }
  /** Local address and port the sender binds to; null for any. */
  public java.net.InetAddress getClientAddr() { return mClientAddr; }
  public void setClientAddr(java.net.InetAddress pAddr) { mClientAddr = pAddr; }
  public Integer getClientPort() { return mClientPort; }
  public void setClientPort(Integer pPort) { mClientPort = pPort; }
  public javax.net.SocketFactory getSocketFactory() { return mSocketFactory; }
  public void setSocketFactory(javax.net.SocketFactory pFactory) { mSocketFactory = pFactory; }
  /** The protocol; null for DeploymentProtocolImpl. */
  public DeploymentProtocol getDeploymentProtocol() { return mDeploymentProtocol; }
  public void setDeploymentProtocol(DeploymentProtocol pProtocol) { mDeploymentProtocol = pProtocol; }
  /** Whether a file's bytes are counted rather than its length believed. */
  public Boolean getDistrustFileSize() { return mDistrustFileSize; }
  public void setDistrustFileSize(Boolean pDistrust) { mDistrustFileSize = pDistrust; }
  public long getMaxSizeHeldInMemory() { return mMaxSizeHeldInMemory; }
  public void setMaxSizeHeldInMemory(long pSize) { mMaxSizeHeldInMemory = pSize; }
  public long getCompressionMemoryThreshold() { return mCompressionMemoryThreshold; }
  public void setCompressionMemoryThreshold(long pSize) { mCompressionMemoryThreshold = pSize; }
  /** Files at least this long are sent compressed with the default compression code. */
  public long getMinSizeForCompression() { return mMinSizeForCompression; }
  public void setMinSizeForCompression(long pSize) { mMinSizeForCompression = pSize; }
  public int getDefaultCompressionCode() { return mDefaultCompressionCode; }
  public void setDefaultCompressionCode(int pCode) { mDefaultCompressionCode = pCode; }
  /** Compression code (as a string) to its CompressionHandler. */
  public java.util.Map getCompressionHandlerMap() { return mCompressionHandlerMap; }
  public void setCompressionHandlerMap(java.util.Map pMap) { mCompressionHandlerMap = pMap; }
}
