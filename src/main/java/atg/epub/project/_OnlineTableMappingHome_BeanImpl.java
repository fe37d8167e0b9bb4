/*
 * Home for OnlineTableMapping that hands out plain beans rather than repository-backed objects.
 * Both create methods resolve the publishing repository and its onlineTableMapping item
 * descriptor, then return a fresh _OnlineTableMapping_BeanImpl. Lookup by key always fails, and
 * removal does nothing.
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

public
class _OnlineTableMappingHome_BeanImpl
  extends    _OnlineTableMappingHome_Impl
{
  private static final long serialVersionUID = 1;

  _OnlineTableMappingHome_BeanImpl()
    throws EJBException
  {
  }

  public OnlineTableMapping 
    create()
    throws CreateException,
           EJBException
  {
        Repository repository = null;
        RepositoryItemDescriptor itemDesc = null;
    try
    {
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      // use the underlying repository instead of the secured wrapper
      if (repository instanceof GenericSecuredRepository)
        repository = ((GenericSecuredRepository)repository).getRepository();

        itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "onlineTableMapping");
    }
    catch (DataModelException dme1)
    {
      // A lookup failure becomes the unchecked EJBException, so create fails before any bean is
      // built.
      throw new EJBException(dme1);
    }

    OnlineTableMapping beanObject =  new _OnlineTableMapping_BeanImpl();
    return beanObject;
  }


  public OnlineTableMapping 
    create(String pId)
    throws CreateException, EJBException
  {
        // The requested id is not passed on; the bean comes from the no-argument create.
        return create();
  }


  public OnlineTableMapping
    findByPrimaryKey(String p_primaryKey)
    throws FinderException,
           EJBException
  {
    // No bean made here can be found again, so every key, null included, ends in
    // ObjectNotFoundException.
    throw new ObjectNotFoundException();
  }

  public void
    remove(Object pKey)
    throws RemoveException,
           EJBException
  {
    // unsupported
  }
}
