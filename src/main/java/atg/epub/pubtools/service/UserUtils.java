package atg.epub.pubtools.service;

import atg.nucleus.GenericService;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.Persona;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.userprofiling.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * UserUtils convenience methods about the users and their profiles. The
 * current user's profile is resolved under the
 * <code>profileComponentName</code> path.
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/UserUtils.java#3 $$Change: 1174377 $
 */
public class UserUtils
  extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/UserUtils.java#3 $$Change: 1174377 $";

  /**
   * The UserDirectory component
   */
  UserDirectory mUserDirectory;

  public void setUserDirectory(UserDirectory pUserDirectory) {
    mUserDirectory = pUserDirectory;
  }

  public UserDirectory getUserDirectory() {
    return mUserDirectory;
  }

  UserDirectoryUserAuthority mUserAuthority;

  public void setUserAuthority(UserDirectoryUserAuthority pUserAuthority) {
    mUserAuthority = pUserAuthority;
  }

  public UserDirectoryUserAuthority getUserAuthority() {
    return mUserAuthority;
  }

  public User getUserByPrimaryKey(Object pId) {
    return getUserDirectory().findUserByPrimaryKey(pId);
  }

  //--------------------------------------------------
  // Profile methods - Users and Profiles via UserDirectory
  //--------------------------------------------------
  String mProfileComponentName;

  /**
   * Set the path to the Profile component for the current session.
   */
  public void setProfileComponentName(String pProfileComponentName) {
    mProfileComponentName = pProfileComponentName;
  }

  /**
   * Return the path to the Profile component for the current session.
   *
   * @return profileComponentName
   */
  public String getProfileComponentName() {
    return mProfileComponentName;
  }

  /**
   * Gets the current profile component
   * @return the profile component or null if no request
   */
  public Profile getCurrentUser() {
    // Resolved in the current request's scope under profileComponentName. This is null outside a
    // request, so it cannot be used from background threads.
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request == null) return null;
    return (Profile) request.resolveName(getProfileComponentName());
  }

  /**
   * This is a utility routine to get the name of the login property of a
   * profile, as given by its property manager.
   * @return the login property name
   */
  public static String getLogin(Profile pUser) {
    // Returns the name of the login property, not the user's login value. For example, a property
    // manager naming the property "login" gives back "login".
    return pUser.getProfileTools().getPropertyManager().getLoginPropertyName();
  }

  /**
   * Depends on getCurrentUser, so a current request with a resolvable profile is required.
   */
  public String getCurrentUserId() {
    return getCurrentUser().getRepositoryId();
  }

  //-------------------------------------
  // Security/ACL methods
  //-------------------------------------

  /**
   * Expand an ACL into a list of Users
   * @param pAcl the access control list to expand
   * @param pAccessRight the access right to check for
   * @return a list of User objects
   */
  public Collection expandACL(AccessControlList pAcl,
                              AccessRight pAccessRight) {
    // A null ACL yields an empty list. Each persona holding the right is expanded to users, so the
    // result holds User objects only.
    ArrayList people = new ArrayList();
    if (pAcl != null) {

      Persona[] personae = pAcl.getPersonae();
      for (int i = 0; i < personae.length; i++)
        if (checkPermission(pAcl, personae[i], pAccessRight)) {
          DirectoryPrincipal principal =
            getUserAuthority().getPrincipalForPersona(personae[i]);
          addPrincipalToUserList(people, principal);
        }
    }
    return people;
  }

  private boolean checkPermission(AccessControlList pAcl,
                                  Persona pPrincipal, AccessRight pPermission) {
    if (pPrincipal instanceof Persona && pPermission instanceof AccessRight) {
      Persona persona = pPrincipal;
      AccessRight right = pPermission;
      boolean allowed = false;
      AccessControlEntry[] aces = pAcl.getAccessControlEntries();
      for (int i = 0; i < aces.length; i++) {
        AccessControlEntry ace = aces[i];
        // A negative entry for this persona and right denies access at once, whatever positive
        // entries came before it. Otherwise at least one matching positive entry is needed, so no
        // matching entry means false.
        if (ace.getPersona().equals(persona) && ace.hasAccessRight(right)) {
          if (ace.isNegative()) {
            return false;
          }
          allowed = true;
        }
      }
      return allowed;
    }
    else {
      return false;
    }
  }

  private static void addPrincipalToUserList(Collection pPeople,
                                             DirectoryPrincipal pPrincipal) {
    // Roles expand to their assignees and organizations to their child users, recursively, so
    // nested roles and organizations resolve down to users. Principals of any other type add
    // nothing.
    if (pPrincipal instanceof User) {
      addUserToUserList(pPeople, (User) pPrincipal);
    }
    else if (pPrincipal instanceof Role) {
      Collection assignees = ((Role) pPrincipal).getAssignees();
      if (assignees != null) {
        for (Iterator i = assignees.iterator(); i.hasNext(); ) // For each assignee.
        {
          DirectoryPrincipal principal =
            (DirectoryPrincipal) i.next();
          addPrincipalToUserList(pPeople, principal);
        }
      }
    }
    else if (pPrincipal instanceof Organization) {
      Collection assignees = ((Organization) pPrincipal).getChildUsers();
      if (assignees != null) {
        for (Iterator i = assignees.iterator(); i.hasNext(); ) // For each child user.
        {
          DirectoryPrincipal principal =
            (DirectoryPrincipal) i.next();
          addPrincipalToUserList(pPeople, principal);
        }
      }
    }
  }

  private static void addUserToUserList(Collection pPeople, User pUser) {
    // The contains check removes duplicates, so a user reached through several personae, roles or
    // organizations appears once. The check is a linear scan of the list for every add.
    if (pPeople != null && !pPeople.contains(pUser)) {
      pPeople.add(pUser);
    }
  }

}
