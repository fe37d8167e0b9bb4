package atg.epub.servlet;

import atg.droplet.DropletFormException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVFSContext;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This class allows the user to create new folders.
 **/
public class FolderAssetFormHandler extends GenericFileAssetFormHandler {

  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/FolderAssetFormHandler.java#3 $$Change: 1174377 $";

  // Data to represent the EPub Asset.
  private FileEditor mEditor;

  /**
   * The FileEditor object is returned from the getAssetEditor() method.
   * When a new file property is defined, the property must be defined
   * in the FileEditor object.
   **/
  @Override
  public Object getAssetEditor() {
    // The editor is created on first use and then reused, so every caller gets the same instance
    // bound to this handler.
    if (mEditor == null) {
      mEditor = new FileEditor(this);
    }
    return mEditor;
  }

  
  
  /**
   * Create the folder specified by getCreatePath()
   *
   * @return  the newly created VirtualFile, or null on error.
   * @exception IOException on I/O errors
   * @exception ServletException for servlet related errors.
   **/
  @Override
  public VirtualFile create() throws IOException, ServletException {

    // Creates the folder and any missing parents. An existing folder is reported on the form and
    // null is returned.
    VirtualPath path = getCreatePath();
    VirtualFile file = getVFS().getFile(path);

    if(isLoggingDebug()) {
      logDebug("create() path: " + path + " file: " + file);
    }

    if (!file.exists()) {
      // set the item type within the RepositoryVFSContext
      RepositoryVFSContext.setItemTypeContext(getItemType());
      // The item type context is set just before this call so it is in place while the folders are
      // created.
      if (!file.mkdirs()) {
        addFormException(new DropletFormException("Could not create folder: "+file.getName(), 
                                       getAbsoluteName(), 
                                       "createFolderFailed"));
        file = null;
      }
    } 
    else {
      addFormException(new DropletFormException("Folder Exists: "+file.getName(), 
                                     getAbsoluteName(), 
                                     "fileExists"));
      file = null;
    }

    return file;
  }



  /**
   * <code>FileEditor</code> allows access to a vfs file's properties
   * for read and write.  The set is called
   * when the formhandler's properties are updated.
   **/
  public class FileEditor {

    /**
     * The editor holds no values of its own; every property is read from and written to this form
     * handler.
     */
    private FolderAssetFormHandler mFormHandler;

    /**
     * Constructs the FileEditor object
     *
     * @param pFormHandler The Content FormHandler object containing the asset props.
     **/
    public FileEditor(FolderAssetFormHandler pFormHandler) {
      mFormHandler = pFormHandler;
    }

    public String getParentFolderPath() {
      return mFormHandler.getParentFolderPath();
    }

    public void setParentFolderPath(String pParentFolderPath) {
      mFormHandler.setParentFolderPath(pParentFolderPath);
    }

    public String getFileName() {
      return mFormHandler.getFileName();
    }

    public void setFileName(String pFileName) {
      mFormHandler.setFileName(pFileName);
    }
  }


  /**
   * This simple bean info exposes only the fileName and parentFolderPath
   * properties of the FileEditor.
   **/
  public static class FileEditorBeanInfo
    extends SimpleBeanInfo {
    private PropertyDescriptor[] mPropertyDescriptors;
    private BeanDescriptor mBeanDescriptor;
    private EventSetDescriptor[] mEventSetDescriptors;
    private MethodDescriptor[] mMethodDescriptors;

	@Override
    public PropertyDescriptor[] getPropertyDescriptors() {
      // Descriptors are built lazily and cached. If introspection fails, the error is printed,
      // null is returned, and building is tried again on the next call.
      if (mPropertyDescriptors == null) {
        try {
          // These names must match getter/setter pairs on FileEditor, or the constructor throws
          // IntrospectionException.
          PropertyDescriptor fnd = new PropertyDescriptor("fileName", FileEditor.class);
          fnd.setDisplayName(FormHandlerResources.getString("filenamePropertyDisplayName"));

          PropertyDescriptor pfpd = new PropertyDescriptor("parentFolderPath", FileEditor.class);
          pfpd.setDisplayName(FormHandlerResources.getString("parentFolderPropertyDisplayName"));

          mPropertyDescriptors = new PropertyDescriptor[] {fnd, pfpd};
        }
        catch (IntrospectionException ie) {
          System.out.println(ie);
        }
      }
      return mPropertyDescriptors;
    }

	@Override
    public BeanDescriptor getBeanDescriptor() {
      if (mBeanDescriptor == null) {
        mBeanDescriptor = new BeanDescriptor(FileEditor.class);
      }
      return mBeanDescriptor;
    }

	@Override
    public EventSetDescriptor[] getEventSetDescriptors() {
      if (mEventSetDescriptors == null) {
        // Empty arrays declare that the editor exposes no events and no methods.
        mEventSetDescriptors = new EventSetDescriptor[0];
      }
      return mEventSetDescriptors;
    }

	@Override
    public MethodDescriptor[] getMethodDescriptors() {
      if (mMethodDescriptors == null) {
        mMethodDescriptors = new MethodDescriptor[0];
      }
      return mMethodDescriptors;
    }
  }
}
