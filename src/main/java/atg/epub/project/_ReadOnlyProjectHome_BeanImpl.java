/*
 * Serves ReadOnlyProject objects as plain in-memory beans rather than repository-backed ones.
 * create looks up the secured publishing repository, unwrapping it when it is a
 * GenericSecuredRepository, and then its readOnlyProject item descriptor, turning a
 * DataModelException into an EJBException. It then returns a new bean and keeps neither lookup
 * result. The finders and the count behave as if no project exists, and remove does nothing.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class _ReadOnlyProjectHome_BeanImpl extends _ReadOnlyProjectHome_Impl
{
  private static final long serialVersionUID = 1L;

  _ReadOnlyProjectHome_BeanImpl() throws EJBException
  {
  }

  public ReadOnlyProject create()
      throws CreateException, EJBException
  {
    // look up the repository and item descriptor
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try
      {
        repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
	if (repository instanceof GenericSecuredRepository) {
	    repository = ((GenericSecuredRepository)repository).getRepository();
	}
	itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "readOnlyProject");
      }
    catch (DataModelException e)
      {
        throw new EJBException(e);
      }
    ReadOnlyProject beanObject = new _ReadOnlyProject_BeanImpl();
    return beanObject;
  }

  public ReadOnlyProject create(String pId)
      throws CreateException, EJBException
  {
    // The id is ignored, so the bean's id field keeps its default of null, just as with create().
    return create();
  }

  public ReadOnlyProject findByPrimaryKey(String primaryKey)
      throws FinderException, EJBException
  {
    // This home stores no beans, so no key can ever be found.
    throw new ObjectNotFoundException();
  }

  public Collection findNonApprovedProjects()
      throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  public int countOfNonApprovedProjects()
      throws FinderException, EJBException
  {
    return 0;
  }

  public void remove(Object primaryKey)
      throws RemoveException, EJBException
  {
  }

}
