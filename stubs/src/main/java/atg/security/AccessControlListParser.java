// Stand-in for the host platform's AccessControlListParser: reads "persona:right,right;deny:persona:right".
// Personae come from the configuration's user authority; rights from its rights map.
package atg.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccessControlListParser {
  private final String mString;
  private final SecurityConfiguration mConfiguration;
  private boolean mManufactureAccessRights;

  public AccessControlListParser(String pString, SecurityConfiguration pConfiguration) {
    mString = pString;
    mConfiguration = pConfiguration;
  }

  /** Whether unknown right names become new rights (else they are skipped). */
  public void setManufactureAccessRights(boolean pManufacture) { mManufactureAccessRights = pManufacture; }

  /** The entries of the string. */
  public AccessControlEntry[] parse() {
    List acl = new ArrayList();
    if (mString == null)
      return new AccessControlEntry[0];
    Map rights = mConfiguration == null || mConfiguration.getAccessRightsMap() == null ? StandardAccessRights.MAP
      : mConfiguration.getAccessRightsMap();
    for (String entry : mString.split(";")) {
      entry = entry.trim();
      if (entry.length() == 0)
        continue;
      int type = AccessControlEntry.GRANT;
      if (entry.startsWith("deny:")) {
        type = AccessControlEntry.DENY;
        entry = entry.substring(5);
      }
      int colon = entry.lastIndexOf(':');
      String personaName = colon < 0 ? entry : entry.substring(0, colon);
      List list = new ArrayList();
      if (colon >= 0)
        for (String r : entry.substring(colon + 1).split(",")) {
          r = r.trim();
          AccessRight right = (AccessRight)rights.get(r);
          if (right == null && mManufactureAccessRights && r.length() > 0)
            right = new AccessRight(r);
          if (right != null)
            list.add(right);
        }
      Persona persona = mConfiguration != null && mConfiguration.getUserAuthority() != null
        ? mConfiguration.getUserAuthority().getPersona(personaName) : new NamedPersona(personaName);
      if (persona != null)
        acl.add(new AccessControlEntry(persona, (AccessRight[])list.toArray(new AccessRight[list.size()]), type));
    }
    return (AccessControlEntry[])acl.toArray(new AccessControlEntry[acl.size()]);
  }
}
