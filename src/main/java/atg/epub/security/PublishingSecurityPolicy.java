package atg.epub.security;

import atg.adapter.secure.SecuredRepositorySecurityPolicy;
import atg.security.AccessRight;
import atg.security.Persona;
import atg.security.User;
import atg.userdirectory.Role;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Override the normal repository security policy so that users
 * having the super admin persona are always granted access.
 */
public class PublishingSecurityPolicy
  extends SecuredRepositorySecurityPolicy
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/security/PublishingSecurityPolicy.java#3 $$Change: 1174377 $";

  //-----------------------------------
  // property superAdminPersona
  //-----------------------------------

  /**
   * The super admin persona
   */
  private Persona mSuperAdminPersona = null;

  //-------------------------------------
  // property: userDirectoryUserAuthority
  //-------------------------------------
  // Reference to UserDirectoryUserAuthority
  // used to look up the super admin persona
  //-------------------------------------

  private UserDirectoryUserAuthority mUserDirectoryUserAuthority = null;

  /**
   * Gets the UserDirectoryUserAuthority component.
   */
  public UserDirectoryUserAuthority getUserDirectoryUserAuthority() {
    return mUserDirectoryUserAuthority;
  }

  /**
   * Sets the UserDirectoryUserAuthority component.
   * @param pUserDirectoryUserAuthority UserDirectoryUserAuthority.
   */
  public void setUserDirectoryUserAuthority(UserDirectoryUserAuthority pUserDirectoryUserAuthority) {
    mUserDirectoryUserAuthority = pUserDirectoryUserAuthority;
  }

  //-------------------------------------
  // property: superAdminRole
  //-------------------------------------
  // This is the role used to determine which
  // Persona represents the Super Admin
  //-------------------------------------

  private String mSuperAdminRole = "/EPublishing/EPub-Super-Admin";

  /**
   * Returns the superAdminRole path
   * @return the role path.
   */
  public String getSuperAdminRole() {
    return mSuperAdminRole;
  }

  /**
   * Sets the super admin role path
   * @param pSuperAdminRole the super admin role path
   */
  public void setSuperAdminRole(String pSuperAdminRole) {
    mSuperAdminRole = pSuperAdminRole;
  }

  /**
   * Check whether the specified user has the given access right for
   * the specified object.
   * @param pObject the object being checked
   * @param pUser the user that is being checked
   * @param pRight the access right that is being checked
   * @return true if the user has the specified access to the object.
   * @throws atg.security.SecurityException
   */
  public boolean hasAccess(Object pObject, User pUser, AccessRight pRight)
    throws atg.security.SecurityException
  {
    if (pUser == null)
    {
      // A null user means the current user is checked instead.
      pUser = getCurrentUser();
    }

    // With no user at all, access is denied.
    if ( pUser == null )
    {
      return false;
    }

    // The super admin check comes before the normal ACL evaluation, so holders of that persona are
    // granted every right on every object.
    if (pUser.hasPersona(getSuperAdminPersona()))
    {
      return true;
    }

    return super.hasAccess(pObject, pUser, pRight);
  }

  /**
   * Obtain the super admin persona.
   * @return the super admin persona
   */
  public Persona getSuperAdminPersona()
  {
    // Not synchronized: concurrent assignments yield the same result
    if (mSuperAdminPersona == null)
    {
      // The persona is resolved on first use and cached. Once it is found, later changes to
      // superAdminRole or userDirectoryUserAuthority have no effect. If the lookup yields null, it
      // is repeated on the next call.
      UserDirectoryUserAuthority udua = getUserDirectoryUserAuthority();
      Role superAdminRole = getRoleByPath(getSuperAdminRole());
      mSuperAdminPersona = udua.getPersonaForPrincipal(superAdminRole);
    }
    return mSuperAdminPersona;
  }

  /**
   * Finds the role with the given path in the user directories.
   * @param pRolePath the role path
   * @return the first matching role, or null if none is found
   */

  protected Role getRoleByPath(String pRolePath)
  {
    if (pRolePath == null)
    {
      return null;
    }


    // This requires userDirectoryUserAuthority to be set, or a NullPointerException results.
    Hashtable directories =
      getUserDirectoryUserAuthority().getUserDirectories();

    // Directories are searched in Hashtable enumeration order, which is unspecified. If several
    // directories define the same path, whichever is reached first supplies the role.
    Enumeration elements = directories.elements();

    while (elements.hasMoreElements())
    {
      UserDirectory ud = (UserDirectory)elements.nextElement();
      Role role = ud.getRoleByPath(pRolePath);

      if (role != null)
      {
        return role;
      }
    }

    return null;
  }
}
