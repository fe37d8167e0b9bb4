package atg.epub.servlet;

import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVFSContext;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;

/**
 *  This form handler provides handling of generic files.
 *
 * 
 **/

public
class GenericFileAssetFormHandler extends BaseFileAssetFormHandler {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/GenericFileAssetFormHandler.java#4 $$Change: 1179550 $";

  /**
   * Create the VirtualFile specified by getCreatePath()
   *
   * @return  the newly created VirtualFile, or null on error.
   * @exception IOException on I/O errors
   * @exception ServletException for servlet related errors.
   **/
  @Override
  public VirtualFile create() throws IOException, ServletException {

    // Creates an empty file at the create path. An existing file, or a false result from
    // createNewFile, is reported against the fileName field and null is returned.
    VirtualPath path = getCreatePath();
    VirtualFile file = getVFS().getFile(path);

    if(isLoggingDebug()) {
      logDebug("create() path: " + path + " file: " + file);
    }

    if (!file.exists()) {
      // set the item type within the RepositoryVFSContext
      RepositoryVFSContext.setItemTypeContext(getItemType());
      boolean fileCreated = file.createNewFile();
      if (fileCreated == false) {
	addFormException(new DropletFormException(
		FormHandlerResources.getString("errorUnableToCreateFile"), 
                                   getAbsoluteName()+".fileName", 
                                   "unableToCreateFile"));
	file = null;
      }
    } 
    else {
      addFormException(new DropletFormException(
		FormHandlerResources.getString("errorFileAlreadyExists"), 
                                   getAbsoluteName()+".fileName", 
                                   "fileExists"));
      file = null;
    }

    return file;

  }


  /**
   * Gets the content as an input stream. if a stream is returned,
   * this method assumes the input stream must be closed by the
   * caller.
   */
  public InputStream getContentInputStream () throws IOException, ServletException {
    // By default the content is the uploaded file; overriding this changes what update writes.
    return getUploadedFileInputStream();
  }

  /**
   * This is the method used to update the asset
   *
   * @exception IOException
   * @exception ServletException
   **/
  @Override
  public void update () throws IOException, ServletException {
    InputStream in = null;

    if (isLoggingDebug()) {
      logDebug("GenericFileAssetFormHandler.update()");
    }

    // A null stream writes nothing and leaves the current content as it is. The stream is always
    // closed in finally, and a close failure is only logged.
    try {
      in = getContentInputStream();
      if (in != null) {
	writeContents(in);
      }
    } catch (IOException ioe) {
      addFormException(new DropletException("unable to update file contents"));
      logError("error getting contentInputStream", ioe);
    } finally {
      try {
	if (in != null) { in.close(); }
      } catch (IOException ioe) {
	if (isLoggingError()) {
	  logError("error closing stream", ioe);
	}
      }
    }
  }


}
