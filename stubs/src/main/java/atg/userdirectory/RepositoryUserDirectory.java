// Stand-in for the host platform's repository user directory: users are the "user" items of a profile
// repository (login, roles), roles its "role" items (name; a role path "/a/b/Name" names role "Name").
// At start it imports the default roles and users it is given (defaultRoles=Name,...;
// defaultUsers=login:Role/Role:password,...) when the repository lacks them.
package atg.userdirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryImpl;

public class RepositoryUserDirectory extends GenericService implements UserDirectory {
  private Repository mRepository;
  private String mUserDirectoryName = "Profile";
  private String mUserItemType = "user";
  private String mRoleItemType = "role";
  private String[] mDefaultRoles = new String[0];
  private String[] mDefaultUsers = new String[0];

  public String[] getDefaultRoles() { return mDefaultRoles; }
  public void setDefaultRoles(String[] pRoles) { mDefaultRoles = pRoles; }

  public String[] getDefaultUsers() { return mDefaultUsers; }
  public void setDefaultUsers(String[] pUsers) { mDefaultUsers = pUsers; }

  public void doStartService() throws atg.nucleus.ServiceException {
    if (!(mRepository instanceof atg.repository.MutableRepository))
      return;
    atg.repository.MutableRepository repository = (atg.repository.MutableRepository)mRepository;
    try {
      for (int i = 0; i < mDefaultRoles.length; i++)
        if (getRoleByPath(mDefaultRoles[i]) == null) {
          atg.repository.MutableRepositoryItem role = repository.createItem(mRoleItemType);
          role.setPropertyValue("name", mDefaultRoles[i]);
          repository.addItem(role);
        }
      for (int i = 0; i < mDefaultUsers.length; i++) {
        String[] parts = mDefaultUsers[i].split(":", 3);
        if (findUserByLogin(parts[0]) != null)
          continue;
        atg.repository.MutableRepositoryItem user = repository.createItem(mUserItemType);
        user.setPropertyValue("login", parts[0]);
        if (parts.length > 2)
          user.setPropertyValue("password", parts[2]);
        java.util.Set roles = new java.util.LinkedHashSet();
        if (parts.length > 1)
          for (String name : parts[1].split("/")) {
            Role role = getRoleByPath(name);
            if (role != null)
              roles.add(((ItemPrincipal)role).mItem);
          }
        user.setPropertyValue("roles", roles);
        repository.addItem(user);
      }
    }
    catch (RepositoryException exc) {
      throw new atg.nucleus.ServiceException("Can't import the default users and roles", exc);
    }
  }

  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  public String getUserDirectoryName() { return mUserDirectoryName; }
  public void setUserDirectoryName(String pName) { mUserDirectoryName = pName; }

  public String getUserItemType() { return mUserItemType; }
  public void setUserItemType(String pType) { mUserItemType = pType; }

  public String getRoleItemType() { return mRoleItemType; }
  public void setRoleItemType(String pType) { mRoleItemType = pType; }

  public User findUserByPrimaryKey(Object pPrimaryKey) {
    return pPrimaryKey == null ? null : findUserByPrimaryKey(pPrimaryKey.toString());
  }

  public User findUserByPrimaryKey(String pPrimaryKey) {
    try {
      RepositoryItem item = mRepository.getItem(pPrimaryKey, mUserItemType);
      return item == null ? null : new ItemUser(item);
    }
    catch (RepositoryException exc) {
      return null;
    }
  }

  public User findUserByLogin(String pLogin) {
    for (Iterator i = items(mUserItemType).iterator(); i.hasNext();) {
      RepositoryItem item = (RepositoryItem)i.next();
      if (pLogin != null && pLogin.equals(item.getPropertyValue("login")))
        return new ItemUser(item);
    }
    return null;
  }

  public Role getRoleByPath(String pPath) {
    String name = pPath == null ? null : pPath.substring(pPath.lastIndexOf('/') + 1);
    for (Iterator i = items(mRoleItemType).iterator(); i.hasNext();) {
      RepositoryItem item = (RepositoryItem)i.next();
      if (name != null && name.equals(item.getPropertyValue("name")))
        return new ItemRole(item);
    }
    return null;
  }

  /**
   * In this stub, items are listed only when the repository is a RepositoryImpl, by scanning all
   * its items and keeping those whose descriptor name equals pType. For any other repository the
   * list is empty, so findUserByLogin and getRoleByPath return null, getAssignees is empty, and at
   * start every default role and user is created again.
   */
  private Collection items(String pType) {
    Collection result = new ArrayList();
    if (mRepository instanceof RepositoryImpl) {
      for (Iterator i = ((RepositoryImpl)mRepository).getAllItems().iterator(); i.hasNext();) {
        RepositoryItem item = (RepositoryItem)i.next();
        try {
          if (pType.equals(item.getItemDescriptor().getItemDescriptorName()))
            result.add(item);
        }
        catch (RepositoryException exc) {
          // skip
        }
      }
    }
    return result;
  }

  abstract class ItemPrincipal implements DirectoryPrincipal {
    final RepositoryItem mItem;
    ItemPrincipal(RepositoryItem pItem) { mItem = pItem; }
    public String getPrimaryKey() { return mItem.getRepositoryId(); }
    public UserDirectory getUserDirectory() { return RepositoryUserDirectory.this; }
    public boolean equals(Object pOther) {
      return pOther != null && pOther.getClass() == getClass() && ((ItemPrincipal)pOther).mItem.equals(mItem);
    }
    public int hashCode() { return mItem.hashCode(); }
    public String toString() { return getName(); }
  }

  class ItemUser extends ItemPrincipal implements User {
    ItemUser(RepositoryItem pItem) { super(pItem); }
    public String getLogin() { return (String)mItem.getPropertyValue("login"); }
    public String getName() { return getLogin(); }
    /** The roles of the user. */
    public Collection getRoles() {
      Collection result = new ArrayList();
      Object roles = mItem.getPropertyValue("roles");
      if (roles instanceof Collection)
        for (Iterator i = ((Collection)roles).iterator(); i.hasNext();)
          result.add(new ItemRole((RepositoryItem)i.next()));
      return result;
    }
  }

  class ItemRole extends ItemPrincipal implements Role {
    ItemRole(RepositoryItem pItem) { super(pItem); }
    public String getName() { return (String)mItem.getPropertyValue("name"); }
    public Collection getAssignees() {
      Collection result = new ArrayList();
      for (Iterator i = items(mUserItemType).iterator(); i.hasNext();) {
        RepositoryItem u = (RepositoryItem)i.next();
        Object roles = u.getPropertyValue("roles");
        if (roles instanceof Collection && ((Collection)roles).contains(mItem))
          result.add(new ItemUser(u));
      }
      return result;
    }
  }
}
