package atg.epub.servlet;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.droplet.DropletFormException;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.targeting.TargetingException;
import atg.targeting.html.SimpleTargetingRule;
import atg.targeting.html.TargetingConstants;
import atg.targeting.html.TargetingTools;
import atg.targeting.html.UserSegment;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletException;

public class SegmentAssetFormHandler extends GenericFileAssetFormHandler implements TargetingConstants {

    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
            "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/SegmentAssetFormHandler.java#3 $ $Change: 1174377 $";

    // -------------------------------------
    // Static constants
  
    /* Map keys for storing attributes in the AssetFormContext */
    static final String EDITOR_ATTRIBUTE = "editor";
    static final String RULESTRING_ATTRIBUTE = "rulestring";
    static final String EDITABLE_ATTRIBUTE = "editable";
    static final String GROUP_PROPERTY_ATTRIBUTE = "groupProperty";
  
    /* Segments asset files must be under the /atg/registry/RepositoryGroups folder */
    static final String REQUIRED_PARENT_PATH = "/atg/registry/RepositoryGroups";
    /* Segments asset files must end in ".properties" */
    static final String REQUIRED_EXTENSION = ".properties";

    //----------------------------------------
    // Member variables

    /**
     * Holds the Segment Asset Editor.  This class *must* be initialized
     * as it hosts a number of properties that are set directly via
     * jsp form submissions.
     */
    private SegmentEditor mEditor;

    /* Hold the (possibly null) defaultProfileType and defaultProfileReposPath
     *  copied out of the TargetingTools.  We do this as these are properties
     * that will be added to the asset content when it is written out to the
     * asset store. */
    private String mDefaultProfileType;
    private String mDefaultProfileReposPath;

    //-------------------------------------
    /** A reference to a TargetingTools implementation. */
    private TargetingTools mTargetingTools;
    /**
     * @return the current TargetingTools implementation
     */
    public TargetingTools getTargetingTools() {
	return mTargetingTools;
    }
    /**
     * Sets the TargetingTools implementation
     */
    public void setTargetingTools(TargetingTools pTools) {
	mTargetingTools = pTools;
    }  
    
    //-------------------------------------
    /** The characteristic (property) to remove. */
    private int mRemoveIndex = -1;
    /**
     * @return the characteristic to be deleted.
     */
    public int getRemoveIndex() {
	return mRemoveIndex;
    }
    /**
     * Sets the characteristic (property) to be deleted.
     */
    public void setRemoveIndex(int pIndex) {
	mRemoveIndex = pIndex;
    }

    //-------------------------------------
    /**
     * True if the group is editable.  If false, the rulestring is
     * not containable within the TargetingRule objects, and we need to just
     * print out the rules in a non-editable way.
     */
    private boolean mEditable;
    public boolean getEditable() { return mEditable; }
    public void setEditable(boolean pEditable) { mEditable = pEditable; }
    
    //-------------------------------------
    /**
     * The rulestring currently being edited.
     */
    private String mRulestring;

    /**
     * @return the rulestring that is currently in the rulestring textfield
     */
    public String getRulestring() { return mRulestring; }

    /**
     * @param pString the targetinggroup rulestring
     */
    public void setRulestring(String pString) { mRulestring = pString; }

    /**
     * Returns the group count of the TargetingGroup represented by 
     * this segment.
     * 
     */
    public int getGroupCount() throws TargetingException {
      String rulestring = null;
      // Editable groups count from the in-memory rules, so unsaved edits are included. Otherwise
      // the stored "rules" property is used.
      if (getEditable()) {
        if (isLoggingDebug()) logDebug("group is editable, getting rulestring from editor.");
        //If we have something to get-- construct the rulestring
        ArrayList rules = ((SegmentEditor)getAssetEditor()).getTargetingRules();
        rulestring = getTargetingTools().convertToRuleString(rules);
      } else {
        // We haven't editted this rule if it is not editble-- so we can just load
        // the contents
        if (isLoggingDebug()) logDebug("Getting rulestring from asset file.");
        Properties props = new Properties();
        try (InputStream in = getFile().getInputStream()) {
          props.load(in);
          // Null when the file has no "rules" key. After an IOException it also stays null, and
          // null is what reaches getGroupCount.
          rulestring = (String)props.get("rules");
        }
        catch (IOException ioe) {//Don't throw
        }
      }
      
      if (isLoggingDebug()) logDebug("rulestring is " + rulestring);
      return getTargetingTools().getGroupCount(rulestring);
    }

    //-------------------------------------
    /**
     * The name of the property that the rulestring is filtering on.
     * Normally this is the same name as the Segment Asset itself.
     */
    private String mGroupPropertyToFilter;

    
    public String getGroupPropertyToFilter() { 
      // Worked out once from the file name, and only for a non-transient asset with a file. A
      // value restored by loadContext is never recomputed.
      if (mGroupPropertyToFilter == null && !isTransient() && getFile() != null) {
        mGroupPropertyToFilter = getFile().getName();
        // For example "Shoppers.properties" becomes "Shoppers". Names with other endings are kept
        // as they are.
        if (mGroupPropertyToFilter != null && mGroupPropertyToFilter.endsWith(REQUIRED_EXTENSION))
            mGroupPropertyToFilter = StringUtils.removeExtension(mGroupPropertyToFilter);
      }
      return mGroupPropertyToFilter; 
    }

    //-------------------------------------
    @Override
    protected void saveContext(AssetFormContext pContext) {
	super.saveContext(pContext);
	
        pContext.setAttribute(EDITOR_ATTRIBUTE, mEditor);
        pContext.setAttribute(RULESTRING_ATTRIBUTE, mRulestring);

        // Stored as a Boolean so loadContext can tell "never saved" (null) from false.
        Boolean b = mEditable ? Boolean.TRUE : Boolean.FALSE;
        pContext.setAttribute(EDITABLE_ATTRIBUTE, b);

        pContext.setAttribute(GROUP_PROPERTY_ATTRIBUTE, mGroupPropertyToFilter);
    }

    @Override
    protected void loadContext(AssetFormContext pContex) {
	super.loadContext(pContex);
        SegmentEditor editor = (SegmentEditor)pContex.getAttribute(EDITOR_ATTRIBUTE);
        // The stored editor is kept only when present. Rebinding makes its fileName and
        // parentFolderPath delegation and its logging go to this handler instead of the one that
        // saved it.
        if (editor != null) {
	  mEditor = editor; 
	  mEditor.updateFormHandler(this);
	}
        mRulestring = (String)pContex.getAttribute(RULESTRING_ATTRIBUTE);
        mGroupPropertyToFilter = (String)pContex.getAttribute(GROUP_PROPERTY_ATTRIBUTE);
        
        Boolean b  = (Boolean)pContex.getAttribute(EDITABLE_ATTRIBUTE);
        // A missing attribute leaves the current mEditable unchanged.
        if (b != null) mEditable = b.booleanValue();
    }

    @Override
    public Object getAssetEditor() {
        if (mEditor == null)
	  mEditor = new SegmentEditor(this);
	return mEditor;
    }
    
    //-------------------------------------
    /**
     * Attempts to serialize the contents of the SegmentEditor
     * into a string rulestring, and then set that string as the contents
     * of the Segment Asset file.
     */
    @Override
    public void update() throws IOException, ServletException {
      try {
        if (!mEditable) {
          // Regardless of whether the user changed the description or name,
          // if the group is not editable, we will not allow changes to the
          // contents of the group.
          if (isLoggingDebug()) logDebug("update(): segment is not editable, nothing to update");
          // Returning here also drops description edits, because nothing at all is written for a
          // non-editable group.
          return;
        }
        
        VirtualFile vf = getFile();
        // A missing or read-only file is skipped with no form exception, so the submit looks
        // successful.
        if (vf != null && vf.exists() && vf.canWrite()) {
          Properties props = new Properties();
          props.setProperty("$class", UserSegment.class.getName());
          // Properties rejects null values with a NullPointerException. A null repository path,
          // profile type or description therefore ends in the generic catch below with
          // errorSavingSegment.
          props.setProperty("repository", getDefaultProfileRepositoryPath());
          props.setProperty("repositoryViewName", getDefaultProfileType());
          props.setProperty("$description", ((SegmentEditor)getAssetEditor()).getDescription());
          
          //Logic to convert the TargetingRule collection into a rulestring
          TargetingTools tools = getTargetingTools();
          String rules = tools.convertToRuleString(
                                 ((SegmentEditor)getAssetEditor()).getTargetingRules()
                        );
          // With no "rules" key written, a later reset() gives an empty rule list.
          if (rules != null)
            props.setProperty("rules", rules);
          
          if (isLoggingDebug()) logDebug("Calling update() with properties: " + props);

          OutputStream out = vf.getOutputStream();
          try {
            props.store(out, null);
          } finally {
            out.close();
          }

        if (isLoggingDebug()) logDebug("Successfully updated file: " + getFileName());
      }
    }
    catch (TargetingException te) {
      // The form exception names the assetEditor.targetingRules property, so the page can attach
      // the parse error to the rules field.
      DropletFormException dfe = new DropletFormException(te.getMessage(), getAbsoluteName()+".assetEditor.targetingRules");
      addFormException(dfe);
      if (isLoggingError()) logError("Error parsing contents of segment", te);
    }
    catch (Exception e) {
      addFormException(new ServletException(FormHandlerResources.getString("errorSavingSegment")));
      if (isLoggingError()) logError("Error updating contents of segment", e);
    }
  }

    /**
     * Restores the segment editor from the asset context, or refreshes
     * the structure of the group objects from the target group file.
     */
    @Override
    public void reset() {
      AssetInfo ai = getAssetInfo();
      SegmentEditor editor = null;
      if (ai != null) {
        // Reusing the context editor keeps unsaved rule edits across requests. Only when none
        // exists is the editor reloaded from the file.
        editor = (SegmentEditor)ai.getContext().getAttribute(EDITOR_ATTRIBUTE);
        if (isLoggingDebug()) logDebug("editor from context: " + editor);
        if (editor != null) {
          mEditor = editor;
          mEditor.updateFormHandler(this);
        }
      }
      if (editor == null) {
        editor = (SegmentEditor)getAssetEditor();
        editor.reset();
        
         if (ai != null) {
           // The asset URI is put back from the context before the freshly loaded state is saved
           // into it.
           setAssetURI((String)ai.getContext().getAttribute("assetURI"));
           saveContext(ai.getContext());
         }
      }
    }

    @Override
    protected boolean delegateSubmitByType(String pActionType,
                                           DynamoHttpServletRequest pRequest,
                                           DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {

      // Action types match case-insensitively; any other type goes to the superclass.
      if ("addCharacteristic".equalsIgnoreCase(pActionType))
        return handleAddCharacteristic(pRequest, pResponse);

      if ("deleteCharacteristic".equalsIgnoreCase(pActionType))
        return handleDeleteCharacteristic(pRequest, pResponse);

      return super.delegateSubmitByType(pActionType, pRequest, pResponse);
    }


    //------------------------------------------------------------------------------
    // GenericFileAssetFormHandler implementation
    // These methods enforce the folder and file extension requirements of
    // the Segment Asset.

    @Override
    public VirtualPath getCreatePath() {
        String path = getParentFolderPath();
        // The VFS separator is preferred so the VirtualPath matches the store it is created in.
        String separator = getVFS() != null ? getVFS().separator() : getFileSeparator();
        
        if (path != null) {
	  // A parent outside the required folder is replaced outright, not nested. For example "/foo"
	  // becomes "/atg/registry/RepositoryGroups/".
	  if (path.startsWith(REQUIRED_PARENT_PATH) == false) {
	    path = REQUIRED_PARENT_PATH;
	    if (isLoggingWarning()) logWarning("Segments must live under " + REQUIRED_PARENT_PATH + ", changing path");
	  }
	  
	  // The trailing separator lets the file name be appended directly below.
	  if (path.endsWith(separator) == false) path += separator;
	}

        String name = getFileName();
	// The extension is stripped and ".properties" appended. For example "vip" becomes
	// "vip.properties".
	if (name != null && name.endsWith(REQUIRED_EXTENSION) == false) {
	  name = StringUtils.removeExtension(name);
	  name += REQUIRED_EXTENSION;
	  if (isLoggingWarning()) logWarning("Segment names must end in .properties, adding extension");
	}
	
	path += name;
	
	if (isLoggingDebug()) logDebug("getCreatePath returning: " + path);
        return new VirtualPath(path, separator);  
    }
    
    /**
     * Performs validation of the parent folder and filename to
     * make sure that they are within the spec of segments:
     * <LI>Segments must live within the REQUIRED_PARENT_PATH
     * <LI>Segments must end in REQUIRED_EXTENSION
     */
    @Override
    protected boolean rename() throws ServletException {
      String name = getFileName();
      String path = getParentFolderPath();
      
      String oldname = (getFile() != null) ? getFile().getName() : null;
      // With no parent file, the old path counts as "/".
      String oldpath = (getParentFile() != null) ? getParentFile().getAbsolutePath() : "/";
      
      if (isLoggingDebug()) logDebug("Checking segment rename, name= " + name + ", path = " + path + ", old name = " + oldname + ", old path = " + oldpath);
      
      // The extension rule applies only when both names are non-blank and differ, so an unchanged
      // name is never rewritten.
      if (StringUtils.isBlank(name) == false && StringUtils.isBlank(oldname) == false && name.equals(oldname) == false) {
        // name has been changed
        if (name.endsWith(REQUIRED_EXTENSION) == false) {
          name = StringUtils.removeExtension(name);
          name += REQUIRED_EXTENSION;
          // The corrected name is set before super.rename() so the rename uses it.
          setFileName(name);
          if (isLoggingWarning()) logWarning("Segment names must end in .properties, adding extension");
        }
      }
      
      if (StringUtils.isBlank(path) == false && StringUtils.isBlank(oldpath) == false && path.equals(oldpath) == false) {
        // path has been changed
        if (path.startsWith(REQUIRED_PARENT_PATH) == false) {
          // Only the parent folder is reset; any subfolder the user gave is discarded.
          setParentFolderPath(REQUIRED_PARENT_PATH);
          if (isLoggingWarning()) logWarning("Segments must live under " + REQUIRED_PARENT_PATH + ", changing path");
        }
      }
      
      return super.rename();
    }

  //-------------------------------------
  /**
   * Returns the (possibly null) default profile type to which the user's
   * targeting rules will be applied.  Expecting a string specifying a
   * profile viewname.
   */
  public String getDefaultProfileType() {
    // Cached only once non-null. A null profile type is looked up again on each call.
    if (mDefaultProfileType == null && mTargetingTools != null) {
      mDefaultProfileType = mTargetingTools.getProfileType();
    }
    return mDefaultProfileType;
  }

  //-------------------------------------
  /**
   * Returns the (possibly null) default profile component to which the user's
   * targeting rules will be applied. Returns the absolutename of the
   * component.
   */
  public String getDefaultProfileRepositoryPath() {
    // A path exists only for repositories that are GenericService instances; any other repository
    // leaves this null.
    if (mDefaultProfileReposPath == null && mTargetingTools != null && mTargetingTools.getProfileRepository() instanceof GenericService) {
      mDefaultProfileReposPath = ((GenericService)mTargetingTools.getProfileRepository()).getAbsoluteName();
    }
    return mDefaultProfileReposPath;
  }

  //------------------------------------------------------------------------------
  /**
   * Handles "addCharacteristic" property submissions.  Attempts to add a new,
   * blank targetingRule to the collection currently held by the SegmentEditor.
   */
  public boolean handleAddCharacteristic(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    if (isLoggingDebug()) logDebug("in handleAddCharacteristic()");
    // Clears errors from earlier submits, so only this action's outcome is shown.
    resetFormExceptions();
    try {
      ArrayList rules = ((SegmentEditor)getAssetEditor()).getTargetingRules();
      
      //Add a new, blank targeting rule.
      DynamicPropertyDescriptor[] dpds = getTargetingTools().getUserProperties();
      // A new rule uses the first user property, the "is" operator and no value. An empty property
      // array throws here and is reported as errorAddingNewCharacteristic.
      rules.add(new SimpleTargetingRule(dpds[0].getName(), "is", null));
      
      if (isLoggingDebug()) logDebug("Added new characteristic, rules = " + rules);
      
      updateAssetInfo();
    }
    catch (Exception e) {
      addFormException(new ServletException(FormHandlerResources.getString("errorAddingNewCharacteristic")));
      if (isLoggingError()) logError("Error adding characteristic", e);
      return false;
    }

    return true;
  }

  //------------------------------------------------------------------------------
  /**
   * Handles "deleteCharacteristic" property submissions.  Attempts to remove the
   * targetingRule specified by getRemoveIndex().  An out-of-range index results
   * in a form exception.
   */
  public boolean handleDeleteCharacteristic(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    if (isLoggingDebug()) logDebug("in handleDeleteCharacteristic()");
    resetFormExceptions();
    try {
      ArrayList rules = ((SegmentEditor)getAssetEditor()).getTargetingRules();

      //Remove targetingrule at getRemoveIndex
      int index = getRemoveIndex();
      // An out-of-range index, including the default -1, throws IndexOutOfBoundsException and is
      // reported as errorDeletingCharacteristic.
      SimpleTargetingRule removedRule = (SimpleTargetingRule)rules.remove(index);
      
      if (isLoggingDebug()) logDebug("Removed characteristic: " + removedRule + ", rules = " + rules);
      
      // Cleared after a removal, so a later submit without an index fails instead of removing
      // another rule.
      setRemoveIndex(-1);
      updateAssetInfo();
    }
    catch (Exception e) {
      addFormException(new ServletException(FormHandlerResources.getString("errorDeletingCharacteristic")));
      if (isLoggingError()) logError("Error deleting characteristic", e);
      return false;
    }

    return true;
  }

  /**
   * Inner, non-static class: its unqualified mEditable, mRulestring and addFormException calls in
   * reset() reach the handler that created it, not mFormHandler. After updateFormHandler the two
   * can be different handlers, so those writes land on the creating instance.
   */
  public class SegmentEditor {
    
    /** the filehandler we hang around on */
    private SegmentAssetFormHandler mFormHandler;

    /* Bean properties */
    private String mDescription;
    /**
     * Starts empty, so callers get a list even before reset() has run.
     */
    private ArrayList mTargetingRules = new ArrayList();

    public SegmentEditor(SegmentAssetFormHandler pFormHandler) {
      mFormHandler = pFormHandler;
    }

    /**
     * Allows the parent formhandler to "swap out" a stored segment editor
     * with the correct handler.
     */
    public void updateFormHandler(SegmentAssetFormHandler pFormHandler) { mFormHandler = pFormHandler; }
    
    /**
     * Returns the current filename at the head of the form handler.
     */
    public String getFileName() { return mFormHandler.getFileName(); }
    public void setFileName(String pFileName) { mFormHandler.setFileName(pFileName); }
    
    /**
     * Returns the current vfs path
     */
    public String getParentFolderPath() { return mFormHandler.getParentFolderPath(); }
    public void setParentFolderPath(String pFolderPath) { mFormHandler.setParentFolderPath(pFolderPath); }
    
    /**
     * Returns the current targetinggroup description.
     */
    public String getDescription() { return mDescription; }
    public void setDescription(String pDescription) { mDescription = pDescription; }

    /**
     * Returns the current collection of targeting rules for the group
     */
    public ArrayList getTargetingRules() { return mTargetingRules; }
    public void setTargetingRules(ArrayList pRules) { mTargetingRules = pRules; }
    
    /**
     * Populates the editor's fields using the file from the form handler
     */
    public void reset() {
      try {
        if (mFormHandler.isLoggingDebug()) mFormHandler.logDebug("SegmentEditor is attempting to reset()");
        
        Properties props = new Properties();

        // Reads the same Properties text that update() writes with props.store, so the keys here
        // must match those in update().
        ByteArrayInputStream bin = new ByteArrayInputStream(mFormHandler.getBinaryContents());
        //Matching input byte array written out in update
        props.load(bin);

        if (mFormHandler.isLoggingDebug()) mFormHandler.logDebug("SegmentEditor is being reset with properties: " + props);
        
        setDescription(props.getProperty("$description"));
        String editable = props.getProperty("editable");

        // Only a case-insensitive "false" turns editing off; a missing flag or any other value
        // means editable.
        if ((editable != null) && (editable.equalsIgnoreCase("false"))) {
	  // Editable is a special flag to denote that the group cannot
	  // be expressed in the rule/condition/stringlist setup on
	  // it's edit page
	  mEditable = false;
	  // Non-editable groups keep their text under the "ruleStrings" key, and the targeting rule
	  // list is left as it was.
	  mRulestring = props.getProperty("ruleStrings");
	}
	else {
	  // The default case-- full editing for the user who wants
	  // to mess around with the rulebuilder/SegmentEditor
	  mEditable = true;
	  String rulestring = props.getProperty("rules");
	  TargetingTools tools = mFormHandler.getTargetingTools();
        
	  // Empties the current list before any parse, so a missing or empty "rules" property leaves
	  // the editor with no rules. The list is emptied in place, so a list earlier handed out by
	  // getTargetingRules is emptied too.
	  mTargetingRules.clear();//clear the output
    
	  if (rulestring != null && rulestring.length() > 0) {
	    // Replaces the list object rather than filling it, so references taken before this call
	    // keep the emptied list.
	    mTargetingRules = tools.parseRuleString(rulestring);
	  }
	}
      if (mFormHandler.isLoggingDebug()) mFormHandler.logDebug("Successfully reset the SegmentEditor");
      }
      catch (Exception e) {
        if (mFormHandler.isLoggingError()) mFormHandler.logError("Error reading segment properties in reset()", e);
        addFormException(new ServletException(FormHandlerResources.getString("errorParsingSegmentContents")));
      }
    }
  }
  /**
   * BeanInfo describing the SegmentEditor properties available to
   * form submissions.
   */
  public static class SegmentEditorBeanInfo extends SimpleBeanInfo {
    //-------------------------------------
    // Property variables
    private PropertyDescriptor[] mPropertyDescriptors;
    private BeanDescriptor mBeanDescriptor;
    private EventSetDescriptor[] mEventSetDescriptors;
    private MethodDescriptor[] mMethodDescriptors;

    //-------------------------------------
    // Property accessors
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
      if (mPropertyDescriptors == null) {
        try {
          PropertyDescriptor d = new PropertyDescriptor("description", SegmentEditor.class);
          d.setDisplayName(FormHandlerResources.getString("segmentDescriptionDisplayName"));

          PropertyDescriptor pfpd = new PropertyDescriptor("parentFolderPath", SegmentEditor.class);
          pfpd.setDisplayName(FormHandlerResources.getString("segmentFolderDisplayName"));

          PropertyDescriptor fnd = new PropertyDescriptor("fileName", SegmentEditor.class);
          fnd.setDisplayName(FormHandlerResources.getString("segmentNameDisplayName"));

          PropertyDescriptor trd = new PropertyDescriptor("targetingRules", SegmentEditor.class);
          trd.setDisplayName(FormHandlerResources.getString("segmentRulesDisplayName"));

          // Built once. If introspection fails, the field stays null, null is returned, and the
          // next call tries again.
          mPropertyDescriptors = new PropertyDescriptor[] { d, pfpd, fnd, trd };
        }
        catch (IntrospectionException ie) {
          System.out.println(ie);
        }
      }
      return mPropertyDescriptors;
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
      if (mBeanDescriptor == null)
        mBeanDescriptor = new BeanDescriptor(SegmentEditor.class);
      return mBeanDescriptor;
    }

    @Override
    public EventSetDescriptor[] getEventSetDescriptors() {
      // An empty array exposes no events to introspection.
      if (mEventSetDescriptors == null)
        mEventSetDescriptors = new EventSetDescriptor[0];
      return mEventSetDescriptors;
    }

    @Override
    public MethodDescriptor[] getMethodDescriptors() {
      // An empty array exposes no methods to introspection.
      if (mMethodDescriptors == null)
        mMethodDescriptors = new MethodDescriptor[0];
      return mMethodDescriptors;
    }
  }
}
