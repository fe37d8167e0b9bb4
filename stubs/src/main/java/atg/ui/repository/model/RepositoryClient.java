// Stand-in for the host platform's RepositoryClient: the client-side wrapper of the repository agent
// (project model tool "repositoryClient"); a failed remote call is reported and gives null.
package atg.ui.repository.model;

import atg.repository.RepositoryException;
import atg.ui.common.model.BasicClientImpl;

import java.rmi.RemoteException;

public class RepositoryClient extends BasicClientImpl {
  public static final String REPOSITORY_CLIENT = "repositoryClient";

  private final RepositoryAgent mAgent;

  public RepositoryClient(RepositoryAgent pAgent) {
    mAgent = pAgent;
  }

  public RepositoryAgent getAgent() { return mAgent; }

  public RepositoryItemNode[] listRepositoryItemsFromRuleSet(String pRuleSet, String pRep, String pView)
    throws RepositoryException, MaxQueryCountException {
    try {
      return mAgent.listRepositoryItemsFromRuleSet(pRuleSet, pRep, pView);
    } catch (RemoteException e) {
      handleRemoteException(e);
      return null;
    }
  }

  public RepositoryItemNode[] listRepositoryItemsByView(String pRep, String pView) {
    try {
      return mAgent.listRepositoryItemsByView(pRep, pView);
    } catch (RemoteException e) {
      handleRemoteException(e);
    } catch (RepositoryException e) {
      e.printStackTrace();
    }
    return null;
  }

  public RepositoryItemState getRepositoryItem(String pRep, String pId, String pView) {
    try {
      return mAgent.getRepositoryItem(pRep, pId, pView);
    } catch (RemoteException e) {
      handleRemoteException(e);
    } catch (RepositoryException e) {
      e.printStackTrace();
    }
    return null;
  }
}
