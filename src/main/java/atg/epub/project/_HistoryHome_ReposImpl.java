/*
 * A home for History objects backed by items of the history descriptor in the secured publishing
 * repository. The constructor fills the static sRepository and sItemDescriptor, and every create,
 * find and remove call relies on those fields, so the constructor must run first. Items from
 * creation, lookup and wrapping all pass through sFactory, which turns them into
 * _History_ReposImpl wrappers.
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

//-----------------------------------------------------------------------------
// class
//-----------------------------------------------------------------------------
/**
 * Generated home that manages 
 * {@link History} objects that wrap a {@link RepositoryItem} in the repository.
 *
 */
public class _HistoryHome_ReposImpl
    extends _HistoryHome_Impl
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------
  /** Serialization version, as defined by {@link java.io.Serializable}. */
  private static final long serialVersionUID = 1L;

  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  /** The repository containing atg.epub.project.History items. */
  public static Repository sRepository;

  /** Item descriptor for atg.epub.project.History repository items. */
  public static RepositoryItemDescriptor sItemDescriptor;

  //-------------------------------------
  public static RepositoryItemObjectFactory sFactory =
      new RepositoryItemObjectFactory() {
  // A factory shared by create, findByPrimaryKey and wrapRepositoryItem, so every path produces
  // the same wrapper type.
  public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
    // A null item gives a null wrapper instead of a wrapper around nothing.
    if (pItem == null)
      return null;
    // The new-item flag comes from pItem.isTransient() rather than from pNewlyCreated, so the
    // false passed by wrapRepositoryItem does not decide it.
    return new _History_ReposImpl(pItem, pItem.isTransient());
  }
};


  //---------------------------------------------------------------------------
  // public methods
  //---------------------------------------------------------------------------
  /**
   * Prepare for operations, throw an exception if any operations fail.
   */
  _HistoryHome_ReposImpl()
    throws DataModelException
  {
    //  Find the repository
    sRepository =
        RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    // Depends on sRepository, set just above; a DataModelException from either lookup escapes the
    // constructor.
    sItemDescriptor =
        RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository,
        "history");
  }

  //-------------------------------------
  public History create()
    throws CreateException, EJBException
  {
    // RJSupport makes a new history item in sRepository and sFactory wraps it, so the new History
    // reports itself as new while its item is transient.
    return (History)RJSupport.createNewRepository(sRepository,
        "/atg/epub/SecuredPublishingRepository", "history", sFactory);
  }

  //-------------------------------------
  public History create(String pId) throws CreateException, EJBException
  {
    // The same as create() except that the caller supplies the repository id.
    return (History)RJSupport.createNewRepository(sRepository,
			"/atg/epub/SecuredPublishingRepository", "history", pId, sFactory);
  }

  //-------------------------------------
  public History findByPrimaryKey(final String primaryKey)
    throws FinderException, EJBException
  {
    // Looks up by repository id in the history descriptor and wraps any item found through
    // sFactory.
    return  (History)
        (History)RJSupport.findByRepositoryId(primaryKey,
        sRepository, "history", sFactory);
  }

  //-------------------------------------
  // Overridden to return a Collection of History objects instead of RepositoryItems
  public Collection wrapRepositoryItems(Collection pRepositoryItems)
  {
    // The result keeps the input's iteration order. A null element becomes a null entry, because
    // the factory returns null for a null item.
    Collection coll = new ArrayList();
    Iterator it = pRepositoryItems.iterator();

    while(it.hasNext())
    {
      coll.add(wrapRepositoryItem((RepositoryItem)it.next()));
    }

    return coll;
  }


  // Return a single History object instead of a single RepositoryItem
  public History wrapRepositoryItem(RepositoryItem pRepositoryItem)
  {
    // A single-item form of the method above, also used by it element by element.
    return (History)sFactory.wrap(pRepositoryItem, false);
  }

  //-------------------------------------
  public void remove(Object primaryKey)
    throws RemoveException, EJBException
  {
    // Removes by primary key without building a wrapper first.
    RJSupport.removeInstance(sRepository, primaryKey, "history",
        "atg.epub.project.History");
  }
}
