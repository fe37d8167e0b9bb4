package atg.epub.servlet;

import atg.core.io.FileUtils;
import atg.droplet.DropletException;
import atg.servlet.UploadedFile;
import atg.vfs.VirtualFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;

import javax.servlet.ServletException;

public class TextFileAssetFormHandler
    extends GenericFileAssetFormHandler
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/" +
      "TextFileAssetFormHandler.java#4 $$Change: 1179550 $";
  
  /**
   * Gets the editor object, creating the FileEditor on first use.
   */
  @Override
  public Object getAssetEditor()
  {
    // The editor is created lazily and then kept, so the same instance and its text persist for
    // this handler.
    if (mEditor == null) {
      mEditor = new FileEditor(this);
    }
    return mEditor;
  }

  /**
   * Editor bean exposing the file's text and the handler's file properties.
   */
  public class FileEditor {

    private TextFileAssetFormHandler mFormHandler;

    public FileEditor(TextFileAssetFormHandler pFormHandler) {
      mFormHandler = pFormHandler;
    }

    //-------------------------------------
    // property: Text
    private String mText;
    //-------------------------------------

    public String getText() { 
      // Until text is set, the editor shows the file's current contents. Setting it back to null
      // restores this fallback.
      if (mText == null) {
        return getTextContents();
      }
      return mText;
    }
    public void setText(String pText) { 
      mText = pText;
    }

    //-------------------------------------
    // property: ParentFolderPath
    //-------------------------------------
    public String getParentFolderPath() {return mFormHandler.getParentFolderPath();}
    public void setParentFolderPath(String pParentFolderPath) {mFormHandler.setParentFolderPath(pParentFolderPath);}

    //-------------------------------------
    // property: FileName
    //-------------------------------------
    public String getFileName() {return mFormHandler.getFileName();}
    public void setFileName(String pFileName) {mFormHandler.setFileName(pFileName);}

    //-------------------------------------
    // property: FileUpload
    //-------------------------------------
    public UploadedFile getUploadedFile() {return mFormHandler.getUploadedFile();}
    public void setUploadedFile(UploadedFile pUploadedFile) {mFormHandler.setUploadedFile(pUploadedFile);}

    private String[] mTest;

  }

  //-------------------------------------
  // private members
  //-------------------------------------
  private FileEditor mEditor;

  //-------------------------------------

  /**
   * Write the content of the specified Reader to the currently
   * configured file, if that file exists and is writable.
   *
   *
   * @param pReader the reader to be used to obtain the content.
   * @return <code>true</code>; a failure while writing is thrown
   *         as an IOException.
   */
  public boolean writeContents(Reader pReader) throws IOException {

    boolean result = true;

    VirtualFile vf = getFile();

    if (isLoggingDebug()) {
      logDebug("writeContents() file: " + vf);
      logDebug("  pReader = " + pReader);
      if (vf != null) {
        logDebug("  file.exists() = " + vf.exists());
        logDebug("  file.canWrite() = " + vf.canWrite());
      }
    }

    // With no file nothing is written and true is still returned.
    if (vf != null) {
      // report files that cannot be written
      if (!vf.canWrite()) {
        // An unwritable file is only logged. The check below then skips the write and true is
        // returned.
        logError("Unable to write to file: " + vf.getName());
      }

      OutputStream out = null;
      try {

        // A null reader or a file that does not exist is also skipped silently, with true
        // returned.
        if (pReader != null &&
            vf != null &&
            vf.exists() &&
            vf.canWrite() ) {

          if (isLoggingDebug()) {
            logDebug("  file is: " + vf.getCanonicalPath());
          }

          out = vf.getOutputStream();

          // The file is written in the default encoding, while uploaded content is read in the
          // upload encoding, so an upload is re-encoded on the way through.
          OutputStreamWriter writer = new OutputStreamWriter(out, getDefaultEncoding());
          if (pReader != null) {
            FileUtils.copyReaderToWriter(pReader, writer, true);
          }
        }
      } catch (IOException ioe) {
        result = false;
        // The flag is cleared before rethrowing, but the caller sees the exception, not the return
        // value.
        throw ioe;
      } finally {
        // A failure to close is swallowed so it cannot replace an exception already in flight.
        if (out != null) {
          try { out.close(); } catch (IOException ioe) {}
        }
      }
    }

    return result;
  }

  /**
   * Writes the uploaded content, or the editor text when nothing was
   * uploaded, to the file and clears the editor text.
   */
  @Override
  public void update()
      throws IOException, ServletException
  {
    if (isLoggingDebug()) {
      logDebug("GenericFileAssetFormHandler.update()");
    }

    InputStream in = null;
    Reader reader = null;

    try {
      in = super.getContentInputStream();
      if (in != null) {       
        // Uploaded content takes precedence over the editor text.
        reader = new InputStreamReader(in, getUploadFileEncoding());
      }
      else if (mEditor != null) {
        reader = new StringReader(mEditor.getText());
      }
      writeContents(reader);
    } catch (IOException ioe) {
      // The cause's message is preferred when there is one, so the form shows the underlying
      // error.
      if (ioe.getCause() != null) {
        addFormException(new DropletException(ioe.getCause().getMessage()));
      }
      else {
        addFormException(new DropletException(ioe.getMessage()));
      }
      logDebug("error getting contentInputStream", ioe);
      return;
    } finally {
      // Each close has its own try, so a failure closing the reader still lets the stream be
      // closed.
      try {
        if (reader != null) reader.close();
      }
      catch (IOException ioe) {
        if (isLoggingError())
          logError("error closing stream", ioe);
      }
      try {
        if (in != null) in.close();
      }
      catch (IOException ioe) {
        if (isLoggingError())
          logError("error closing stream", ioe);
      }
    }

    // Reset the mEditor text in the event that the asset is
    // reedited
    if (mEditor != null) {
      // Clearing the text makes the next getText read the file again, so a re-edit shows the
      // written contents.
      mEditor.setText(null);
      if (isLoggingDebug()) {
        logDebug("cleared editor text");
      }
    }

  }
}
