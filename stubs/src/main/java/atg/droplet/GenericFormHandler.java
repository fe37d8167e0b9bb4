// Stand-in for the host platform's GenericFormHandler: a form component whose properties the request sets and
// whose handleX methods then run; it keeps the form exceptions and redirects to a success or failure URL.
package atg.droplet;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.ServletException;

public class GenericFormHandler extends GenericService {
  protected Vector<Throwable> mFormExceptions = new Vector<Throwable>();

  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    return true;
  }

  public boolean afterSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    return true;
  }

  public void beforeGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) { }
  public void afterGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) { }

  public void addFormException(DropletException pException) {
    mFormExceptions.add(pException);
  }

  public Vector<Throwable> getFormExceptions() { return mFormExceptions; }
  public boolean getFormError() { return !mFormExceptions.isEmpty(); }
  public void resetFormExceptions() { mFormExceptions.clear(); }

  /** Form exceptions by the name of the property they concern. */
  public Dictionary<String, DropletFormException> getPropertyExceptions() {
    Hashtable<String, DropletFormException> table = new Hashtable<String, DropletFormException>();
    for (Throwable exc : mFormExceptions)
      if (exc instanceof DropletFormException && ((DropletFormException) exc).getPropertyName() != null)
        table.put(((DropletFormException) exc).getPropertyName(), (DropletFormException) exc);
    return table;
  }

  /**
   * Redirects to the success URL when there are no form errors, or to the failure URL when there are.
   * Returns false when it redirected (the page stops), true when it stays on the page.
   */
  public boolean checkFormRedirect(String pSuccessURL, String pFailureURL, DynamoHttpServletRequest pRequest,
                                   DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    String url = getFormError() ? pFailureURL : pSuccessURL;
    if (url == null || url.length() == 0)
      return true;
    pResponse.sendLocalRedirect(url, pRequest);
    return false;
  }
}
