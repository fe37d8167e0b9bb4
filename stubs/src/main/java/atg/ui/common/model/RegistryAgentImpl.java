// Stand-in for the host platform's RegistryAgentImpl: the RMI agent over the registries named in its
// settings (registries=component paths of Registry components, found by their name).
package atg.ui.common.model;

import atg.nucleus.GenericRMIService;
import atg.service.registry.Descriptor;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeNode;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;
import atg.ui.security.acl.ClientACLEditable;
import atg.ui.security.acl.PrincipalPersona;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RegistryAgentImpl extends GenericRMIService implements RegistryAgent {
  private Registry[] mRegistries = new Registry[0];

  public RegistryAgentImpl() throws RemoteException {}

  public Registry[] getRegistries() { return mRegistries; }
  public void setRegistries(Registry[] pRegistries) { mRegistries = pRegistries; }

  /** The registry of that name. */
  public Registry findRegistry(String pName) throws RegistryException {
    for (int i = 0; mRegistries != null && i < mRegistries.length; i++)
      if (mRegistries[i].getName() != null && mRegistries[i].getName().equals(pName))
        return mRegistries[i];
    throw new RegistryException("No registry named " + pName);
  }

  RegistryTreeObject treeObject(Registry pRegistry, String pPath, boolean pCheckSubdirs) {
    boolean dir = pRegistry.isDirectory(pPath);
    RegistryTreeObject obj = new RegistryTreeObject(pPath, dir);
    if (dir && pCheckSubdirs)
      obj.setHasChildren(!pRegistry.listChildren(pPath).isEmpty());
    return obj;
  }

  RegistryTreeObject[] list(String pRegistry, String pPath, RegistryFilter pFilter, boolean pCheckSubdirs,
                            boolean pDirs, boolean pItems) throws RegistryException {
    Registry registry = findRegistry(pRegistry);
    if (!registry.isDirectory(pPath))
      throw new RegistryException(pPath + " is not a directory");
    List result = new ArrayList();
    for (Iterator i = registry.listChildren(pPath).iterator(); i.hasNext(); ) {
      RegistryTreeObject obj = treeObject(registry, (String)i.next(), pCheckSubdirs);
      if ((obj.isDirectory() ? pDirs : pItems) && (pFilter == null || pFilter.accept(obj)))
        result.add(obj);
    }
    return (RegistryTreeObject[])result.toArray(new RegistryTreeObject[result.size()]);
  }

  public boolean addDirectory(String pRegistry, String pPath) throws RegistryException {
    return findRegistry(pRegistry).addDirectory(pPath);
  }

  /** Plain registries have nothing to check out: true if the item is there. */
  public boolean checkOutItem(String pRegistry, RegistryTreeObject pItem) {
    try {
      return findRegistry(pRegistry).itemExists(pItem.getPathname());
    } catch (RegistryException e) {
      return false;
    }
  }

  public boolean copyItem(String pRegistry, String pPath, String pCopyPath) throws RegistryException {
    return findRegistry(pRegistry).copyItem(pPath, pCopyPath);
  }

  /** Nothing is cached here, so there is nothing to flush. */
  public void flush(String pRegistry) {
  }

  public ClientACLEditable getACLState(String pRegistry, String pPath) throws RegistryException {
    return (ClientACLEditable)findRegistry(pRegistry).getACL(pPath);
  }

  public String getDefaultUpdateLayer(String pRegistry) throws RegistryException {
    return findRegistry(pRegistry).getName();
  }

  public Descriptor getDescriptor(String pRegistry, String pPath) throws RegistryException {
    Registry registry = findRegistry(pRegistry);
    return registry.itemExists(pPath) ? new Descriptor(pPath, registry.isDirectory(pPath)) : null;
  }

  public Descriptor[] getDescriptors(String pRegistry, String pPath) throws RegistryException {
    return descriptors(list(pRegistry, pPath, null, false, false, true));
  }

  public Descriptor[] getDirectoriesAndDescriptors(String pRegistry, String pPath) throws RegistryException {
    return descriptors(list(pRegistry, pPath, null, false, true, true));
  }

  private static Descriptor[] descriptors(RegistryTreeObject[] pObjs) {
    Descriptor[] d = new Descriptor[pObjs.length];
    for (int i = 0; i < d.length; i++)
      d[i] = new Descriptor(pObjs[i].getPathname(), pObjs[i].isDirectory());
    return d;
  }

  public RegistryTreeNode getDirectoryNodes(String pRegistry, String pPath) throws RegistryException {
    return tree(pRegistry, pPath, null, false);
  }

  public Object getItem(String pRegistry, String pPath, Object pDefault, Translator pTranslator) throws RegistryException {
    return findRegistry(pRegistry).getItem(pPath, pDefault, pTranslator);
  }

  public PrincipalPersona getOwner(String pRegistry, String pPath) throws RegistryException {
    return (PrincipalPersona)findRegistry(pRegistry).getOwner(pPath);
  }

  public String getPathPrefix(String pRegistry) {
    try {
      return findRegistry(pRegistry).getPathPrefix();
    } catch (RegistryException e) {
      return null;
    }
  }

  public String getRegistryName(String pRegistry) {
    try {
      return findRegistry(pRegistry).getName();
    } catch (RegistryException e) {
      return null;
    }
  }

  public RegistryTreeNode getTreeNodes(String pRegistry, String pPath, RegistryFilter pFilter) throws RegistryException {
    return tree(pRegistry, pPath, pFilter, true);
  }

  private RegistryTreeNode tree(String pRegistry, String pPath, RegistryFilter pFilter, boolean pItems)
    throws RegistryException {
    RegistryTreeNode node = new RegistryTreeNode(getTreeObject(pRegistry, pPath));
    if (node.getObject() != null && node.getObject().isDirectory()) {
      RegistryTreeObject[] children = list(pRegistry, pPath, pFilter, true, true, pItems);
      for (int i = 0; i < children.length; i++)
        node.addChild(children[i].isDirectory()
                      ? tree(pRegistry, children[i].getPathname(), pFilter, pItems)
                      : new RegistryTreeNode(children[i]));
    }
    return node;
  }

  public RegistryTreeObject getTreeObject(String pRegistry, String pPath) throws RegistryException {
    Registry registry = findRegistry(pRegistry);
    return registry.itemExists(pPath) ? treeObject(registry, pPath, true) : null;
  }

  /** prefix + suffix, or prefix + n + suffix for the first n not yet used. */
  public String getUniquePathname(String pRegistry, String pPrefix, String pSuffix) {
    try {
      Registry registry = findRegistry(pRegistry);
      String path = pPrefix + pSuffix;
      for (int n = 1; registry.itemExists(path); n++)
        path = pPrefix + n + pSuffix;
      return path;
    } catch (RegistryException e) {
      return null;
    }
  }

  public String getVersionId() {
    return getClass().getName();
  }

  public boolean isRegistrySecured(String pRegistry) throws RegistryException {
    return findRegistry(pRegistry).isSecured();
  }

  public boolean itemExists(String pRegistry, String pPath) {
    try {
      return findRegistry(pRegistry).itemExists(pPath);
    } catch (RegistryException e) {
      return false;
    }
  }

  public RegistryTreeObject[] listDirectories(String pRegistry, String pPath, boolean pCheckSubdirs) throws RegistryException {
    return list(pRegistry, pPath, null, pCheckSubdirs, true, false);
  }

  public RegistryTreeObject[] listItems(String pRegistry, String pPath) throws RegistryException {
    return list(pRegistry, pPath, null, false, false, true);
  }

  public RegistryTreeObject[] listObjects(String pRegistry, String pPath, RegistryFilter pFilter, boolean pCheckSubdirs)
    throws RegistryException {
    return list(pRegistry, pPath, pFilter, pCheckSubdirs, true, true);
  }

  public boolean putItem(String pRegistry, String pPath, Object pItem, Object pContext, Translator pTranslator)
    throws RegistryException {
    return findRegistry(pRegistry).putItem(pPath, pItem, pContext, pTranslator);
  }

  public boolean removeItem(String pRegistry, String pPath) throws RegistryException {
    return findRegistry(pRegistry).removeItem(pPath);
  }

  public boolean renameItem(String pRegistry, String pPath, String pRenamedPath) throws RegistryException {
    return findRegistry(pRegistry).renameItem(pPath, pRenamedPath);
  }

  public void setACLState(String pRegistry, String pPath, ClientACLEditable pAcl) throws RegistryException {
    findRegistry(pRegistry).setACL(pPath, pAcl);
  }

  public void setOwner(String pRegistry, String pPath, PrincipalPersona pOwner) throws RegistryException {
    findRegistry(pRegistry).setOwner(pPath, pOwner);
  }
}
