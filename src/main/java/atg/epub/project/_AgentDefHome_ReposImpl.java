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
 * <p>EJB3 storage-level Repository class implementation for home interface atg.epub.project.AgentDefHome_PV.
 */

public class _AgentDefHome_ReposImpl extends _AgentDefHome_Impl {

  private static final long serialVersionUID = 1L;

  /**
   * The repository instance for this bean object.
   */
  public static Repository sRepository;

  /**
   * The item descriptor instance for this bean object.
   */
  public static RepositoryItemDescriptor sItemDescriptor;
  
  /**
   * An object factory instance for this bean object that is used to convert
   * RepositoryItem instances to instances of the corresponding persistent object
   * type.
   */
  public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory () {
      // A null item wraps to null. pNewlyCreated is ignored, and the wrapper takes the transient
      // flag from the item itself.
      public Object wrap (RepositoryItem pItem, boolean pNewlyCreated) {
        
        if (pItem == null)
   	return null;
        else
          return new _AgentDef_ReposImpl(pItem, pItem.isTransient());
      }
  };

  
  /**
   * The class constructor that initializes the static fields of this class.
   */
  _AgentDefHome_ReposImpl() throws DataModelException {
    // Each construction overwrites the shared static repository and descriptor. Until one instance
    // exists, create, find and remove run with null statics.
    super();
    // Unlike the bean home, this keeps the repository at this path as found, without unwrapping a
    // secured one.
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "agentDef");
  }
  
  
  /**
   * Creates a new, empty RepositoryItem for the AgentDef and wraps it.
   * @return a new AgentDef RepositoryItem wrapper.
   * @throws EJBException If an unexpected error occurs.
   **/
  public AgentDef create() 
                    throws CreateException, EJBException {
    
    return (AgentDef) RJSupport.createNewRepository(sRepository,
            "/atg/epub/SecuredPublishingRepository", "agentDef", sFactory);
  }
  
  
  /**
   * Creates a wrapper for a new repository item in this repository with the
   * specified id.
   *
   * @param pId the value of the 'id' property in the repository item
   * @return the new AgentDef repository item wrapper instance
   * @throws EJBException If an unexpected error occurs.
   **/
  public AgentDef create(String pId) 
                    throws CreateException, EJBException {
    
    // pId becomes the id of the new repository item.
    return (AgentDef) RJSupport.createNewRepository(sRepository,
            "/atg/epub/SecuredPublishingRepository", "agentDef", pId, sFactory);
  }
  
  
  /**
   * Finds the repository item with the specified key in this repository and
   * wraps it in the wrapper class.
   *
   * @param primaryKey the value of the 'id' property in the repository item
   * @return the AgentDef repository item wrapper instance with the
   *    specified id
   * @throws FinderException If a finder exception occurs.
   * @throws EJBException If an unexpected error occurs.
   **/
  public AgentDef findByPrimaryKey(String primaryKey)
                    throws FinderException,
                           EJBException {
    
    // The id is looked up under the "agentDef" descriptor, and any item found is wrapped through
    // sFactory.
    return (AgentDef) (AgentDef)
      RJSupport.findByRepositoryId(primaryKey, sRepository, "agentDef", sFactory);
  }
  
  
  /**
   * Wraps a collection of repository items with this home's AgentDef
   * repository item wrapper.
   *
   * @param pRepositoryItems a collection of repository items to wrap
   * @return a collection of wrapped repository items
   */
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    
    // One wrapper per item, in iteration order. An empty input gives an empty list, a null element
    // gives a null entry, and a null collection throws NullPointerException.
    Collection coll = new ArrayList();
    Iterator it = pRepositoryItems.iterator();
    while (it.hasNext())
      coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
    return coll;
  }
  
  
  /**
   * Wraps a repository items with this home's AgentDef repository item
   * wrapper.
   *
   * @param pRepositoryItem a repository item to wrap
   * @return a wrapped repository item
   */
  public AgentDef wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    
    // false is passed, but sFactory ignores that flag.
    return (AgentDef) sFactory.wrap(pRepositoryItem, false);
  }
  
  
  /**
   * Removes any instance with the specified id from the repository.
   *
   * @param primaryKey the value of the 'id' property in the repository item
   * @throws EJBException If an unexpected error occurs.
   * @throws RemoveException If the object was not removed.
   **/
  public void remove(java.lang.Object primaryKey)
                    throws RemoveException,
                           EJBException {
    
    // Uses the same "agentDef" descriptor name as create and find.
    RJSupport.removeInstance(sRepository, primaryKey, "agentDef", "atg.epub.project.AgentDef");
  }
}
