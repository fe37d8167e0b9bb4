/*
 * Bean-side home for PendingDeployment objects. create resolves the publishing repository and its
 * pendingDeployment item descriptor, turning a lookup failure into EJBException, then returns a
 * new bean object. Every finder throws ObjectNotFoundException, the scheduled-deployments query
 * returns an empty collection, and remove(Object) does nothing. As a result, nothing created here
 * can be found again through this home.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class _PendingDeploymentHome_BeanImpl extends _PendingDeploymentHome_Impl
{
  private static final long serialVersionUID = 1L;

  //--------------------------------------------------------------------
  //
  // Constructors
  //
  //--------------------------------------------------------------------

  /**
   * Package-private constructor.
   */
  _PendingDeploymentHome_BeanImpl() throws EJBException
  {
  }

  /**
   * Bean implementation of creator method.
   */
  public PendingDeployment create()
    throws CreateException, EJBException
  {
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try {
      repository = RJSupport.findRepository(
        "/atg/epub/SecuredPublishingRepository");
      // A secured repository is unwrapped so that the item-descriptor lookup below runs against
      // its underlying repository.
      if (repository instanceof atg.adapter.secure.GenericSecuredRepository) {
        repository = ((atg.adapter.secure.GenericSecuredRepository)repository).getRepository();
      }
      itemDesc = RJSupport.findItemDescriptor(
          "/atg/epub/SecuredPublishingRepository", repository,
          "pendingDeployment");
    } catch (DataModelException e) {
      // A DataModelException from either lookup becomes an unchecked EJBException, so create fails
      // before any bean is built.
      throw new EJBException(e);
    }

    // Nothing in this method stores or registers the returned bean.
    PendingDeployment beanObject = new _PendingDeployment_BeanImpl();

    return beanObject;
  }

  /**
   * Bean implementation of creator method; the id is not used.
   */
  public PendingDeployment create(String pId)
    throws CreateException, EJBException
  {
    // pId is ignored: create("42") behaves exactly like create().
    return create();
  }

  public PendingDeployment findByPrimaryKey(String primaryKey)
    throws FinderException, EJBException
  {
    // Lookup by key always fails here with ObjectNotFoundException, a FinderException subtype, so
    // callers catching FinderException also handle it.
    throw new ObjectNotFoundException();
  }

  /**
   * Bean implementation of finder method.
   */
  public PendingDeployment findById(String pId)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

/**
   * Bean implementation of finder method.
   */
  public PendingDeployment findCurrentDeployment(java.lang.String pTargetID)
    throws FinderException, EJBException
  {	
    throw new ObjectNotFoundException();
  } 


  /**
   * Bean implementation of finder method.
   */
  public PendingDeployment findFirstDeploymentInQueue(java.lang.String pTargetID)
    throws FinderException, EJBException
  {	
    throw new ObjectNotFoundException();
  } 

  /**
   * Bean implementation of finder method.
   */
  public PendingDeployment findLastDeploymentInQueue(String pTargetID)
    throws FinderException, EJBException
  {	
    throw new ObjectNotFoundException();
  } 

  public Collection findScheduledDeploymentsAfterTime(String targetId, Timestamp afterTime, int startAt, int maxResults)
    throws FinderException, EJBException
  {
    // No exception is thrown; callers iterating the result see zero entries whatever targetId,
    // afterTime, startAt or maxResults they pass.
    return RJSupport.getEmptyCollection();
  }
  
  /**
   * Bean implementation of remover method; does nothing.
   * 
   * @param primaryKey
   *          primary key.
   */
  public void remove(Object primaryKey) throws RemoveException, EJBException {
  }

}
