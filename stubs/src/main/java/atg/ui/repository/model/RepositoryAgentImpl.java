// Stand-in for the host platform's RepositoryAgentImpl: the RMI agent over the repositories of its
// repositoryManager: lists items (by view or rule set), reads item states (item values as nodes),
// creates, updates and removes items. Its calls work in the layer (workspace) registered for its
// session (setting session) by the version agent, so reads and edits of versioned items are the layer's.
package atg.ui.repository.model;

import atg.nucleus.GenericRMIService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.beans.IntrospectionException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RepositoryAgentImpl extends GenericRMIService implements RepositoryAgent {
  private RepositoryManager mRepositoryManager = new RepositoryManager();
  private int mMaxQueryCount = 1000;
  private atg.ui.common.model.DevSessionImpl mSession;

  public RepositoryAgentImpl() throws RemoteException {}

  public RepositoryManager getRepositoryManager() { return mRepositoryManager; }
  public void setRepositoryManager(RepositoryManager pManager) { mRepositoryManager = pManager; }
  /** Setting: the repositories served (kept by the repository manager). */
  public void setRepositories(Repository[] pRepositories) { mRepositoryManager.setRepositories(pRepositories); }
  public Repository[] getRepositories() { return mRepositoryManager.getRepositories(); }
  public int getMaxQueryCount() { return mMaxQueryCount; }
  public void setMaxQueryCount(int pCount) { mMaxQueryCount = pCount; }
  public atg.ui.common.model.DevSessionImpl getSession() { return mSession; }
  public void setSession(atg.ui.common.model.DevSessionImpl pSession) { mSession = pSession; }

  /** Pushes the session's layer on the thread; true if there is one (then leaveLayer pops it). */
  boolean enterLayer() {
    atg.versionmanager.Workspace layer = (mSession == null) ? null
      : atg.security.proxy.UserSessionProxy.getLayer(mSession.getId());
    if (layer != null)
      atg.versionmanager.WorkingContext.pushDevelopmentLine(layer);
    return layer != null;
  }

  void leaveLayer(boolean pEntered) {
    if (pEntered)
      atg.versionmanager.WorkingContext.popDevelopmentLine();
  }

  Repository repository(String pName) throws RepositoryException {
    Repository rep = mRepositoryManager.getRepository(pName);
    if (rep == null)
      throw new RepositoryException("No repository named " + pName);
    return rep;
  }

  /** The server's item, or null if there is none. */
  public RepositoryItem getServerRepositoryItem(Repository pRep, String pId, String pView) {
    if (pRep == null)
      return null;
    try {
      return pRep.getItem(pId, pView);
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
      return null;
    }
  }

  public RepositoryItemNode convertRepositoryItemNode(String pRep, Object pItem) {
    return new RepositoryItemNode((RepositoryItem)pItem);
  }

  /** The item's property values for the client: items become nodes, collections of items lists of nodes. */
  public RepositoryItemState createRepositoryItemState(Object pItem) throws IntrospectionException {
    RepositoryItem item = (RepositoryItem)pItem;
    RepositoryItemState state = new RepositoryItemState(item.getRepository().getRepositoryName(),
      RepositoryItemNode.descriptorName(item), item.getRepositoryId());
    try {
      String[] names = item.getItemDescriptor().getPropertyNames();
      for (int i = 0; names != null && i < names.length; i++)
        state.setPropertyValue(names[i], toClient(item.getPropertyValue(names[i])));
      java.beans.FeatureDescriptor type = item.getItemDescriptor().getBeanDescriptor();
      for (java.util.Enumeration e = type.attributeNames(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        state.getItemTypeAttributes().put(name, type.getValue(name));
      }
    } catch (RepositoryException e) {
      throw new IntrospectionException(e.getMessage());
    }
    return state;
  }

  Object toClient(Object pValue) {
    if (pValue instanceof RepositoryItem) {
      RepositoryItem item = (RepositoryItem)pValue;
      return convertRepositoryItemNode(item.getRepository().getRepositoryName(), item);
    }
    if (pValue instanceof Collection) {
      List list = new ArrayList();
      for (Iterator i = ((Collection)pValue).iterator(); i.hasNext(); )
        list.add(toClient(i.next()));
      return list;
    }
    return pValue;
  }

  public RepositoryLinkNode createRepositoryLinkNode(RepositoryItem pItem, RepositoryPropertyDescriptor pDescriptor,
                                                     String pParentRepositoryName) {
    return new RepositoryLinkNode(pItem, pDescriptor.getName(), pParentRepositoryName);
  }

  RepositoryItem[] allItems(String pRep, String pView) throws RepositoryException {
    RepositoryView view = repository(pRep).getView(pView);
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    return (items == null) ? new RepositoryItem[0] : items;
  }

  public RepositoryItemNode[] listRepositoryItemsByView(String pRep, String pView) throws RepositoryException {
    boolean entered = enterLayer();
    try {
      RepositoryItem[] items = allItems(pRep, pView);
      RepositoryItemNode[] nodes = new RepositoryItemNode[items.length];
      for (int i = 0; i < items.length; i++)
        nodes[i] = convertRepositoryItemNode(pRep, items[i]);
      return nodes;
    } finally {
      leaveLayer(entered);
    }
  }

  public RepositoryItemNode[] listRepositoryItemsFromRuleSet(String pRuleSet, String pRep, String pView)
    throws RepositoryException, MaxQueryCountException {
    boolean entered = enterLayer();
    try {
      RuleSetFilter filter = new RuleSetFilter(pRuleSet);
      RepositoryItem[] items = allItems(pRep, pView);
      List nodes = new ArrayList();
      for (int i = 0; i < items.length; i++)
        if (filter.accepts(items[i]))
          nodes.add(convertRepositoryItemNode(pRep, items[i]));
      if (nodes.size() > mMaxQueryCount)
        throw new MaxQueryCountException(nodes.size() + " items found, more than " + mMaxQueryCount);
      return (RepositoryItemNode[])nodes.toArray(new RepositoryItemNode[nodes.size()]);
    } finally {
      leaveLayer(entered);
    }
  }

  public RepositoryItemState getRepositoryItem(String pRep, String pId, String pView) throws RepositoryException {
    boolean entered = enterLayer();
    try {
      RepositoryItem item = getServerRepositoryItem(repository(pRep), pId, pView);
      if (item == null)
        return null;
      try {
        return createRepositoryItemState(item);
      } catch (IntrospectionException e) {
        throw new RepositoryException(e.getMessage());
      }
    } finally {
      leaveLayer(entered);
    }
  }

  MutableRepository mutable(String pRep) throws RepositoryException {
    Repository rep = repository(pRep);
    if (!(rep instanceof MutableRepository))
      throw new RepositoryException(pRep + " is read-only");
    return (MutableRepository)rep;
  }

  public void updateRepositoryItems(RepositoryItemState[] pStates) throws RepositoryException {
    for (int i = 0; pStates != null && i < pStates.length; i++)
      updateRepositoryItem(pStates[i]);
  }

  /** Writes the state's values (nodes back to items) to the item. */
  public void updateRepositoryItem(RepositoryItemState pState) throws RepositoryException {
    boolean entered = enterLayer();
    try {
      MutableRepository rep = mutable(pState.getRepositoryName());
      MutableRepositoryItem item = rep.getItemForUpdate(pState.getRepositoryId(), pState.getItemDescriptorName());
      if (item == null)
        throw new RepositoryException("No item " + pState.getRepositoryId());
      for (Iterator i = pState.getPropertyValues().entrySet().iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry)i.next();
        item.setPropertyValue((String)e.getKey(), toServer(e.getValue()));
      }
      rep.updateItem(item);
    } finally {
      leaveLayer(entered);
    }
  }

  Object toServer(Object pValue) throws RepositoryException {
    if (pValue instanceof ClientRepositoryItem) {
      ClientRepositoryItem c = (ClientRepositoryItem)pValue;
      return repository(c.getRepositoryName()).getItem(c.getRepositoryId(), c.getItemDescriptorName());
    }
    if (pValue instanceof List) {
      List list = new ArrayList();
      for (Iterator i = ((List)pValue).iterator(); i.hasNext(); )
        list.add(toServer(i.next()));
      return list;
    }
    return pValue;
  }

  public RepositoryItemState createRepositoryItem(String pRep, String pId, String pView) throws RepositoryException {
    boolean entered = enterLayer();
    try {
      MutableRepository rep = mutable(pRep);
      MutableRepositoryItem item = (pId == null) ? rep.createItem(pView) : rep.createItem(pId, pView);
      RepositoryItem added = rep.addItem(item);
      try {
        return createRepositoryItemState(added);
      } catch (IntrospectionException e) {
        throw new RepositoryException(e.getMessage());
      }
    } finally {
      leaveLayer(entered);
    }
  }

  /** The node of the item, made first if it isn't there. */
  public RepositoryItemNode createRepositoryItemNode(String pRep, String pId, String pView) throws RepositoryException {
    boolean entered = enterLayer();
    try {
      RepositoryItem item = (pId == null) ? null : repository(pRep).getItem(pId, pView);
      if (item == null) {
        MutableRepository rep = mutable(pRep);
        item = rep.addItem((pId == null) ? rep.createItem(pView) : rep.createItem(pId, pView));
      }
      return convertRepositoryItemNode(pRep, item);
    } finally {
      leaveLayer(entered);
    }
  }

  public void removeRepositoryItem(ClientRepositoryItem pItem) throws RepositoryException {
    boolean entered = enterLayer();
    try {
      mutable(pItem.getRepositoryName()).removeItem(pItem.getRepositoryId(), pItem.getItemDescriptorName());
    } finally {
      leaveLayer(entered);
    }
  }

  public void removeRepositoryItems(ClientRepositoryItem[] pItems) throws RepositoryException {
    for (int i = 0; pItems != null && i < pItems.length; i++)
      removeRepositoryItem(pItems[i]);
  }

  /** Without versioning every existing item is editable. */
  public boolean checkOutItems(ClientRepositoryItem[] pItems) {
    for (int i = 0; pItems != null && i < pItems.length; i++)
      if (getServerRepositoryItem(mRepositoryManager.getRepository(pItems[i].getRepositoryName()),
                                  pItems[i].getRepositoryId(), pItems[i].getItemDescriptorName()) == null)
        return false;
    return true;
  }
}
