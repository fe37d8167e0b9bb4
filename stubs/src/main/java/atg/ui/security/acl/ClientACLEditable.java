// Stand-in for the host platform's ClientACLEditable: an access control list as the client edits it
// (entries of principal name to access rights).
package atg.ui.security.acl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClientACLEditable implements Serializable {
  private final Map mEntries = new LinkedHashMap();

  public void setAccess(String pPrincipal, String pRights) { mEntries.put(pPrincipal, pRights); }
  public String getAccess(String pPrincipal) { return (String)mEntries.get(pPrincipal); }
  public Map getEntries() { return mEntries; }
}
