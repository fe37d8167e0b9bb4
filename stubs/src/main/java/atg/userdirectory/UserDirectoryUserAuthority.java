// Stand-in for the host platform's UserDirectoryUserAuthority: personae for the principals of its user
// directories, named "<directory>$login$<login>" for users and "<directory>$role$<name>" for roles.
package atg.userdirectory;

import java.util.Collection;
import java.util.Iterator;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.security.NamedPersona;
import atg.security.Persona;

public class UserDirectoryUserAuthority extends GenericService {
  private final ServiceMap mUserDirectories = new ServiceMap();

  public ServiceMap getUserDirectories() { return mUserDirectories; }

  public void setUserDirectories(UserDirectory[] pDirectories) {
    mUserDirectories.clear();
    for (int i = 0; i < pDirectories.length; i++)
      mUserDirectories.put(pDirectories[i].getUserDirectoryName(), pDirectories[i]);
  }

  /** The persona of the given name, or null when no directory holds its principal. */
  public Persona getPersona(String pName) {
    return getPrincipalForPersona(new NamedPersona(pName)) == null ? null : new NamedPersona(pName);
  }

  public Persona getPersonaForPrincipal(DirectoryPrincipal pPrincipal) {
    if (pPrincipal == null)
      return null;
    String kind = pPrincipal instanceof User ? "login" : pPrincipal instanceof Role ? "role" : "org";
    return new NamedPersona(pPrincipal.getUserDirectory().getUserDirectoryName() + "$" + kind + "$" + pPrincipal.getName());
  }

  public Persona getPersonaForPrincipal(User pUser) { return getPersonaForPrincipal((DirectoryPrincipal)pUser); }

  public Persona getPersonaForPrincipal(Role pRole) { return getPersonaForPrincipal((DirectoryPrincipal)pRole); }

  public DirectoryPrincipal getPrincipalForPersona(Persona pPersona) {
    if (pPersona == null)
      return null;
    String[] parts = pPersona.getName().split("\\$", 3);
    if (parts.length < 3)
      return null;
    UserDirectory dir = (UserDirectory)mUserDirectories.get(parts[0]);
    if (dir == null)
      return null;
    if (parts[1].equals("login"))
      return dir.findUserByLogin(parts[2]);
    if (parts[1].equals("role"))
      return dir.getRoleByPath(parts[2]);
    return null;
  }

  /** A security user holding the user's persona and those of its roles. */
  public atg.security.User createUser(User pUser) {
    atg.security.User user = new atg.security.User();
    user.addPersona(getPersonaForPrincipal(pUser));
    if (pUser instanceof RepositoryUserDirectory.ItemUser)
      for (Iterator i = ((RepositoryUserDirectory.ItemUser)pUser).getRoles().iterator(); i.hasNext();)
        user.addPersona(getPersonaForPrincipal((Role)i.next()));
    return user;
  }
}
