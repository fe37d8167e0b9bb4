package atg.epub.servlet;

import atg.core.util.MapEntry;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.droplet.FormHashtable;
import atg.droplet.ObjectFormHandler;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.transaction.TransactionManager;

/**
 * <p>This class provides a base implementation of ATG's ObjectFormHandler 
 * interface, for applications written as portlets. 
 * Manages wrapping a transaction around the invocation
 * of the form handler properties, and keeps a list of form exceptions
 * added through <i>addFormException()</i>.  The helper method <i>checkFormRedirect()</i> 
 * provides a convenient method for the redirecting the user to a success or failure
 * URL based on whether any exceptions occurred during the form-handler processing.</p>
 *
 * <p>In order for a form to be accepted with a newly created session, the
 * <i>restorableForm</i> property must be set to true, and the 'sessionRestored'
 * parameter must be passed in the form.
 *
 * <p>These exceptions can be accessed either through the <I>formExceptions</i> property,
 * which provides the raw exception list, or the <i>propertyExceptions</i> property,
 * which provides a read-only Dictionary which maps
 * property names to the DropletFormExceptions that occurred on that property.
 **/
@SuppressWarnings("rawtypes")
public abstract class PortletFormHandler
  extends GenericService
  implements ObjectFormHandler {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/PortletFormHandler.java#3 $$Change: 1174377 $";

  //-------------------------------------
  public PortletFormHandler () {
    // Find the transaction manager
    if (sTransactionManager == null) {
      // The manager is resolved once into a static field shared by all instances. If the lookup
      // fails or returns another type, the field stays null and the next constructor tries again.
      Object obj = Nucleus.getGlobalNucleus ().resolveName
        ("/atg/dynamo/transaction/TransactionManager");
      if (obj instanceof javax.transaction.TransactionManager)
        sTransactionManager = (TransactionManager) obj;
    }
  }

  //-------------------------------------
  /** 
    * This property controls whether this form handler requires an active
    * database transaction. If this value is true, a transaction will be
    * begun in beforeSet() and ended in afterSet().
    **/
  private boolean mEnsureTransaction = true;
  public void setEnsureTransaction (boolean pEnsureTransaction) {
    mEnsureTransaction = pEnsureTransaction;
  }
  public boolean isEnsureTransaction () {
    return mEnsureTransaction;
  }

  //-------------------------------------
  private String mRequestDemarcationKey = "PortletFormHandler:" + System.identityHashCode (this);

  /** Registers a transaction demarcation with this request */
  protected void setTransactionDemarcation (TransactionDemarcation pTransactionDemarcation) {
    // The demarcation is stored per request, not per handler, because one handler instance can
    // serve several requests.
    DynamoHttpServletRequest req = ServletUtil.getCurrentRequest ();
    if (req != null)
      req.setAttribute (mRequestDemarcationKey, pTransactionDemarcation);
    else if (isLoggingError ())
      logError ("Unable to set transaction demarcation as there is no current request");
  }
  /** Retrieves the transaction demarcation for this request, if any */
  protected TransactionDemarcation getTransactionDemarcation () {
    DynamoHttpServletRequest req = ServletUtil.getCurrentRequest ();
    // This returns null when there is no current request or when no demarcation was registered.
    return (req != null) ? (TransactionDemarcation) req.getAttribute (mRequestDemarcationKey) : null;
  }

  //-------------------------------------
  private boolean mRollbackTransaction = false;

  /** Controls whether the transaction will be rolled back when ended */
  protected void setRollbackTransaction (boolean pRollbackTransaction) {
    mRollbackTransaction = pRollbackTransaction;
  }
  protected boolean isRollbackTransaction () {
    return mRollbackTransaction;
  }

  //-------------------------------------
  // transaction manager
  protected static TransactionManager sTransactionManager;

  //-------------------------------------
  /** 
   * If set to true, checkFormRedirect checks the session of the request
   * and adds a form exception if the session is missing or newly created.
   */
  boolean mCheckForValidSession = false;
  public void setCheckForValidSession (boolean pCheckForValidSession) {
    mCheckForValidSession = pCheckForValidSession;
  }
  public boolean getCheckForValidSession () {
    return mCheckForValidSession;
  }

  /** checks against the session */
  public boolean isValidSession (DynamoHttpServletRequest pRequest) {
    // getSession(false) never creates a session, so a request without one is invalid.
    HttpSession session = pRequest.getSession (false);
    if (session == null) return false;
    // A new session normally means the old one expired after the form was shown.
    if (!session.isNew ()) return true;

    // If the form allows restoration after reload, and if it's
    // been reloaded (sessionRestored parameter present), then ok,
    // even if session is new.
    return (mRestorableForm && 
            pRequest.getParameter ("sessionRestored") != null);
  }


  //-------------------------------------
  /** 
   * If set, a new session is accepted by isValidSession when the
   * 'sessionRestored' parameter is passed in the request.
   */
  boolean mRestorableForm = false;
  public void setRestorableForm (boolean pRestorableForm) {
    mRestorableForm = pRestorableForm;
  }
  public boolean isRestorableForm () {
    return mRestorableForm;
  }

  //-------------------------------------
  /** 
    * Should redirect use a forward instead of a sendLocalRedirect?
   */
   boolean mUseForwards = false;
   public void setUseForwards (boolean pUseForwards) {
     mUseForwards = pUseForwards;
   }
   public boolean isUseForwards () {
     return mUseForwards;
   }

   // For cases where useForwards can be specified on a per-request basis
   public final String PARAM_USE_FORWARDS = "atg.formHandlerUseForwards";
  
  //-------------------------------------
  //
  // Exception handling
  //

  /** 
   * Contains exceptions that occur during handling of the form. It can be
   * used to get exceptions and report error messages on the form.
   */
  @SuppressWarnings("unchecked")
  protected List mFormExceptions = new ArrayList (3);

  /** 
    * Returns a boolean indicating whether any exceptions occurred during
    * the form processing
    */
  public boolean hasFormExceptions () {
    return (mFormExceptions.size () > 0);
  }
  /** 
    * Returns true if the exception list exists and is not empty.
    */
  public boolean getFormError ()  {
    // Unlike hasFormExceptions, this also copes with a null list.
    return mFormExceptions != null && mFormExceptions.size() > 0;
  }

  public List getFormExceptions () {
    return mFormExceptions;
  }
  @SuppressWarnings("unchecked")
  public void addFormException (Throwable pFormException) {
    // Any form exception marks the transaction for rollback, so afterSet ends it with a rollback
    // instead of a commit.
    setRollbackTransaction (true);
    // A ServletException that wraps a root cause is unwrapped so the cause is stored instead. This
    // lets a DropletFormException thrown through a servlet layer still show up by property name in
    // getPropertyExceptions.
    if (pFormException instanceof ServletException &&
      ((ServletException)pFormException).getRootCause () != null) {
        mFormExceptions.add (((ServletException)pFormException).getRootCause ());
    }
    else
      mFormExceptions.add (pFormException);
  }
  public void resetFormExceptions () {
    // This clears only the list; the rollback flag stays set until afterSet.
    mFormExceptions.clear ();
  }

  //-------------------------------------
  /** Returns a properties object of the form exceptions, indexed through the property names */
  private Dictionary mErrorContainer = null;
  public Dictionary getPropertyExceptions () {
    // The container is created once and reads the live exception list, so it always shows the
    // current exceptions rather than a snapshot.
    if (mErrorContainer == null)
      mErrorContainer = new ErrorContainer (this);
    return mErrorContainer;
  }


  //-----------------------------------------------------------
  // Portlet/servlet-related form handler methods
  //-----------------------------------------------------------
  /** Returns the DynamoHttpServletRequest request for this request */
  protected DynamoHttpServletRequest getCurrentDynamoRequest (PortletRequest pRequest) {
    // This returns null when the attribute is absent.
    return (DynamoHttpServletRequest) pRequest.getAttribute ("atg.servlet.request");
  }
  protected DynamoHttpServletResponse getCurrentDynamoResponse (DynamoHttpServletRequest pRequest) {
    return pRequest.getResponse ();
  }


  //-----------------------------------------------------------
  // Core form processing methods
  //-----------------------------------------------------------
  public boolean beforeSet (Object pRequest, Object pResponse)
    throws DropletFormException {
    // Portlet objects are checked first, then Dynamo objects. Any other or mixed pair is ignored
    // and returns true.
    if ((pRequest instanceof PortletRequest) &&
      (pResponse instanceof PortletResponse))
        return beforeSet ((PortletRequest) pRequest,
                          (PortletResponse) pResponse);
    if ((pRequest instanceof DynamoHttpServletRequest) &&
      (pResponse instanceof DynamoHttpServletResponse))
        return beforeSet ((DynamoHttpServletRequest) pRequest,
                          (DynamoHttpServletResponse) pResponse);
    return true;
  }

  public boolean beforeSet (PortletRequest pRequest, PortletResponse pResponse)
    throws DropletFormException {
    // This expects the portlet request to carry the Dynamo request under the "atg.servlet.request"
    // attribute.
    DynamoHttpServletRequest dynRequest = getCurrentDynamoRequest (pRequest);
    DynamoHttpServletResponse dynResponse = getCurrentDynamoResponse (dynRequest);
    return beforeSet (dynRequest, dynResponse);
  }

  public boolean beforeSet (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    if (isEnsureTransaction ()) {
      TransactionDemarcation td = new TransactionDemarcation ();
      // The demarcation is stored on the request before begin so afterSet can find it. The key
      // includes this instance's identity hash, so two handlers in one request keep separate
      // demarcations.
      pRequest.setAttribute (mRequestDemarcationKey, td);
      
      // Start the transaction
      try {
        if (isLoggingDebug ())
          logDebug ("Starting transaction");
  
        // If begin fails, the error is logged and false is returned. The demarcation stays on the
        // request, and afterSet will still try to end it.
        td.begin (sTransactionManager);
      }
      catch (TransactionDemarcationException exc) {
        if (isLoggingError ())
          logError (exc);
        return false;
      }
    }
    return true;
  }

  public boolean afterSet (Object pRequest, Object pResponse)
    throws DropletFormException {
    if ((pRequest instanceof PortletRequest) &&
      (pResponse instanceof PortletResponse))
        return afterSet ((PortletRequest) pRequest,
                         (PortletResponse) pResponse);
    if ((pRequest instanceof DynamoHttpServletRequest) &&
      (pResponse instanceof DynamoHttpServletResponse))
        return afterSet ((DynamoHttpServletRequest) pRequest,
                         (DynamoHttpServletResponse) pResponse);
    return true;
  }
  public boolean afterSet (PortletRequest pRequest, PortletResponse pResponse)
    throws DropletFormException {
    DynamoHttpServletRequest dynRequest = getCurrentDynamoRequest (pRequest);
    DynamoHttpServletResponse dynResponse = getCurrentDynamoResponse (dynRequest);
    return afterSet (dynRequest, dynResponse);
  }
  public boolean afterSet (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    try {
      // If necessary, finish transaction
      if (isEnsureTransaction ()) {
        // End the transaction.  Generally we commit the transaction, unless we have
        // detected an error, in which case we roll back.
        TransactionDemarcation td = 
          (TransactionDemarcation) pRequest.getAttribute (mRequestDemarcationKey);
        // td is null when beforeSet did not run with ensureTransaction on, for example if the
        // property changed between the two calls. Nothing is ended then.
        if (td != null) {
          if (isLoggingDebug ())
            logDebug ("Ending transaction");
          
          // The transaction rolls back if addFormException was called since the last afterSet.
          // resetFormExceptions alone does not clear this flag.
          td.end (isRollbackTransaction ());
        }
      }
    }
    catch (TransactionDemarcationException exc) {
      if (isLoggingError ())
        logError (exc);
      return false;
    }
    finally {
      // Set transaction demarcation and rollback status back to defaults
      setTransactionDemarcation (null);
      setRollbackTransaction (false);
    }
    return true;
  }

  public void beforeGet (Object pRequest, Object pResponse) {
    if ((pRequest instanceof PortletRequest) &&
      (pResponse instanceof PortletResponse))
        beforeGet ((PortletRequest) pRequest,
                   (PortletResponse) pResponse);
    else if ((pRequest instanceof DynamoHttpServletRequest) &&
      (pResponse instanceof DynamoHttpServletResponse))
        beforeGet ((DynamoHttpServletRequest) pRequest,
                   (DynamoHttpServletResponse) pResponse);
  }

  public void beforeGet (PortletRequest pRequest, PortletResponse pResponse) {
    DynamoHttpServletRequest dynRequest = getCurrentDynamoRequest (pRequest);
    DynamoHttpServletResponse dynResponse = getCurrentDynamoResponse (dynRequest);
    beforeGet (dynRequest, dynResponse);
  }
  public void beforeGet (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
  }

  public void afterGet (Object pRequest, Object pResponse) {
    if ((pRequest instanceof PortletRequest) &&
      (pResponse instanceof PortletResponse))
        afterGet ((PortletRequest) pRequest,
                  (PortletResponse) pResponse);
    else if ((pRequest instanceof DynamoHttpServletRequest) &&
      (pResponse instanceof DynamoHttpServletResponse))
        afterGet ((DynamoHttpServletRequest) pRequest,
                  (DynamoHttpServletResponse) pResponse);
  }

  public void afterGet (PortletRequest pRequest, PortletResponse pResponse) {
    DynamoHttpServletRequest dynRequest = getCurrentDynamoRequest (pRequest);
    DynamoHttpServletResponse dynResponse = getCurrentDynamoResponse (dynRequest);
    afterGet (dynRequest, dynResponse);
  }
  public void afterGet (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
  }

  /** This method is called when a DropletFormException is caught by the form.
        *
        * This method logs the exception if loggingError is true.
        *
        * @param pException The exception
        * @param pRequest The request
        * @param pResponse The response
        */
  public void handleFormException (DropletFormException pException, Object pRequest, Object pResponse) {
    if (isLoggingError ())
      logError (pException);
  }

  /** 
    * This method is called when a general exception is caught by the form.
    * It logs the exception if loggingError is true.
    */
  public void handleUncheckedFormException (Throwable exception, Object request, Object response) {
    if (isLoggingError ()) logError (exception);
  }

  //-----------------------------------------------------------
  // Helper methods for subclasses
  //-----------------------------------------------------------

  /** 
    * Redirects the user to pSuccessURL if no form error occurred
    * or pFailureURL if one did.  The method returns false
    * if the request was redirected or forwarded, and true if no
    * redirection was attempted because the matching URL was null.
    *
    * <P>Note: If pSuccessURL is null and the handler has not gotten 
    * any form errors, a redirect will not be attempted, and the method
    * will simply return true.  If pFailureURL is null and the handler is
    * in a form error state, a redirect will not be attempted, and the user
    * stays on the same page.
    *
    * <P>The 'forward' behavior is controlled by a combination of this form
    * handler's useForwards property, and any parameter called 
    * 'atg.formHandlerUseForwards' passed in on an individual basis.
    *
    * @param pSuccessURL the URL to redirect or forward to if no form error has occurred
    * @param pFailureURL the URL to redirect or forward to if a form error has occurred
    * @param pRequest the current request
    * @param pResponse the current response
    * @return a boolean indicating whether the form-handler should continue processing the particular
    * form request.
    */
  public boolean checkFormRedirect (String pSuccessURL, String pFailureURL,
    DynamoHttpServletRequest pRequest, 
    DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    
    // The session check runs before hasFormExceptions, so an expired session is treated like any
    // other error: it goes to the failure URL and rolls back the transaction.
    if (getCheckForValidSession ())
      if (!isValidSession (pRequest))
        addFormException( new DropletException
                          ("Your session expired since this form was displayed" +
                           " - please try again.", "sessionExpired"));

    // Returning true means no redirect or forward happened and the caller should keep rendering.
    // Returning false means the response has been handed off.
    if (hasFormExceptions ()) {
      if (pFailureURL == null) {
        if (isLoggingDebug ()) logDebug ("error - staying on same page.");
        return true;
      }
      else {
        if (isLoggingDebug ()) logDebug ("error - redirecting to: " + pFailureURL);
        redirectOrForward (pRequest, pResponse, pFailureURL);
        return false;
      }
    }
    else {
      if (pSuccessURL == null) {
        if (isLoggingDebug ()) logDebug ("no form errors - staying on same page.");
        return true;
      }
      else {
        if (isLoggingDebug ()) logDebug ("no form errors - redirecting to: " + pSuccessURL);
        redirectOrForward (pRequest, pResponse, pSuccessURL);
        return false;
      }
    }
  }

  /**
    * Method to bottleneck the determination and use of forwards vs. 
    * sendRedirect calls.
    */
   protected void redirectOrForward (DynamoHttpServletRequest pRequest, 
     DynamoHttpServletResponse pResponse, 
     String pURL)
         throws IOException, ServletException {

     boolean bUseForwards = isUseForwards ();

     // The request parameter overrides the useForwards property. Only "true", in any case, selects
     // a forward; any other value, such as "yes" or "1", selects a redirect.
     String strUseForwards = pRequest.getParameter (PARAM_USE_FORWARDS);
     if (strUseForwards != null) {
       if (strUseForwards.equalsIgnoreCase ("true"))
          bUseForwards = true;
       else
         bUseForwards = false;
     }

     if (bUseForwards) {
       // A forward stays inside this request on the server. A redirect sends the client to pURL in
       // a new request.
       RequestDispatcher rd = pRequest.getRequestDispatcher (pURL);
       rd.forward (pRequest, pResponse);
     }
     else {
       pResponse.sendLocalRedirect (pURL, pRequest);
     }
   }

  //-------------------------------------
  /** 
    * This class provides a hashtable interface onto the error exceptions object.
    **/
  class ErrorContainer extends FormHashtable {
    /** <code>serialVersionUID</code> compatible with Java v1.5 FCS. */
    static final long serialVersionUID = -1656307579973941948L;

    /**
     * The field is transient, so after deserialization it is null. The container then reports no
     * entries: get returns null and size returns 0.
     */
    transient PortletFormHandler mFormHandler;
    ErrorContainer (PortletFormHandler pFormHandler) {
      mFormHandler = pFormHandler;
    }

    // required method - get(Object):
    public Object get (Object pName) {
      // Only String keys are looked up. Matching ignores case, so "Email" finds an exception on
      // "email". Exceptions that are not DropletFormException are never returned.
      if (!(pName instanceof String)) return null;

      if (mFormHandler != null && mFormHandler.mFormExceptions != null)
        for (int i=0; i<mFormHandler.mFormExceptions.size (); i++) {
          Object exc = mFormHandler.mFormExceptions.get (i);
          if (exc instanceof DropletFormException) {
            DropletFormException fexc = (DropletFormException)exc;
            // When several exceptions share a property name, the one added first wins.
            if (((String)pName).equalsIgnoreCase (fexc.getPropertyName ()))
              return fexc;
          }
        }
      return null;
    }
    /** can't put new values */
    public Object put (Object pKey, Object pName) {
      // The container is a read-only view. Every mutator throws IllegalArgumentException.
      throw new IllegalArgumentException ("can't put into read-only property container");      
    }
    public void clear () {
      throw new IllegalArgumentException ("can't clear read-only property container");      
    }
    public int size () {
      // This counts every DropletFormException, including repeats for the same property. For
      // example, two on "email" plus one plain exception gives a size of 2, while get exposes only
      // one entry.
      int ct = 0;
      if (mFormHandler != null && mFormHandler.mFormExceptions != null) {
        for (int i=0; i<mFormHandler.mFormExceptions.size (); i++) 
          if (mFormHandler.mFormExceptions.get (i) instanceof DropletFormException)
            ct++;
        return ct;
      }
      return 0;
    }
    public Object remove (Object pKey) {
      throw new IllegalArgumentException ("can't modify into read-only property container");      
    }
    
    
    //-------------------------------------------------
    // Iterators
    //-------------------------------------------------

    abstract class ErrorEnumeration implements Enumeration, Iterator {
      int mErrorIndex = 0;
      // Enumeration methods
      public boolean hasMoreElements () {
        if (mFormHandler != null && mFormHandler.mFormExceptions != null) {
          // This skips entries that are not DropletFormException and leaves mErrorIndex on the
          // next one. Every nextElement calls this first, which is what makes the casts that
          // follow valid.
          while (mErrorIndex < mFormHandler.mFormExceptions.size ()) {
            if (mFormHandler.mFormExceptions.get (mErrorIndex) instanceof DropletFormException)
              break;
            mErrorIndex++;
          }
          // The iterators read the live list by index, so changes made during iteration are not
          // detected.
          return mErrorIndex < mFormHandler.mFormExceptions.size ();
        }
        return false;
      }
      // Iterator methods:
      public boolean hasNext () { 
        return hasMoreElements (); 
      }
      public Object next () { 
        return nextElement (); 
      }
      /**
       * remove always throws; entries can only be removed through resetFormExceptions on the
       * handler.
       */
      public void remove () {
        throw new IllegalArgumentException ("Can't remove values from read-only ErrorContainer");      
      }
    }

    //-----------------------------------------
    /** Helper class which overrides size (), contains(), clear(), and remove () */
    /** Set wrappers */
    abstract class ErrorSet extends AbstractSet {
      public int size () { return ErrorContainer.this.size ();    } 
      /**
       * contains goes through the case-insensitive get, so contains("EMAIL") is true for an
       * exception on "email".
       */
      public boolean contains (Object o) { return ErrorContainer.this.containsKey (o); }
      public boolean remove (Object o)   { return (ErrorContainer.this.remove (o) != null); }
      public void clear () { ErrorContainer.this.clear (); }
    }
    class EntrySet extends ErrorSet {
      public Iterator iterator () {
        return new ErrorEnumeration () {
          public Object nextElement () {
            if (!hasMoreElements ()) throw new NoSuchElementException ();
            DropletFormException ex = 
              (DropletFormException) mFormHandler.mFormExceptions.get (mErrorIndex++);
            // Each entry pairs the property name with its exception. Repeated property names
            // produce repeated entries.
            return new MapEntry (ex.getPropertyName (), ex);
          }
        };
      }
    } 
    class KeySet extends ErrorSet {
      public Iterator iterator () { 
        return new ErrorEnumeration () {
          public Object nextElement () {
            if (!hasMoreElements ()) throw new NoSuchElementException ();
            DropletFormException ex = 
              (DropletFormException) mFormHandler.mFormExceptions.get (mErrorIndex++);
            return ex.getPropertyName (); 
          }
        };
      }
    }
    class ValueCollection extends AbstractCollection {
      public Iterator iterator () {  
        return new ErrorEnumeration () {
          public Object nextElement () {
            if (!hasMoreElements ()) throw new NoSuchElementException ();
            DropletFormException ex = 
              (DropletFormException)mFormHandler.mFormExceptions.get (mErrorIndex++);
            return ex; 
          }
        };
      }
      public int size () {   return ErrorContainer.this.size (); }
      public boolean contains (Object o) { return ErrorContainer.this.containsValue (o); }
      public void clear () { ErrorContainer.this.clear (); }
    }




    // Optional-but-helpful methods
    /** returns an enumeration of the property names of the form exceptions */
    public Enumeration keys () {
      return new ErrorEnumeration () {
        public Object nextElement () {
          if (!hasMoreElements ())
            throw new NoSuchElementException ();
          // Keys come out in list order. A property with several exceptions appears once per
          // exception.
          return ((DropletFormException)mFormHandler.mFormExceptions.get(mErrorIndex++)).getPropertyName ();
        }
      };
    }

    public Enumeration elements () {
      return new ErrorEnumeration () {
        public Object nextElement () {
          if (!hasMoreElements ())
            throw new NoSuchElementException ();
          // This returns only DropletFormException entries, one per exception, in the same order
          // as keys().
          return mFormHandler.mFormExceptions.get(mErrorIndex++);
        }
      };
    }
    
    public boolean isEmpty ()  {
      // Emptiness is decided by the same skipping enumeration, so it agrees with size() == 0.
      return (!keys ().hasMoreElements ());
    }
    /**
     * A key counts as present only if get finds a DropletFormException for it.
     */
    public boolean containsKey (Object pKey) { return get (pKey) != null; }

    public Set entrySet () { return new EntrySet (); }
    public Set keySet ()  { return new KeySet (); }
    public Collection values ()  { return new ValueCollection (); }

  }
}
