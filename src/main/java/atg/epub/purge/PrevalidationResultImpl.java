package atg.epub.purge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Encapsulates the result of a pre-validation execution. This includes the source validation
 * instance, as well as any messages that may have been created during execution.
 */
public class PrevalidationResultImpl
  implements PrevalidationResult
{
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/PrevalidationResultImpl.java#3 $$Change: 1174377 $";

  /**
   * Each list is a HashSet, so resolved messages do not come back in the order they were added.
   * Whether two identical adds collapse into one depends on MessageConstruct's equals and
   * hashCode.
   */
  private Collection mErrorMessageConstructs = new HashSet();
  private Collection mWarningMessageConstructs = new HashSet();
  private Collection mMessageMessageConstructs = new HashSet();
  /**
   * Starts true. Only addError, or an explicit setSuccess, changes it, and nothing in this class
   * sets it back to true.
   */
  private boolean mSuccess = true;


  /**
   * Create an instance of this class which points to the pre-validation
   * implementation that generated this result.
   */
  public PrevalidationResultImpl(Prevalidation pValidation)
  {
    mValidation = pValidation;
  }

  /**
   * Adds an error message to this result object. Automatically
   * sets "wasSuccess" to false.
   **/
  public void addError(String pResourceName, String pLookupKey, Object[] pMsgArgs, Throwable pCause) {

    // Success is cleared before the construct is built, so the result already reads as failed if
    // building the message throws.
    setSuccess(false);
    mErrorMessageConstructs.add(new MessageConstruct(pResourceName, pLookupKey, pMsgArgs, pCause));
  }

  /**
   * Adds a warning message to this result object. Lack of warning
   * messages isn't an indication of result success (only the "addError"
   * calls determine that).
   **/
  public void addWarning(String pResourceName, String pLookupKey, Object[] pMsgArgs, Throwable pCause) {
    mWarningMessageConstructs.add(new MessageConstruct(pResourceName, pLookupKey, pMsgArgs, pCause));
  }

  /**
   * Adds a status message to this result object. Lack of status messages isn't an
   * indication of result success (only the "addError"
   * calls determine that).
   **/
  public void addMessage(String pResourceName, String pLookupKey, Object[] pMsgArgs, Throwable pCause) {
    mMessageMessageConstructs.add(new MessageConstruct(pResourceName, pLookupKey, pMsgArgs, pCause));
  }

  public Collection getErrors(Locale pLocale)
  {
    return resolveMessageConstructs(pLocale, mErrorMessageConstructs);
  }

  public Collection getWarnings(Locale pLocale)
  {
    return resolveMessageConstructs(pLocale, mWarningMessageConstructs);
  }

  public Collection getMessages(Locale pLocale)
  {
    return resolveMessageConstructs(pLocale, mMessageMessageConstructs);
  }

  public void setSuccess(boolean pSuccess)
  {
    mSuccess = pSuccess;
  }

  public boolean wasSuccess()
  {
    return mSuccess;
  }

  /**
   * Builds a fresh list for the given locale on every call. An empty set yields an empty list.
   */
  private Collection resolveMessageConstructs(Locale pLocale, Collection pConstructs)
  {
    Collection ret = new ArrayList(pConstructs.size());
    Iterator iter = pConstructs.iterator();
    while (iter.hasNext()) {
      MessageConstruct construct = (MessageConstruct) iter.next();
      ret.add(construct.resolve(pLocale));
    }

    return ret;
  }

  public Prevalidation getValidation()
  {
    return mValidation;
  }
  Prevalidation mValidation;

  public void setValidationException(ValidationException pValidationException)
  {
    // Also records an error, so attaching an exception always makes wasSuccess false. The
    // exception itself is kept separately for callers that need the cause.
    addError("atg.epub.purge.PurgingResources", "errValidationEndedInUnexpectdError", null, pValidationException);
    mValidationException = pValidationException;
  }
  ValidationException mValidationException;

  public ValidationException getValidationException()
  {
    return mValidationException;
  }
  
  /**
   * Requires a non-null validation, since its name is read here. Every message is resolved again
   * in the default locale on each call.
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("Result for \"" + getValidation().getName(Locale.getDefault()) + "\" pre-validation.");
    buff.append(" Errors: \"" + getErrors(Locale.getDefault()) + "\"");
    buff.append(" Warnings: \"" + getWarnings(Locale.getDefault()) + "\"");
    buff.append(" Messages: \"" + getMessages(Locale.getDefault()) + "\"");
    buff.append(" ValidationException: \"" + getValidationException() + "\"");
    return buff.toString();
  }

}
