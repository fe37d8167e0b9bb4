/*
 * Supplies a DeploymentLogHome whose methods never touch stored logs. The zero-arg create resolves
 * the secured publishing repository and its deploymentLog item descriptor, then returns a fresh
 * _DeploymentLog_BeanImpl that is not tied to any repository item; create(String) delegates to it.
 * The finders by primary key and by id throw ObjectNotFoundException, the other finders return an
 * empty collection, each count returns 0, and remove does nothing. The wrap methods come from
 * _DeploymentLogHome_Impl, where both return null.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * Bean implementation of {@link atg.epub.project.DeploymentLogHome};
 * its finders return empty results.
 */
public class _DeploymentLogHome_BeanImpl
  extends _DeploymentLogHome_Impl {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   */
  _DeploymentLogHome_BeanImpl()
    throws EJBException {
  }

  /**
   * The zero-arg create method.
   */
  public DeploymentLog create() throws CreateException, EJBException {
    // Get repository
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try {
          // Resolves the repository by its component path; a DataModelException from this lookup
          // or the item descriptor lookup is caught below.
          repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
          // A GenericSecuredRepository is replaced by the repository it wraps, so the item
          // descriptor lookup runs against the inner repository.
          if (repository instanceof GenericSecuredRepository) {
            repository = ((GenericSecuredRepository)repository).getRepository();
          }
          itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", 
              repository, "deploymentLog");
        } catch (DataModelException exc) {
          // The checked DataModelException is kept as the cause of the unchecked EJBException that
          // create declares.
          throw new EJBException(exc);
    }
    // Instantiate object
    DeploymentLog beanObject = (DeploymentLog) new _DeploymentLog_BeanImpl();
  
    // Return object
    return beanObject;
  }

  /**
   * The create method taking an id; the id is ignored.
   */
  public DeploymentLog create(String pId) throws CreateException, EJBException {
    // Because it delegates to create(), pId has no effect on the returned bean.
    return this.create();
  }

  /**
   * The findByPrimaryKey method.
   */
  public DeploymentLog findByPrimaryKey(String primaryKey) throws FinderException, EJBException {
    // No key can match here, so this always fails with ObjectNotFoundException, which is a
    // FinderException.
    throw new ObjectNotFoundException();
  }


  /**
   * findAllDeployments
   */
  public Collection findAllDeployments(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // The result is RJSupport's empty collection whatever the start index and count; the other
    // collection finders behave the same way.
    return RJSupport.getEmptyCollection();
  }

  /**
   * findByDeploymentId
   */
  public Collection findByDeploymentId(String pId)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  /**
   * findByDeploymentType
   */
  public Collection findByDeploymentType(String pDeploymentType, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  /**
   * findById
   */
  public DeploymentLog findById(String pId)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();

  }

  /**
   * findByTarget
   */
  public Collection findByTarget(String pTarget, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  /**
   * countByTarget
   */
  public int countByTarget(String pTarget)
    throws FinderException, EJBException
  {
    // Returns 0 for any target, which matches findByTarget always returning an empty collection.
    return 0;
  }

  /**
   * findByTargetAndDeploymentType
   */
  public Collection findByTargetAndDeploymentType(String pTarget, String pDeploymentType, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  /**
   * findByTargetSinceDate
   */
  public Collection findByTargetSinceDate(String pTarget, Date pEndDate, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  /**
   * countByTargetSinceDate
   */
  public int countByTargetSinceDate(String pTarget,Date pEndDate)
    throws FinderException, EJBException
  {
    return 0;
  }

  /**
   * countOfAllDeployments
   */
  public int countOfAllDeployments()
    throws FinderException, EJBException
  {
    return 0;
  }

  /**
   * The remove method.
   */
  public void remove(Object primaryKey) throws RemoveException, EJBException {
    // do nothing
  }

}
