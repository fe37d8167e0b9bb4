// Stand-in for the host platform's AccessRight: a named right (read, write, ...) an ACL grants.
package atg.security;

import java.io.Serializable;

public class AccessRight implements Serializable {
  private final String mName;

  public AccessRight(String pName) { mName = pName; }

  public String getName() { return mName; }

  public String getDisplayName() { return mName; }

  public boolean equals(Object pOther) {
    return pOther instanceof AccessRight && ((AccessRight)pOther).mName.equals(mName);
  }

  public int hashCode() { return mName.hashCode(); }

  public String toString() { return mName; }
}
