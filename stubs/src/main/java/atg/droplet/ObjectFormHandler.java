// Stand-in for the host platform's ObjectFormHandler: the calls the form machinery makes around setting a
// form's properties (beforeSet, afterSet) and rendering it (beforeGet, afterGet).
package atg.droplet;

public interface ObjectFormHandler {
  public boolean beforeSet(Object pRequest, Object pResponse) throws DropletFormException;
  public boolean afterSet(Object pRequest, Object pResponse) throws DropletFormException;
  public void beforeGet(Object pRequest, Object pResponse);
  public void afterGet(Object pRequest, Object pResponse);
  public void handleFormException(DropletFormException pException, Object pRequest, Object pResponse);
  public void handleUncheckedFormException(Throwable pException, Object pRequest, Object pResponse);
}
