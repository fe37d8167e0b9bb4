/*
 * Repository-backed home for onlineTableMapping items in the secured publishing repository. The
 * constructor stores the repository and item descriptor in static fields, which create, find and
 * remove then read. Every object returned comes from the shared sFactory, which wraps an item in
 * _OnlineTableMapping_ReposImpl.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public
class _OnlineTableMappingHome_ReposImpl
  extends _OnlineTableMappingHome_Impl
{
  private static final long serialVersionUID = 1;

  _OnlineTableMappingHome_ReposImpl()
    throws DataModelException
  {
    // Each construction overwrites these shared statics, so all instances use the most recently
    // resolved repository.
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "onlineTableMapping");
  }


  public OnlineTableMapping create()
    throws CreateException,
           EJBException
  {
    return (OnlineTableMapping)
      RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "onlineTableMapping", sFactory);
  }


  public OnlineTableMapping create(String pId)
    throws CreateException,
           EJBException
  {
    return (OnlineTableMapping)
      RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "onlineTableMapping", pId, sFactory);
  }


  public OnlineTableMapping
    findByPrimaryKey(String p_primaryKey)
    throws FinderException,
           EJBException
  {
    OnlineTableMapping item = (OnlineTableMapping)
      RJSupport.findByRepositoryId(p_primaryKey, sRepository, "onlineTableMapping", sFactory);
    return item;
  }

  public Collection wrapRepositoryItems(Collection pCol)
  {
    // Returns a new list in the source's iteration order. A null element becomes null, and a null
    // collection throws NullPointerException.
    Collection coll = new ArrayList();
    Iterator it = pCol.iterator();
    while (it.hasNext())
      coll.add(wrapRepositoryItem((RepositoryItem)it.next()));
    return coll;
  }

  public OnlineTableMapping wrapRepositoryItem(RepositoryItem pItem)
  {
    // The factory below derives newness from pItem.isTransient() instead of this flag.
    return (OnlineTableMapping)sFactory.wrap(pItem, false);
  }

  public void
    remove(Object pKey)
    throws RemoveException,
           EJBException
  {
    RJSupport.removeInstance(sRepository, pKey, "onlineTableMapping", "atg.epub.project.OnlineTableMapping");
  }


  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  public static RepositoryItemObjectFactory sFactory =
    new RepositoryItemObjectFactory()
    {
      public Object wrap(RepositoryItem pItem, boolean pNew)
      {
        // A null item gives null instead of a wrapper.
        if (pItem == null)
          return null;
        // A transient item is flagged as newly created.
        return new _OnlineTableMapping_ReposImpl(pItem, pItem.isTransient());
      }
    };
}
