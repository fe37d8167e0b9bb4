// Stand-in for the host platform's RegistryAgent: the server's remote access to its registries, each
// call naming the registry first.
package atg.ui.common.model;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeNode;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;
import atg.ui.security.acl.ClientACLEditable;
import atg.ui.security.acl.PrincipalPersona;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RegistryAgent extends Remote {
  boolean addDirectory(String pRegistry, String pPath) throws RegistryException, RemoteException;
  boolean checkOutItem(String pRegistry, RegistryTreeObject pItem) throws RemoteException;
  boolean copyItem(String pRegistry, String pPath, String pCopyPath) throws RegistryException, RemoteException;
  void flush(String pRegistry) throws RemoteException;
  ClientACLEditable getACLState(String pRegistry, String pPath) throws RegistryException, RemoteException;
  String getDefaultUpdateLayer(String pRegistry) throws RegistryException, RemoteException;
  Descriptor getDescriptor(String pRegistry, String pPath) throws RegistryException, RemoteException;
  Descriptor[] getDescriptors(String pRegistry, String pPath) throws RegistryException, RemoteException;
  Descriptor[] getDirectoriesAndDescriptors(String pRegistry, String pPath) throws RegistryException, RemoteException;
  RegistryTreeNode getDirectoryNodes(String pRegistry, String pPath) throws RegistryException, RemoteException;
  Object getItem(String pRegistry, String pPath, Object pDefault, Translator pTranslator) throws RegistryException, RemoteException;
  PrincipalPersona getOwner(String pRegistry, String pPath) throws RegistryException, RemoteException;
  String getPathPrefix(String pRegistry) throws RemoteException;
  String getRegistryName(String pRegistry) throws RemoteException;
  RegistryTreeNode getTreeNodes(String pRegistry, String pPath, RegistryFilter pFilter) throws RegistryException, RemoteException;
  RegistryTreeObject getTreeObject(String pRegistry, String pPath) throws RegistryException, RemoteException;
  String getUniquePathname(String pRegistry, String pPrefix, String pSuffix) throws RemoteException;
  String getVersionId() throws RemoteException;
  boolean isRegistrySecured(String pRegistry) throws RegistryException, RemoteException;
  boolean itemExists(String pRegistry, String pPath) throws RemoteException;
  RegistryTreeObject[] listDirectories(String pRegistry, String pPath, boolean pCheckSubdirs) throws RegistryException, RemoteException;
  RegistryTreeObject[] listItems(String pRegistry, String pPath) throws RegistryException, RemoteException;
  RegistryTreeObject[] listObjects(String pRegistry, String pPath, RegistryFilter pFilter, boolean pCheckSubdirs) throws RegistryException, RemoteException;
  boolean putItem(String pRegistry, String pPath, Object pItem, Object pContext, Translator pTranslator) throws RegistryException, RemoteException;
  boolean removeItem(String pRegistry, String pPath) throws RegistryException, RemoteException;
  boolean renameItem(String pRegistry, String pPath, String pRenamedPath) throws RegistryException, RemoteException;
  void setACLState(String pRegistry, String pPath, ClientACLEditable pAcl) throws RegistryException, RemoteException;
  void setOwner(String pRegistry, String pPath, PrincipalPersona pOwner) throws RegistryException, RemoteException;
}
