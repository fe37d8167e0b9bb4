// Stand-in for the host platform's PrincipalPersona: a user or group as the client shows it.
package atg.ui.security.acl;

import java.io.Serializable;

public class PrincipalPersona implements Serializable {
  private final String mName;

  public PrincipalPersona(String pName) { mName = pName; }
  public String getName() { return mName; }
  public String toString() { return mName; }
}
