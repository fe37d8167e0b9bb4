// Stand-in for the host platform's security User: the personae an authenticated user holds.
package atg.security;

import java.util.ArrayList;
import java.util.List;

public class User {
  private final List mPersonae = new ArrayList();

  public void addPersona(Persona pPersona) {
    if (pPersona != null && !mPersonae.contains(pPersona))
      mPersonae.add(pPersona);
  }

  public void removePersona(Persona pPersona) { mPersonae.remove(pPersona); }

  public Persona[] getPersonae() { return (Persona[])mPersonae.toArray(new Persona[mPersonae.size()]); }

  public boolean hasPersona(Persona pPersona) { return mPersonae.contains(pPersona); }

  /** The first persona (the user's own), or null. */
  public Persona getPrimaryPersona() { return mPersonae.isEmpty() ? null : (Persona)mPersonae.get(0); }

  public String toString() { return "User" + mPersonae; }
}
