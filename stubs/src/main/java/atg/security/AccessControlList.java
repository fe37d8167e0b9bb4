// Stand-in for the host platform's AccessControlList: entries of personas and rights, written as
// "persona:right,right;deny:persona:right".
package atg.security;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AccessControlList {
  private final List mEntries = new ArrayList();

  public AccessControlList() {}

  /** The union of the given lists (null ones skipped). */
  public AccessControlList(AccessControlList[] pLists) {
    if (pLists != null)
      for (int i = 0; i < pLists.length; i++)
        if (pLists[i] != null)
          mEntries.addAll(pLists[i].mEntries);
  }

  public void add(AccessControlEntry pEntry) { mEntries.add(pEntry); }

  public AccessControlEntry[] getAccessControlEntries() {
    return (AccessControlEntry[])mEntries.toArray(new AccessControlEntry[mEntries.size()]);
  }

  public Persona[] getPersonae() {
    Set s = new LinkedHashSet();
    for (Iterator i = mEntries.iterator(); i.hasNext();)
      s.add(((AccessControlEntry)i.next()).getPersona());
    return (Persona[])s.toArray(new Persona[s.size()]);
  }

  /** Merges the entries of one persona and type into one. */
  public void optimize() {
    List merged = new ArrayList();
    for (Iterator i = mEntries.iterator(); i.hasNext();) {
      AccessControlEntry e = (AccessControlEntry)i.next();
      AccessControlEntry same = null;
      for (Iterator j = merged.iterator(); j.hasNext() && same == null;) {
        AccessControlEntry m = (AccessControlEntry)j.next();
        if (m.getType() == e.getType() && m.getPersona().equals(e.getPersona()))
          same = m;
      }
      if (same == null)
        merged.add(new AccessControlEntry(e.getPersona(), e.getAccessRights(), e.getType()));
      else
        same.addRights(e);
    }
    mEntries.clear();
    mEntries.addAll(merged);
  }

  /** Whether the user (through one of its personae) is granted the right and not denied it. */
  public boolean hasAccess(User pUser, AccessRight pRight) {
    boolean granted = false;
    for (Iterator i = mEntries.iterator(); i.hasNext();) {
      AccessControlEntry e = (AccessControlEntry)i.next();
      if (pUser != null && pUser.hasPersona(e.getPersona()) && e.hasAccessRight(pRight)) {
        if (e.isNegative())
          return false;
        granted = true;
      }
    }
    return granted;
  }

  public static AccessControlList parse(String pString, SecurityConfiguration pConfiguration) {
    AccessControlList acl = new AccessControlList();
    AccessControlEntry[] entries = new AccessControlListParser(pString, pConfiguration).parse();
    for (int i = 0; i < entries.length; i++)
      acl.add(entries[i]);
    return acl;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mEntries.size(); i++)
      sb.append(i > 0 ? ";" : "").append(mEntries.get(i));
    return sb.toString();
  }
}
