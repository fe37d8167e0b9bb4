/*
 * Home for bean-style TableMapping objects. Both create methods resolve the publishing repository
 * and its "tableMapping" item descriptor, then return a new _TableMapping_BeanImpl.
 * findByPrimaryKey always throws ObjectNotFoundException, and remove does nothing.
 */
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

public class _TableMappingHome_BeanImpl extends _TableMappingHome_Impl
{
  private static final long serialVersionUID = 1L;

  /**
   * Constructor for objects of class _TableMappingHome_BeanImpl.
   * 
   */
  _TableMappingHome_BeanImpl () 
    throws EJBException
  {
  }

  /**
   * Creates a new TableMapping
   */
  public TableMapping create ()
    throws CreateException, EJBException
  {
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try {
      repository = 
        RJSupport.findRepository ("/atg/epub/SecuredPublishingRepository");
      // A secured repository is unwrapped to its underlying repository before the item descriptor
      // is looked up.
      if (repository instanceof GenericSecuredRepository) {
        repository = 
          (Repository) ((GenericSecuredRepository) repository).getRepository ();
      }
      itemDesc = RJSupport.findItemDescriptor ("/atg/epub/SecuredPublishingRepository",
                                repository, "tableMapping");
    }
    catch (DataModelException e) {
      // A failure to resolve either the repository or the descriptor ends create with an
      // EJBException, so no bean is returned.
      throw new EJBException (e);
    }

    // The bean is built with no arguments, so it is not bound to the repository or the descriptor
    // found above.
    TableMapping beanObject = new _TableMapping_BeanImpl ();
    return beanObject;
  }

  /**
   * Creates a new TableMapping; the given id is ignored.
   */
  public TableMapping create (String pId)
    throws CreateException, EJBException
  {
    return create();
  }

  /**
   * Bean instances cannot be looked up; always throws ObjectNotFoundException.
   */
  public TableMapping findByPrimaryKey (String primaryKey)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  public void remove (Object primaryKey)
    throws RemoveException, EJBException
  {
  }

}
