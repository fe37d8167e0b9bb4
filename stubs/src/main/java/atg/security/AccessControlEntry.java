// Stand-in for the host platform's AccessControlEntry: a persona with rights, granted or denied.
package atg.security;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessControlEntry {
  public static final int GRANT = 0;
  public static final int DENY = 1;

  private final Persona mPersona;
  private final Set mRights = new LinkedHashSet();
  private final int mType;

  public AccessControlEntry(Persona pPersona, AccessRight[] pRights, int pType) {
    mPersona = pPersona;
    if (pRights != null)
      mRights.addAll(Arrays.asList(pRights));
    mType = pType;
  }

  public AccessControlEntry(Persona pPersona, AccessRight[] pRights) { this(pPersona, pRights, GRANT); }

  public Persona getPersona() { return mPersona; }

  public int getType() { return mType; }

  public boolean isNegative() { return mType == DENY; }

  public AccessRight[] getAccessRights() { return (AccessRight[])mRights.toArray(new AccessRight[mRights.size()]); }

  public boolean hasAccessRight(AccessRight pRight) { return mRights.contains(pRight); }

  void addRights(AccessControlEntry pOther) { mRights.addAll(pOther.mRights); }

  /** "persona:right,right" (prefixed "deny:" for a denial). */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (isNegative())
      sb.append("deny:");
    sb.append(mPersona.getName()).append(':');
    int n = 0;
    for (Object r : mRights)
      sb.append(n++ > 0 ? "," : "").append(((AccessRight)r).getName());
    return sb.toString();
  }
}
