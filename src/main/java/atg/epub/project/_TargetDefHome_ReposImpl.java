/*
 * Provides the repository-backed home for TargetDef objects. The constructor looks up the secured
 * publishing repository and its "targetDef" item descriptor and stores them in static fields.
 * Every create, find and remove call then passes that repository to RJSupport. Items that come
 * back are turned into _TargetDef_ReposImpl objects by the shared static factory, which
 * wrapRepositoryItem also calls directly. Because the fields are static and set only in the
 * constructor, an instance must be built before these calls can reach the repository.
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

/**
 *
 * Repository-backed home for TargetDef objects.  Repository items are
 * wrapped in _TargetDef_ReposImpl.
 *
 * Many of the methods herein simply provide a wrapper for the associated methods
 * in RJSupport.
 */

public class _TargetDefHome_ReposImpl extends _TargetDefHome_Impl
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
   * A null item wraps to null; otherwise the pNewlyCreated argument is ignored, and the wrapper is
   * marked newly created only when the item is transient.
   */
  static public RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory () {
      public Object wrap (RepositoryItem pItem, boolean pNewlyCreated) {
	  if (pItem == null) {
	      return null;
	  }
	  else {
	      return new _TargetDef_ReposImpl(pItem, pItem.isTransient());
	  }
      }
  };

  /**
   * Each construction overwrites the static fields that all instances share.
   */
  _TargetDefHome_ReposImpl () throws DataModelException
  {
    sRepository = RJSupport.findRepository ("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor ("/atg/epub/SecuredPublishingRepository", sRepository, "targetDef");
  }

  public TargetDef create () throws CreateException, EJBException
  {
      return (TargetDef) RJSupport.createNewRepository (sRepository, "/atg/epub/SecuredPublishingRepository", "targetDef", sFactory);
  }

  public TargetDef create (String pId) throws CreateException, EJBException
  {
      // Like create(), but the new item gets the caller's id instead of one the repository picks.
      return (TargetDef) RJSupport.createNewRepository (sRepository, "/atg/epub/SecuredPublishingRepository", "targetDef", pId, sFactory);
  }

  /**
   *
   * @param primaryKey the primary key of the corresponding repository item
   *
   * @return the corresponding bean-like object
   */

  public TargetDef findByPrimaryKey (String primaryKey) throws FinderException, EJBException
  {
      return (TargetDef) (TargetDef) RJSupport.findByRepositoryId (primaryKey, sRepository, 
					      "targetDef", sFactory);
  }

  /**
   * Keeps input order and size; a null element becomes a null entry, and a null collection throws
   * NullPointerException.
   */
  public Collection wrapRepositoryItems (Collection pRepositoryItems)
  {
      Collection coll = new ArrayList();
      for (Iterator it = pRepositoryItems.iterator(); it.hasNext(); ) {
          coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
      }
      return coll;
  }
  
  public TargetDef wrapRepositoryItem (RepositoryItem pRepositoryItem)
  {
    // Passing false has no effect here, since the factory takes the flag from isTransient.
    return (TargetDef) sFactory.wrap(pRepositoryItem, false);
  }

  public void remove (Object primaryKey) throws RemoveException, EJBException
  {
      RJSupport.removeInstance(sRepository, primaryKey, "targetDef", "atg.epub.project.TargetDef");
  }
}
