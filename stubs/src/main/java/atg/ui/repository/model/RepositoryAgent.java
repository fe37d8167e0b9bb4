// Stand-in for the host platform's RepositoryAgent: the server's remote access to its repositories
// for the desktop client (items as RepositoryItemNode / RepositoryItemState).
package atg.ui.repository.model;

import atg.repository.RepositoryException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RepositoryAgent extends Remote {
  RepositoryItemNode[] listRepositoryItemsByView(String pRep, String pView) throws RepositoryException, RemoteException;
  RepositoryItemNode[] listRepositoryItemsFromRuleSet(String pRuleSet, String pRep, String pView)
    throws RepositoryException, MaxQueryCountException, RemoteException;
  RepositoryItemState getRepositoryItem(String pRep, String pId, String pView) throws RepositoryException, RemoteException;
  void updateRepositoryItems(RepositoryItemState[] pStates) throws RepositoryException, RemoteException;
  void updateRepositoryItem(RepositoryItemState pState) throws RepositoryException, RemoteException;
  RepositoryItemState createRepositoryItem(String pRep, String pId, String pView) throws RepositoryException, RemoteException;
  RepositoryItemNode createRepositoryItemNode(String pRep, String pId, String pView) throws RepositoryException, RemoteException;
  void removeRepositoryItem(ClientRepositoryItem pItem) throws RepositoryException, RemoteException;
  void removeRepositoryItems(ClientRepositoryItem[] pItems) throws RepositoryException, RemoteException;
  /** Makes the items editable for the session; true if all are. */
  boolean checkOutItems(ClientRepositoryItem[] pItems) throws RemoteException;
}
