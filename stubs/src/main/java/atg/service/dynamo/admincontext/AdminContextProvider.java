// Stand-in for the host platform's AdminContextProvider: a kind of context (e.g. a project) the admin pages can
// run a request in: it lists the options and pushes/pops one around the request.
package atg.service.dynamo.admincontext;

public interface AdminContextProvider {
  public String getId();
  public void pushContext(String pContextId) throws AdminContextException;
  public void popContext(String pContextId) throws AdminContextException;
  public ContextOption[] getAvailableOptions() throws AdminContextException;
  public ContextOption getContextOptionById(String pId) throws AdminContextException;
}
