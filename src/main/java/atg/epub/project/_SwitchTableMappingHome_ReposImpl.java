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
 * This class is for repository access only and contains the finder methods.
 */
public class _SwitchTableMappingHome_ReposImpl 
  extends _SwitchTableMappingHome_Impl {
  private static final long serialVersionUID = 1L;
  /**
   * Static and shared by every instance. Each construction overwrites these with the result of a
   * fresh lookup.
   */
  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  /**
   * Maps a null item to null. The newly-created flag comes from pItem.isTransient(), not from
   * pNewlyCreated.
   */
  public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory() { 
    public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
      if (pItem == null) {
        return null;
      } else {
        return new _SwitchTableMapping_ReposImpl(pItem, pItem.isTransient());
      }
    }
  };

 /**
  * Constructor
  */
  _SwitchTableMappingHome_ReposImpl() throws DataModelException {
    super();
    // A failed lookup throws DataModelException and the home is not built.
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "switchTableMapping");
  }

  /**
   * Creates a repository item with new repository id.
   * @return the new object
    * @throws CreateException
    *      if an object cannot be created
    */
  public SwitchTableMapping create() throws CreateException, EJBException { 
    // The repository assigns a new id.
    return (SwitchTableMapping) RJSupport.createNewRepository(sRepository, 
                                                             "/atg/epub/SecuredPublishingRepository",
                                                             "switchTableMapping",
                                                             sFactory);
  }

  /**
   * Creates a repository item with the given id.
   * @param pId the repository id
   * @return new object
   * @exception CreateException if create fails
   */
  public SwitchTableMapping create(String pId)
    throws CreateException, EJBException {
    // Uses pId as the repository id instead of a generated one.
    return (SwitchTableMapping) RJSupport.createNewRepository(sRepository, 
                                                              "/atg/epub/SecuredPublishingRepository",
                                                              "switchTableMapping", pId,
                                                              sFactory);
  }

  /**
   * Find SwitchTableMapping by primary key, returns a repository item object.
   * @param key the primary key to match
   * @return the repository item
   * @exception FinderException if there's no match Object
   */
   public SwitchTableMapping findByPrimaryKey(String key) throws FinderException, EJBException 
{ 
    // Throws FinderException when no item has this id.
    return (SwitchTableMapping) RJSupport.findByRepositoryId(key, sRepository, "switchTableMapping", sFactory);
  }

  /**
   * Converts a collection of {@link atg.repository.RepositoryItem RepositoryItems}
   * to a collection of SwitchTableMapping objects.
   * @return A collection of SwitchTableMapping objects.
   */  
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    // Keeps input order and size, and a null item yields a null entry. pRepositoryItems itself
    // must not be null.
    Collection coll = new ArrayList();
    Iterator it = pRepositoryItems.iterator();
    while (it.hasNext()) {
      coll.add(wrapRepositoryItem( (RepositoryItem) it.next() ));
    }
    return coll;
  }

  /**
   * Converts a single {@link atg.repository.RepositoryItem RepositoryItem}
   * to a SwitchTableMapping object.
   * @return A SwitchTableMapping object.
   */
  public SwitchTableMapping wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    // The false flag has no effect, because sFactory takes the flag from the item.
    return (SwitchTableMapping) sFactory.wrap(pRepositoryItem, false);
  }
  
  /**
   * Removes a repository item.
   * @param primaryKey the id
   * @exception RemoveException if the remove fails
   */  
  public void remove(Object primaryKey) throws RemoveException, EJBException {
    // Removes by primary key, so no wrapper object is needed.
    RJSupport.removeInstance(sRepository, primaryKey, 
                              "switchTableMapping", 
                              "atg.epub.project.SwitchTableMapping");
  }
}
