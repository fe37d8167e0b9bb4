package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class _ReadOnlyProjectHome_ReposImpl extends _ReadOnlyProjectHome_Impl
{
  private static final long serialVersionUID = 1L;

  /**
   * Static fields, set again by every constructor call, so all instances share the last lookup.
   */
  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  /** @beandoc <p>
    * This is the RepositoryItemObjectFactory implementation which knows how to
    * create objects of the EJB type for repository items.
    * </p>
   */
  public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory() {
      // pNewlyCreated is ignored. Newness comes from pItem.isTransient(), and a null item wraps to
      // null.
      public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
        if (pItem == null)
          return null;
        else
          return new _ReadOnlyProject_ReposImpl(pItem, pItem.isTransient());
      }
    };

  static RqlStatement sFindNonApprovedProjects;
  static RqlStatement sCountOfNonApprovedProjects;

  /**
   * A missing repository, descriptor or bad RQL fails construction with DataModelException.
   */
  _ReadOnlyProjectHome_ReposImpl() throws DataModelException
  {
    // Initialise the repository and item descriptor for this home
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");

    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "readOnlyProject");

    // parse all finders where possible
      sFindNonApprovedProjects = RJSupport.parseRqlStatement("editable = true", "nonApprovedProjects", "readOnlyProject", "/atg/epub/SecuredPublishingRepository");
      // Uses the same "editable = true" query as the finder, so the count matches the size of
      // findNonApprovedProjects.
      sCountOfNonApprovedProjects = RJSupport.parseRqlStatement("editable = true", "ofNonApprovedProjects", "readOnlyProject", "/atg/epub/SecuredPublishingRepository");
  }

  public ReadOnlyProject create()
      throws CreateException, EJBException
  {
    return (ReadOnlyProject)
      RJSupport.createNewRepository(sRepository,
                                   "/atg/epub/SecuredPublishingRepository",
                                   "readOnlyProject",
                                   sFactory);
  }

  public ReadOnlyProject create(String pId)
      throws CreateException, EJBException
  {
    return (ReadOnlyProject)
      RJSupport.createNewRepository(sRepository,
                                   "/atg/epub/SecuredPublishingRepository",
                                   "readOnlyProject",
                                   pId,
                                   sFactory);
  }

  public ReadOnlyProject findByPrimaryKey(String primaryKey)
      throws FinderException, EJBException
  {
    return (ReadOnlyProject) RJSupport.findByRepositoryId(primaryKey, sRepository, "readOnlyProject", sFactory);
  }

  public Collection findNonApprovedProjects()
      throws FinderException, EJBException
  {
      // No parameters are bound (null), since the query has no placeholders.
      return RJSupport.executeRqlStatement(sFindNonApprovedProjects, null, sItemDescriptor, sFactory);
  }

  public int countOfNonApprovedProjects()
      throws FinderException, EJBException
  {
      return RJSupport.executeRqlCountStatement(sCountOfNonApprovedProjects, null, sItemDescriptor);
  }

  /** @beandoc <p>
    * There are three sets of behaviour in the HomeImpl classes that are
    * dependent on the underlying implementation type:  the finders,
    * the remove, and the RepositoryItem wrapping methods.
    * </p><p>
    * This method wraps a collection of RepositoryItems.
    * </p>
   */
  public Collection wrapRepositoryItems(Collection pRepositoryItems)
  {
    // Order follows the source collection. Null items become null entries, and a null collection
    // throws NullPointerException.
    Collection coll = new ArrayList();
    Iterator it = pRepositoryItems.iterator();
    while (it.hasNext())
      {
        coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
      }
    return coll;
  }

  /** @beandoc <p>
    * There are three sets of behaviour in the HomeImpl classes that are
    * dependent on the underlying implementation type:  the finders,
    * the remove, and the RepositoryItem wrapping methods.
    * </p><p>
    * This method wraps a single RepositoryItem.
    * </p>
   */
  public ReadOnlyProject wrapRepositoryItem(RepositoryItem pRepositoryItem)
  {
    // The false passed here has no effect, because sFactory decides newness from isTransient.
    return (ReadOnlyProject) sFactory.wrap(pRepositoryItem, false);
  }

  public void remove(Object primaryKey)
      throws RemoveException, EJBException
  {
    // Removes by primary key, without wrapping the item first.
    RJSupport.removeInstance(sRepository, primaryKey, "readOnlyProject", "atg.epub.project.ReadOnlyProject");
  }

}
