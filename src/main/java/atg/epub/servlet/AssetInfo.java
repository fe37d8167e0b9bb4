/*
 * Keeps one page session's state for asset editing: a map of named attributes that pages and form
 * handlers exchange, and a stack of AssetFormContext objects, one per nested form level. The
 * constructor calls clearContext, so the stack starts with one context and getContext and
 * peekContext can read the top safely until a pop empties it. pushContext lets the current top
 * context's AssetFormHandler record its state through updateContextInformation before a new empty
 * context goes on top. The boolean set methods let a page trigger push, pop, clear and
 * attribute-reset actions by setting a property, whatever value it sets.
 */
package atg.epub.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;

public class AssetInfo
  extends GenericService
{
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/AssetInfo.java#3 $$Change: 1174377 $";
  
  /**
   * Action codes a page can read through the matching get methods below; nothing in this class
   * branches on them.
   */
  public static final int CONTEXT_NOOP              = 0x0000;
  public static final int CONTEXT_PUSH              = 0x0001;
  public static final int CONTEXT_POP               = 0x0002;
  public static final int CONTEXT_CLEAR             = 0x0003;
  public static final int CONTEXT_LOAD              = 0x0004;
  public static final int CONTEXT_UPDATE_NEW_ASSET  = 0x0005;

	//--------------------------------------------------------------------
	// member variables
	//--------------------------------------------------------------------
  /**
   * This is a collection of AssetInfoBean attributes.
   * For example:
   * to pass data into the context of a page we have attributes of the data that
   * we want to print or process.
   * For example, in the AssetPicker page, we use these two.
   * assetPickerURIResults
   * assetPickerPropertyResults
   */
  private Map mAttributes = new HashMap();

  /** This is the Stack of AssetFormContexts. */
  private Stack mContextStack = new Stack();

  public AssetInfo () {
    
    // Make certain that the stack alwasy has a context on it
    // then you don't have to worry about if it is empty or not.
    clearContext();

  }
  
  public Map getAttributes ()
  {
    return mAttributes;
  }
  
  public void clearAttributes () {
    mAttributes = new HashMap();
  }

  public AssetFormContext clearContext () {
    if (isLoggingDebug()) {
      logDebug("clearContext()");
    }
    AssetFormContext context = null;
    // The stack is replaced before the push, so no handler of an earlier context is asked to
    // update anything.
    mContextStack = new Stack();
    // Create the default context for the stack.
    try {
      // The exceptions declared by pushContext are caught and dropped; if one occurs, the method
      // returns null with the new stack left empty.
      context = pushContext();
    }
    catch (ServletException se) {
      
    }
    catch (IOException ioe) {
      
    }
    return context;
  }
  
  public void setAttribute (String pAttrName, Object pValue) {
    getAttributes().put(pAttrName, pValue);
  }
  
  public Object getAttribute (String pAttrName) {
    return getAttributes().get(pAttrName);
  }

  public AssetFormContext getContext () {
    return peekContext();
  }

  /**
   * Returns the context one below the top, or null when there is no such level; with three
   * contexts, len is 3 and element 1 is returned.
   */
  public AssetFormContext getParentContext () {

    // Get the size of the Stack
    int len = getContextStack().size();
    if (len < 2) {
      return null;
    }
    return (AssetFormContext) getContextStack().elementAt(len-2);
  }

	/**
	 * Both handler accessors act on the top context only, so after a push they see the new
	 * context's handler, not the parent's.
	 */
	public AssetFormHandler getCurrentAssetFormHandler () {
	  return getContext().getAssetFormHandler();
  }

	public void setCurrentAssetFormHandler (AssetFormHandler pAssetFormHandler) {
	  getContext().setAssetFormHandler(pAssetFormHandler);
  }

  public int getContextLevel () {
    int contextStackSize = getContextStack().size();
    if (isLoggingDebug()) {
      logDebug("getContextStackSize() = " + contextStackSize); 
    }
    return contextStackSize;
  }

  //---------------------------------------
  // local constants as properties
  //---------------------------------------

  public int getCONTEXT_NOOP () {
    return CONTEXT_NOOP;
  }
  
  public int getCONTEXT_PUSH () {
      return CONTEXT_PUSH;
  }
      
  public int getCONTEXT_POP () {
    return CONTEXT_POP;
  }
  
  public int getCONTEXT_CLEAR ()
  {
    return CONTEXT_CLEAR;
  }
  
  public int getCONTEXT_LOAD ()
  {
    return CONTEXT_LOAD;
  }
  public int getCONTEXT_UPDATE_NEW_ASSET ()
  {
    return CONTEXT_UPDATE_NEW_ASSET;
  }
  
  //---------------------------------------
  // action property of AssetInfo
  //---------------------------------------
  
  public boolean getPushContext () {
    return false;
  }
  /**
   * The boolean is only logged: any value, including false, pushes a new context.
   */
  public void setPushContext (boolean pPushContext) throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("setPushContext() = " + pPushContext); 
    }
    pushContext();
  }

  public boolean getPopContext () throws ServletException {
    return false;
  }
  /**
   * Any set, whatever its value, pops the top context. java.util.Stack throws EmptyStackException
   * on an empty stack, which is turned into a ServletException here.
   */
  public void setPopContext (boolean pPopContext) throws ServletException {
    if (isLoggingDebug()) {
      logDebug("setPopContext() = " + pPopContext); 
    }
    try {
      popContext();
    }
    catch (EmptyStackException ese) {
      throw new ServletException("Cannot Pop Context, Context Stack is Empty");
    }
  }

  public boolean getClearContext () {
    // True when there is more than the base context, that is when a clear would remove nested
    // levels.
    return getContextLevel() > 1;
  }
  
  public void setClearContext (boolean pClearContext) {
    if (pClearContext) {
	    clearContext();
    }
  }
 
  public void setClearAttributes (boolean pClearAttributes) {
	if (pClearAttributes) {
      clearAttributes();
    }
  }


  /**
   * Logs through logDebug without checking isLoggingDebug; the callers in this class call it only
   * inside that check.
   */
  public void printStackInfo () {
    logDebug("printStackInfo() size = " + getContextStack().size());
    logDebug("  top down:");
    // Print out the context stack
    // with the top of the stack first
    // and the more distant ancestors last.
    for (int ii = getContextStack().size()-1; ii >= 0; ii--) {
      logDebug("  " + getContextStack().elementAt(ii));
    }
  }

  public Stack getContextStack () {
    return mContextStack;
  }
 
  //-------------------------------------------------------------------------
  // stack management
  //-------------------------------------------------------------------------
  
  public AssetFormContext peekContext () {
    // Throws EmptyStackException if every context has been popped, since the constructor and
    // clearContext are the only places that add a base context.
    AssetFormContext afc = (AssetFormContext) getContextStack().peek();
    if (isLoggingDebug()) {
      logDebug("peekContext() AssetFormContext = " + afc);
      printStackInfo();
    }
    return afc;
  }
 
  public AssetFormContext popContext () {
 
    // Can remove the base context; a following getContext or pushContext then meets an empty
    // stack.
    AssetFormContext afc = (AssetFormContext) getContextStack().pop();
    if (isLoggingDebug()) {
      logDebug("popContext() AssetFormContext = " + afc);
      printStackInfo();
    }
    return afc;
  }

  public AssetFormContext pushContext () throws ServletException, IOException {

    // Only when a context exists is its handler asked to copy its state into that same outgoing
    // context before it is covered.
    if (getContextLevel() > 0) {
      AssetFormContext afc = getContext();

    if (getContext().getAssetFormHandler() == null) {
      if (isLoggingDebug()) {
        logDebug("Warning: no asset form handler.");
      }
    }
    else {
      // afc is the current top, the context that becomes the parent once the new one is pushed.
      getContext().getAssetFormHandler().updateContextInformation(afc);
  	}
        
  	if (isLoggingDebug()) {
      logDebug("pushContext() pushing context = " + afc);
      printStackInfo();
    }
    }
    // The new context is always empty; state reaches it through later handler calls, not from the
    // parent.
    AssetFormContext afc = new AssetFormContext();
    getContextStack().push(afc);
    return afc;
  }
}
