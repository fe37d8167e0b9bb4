// Stand-in for the host platform's SecuredRepositorySecurityPolicy: grants a right when the object's access control
// list (its "acl" property; for an item of a secured repository without one, its type's; for an item type, the
// type's) grants it to one of the user's personae.
package atg.adapter.secure;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecurityConfiguration;
import atg.security.SecurityPolicy;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.userdirectory.Role;
import atg.userdirectory.UserDirectory;

public class SecuredRepositorySecurityPolicy extends GenericService implements SecurityPolicy {
  private SecurityConfiguration mSecurityConfiguration;
  private UserDirectory mUserDirectory;
  private String mAclProperty = "acl";

  public SecurityConfiguration getSecurityConfiguration() { return mSecurityConfiguration; }
  public void setSecurityConfiguration(SecurityConfiguration pConfiguration) { mSecurityConfiguration = pConfiguration; }
  public UserDirectory getUserDirectory() { return mUserDirectory; }
  public void setUserDirectory(UserDirectory pDirectory) { mUserDirectory = pDirectory; }
  public String getAclProperty() { return mAclProperty; }
  public void setAclProperty(String pName) { mAclProperty = pName; }

  /** The user of the current thread. */
  public User getCurrentUser() {
    return ThreadSecurityManager.currentUser();
  }

  /** The role at the path in the user directory, or null. */
  protected Role getRoleByPath(String pPath) {
    return mUserDirectory == null ? null : mUserDirectory.getRoleByPath(pPath);
  }

  /** The object's access control list, parsed from its acl property; null when it has none. */
  public AccessControlList getEffectiveAccessControlList(Object pObject) throws atg.security.SecurityException {
    if (pObject instanceof GenericSecuredRepository.SecuredItemType)
      return ((GenericSecuredRepository.SecuredItemType)pObject).getAccessControlList();
    RepositoryItem item = pObject instanceof SecuredRepositoryObject ? ((SecuredRepositoryObject)pObject).getRepositoryItem()
      : pObject instanceof RepositoryItem ? (RepositoryItem)pObject : null;
    if (item == null)
      return null;
    Object acl = item.getPropertyValue(mAclProperty);
    if (acl == null || acl.toString().trim().length() == 0)
      return pObject instanceof GenericSecuredRepository.SecuredItem
        ? ((GenericSecuredRepository.SecuredItem)pObject).getItemTypeAccessControlList() : null;
    return AccessControlList.parse(acl.toString(), mSecurityConfiguration);
  }

  public boolean hasAccess(Object pObject, User pUser, AccessRight pRight) throws atg.security.SecurityException {
    if (!SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      return true;
    AccessControlList acl = getEffectiveAccessControlList(pObject);
    return acl != null && acl.hasAccess(pUser, pRight);
  }
}
