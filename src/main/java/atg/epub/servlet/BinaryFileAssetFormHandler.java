package atg.epub.servlet;

import atg.droplet.DropletFormException;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.vfs.VirtualFile;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Form handler for binary file assets. Creation is refused unless a non-empty file has been
 * uploaded. Form fields reach the upload, folder and name through the FileEditor returned by
 * getAssetEditor().
 */
public class BinaryFileAssetFormHandler extends GenericFileAssetFormHandler {
    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
      "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/BinaryFileAssetFormHandler.java#3 $$Change: 1174377 $";
    
    //-------------------------------------
    private FileEditor mEditor;

    //-------------------------------------
    /**
     * Creates a new asset based on information stored in this form handler.
     * If no file is uploaded, a form exception is added and null is returned.
     * 
     * @return the newly created Asset object, or null
     * @exception IOException thrown if a file cannot be read from or written to
     * @exception ServletException propagated from the superclass
     */
    @Override
    public VirtualFile create() throws IOException, ServletException {
        // Stays null when the upload check fails, so callers get null instead of a new asset and
        // must check the form exceptions.
        VirtualFile result = null;

        // Ensure that an uploaded file exists
        if (getUploadedFile() == null || getUploadedFile().getFileSize() == 0) {
            
            // If not, add a form error
            DropletFormException dfe =
            new DropletFormException(
              FormHandlerResources.getMsgResource("fileRequiredOnCreate", ServletUtil.getUserLocale()),
              getAbsoluteName() + ".assetEditor.uploadedFile",
              "missingRequiredProperty");
            // A missing upload and a zero-byte upload are treated the same way. The property path
            // "<absoluteName>.assetEditor.uploadedFile" matches the bean path
            // getAssetEditor().getUploadedFile(), so the error is tied to the upload field.
            addFormException(dfe);
        } else {
        
            // Invoke superclass behavior
            result = super.create();
        }
        return result;
    }
    
    //-------------------------------------
    /**
     * Returns the asset editor object.
     */
    @Override
    public Object getAssetEditor() {
        // Created lazily, once per form handler, so every caller gets the same editor instance.
        if (mEditor == null)
            mEditor = new FileEditor(this);
        return mEditor;
    }
    
    //-------------------------------------
    /**
     * A simple "pass through" object that allows beans-style 
     * getters/setters for the properties that will be used to
     * edit a binary file.
     */
    public class FileEditor  {
        //-------------------------------------
        private BinaryFileAssetFormHandler mFormHandler;
        
        //-------------------------------------
        /**
         * Creates a new FileEditor associated with the given 
         * BinaryFileAssetFormHandler.
         * 
         * @param pFormHandler the form handler associated with this
         * file editor
         */
        public FileEditor(BinaryFileAssetFormHandler pFormHandler) {
            // The editor holds no values of its own. Every getter and setter passes straight
            // through to this handler, so a value set through the editor is the same value the
            // handler sees.
            mFormHandler = pFormHandler;
        }
        
        //-------------------------------------
        public String getParentFolderPath() {
            return mFormHandler.getParentFolderPath();
        }
        
        //-------------------------------------
        public void setParentFolderPath(String pParentFolderPath) {
            mFormHandler.setParentFolderPath(pParentFolderPath);
        }
        
        //-------------------------------------
        public String getFileName() {
            return mFormHandler.getFileName();
        }
        
        //-------------------------------------
        public void setFileName(String pFileName) {
            mFormHandler.setFileName(pFileName);
        }
        
        //-------------------------------------
        public UploadedFile getUploadedFile() {
            return mFormHandler.getUploadedFile();
        }
        
        //-------------------------------------
        public void setUploadedFile(UploadedFile pUploadedFile) {
            mFormHandler.setUploadedFile(pUploadedFile);
        }
        
    }
    
    //-------------------------------------
    /** 
     * This BeanInfo describes the FileEditor. It tells you the name 
     * of its description, and gives awareness to its property descriptors.
     */
    public static class FileEditorBeanInfo extends SimpleBeanInfo {
        //-------------------------------------
        private PropertyDescriptor[] mPropertyDescriptors;
        private BeanDescriptor mBeanDescriptor;
        private EventSetDescriptor[] mEventSetDescriptors;
        private MethodDescriptor[] mMethodDescriptors;
    
        //-------------------------------------
        @Override
        public PropertyDescriptor[] getPropertyDescriptors() {
            if (mPropertyDescriptors == null) {
                try {
                    // Each name must match a getter/setter pair on FileEditor. Otherwise the
                    // constructor throws IntrospectionException.
                    PropertyDescriptor ufd =
                    new PropertyDescriptor("uploadedFile", FileEditor.class);
                    ufd.setDisplayName(FormHandlerResources.getString("uploadedFilePropertyDisplayName"));

                    PropertyDescriptor pfpd =
                    new PropertyDescriptor("parentFolderPath", FileEditor.class);
                    pfpd.setDisplayName(FormHandlerResources.getString("parentFolderPropertyDisplayName"));

                    PropertyDescriptor fnd =
                    new PropertyDescriptor("fileName", FileEditor.class);
                    fnd.setDisplayName(FormHandlerResources.getString("filenamePropertyDisplayName"));
                    
                    // The array is assigned only after all three descriptors are built. A failure
                    // leaves it null, so the build is tried again on the next call.
                    mPropertyDescriptors = new PropertyDescriptor[] {ufd, pfpd, fnd};
                } catch (IntrospectionException ie) {
                    // On failure this method returns null, which the bean introspector treats as
                    // having no explicit property information.
                    System.out.println(ie);
                }
            }
            return mPropertyDescriptors;
        }
        
        //-------------------------------------
        @Override
        public BeanDescriptor getBeanDescriptor() {
            if (mBeanDescriptor == null) {
                mBeanDescriptor =
                    new BeanDescriptor(FileEditor.class);
            }
            return mBeanDescriptor;
        }
        
        //-------------------------------------
        @Override
        public EventSetDescriptor[] getEventSetDescriptors() {
            if (mEventSetDescriptors == null) {
                // An empty array rather than null declares that FileEditor has no event sets. A
                // null return would let the introspector fall back to reflection.
                mEventSetDescriptors = new EventSetDescriptor[0];
            }
            return mEventSetDescriptors;
        }
        
        //-------------------------------------
        @Override
        public MethodDescriptor[] getMethodDescriptors() {
            if (mMethodDescriptors == null) {
                // As with event sets, an empty array declares that no methods are exposed.
                mMethodDescriptors = new MethodDescriptor[0];
            }
            return mMethodDescriptors;
        }
        
    }

}
