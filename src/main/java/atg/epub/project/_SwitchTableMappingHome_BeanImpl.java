package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * Home for SwitchTableMapping beans that are not backed by repository items.
 */
public class _SwitchTableMappingHome_BeanImpl  extends _SwitchTableMappingHome_Impl {
  private static final long serialVersionUID = 1L;

  /**
   * Constructor
   */
  _SwitchTableMappingHome_BeanImpl() throws EJBException {
    super();
  }

    /**
     * Creates a new bean object.
     * 
     * @return A newly created object.
     * @throws CreateException
     *             if an object cannot be created
     * @throws EJBException
     *             if a system-level error occurs
     */
    public SwitchTableMapping create() 
        throws CreateException, EJBException 
      {
       Repository repository = null;
      RepositoryItemDescriptor itemDesc = null;
      
      // A failed repository or descriptor lookup is rethrown as EJBException, so create fails
      // before any bean is made.
      try {
        repository = RJSupport.findRepository(
          "/atg/epub/SecuredPublishingRepository");
              // The secured wrapper is unwrapped to reach the repository it wraps.
              if (repository instanceof GenericSecuredRepository) {
      repository = ((GenericSecuredRepository)repository).getRepository();
      }

        itemDesc =RJSupport.findItemDescriptor(
          "/atg/epub/SecuredPublishingRepository",
          repository, "switchTableMapping");
      } catch (DataModelException e) {
        throw new EJBException(e);
      }

        
    
    SwitchTableMapping beanObject  = 
    new _SwitchTableMapping_BeanImpl();
      
    return beanObject;
  }

    /**
     * Creates a new bean object; the given id is ignored.
     * 
     * @param pId
     *            pId
     * @return A newly created object.
     * @throws CreateException
     *             if an object cannot be created.
     * @throws EJBException
     *             if a system-level error occurs
     */
    public SwitchTableMapping create(String pId) 
      throws CreateException, EJBException 
    {
      // Beans carry no repository id, so pId is not used.
      return create();
    }
    
    /**
     * Always fails, since beans have no primary key.
     * 
     */
    public SwitchTableMapping findByPrimaryKey(String key)
        throws FinderException, EJBException 
    {
      // Always throws, since field-backed beans are never stored and so cannot be found.
      throw new ObjectNotFoundException();
    }
    
    
  /**
   * Does nothing, because field-backed beans hold no repository state to delete.
   */
  public void remove(Object primaryKey) throws RemoveException, EJBException
  {
  
  }
  
}
