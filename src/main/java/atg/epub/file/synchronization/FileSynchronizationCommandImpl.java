package atg.epub.file.synchronization;

import atg.deployment.file.CompressionHandler;
import atg.deployment.file.DeploymentConfiguration;
import atg.deployment.file.DeploymentSourceException;
import atg.deployment.file.FileDeploymentCommand;
import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.FileChecksum;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A default implementation of the FileDeploymentCommand interface
 * for files held in a virtual file system.
 *
 * @see atg.deployment.file.DeploymentConfiguration
 * @see atg.deployment.file.FileDeploymentCommand
 */
public class FileSynchronizationCommandImpl implements FileDeploymentCommand {

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/synchronization/FileSynchronizationCommandImpl.java#4 $$Change: 1179550 $";
  
  // Instance variables
  int mOpcode = -1;
  VirtualFileSystem mVFS = null;
  VirtualFile       mFile = null;
  DeploymentConfiguration mConfiguration = null;
  byte[] mUncompressedData = null;
  /**
   * This is filled only when the source length is below the compression memory threshold.
   * Otherwise getInputStream compresses the file again on each call.
   */
  byte[] mCompressedData = null;
  /**
   * -1 means the compressed size has not been counted yet. The first compressed-branch call to
   * getFileSize sets it, and later calls return it unchanged.
   */
  long mCompressedSize = -1;
  /**
   * This one buffer is reused by every read on this command, so calls on the same instance must
   * not overlap.
   */
  byte[] mBuffer = null;
  /**
   * -1 means no checksum is known yet. getChecksum fills it from the uncompressed contents and
   * returns it from then on.
   */
  long mChecksum = -1;
  ApplicationLogging mLogger = null;
  
  /**
   * Creates a new FileSynchronizationCommandImpl from the specified data.
   */
  public FileSynchronizationCommandImpl(int pOpcode,
                                        VirtualFileSystem pVFS,
                                        VirtualFile pFile,
                                        DeploymentConfiguration pConfiguration,
                                        ApplicationLogging pLogger) {
    
    // Save the original data
    mOpcode = pOpcode;
    mVFS = pVFS;
    mFile = pFile;
    mConfiguration = pConfiguration;
    // The logger and configuration must be non-null, since every method calls them without a null
    // test.
    mLogger = pLogger;
    
    // Allocate buffer
    mBuffer = new byte[mConfiguration.getBufferSize()];
  }

  //----------------------------------------
  /**
   * Returns the FileDeploymentCommand opcode.  See the
   * atg.deployment.file.FileDeploymentCommand interface for more details.
   */
  public int getOperationCode() {
    
    return mOpcode;
  }
  
  //----------------------------------------
  /**
   * Returns the path of the file on the deployment target.
   */
  public String getFilePath() throws DeploymentSourceException {
    
    return mFile.getPath();
  }
  
  //----------------------------------------
  /**
   * Returns the Nucleus absolute name of the virtual file system
   * component that uploaded the file.
   */
  public String getComponentPath() {
    
    // The result is null when the file system is not a Nucleus GenericService.
    if (mVFS instanceof GenericService)
      return ((GenericService) mVFS).getAbsoluteName();
    
    return null;
  }
  
  //----------------------------------------
  /**
   * Returns the last modified time of the source file.
   *
   * @return the last modified time stamp of the file.
   * @exception DeploymentSourceException
   */
  public long getLastModified() 
    throws DeploymentSourceException {

    long lastmod = getFile().getLastModified();
    if (mLogger.isLoggingDebug())
      mLogger.logDebug("getLastModified for " + mFile.getPath() + " returning " + lastmod);
    return lastmod;
    
  }
    
  //----------------------------------------
  /**
   * Returns the checksum of the uncompressed file contents.
   *
   * @return the checksum value of the file.
   * @exception DeploymentSourceException if the checksum could not be 
   *               calculated.
   */
  public long getChecksum()
    throws DeploymentSourceException {

    // First, if a checksum was pre-set, return that.
    if (mChecksum != -1) {
      // A stored value is returned without re-reading, so later changes to the file are not
      // reflected.
      if (mLogger.isLoggingDebug())
	mLogger.logDebug("getChecksum for " + mFile.getPath() + " returning local checksum " + mChecksum);
      return mChecksum;
    }

    // Calculate the checksum by reading the uncompressed file contents.
    InputStream inputStream = null;
    try {
      inputStream = getUncompressedInputStream();
      // The checksum always covers the uncompressed contents, whatever compression code applies.
      long checksum = FileChecksum.calculateChecksum(inputStream, mBuffer);
      if (mLogger.isLoggingDebug())
	mLogger.logDebug("getChecksum for " + mFile.getPath() + " returning calculated checksum " + checksum);
      mChecksum = checksum;
      return checksum;
    }
    catch (IOException exc) {
      throw new DeploymentSourceException("deploymentFileCommandIOExcReadFile",
                                          MessageUtils.getResourceString("deploymentFileCommandIOExcReadFile",
                                                                         getFilePath()));
      
    } finally {
      // A failure while closing is only logged, so an already computed checksum is still returned.
      try { 
	if (inputStream != null)
	  inputStream.close(); 
      }catch (IOException ioe) {
        if (mLogger.isLoggingError())
          mLogger.logError(MessageUtils.getResourceString("errorClosingStream"), ioe);
      }
    }
  }

  //----------------------------------------
  /**
   * Returns the size of the deployment data file, which is either the size of 
   * the uncompressed file stream, or the size of the compressed input stream, 
   * as specified by the file compression code.
   *
   * @return the size of the file.
   * @exception DeploymentSourceException.
   */
  public long getFileSize()
    throws DeploymentSourceException {

    // If there is no compression, just return the size of the source file.
    if (getCompressionCode() == 0) {
      
      // Unless it's distrusted.
      if (mConfiguration.getDistrustFileSize() == Boolean.TRUE) {
	
	// Get file size from the VFS.
	long length = getFile().getLength();

	// If we haven't already read the data, read it in now (if it's
	// not too large to do so).  This will perform an integrity 
	// verification.
	if (mUncompressedData == null) {
	  // Above the in-memory limit nothing is read, so the returned length goes unverified.
	  if (length <= mConfiguration.getMaxSizeHeldInMemory())
	    getUncompressedInputStream();
	}
	else {
	
	  // Otherwise verify the already read data..
	  if (mUncompressedData.length != length)
	    throw new DeploymentSourceException("deploymentFileCommandSizeMismatch",
                                                MessageUtils.getResourceString("deploymentFileCommandSizeMismatch",
                                                                               new Long(length),
                                                                               new Integer(mUncompressedData.length)));
	}

	// Looks all right; return the original length.
	if (mLogger.isLoggingDebug())
	  mLogger.logDebug("getFileSize for " + mFile.getPath() + " returning uncompressed file size " + length);
	return length;
      }
      else {
	
	// Ensure the file was read.
	if (mUncompressedData == null)
	  getUncompressedInputStream();
	
	// When sizes are trusted, the whole file is cached even if it is large, and the size reported
	// is the byte count actually read.
	return mUncompressedData.length;
      }
    }

    // Otherwise, we need to read through the compressed stream and count the bytes.
    else {
      
      // Determine if the file has already been compressed into memory.
      if (mCompressedSize >= 0) {
	if (mLogger.isLoggingDebug())
	  mLogger.logDebug("getFileSize for " + mFile.getPath() + " returning local compressed file size " + mCompressedSize);
	return mCompressedSize;
      }

      // We haven't started reading from the file yet, so open the input
      // stream now.  When received, count the number of bytes by reading
      // the stream.  If the source file is smaller than the threshold for
      // in-memory file storage after compression, then create a
      // ByteArrayOutputStream to write into as well.
      InputStream in = null;
      int numRead;
      long total;
      ByteArrayOutputStream out = null;
      
      try {
	in = getInputStream();
	// The threshold is tested against the uncompressed source length, not the compressed result.
	long fileSize = getFile().getLength();
	if (fileSize < mConfiguration.getCompressionMemoryThreshold())
	  out = new ByteArrayOutputStream(mConfiguration.getBufferSize());
	numRead = 0;
	total = 0;
	// read returns -1 only at end of stream, and a read of 0 bytes adds nothing to the total.
	while (numRead > -1) {
	  numRead = in.read(mBuffer);
	  if (numRead > -1) {
	    total += numRead;
	    if (out != null)
	      out.write(mBuffer, 0, numRead);
	  }
	}
	// The count is stored even when the bytes themselves are not kept, so later calls skip the
	// re-read.
	mCompressedSize = total;
	if (out != null) {
	  mCompressedData = out.toByteArray();
	  if (mLogger.isLoggingDebug())
	    mLogger.logDebug("getFileSize for " + mFile.getPath() + " saving compressed data, length = " + mCompressedData.length);
	}
	if (mLogger.isLoggingDebug())
	  mLogger.logDebug("getFileSize for " + mFile.getPath() + " returning calculated compressed file size " + total);
	return mCompressedSize;
      }
      catch (IOException exc) {
	throw new DeploymentSourceException("deploymentFileCommandIOExcReadFile",
                                            MessageUtils.getResourceString("deploymentFileCommandIOExcReadFile",
                                                                            getFilePath()), exc);
      }
      finally {
	try {
	  if (in != null)
	    in.close();
	  if (out != null)
	    out.close();
	}
	catch (IOException exc) {
	  // Throwing here replaces any exception already propagating from the try block.
	  throw new DeploymentSourceException("deploymentFileCommandIOExcCloseFile",
                                              MessageUtils.getResourceString("deploymentFileCommandIOExcCloseFile",
                                                                             getFilePath()), exc);
	}
      }
    }
  }
  
  //----------------------------------------
  /**
   * Returns the code indicating the compression expected to be performed
   * on the file.  See comments in FileDeploymentCommand for more details.
   *
   * @return an integer indicating the compression code to use for the file.
   * @exception DeploymentSourceException.
   */
  public int getCompressionCode()
    throws DeploymentSourceException {

    long fileSize = getFile().getLength();
    // A file exactly at the minimum size is compressed. Anything smaller gets code 0, meaning no
    // compression.
    if (fileSize >= mConfiguration.getMinSizeForCompression()) {
      if (mLogger.isLoggingDebug())
	mLogger.logDebug("getCompressionCode for " + mFile.getPath() + " returning code " + mConfiguration.getDefaultCompressionCode());
      return mConfiguration.getDefaultCompressionCode();
    }
    else {
      if (mLogger.isLoggingDebug())
	mLogger.logDebug("getCompressionCode for " + mFile.getPath() + ", size " + fileSize + " too small, returning no compression ");
      return 0;
    }
  }
  
  //----------------------------------------
  /**
   * Opens the command sources and returns an InputStream that can be used
   * to read the uncompressed file contents.
   *
   * @return an InputStream providing sequential access to the uncompressed
   *    file data.
   * @exception DeploymentSourceException.
   */
  public InputStream getUncompressedInputStream()
    throws DeploymentSourceException {

    if (mLogger.isLoggingDebug())
      mLogger.logDebug("getUncompressedInputStream for " + mFile.getPath());
    
    // If we already have that data in memory, clone the byte array pointer.
    if (mUncompressedData != null) {
      if (mLogger.isLoggingDebug())
	mLogger.logDebug("getUncompressedInputStream for " + mFile.getPath() + ": returning previously cached data size " + mUncompressedData.length);
      // Each call wraps the same array in a new stream, so every caller starts reading from
      // position zero.
      return new ByteArrayInputStream(mUncompressedData);
    }

    // Open the file for reading
    try {
      VirtualFile file = getFile();
      long length = file.getLength();
      InputStream in = file.getInputStream();

      // If the file is too large to cache in memory and its size is
      // distrusted, just return the stream.
      if ((length > mConfiguration.getMaxSizeHeldInMemory()) &&
	  (mConfiguration.getDistrustFileSize() == Boolean.TRUE)) {
	if (mLogger.isLoggingDebug())
	  mLogger.logDebug("getUncompressedInputStream for " + mFile.getPath() + ": too large to cache, returning data size " + length);
	return in;
      }

      
      // Otherwise, read the file contents into a byte array, and then return
      // an InputStream that provides access to it.
      int numRead;
      // The length is clamped so it can serve as an int capacity. For example, 3,000,000,000
      // becomes 2,147,483,647.
      int intlength = ((length > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) length);
      ByteArrayOutputStream out = new ByteArrayOutputStream(intlength);
      numRead = 0;
      try {
      while (numRead > -1) {
	numRead = in.read(mBuffer);
	if (numRead > -1 && out != null)
	  out.write(mBuffer, 0, numRead);
      }
      } finally {
        in.close();
      }
      mUncompressedData = out.toByteArray();
      // The length check runs only when sizes are distrusted. When they are trusted, whatever the
      // stream yields is accepted.
      if ((mConfiguration.getDistrustFileSize() == Boolean.TRUE) &&
          (mUncompressedData.length != length))
        throw new DeploymentSourceException("deploymentFileCommandSizeMismatch",
                                            MessageUtils.getResourceString("deploymentFileCommandSizeMismatch",
                                                                           new Long(length),
                                                                           new Integer(mUncompressedData.length)));
      
      // Return the data
      if (mLogger.isLoggingDebug())
        mLogger.logDebug("getUncompressedInputStream for " + mFile.getPath() + ": caching and returning data size " + mUncompressedData.length);
      return new ByteArrayInputStream(mUncompressedData);
    }
    catch (IOException exc) {
      throw new DeploymentSourceException("deploymentFileCommandIOExcReadFile",
                                          MessageUtils.getResourceString("deploymentFileCommandIOExcReadFile",
                                                                          getFilePath()), exc);
    }
  }

  //----------------------------------------
  /**
   * Opens the command sources and returns an InputStream that can be used
   * to read the compressed file contents.
   *
   * @return an InputStream providing sequential access to the compressed
   *    file data.
   * @exception DeploymentSourceException.
   */
  public InputStream getInputStream()
    throws DeploymentSourceException {

    InputStream inputStream = null;
    try {
      
      // If we already have the compressed data in memory, we can simply
      // return a ByteArrayInputStream to provide access to the already
      // read contents.
      int compressionCode = getCompressionCode();

      // The compression code is derived again from the current file length on every call, and the
      // cached bytes are used only while it stays non-zero.
      if ((compressionCode != 0) &&
	  (mCompressedData != null)) {
	
	if (mLogger.isLoggingDebug())
	  mLogger.logDebug("getInputStream for " + mFile.getPath() + " returning local data, length " + mCompressedData.length); 
	
	return new ByteArrayInputStream(mCompressedData);
      }
      
      // If compression was not requested, we can simply pass on the uncompressed 
      // source stream.
      if (compressionCode == 0) {
	if (mLogger.isLoggingDebug())
	  mLogger.logDebug("getInputStream for " + mFile.getPath() + " returning uncompressed file stream, size " + getFile().getLength());
	// With no compression, the uncompressed stream is passed on as is, including its in-memory
	// cache.
	return getUncompressedInputStream();
      }
      
      // Otherwise, create an InputStream that will compress the file on the fly.
      CompressionHandler handler = (CompressionHandler) mConfiguration.getCompressionHandlerMap().get(String.valueOf(compressionCode));
      // Handlers are looked up by the code's decimal string, so code 1 is found under the key "1".
      if (handler == null) 
	throw new DeploymentSourceException("deploymentFileCommandBadCompressMap",
                                            MessageUtils.getResourceString("deploymentFileCommandBadCompressMap",
                                                                           new Integer(compressionCode)));
      if (mLogger.isLoggingDebug())
	mLogger.logDebug("getInputStream for " + mFile.getPath() + " returning compressed file stream");
      inputStream = getUncompressedInputStream();
      // The compressing stream wraps the uncompressed one, which may be cached bytes or, for large
      // distrusted files, the live file stream.
      InputStream compressed = handler.compressInputStream(inputStream);
      inputStream = null;
      return compressed;
    }
    catch (IOException exc) {
      throw new DeploymentSourceException("deploymentFileCommandIOExcReadFile",
                                          MessageUtils.getResourceString("deploymentFileCommandIOExcReadFile",
                                                                          getFilePath()), exc);
    } finally {
      try {
	if (inputStream != null)
	  inputStream.close();
      } catch (IOException ioe) {
        if (mLogger.isLoggingError()) 
          mLogger.logError(MessageUtils.getResourceString("errorClosingStream"), ioe);
      }
    }
  }

  //---------------------------------------------------------------------
  VirtualFile getFile() { return mFile; }
  
}
