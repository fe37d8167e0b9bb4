package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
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

/**
 *
 * Repository-backed home for TableMapping objects.  Repository items are
 * wrapped in _OnlineTableMapping_ReposImpl, _SwitchTableMapping_ReposImpl
 * or _TableMapping_ReposImpl, depending on their item descriptor.
 *
 * Many of the methods herein simply provide a wrapper for the associated methods
 * in RJSupport.
 */

public class _TableMappingHome_ReposImpl extends _TableMappingHome_Impl
{
private static final long serialVersionUID = 1L;
/**
 *
 * sRepository and sItemDescriptor reference the repository and associated
 * item descriptor for repository.
 */

  static public Repository sRepository = null;
  static public RepositoryItemDescriptor sItemDescriptor = null;

  /**
   * The wrapper class is chosen by item descriptor name. "onlineTableMapping" and
   * "switchTableMapping" get their own wrappers, and any other name falls through to the plain
   * _TableMapping_ReposImpl. pNewlyCreated is not read; the newly-created flag comes from
   * pItem.isTransient().
   */
  static public RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory () {
      public Object wrap (RepositoryItem pItem, boolean pNewlyCreated)
      {
	  // A null item wraps to null, so finders and wrapRepositoryItems pass nulls through
	  // unchanged.
	  if (pItem == null) {
	      return null;
	  }
	  else {
	      try {
		  if  (pItem.getItemDescriptor().getItemDescriptorName().equals("onlineTableMapping")) {
		      return new _OnlineTableMapping_ReposImpl(pItem, pItem.isTransient());
		  }
		  if  (pItem.getItemDescriptor().getItemDescriptorName().equals("switchTableMapping")) {
		      return new _SwitchTableMapping_ReposImpl(pItem, pItem.isTransient());
		  }
	      }
	      catch (RepositoryException e) {}	 
	      return new _TableMapping_ReposImpl(pItem, pItem.isTransient());
	  }
      }
  };

  /**
   *
   * Constructor which is just for internal use.
   */

  _TableMappingHome_ReposImpl () throws DataModelException
  {
    // These statics are shared by every instance and are read by _TableMapping_ReposImpl for
    // writes and removes. Constructing another home replaces them.
    sRepository = RJSupport.findRepository ("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor ("/atg/epub/SecuredPublishingRepository", sRepository, "tableMapping");
  }

  /**
   *
   * @return the repository item reference for the new object
   */

  public TableMapping create () throws CreateException, EJBException
  {
      return (TableMapping) RJSupport.createNewRepository (sRepository, "/atg/epub/SecuredPublishingRepository", "tableMapping", sFactory);
  }

  public TableMapping create (String pId) throws CreateException, EJBException
  {
      return (TableMapping) RJSupport.createNewRepository (sRepository, "/atg/epub/SecuredPublishingRepository", "tableMapping", pId, sFactory);
  }

  /**
   *
   * @param primaryKey the primary key of the corresponding repository item
   *
   * @return the corresponding bean-like object
   */

  public TableMapping findByPrimaryKey (String primaryKey) throws FinderException, EJBException
  {
      return (TableMapping) (TableMapping) RJSupport.findByRepositoryId (primaryKey, sRepository, 
					      "tableMapping", sFactory);
  }

  public Collection wrapRepositoryItems (Collection pRepositoryItems)
  {
      Collection coll = new ArrayList();
      // The result keeps the input's iteration order and holds one entry per item, with null items
      // giving null entries.
      for (Iterator it = pRepositoryItems.iterator(); it.hasNext(); ) {
          coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
      }
      return coll;
  }

  public TableMapping wrapRepositoryItem (RepositoryItem pRepositoryItem)
  {
    return (TableMapping) sFactory.wrap(pRepositoryItem, false);
  }

  public void remove (Object primaryKey) throws RemoveException, EJBException
  {
      // Removal works from the primary key alone; no wrapper is built.
      RJSupport.removeInstance(sRepository, primaryKey, "tableMapping", "atg.epub.project.TableMapping");
  }
}
