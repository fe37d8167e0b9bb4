// Stand-in for the host platform's persona implementation: a persona known by its name.
package atg.security;

import java.io.Serializable;

public class NamedPersona implements Persona, Serializable {
  private final String mName;

  public NamedPersona(String pName) { mName = pName; }

  public String getName() { return mName; }

  public boolean equals(Object pOther) {
    return pOther instanceof Persona && mName.equals(((Persona)pOther).getName());
  }

  public int hashCode() { return mName.hashCode(); }

  public String toString() { return mName; }
}
