/*
 * Wraps one Process repository item as an EJB local object and maps each bean property to a named
 * repository property. Getters read from the wrapped item through RJSupport and turn stored values
 * into enums, typed item lists and sets, or other bean objects. Setters first call
 * prepareInstanceForWrite, which obtains and caches a mutable item, and then write to that item.
 * writeInstance commits changes and clears the newly-created flag, while remove deletes the item
 * through the same repository. Identity, equality, hashing and the primary key all come from the
 * wrapped item.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

public class _Process_ReposImpl
  extends _Process_Impl
  implements RepositoryItemWrapper, RJRepositoryObject
{
  private static final long serialVersionUID = 1L;

  /**
   * Item that every getter reads from; its repository id serves as the primary key.
   */
  RepositoryItem mItem;

  /**
   * Writable form of the item, null until the two-argument constructor or prepareInstanceForWrite
   * supplies one; setters, writeInstance and remove all write through it.
   */
  MutableRepositoryItem mMutableItem;

  /**
   * Passed to RJSupport.writeInstance so the first write can be handled as a new item;
   * writeInstance clears it after each call.
   */
  boolean mNewlyCreated;

  public boolean isNewlyCreated() {
    return mNewlyCreated;
  }

  /**
   * When the item is newly created and already mutable, it also serves as the mutable item, so
   * later writes skip preparation; otherwise mMutableItem stays null until a write prepares it.
   */
  _Process_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated)
  {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    if ((mNewlyCreated) && ((mItem instanceof MutableRepositoryItem)))
      mMutableItem = ((MutableRepositoryItem)mItem);
  }

  /**
   * Wraps an existing item: mNewlyCreated stays false and no mutable item is held yet.
   */
  _Process_ReposImpl(RepositoryItem pItem)
  {
    mItem = pItem;
  }

  public String toString()
  {
    return super.toString() + "[item=" + mItem + "]";
  }

  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }

  /**
   * Generic read by property name, with no cast or conversion, unlike the typed getters.
   */
  public Object getPropertyValue(String propertyName)
  {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  /**
   * Generic write by name; the last argument here is null, while the typed setters pass the item
   * type name "atg.epub.project.Process".
   */
  public void setPropertyValue(String propertyName, Object value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  public String getActivity()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "activity");
  }

  public void setActivity(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Most typed setters follow this pattern: prepare the mutable item first, because mMutableItem
    // can still be null, then convert the value with RJSupport.toObject and write it under the
    // property name.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "activity", "atg.epub.project.Process");
  }

  public Timestamp getCompletionDate()
    throws EJBException
  {
    return (Timestamp)RJSupport.getPropertyValue(mItem, "completionDate");
  }

  public void setCompletionDate(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "completionDate", "atg.epub.project.Process");
  }

  public Timestamp getCreationDate()
    throws EJBException
  {
    return (Timestamp)RJSupport.getPropertyValue(mItem, "creationDate");
  }

  public void setCreationDate(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "creationDate", "atg.epub.project.Process");
  }

  public RepositoryItem getCreator()
    throws EJBException
  {
    return (RepositoryItem)RJSupport.getPropertyValue(mItem, "creator");
  }

  public void setCreator(RepositoryItem value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "creator", "atg.epub.project.Process");
  }

  public String getDescription()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "description");
  }

  public void setDescription(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "description", "atg.epub.project.Process");
  }

  public String getDisplayName()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "displayName");
  }

  public void setDisplayName(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "displayName", "atg.epub.project.Process");
  }

  public List getHistory()
    throws EJBException
  {
    // Elements come back as History objects built by the history home's factory, not as raw
    // repository items.
    return RJSupport.getRepositoryItemListPropertyValue(mItem, "history", _HistoryHome_ReposImpl.sFactory, History.class);
  }

  public void setHistory(List value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // The list goes to a list-specific setter with History.class as the element type, instead of
    // through toObject.
    RJSupport.setRepositoryItemListPropertyValue(mMutableItem, value, "history", "atg.epub.project.Process", History.class);
  }

  public String getId()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "id");
  }

  public void setId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "id", "atg.epub.project.Process");
  }

  public List getPreviousProjectIds()
    throws EJBException
  {
    return (List)RJSupport.getPropertyValue(mItem, "previousProjectIds");
  }

  public void setPreviousProjectIds(List value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "previousProjectIds", "atg.epub.project.Process");
  }

  public Project getProject()
    throws EJBException
  {
    // The referenced item is turned into a Project through the project home's factory; setProject
    // writes a Project back through the item-reference setter.
    return (Project)RJSupport.getRepositoryItemPropertyValue(mItem, "project", _ProjectHome_ReposImpl.sFactory);
  }

  public void setProject(Project value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, value, "project", "atg.epub.project.Process");
  }

  public String getSiteId()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "siteId");
  }

  public void setSiteId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "siteId", "atg.epub.project.Process");
  }

  public ProcessEnumStatus getStatus()
    throws EJBException
  {
    // Maps the raw stored value to its ProcessEnumStatus constant through sInstanceByValue; the
    // type and property names passed along identify the lookup.
    return (ProcessEnumStatus)RJSupport.getEnumerationByValue(RJSupport.getPropertyValue(mItem, "status"), ProcessEnumStatus.sInstanceByValue, "atg.epub.project.ProcessEnumStatus", "status", "atg.epub.project.Process");
  }

  public void setStatus(ProcessEnumStatus value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Stores the constant's mValue rather than the enum object, so getStatus can map it back; a
    // null status is written as null.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value == null ? null : value.mValue), "status", "atg.epub.project.Process");
  }

  public String getStatusDetail()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "statusDetail");
  }

  public void setStatusDetail(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "statusDetail", "atg.epub.project.Process");
  }

  public Set getTaskInfos()
    throws EJBException
  {
    // Uses the same factory approach as getHistory, but yields a Set of ProcessTaskInfo.
    return RJSupport.getRepositoryItemSetPropertyValue(mItem, "taskInfos", _ProcessTaskInfoHome_ReposImpl.sFactory, ProcessTaskInfo.class);
  }

  public void setTaskInfos(Set value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setRepositoryItemSetPropertyValue(mMutableItem, value, "taskInfos", "atg.epub.project.Process", ProcessTaskInfo.class);
  }

  public int getVersion()
    throws EJBException
  {
    // Converts the stored value to a primitive int through RJSupport.toInteger; call getHasVersion
    // first to find out whether a value is stored.
    return RJSupport.toInteger("atg.epub.project.Process", "version", RJSupport.getPropertyValue(mItem, "version"));
  }

  public boolean getHasVersion()
    throws EJBException
  {
    // True only when the version property holds a non-null value.
    return RJSupport.getPropertyValue(mItem, "version") != null;
  }

  public RepositoryItem getWorkflow()
    throws EJBException
  {
    return (RepositoryItem)RJSupport.getPropertyValue(mItem, "workflow");
  }

  public String getWorkflowId()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "workflowId");
  }

  public void setWorkflowId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "workflowId", "atg.epub.project.Process");
  }

  public Set getWorkflowInstances()
    throws EJBException
  {
    return (Set)RJSupport.getPropertyValue(mItem, "workflowInstances");
  }

  public void setWorkflowInstances(Set value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "workflowInstances", "atg.epub.project.Process");
  }

  public boolean isRemoved()
    throws EJBException
  {
    // Delegates to RJSupport with the wrapped read item, not the mutable one.
    return RJSupport.isRemoved(mItem);
  }

  public void writeInstance()
    throws EJBException
  {
    prepareInstanceForWrite();
    // Passes the flag before clearing it, so only the first write after construction with
    // pNewlyCreated true passes true; every later call passes false.
    RJSupport.writeInstance(_ProcessHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.Process");
    mNewlyCreated = false;
  }

  public void prepareInstanceForWrite()
    throws EJBException
  {
    // Prepares at most once: after the first call, every setter, writeInstance and remove reuse
    // the cached mutable item.
    if (mMutableItem == null)
      mMutableItem = RJSupport.prepareInstanceForWrite(_ProcessHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.Process");
  }

  public boolean _isMutable()
  {
    // True once a mutable item is held, whether it came from construction or from an earlier
    // prepareInstanceForWrite.
    return mMutableItem != null;
  }

  /**
   * Returns the repository-backed home; _getBeanHome below returns the bean-implementation home
   * from EPubHomes.beanImpl.
   */
  public EJBLocalHome getEJBLocalHome()
  {
    return EPubHomes.reposImpl.mProcessHome;
  }

  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mProcessHome;
  }

  public Object getPrimaryKey()
  {
    return mItem.getRepositoryId();
  }

  /**
   * Compares the wrapped items through RJSupport.isSameInstance; any other EJBLocalObject type,
   * and null, is never identical.
   */
  public boolean isIdentical(EJBLocalObject obj)
  {
    if ((obj instanceof _Process_ReposImpl)) {
      return RJSupport.isSameInstance(mItem, ((_Process_ReposImpl)obj).mItem);
    }
    return false;
  }

  /**
   * Equality follows the wrapped items' equals, and hashCode hashes the same item, so the two stay
   * consistent.
   */
  public boolean equals(Object obj)
  {
    if ((obj instanceof _Process_ReposImpl)) {
      return mItem.equals(((_Process_ReposImpl)obj).mItem);
    }
    return false;
  }

  public int hashCode() {
    return mItem.hashCode();
  }

  public void remove()
    throws EJBException
  {
    prepareInstanceForWrite();
    // Ensures a mutable item exists, then removes it under the descriptor name "process".
    RJSupport.removeInstance(_ProcessHome_ReposImpl.sRepository, mMutableItem, "process", "atg.epub.project.Process");
  }
}
