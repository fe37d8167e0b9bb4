// Stand-in for the host platform's GenericSecuredRepository: a repository component in front of another one (setting
// "repository"); every call goes to that repository, no access check is made here.
package atg.adapter.secure;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepository;
import atg.security.SecurityConfiguration;

public class GenericSecuredRepository extends GenericService implements MutableRepository, SecuredRepository {
  private Repository mRepository;
  private SecurityConfiguration mSecurityConfiguration;

  public SecurityConfiguration getSecurityConfiguration() { return mSecurityConfiguration; }
  public void setSecurityConfiguration(SecurityConfiguration pConfiguration) { mSecurityConfiguration = pConfiguration; }
  private String mRepositoryName;

  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }
  public void setRepositoryName(String pName) { mRepositoryName = pName; }

  public String getRepositoryName() {
    return mRepositoryName != null ? mRepositoryName : mRepository == null ? getName() : mRepository.getRepositoryName();
  }

  private MutableRepository mutable() throws RepositoryException {
    if (!(mRepository instanceof MutableRepository))
      throw new RepositoryException(getAbsoluteName() + ": the repository behind is not mutable");
    return (MutableRepository)mRepository;
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException { return mRepository.getItem(pId, pDescriptorName); }
  public RepositoryItem getItem(String pId) throws RepositoryException { return mRepository.getItem(pId); }
  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException { return mRepository.getItems(pIds, pDescriptorName); }
  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException { return mRepository.getItemDescriptor(pName); }
  public String[] getItemDescriptorNames() { return mRepository.getItemDescriptorNames(); }
  public RepositoryView getView(String pName) throws RepositoryException { return mRepository.getView(pName); }
  public String getDefaultViewName() { return mRepository.getDefaultViewName(); }
  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException { return mutable().createItem(pDescriptorName); }
  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException { return mutable().createItem(pId, pDescriptorName); }
  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException { return mutable().addItem(pItem); }
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException { return mutable().getItemForUpdate(pId, pDescriptorName); }
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName) throws RepositoryException { return mutable().getItemsForUpdate(pIds, pDescriptorName); }
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException { mutable().updateItem(pItem); }
  public void removeItem(String pId, String pDescriptorName) throws RepositoryException { mutable().removeItem(pId, pDescriptorName); }

  private java.util.Map mDescriptorAcls = new java.util.HashMap();

  /** Access control lists of item types (type name -> ACL string); a type without one is open to all. */
  public java.util.Map getDescriptorAcls() { return mDescriptorAcls; }
  public void setDescriptorAcls(java.util.Map pAcls) { mDescriptorAcls = pAcls; }

  /** Whether the current thread's user has the right on the item type, by the type's access control list. */
  public boolean hasAccess(String pDescriptorName, atg.security.AccessRight pRight) throws RepositoryException {
    Object acl = mDescriptorAcls == null ? null : mDescriptorAcls.get(pDescriptorName);
    if (acl == null || acl.toString().trim().length() == 0)
      return true;
    atg.security.User user = atg.security.ThreadSecurityManager.currentUser();
    return user != null && atg.security.AccessControlList.parse(acl.toString(), mSecurityConfiguration).hasAccess(user, pRight);
  }
}
