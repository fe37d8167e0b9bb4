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
 *
 * Bean-based home for TargetDef objects.  Instances are held in memory
 * only; nothing can be found or removed through this home.
 *
 * This class extends _TargetDefHome_Impl, which describes the functionality
 * implemented by the master-level interface for TargetDefHome.
 */

public class _TargetDefHome_BeanImpl extends _TargetDefHome_Impl
{
private static final long serialVersionUID = 1L;
/**
 *
 * Constructor which is just for internal use.
 */

  _TargetDefHome_BeanImpl () throws EJBException
  {
   
  }

  /**
   *
   * @return a new bean-based object
   */

  public TargetDef create () throws CreateException, EJBException
  {
	// The repository and item descriptor are looked up, but not used further
	Repository repository = null;
	RepositoryItemDescriptor itemDesc = null;
	// A lookup failure becomes an EJBException wrapping the DataModelException, so create fails
	// when the repository or descriptor cannot be found.
	try {
		repository = RJSupport.findRepository ("/atg/epub/SecuredPublishingRepository");
		if (repository instanceof GenericSecuredRepository)
		{
			// A secured repository is unwrapped to its underlying repository before the descriptor
			// lookup.
			repository = ((GenericSecuredRepository) repository).getRepository();
		}
		itemDesc = RJSupport.findItemDescriptor ("/atg/epub/SecuredPublishingRepository", repository, "targetDef");
	} catch (DataModelException e) {
		throw new EJBException(e);
	}

    TargetDef beanObject = new _TargetDef_BeanImpl();
    return beanObject;
  }

  public TargetDef create (String pId) throws CreateException, EJBException
  {
	  // pId is ignored, and the new bean starts with no id.
	  return create();
  }

  /**
   * There is no persistent store backing for this item, so this method
   * always throws ObjectNotFoundException.
   * @param primaryKey the primary key of the corresponding repository item
   */

  public TargetDef findByPrimaryKey (String primaryKey) throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  public void remove(Object primaryKey) throws RemoveException, EJBException
  {
	  // No real removal for the bean-based implementation.
  }
}
