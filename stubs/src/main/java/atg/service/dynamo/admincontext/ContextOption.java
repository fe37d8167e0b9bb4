// Stand-in for the host platform's ContextOption: a context the admin pages can be switched to (id, name).
package atg.service.dynamo.admincontext;

public interface ContextOption {
  public String getId();
  public String getDisplayName();
}
