/*
 * Bean-side home for Project that builds standalone _Project_BeanImpl objects and answers every
 * finder, count and remove without reading stored data. create looks up the secured publishing
 * repository and its "project" item descriptor, so a lookup problem surfaces as EJBException, and
 * then returns a new bean. Single-project finders throw ObjectNotFoundException, collection
 * finders return an empty collection whatever the paging arguments, counts return 0, and remove
 * does nothing.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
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

public class _ProjectHome_BeanImpl extends _ProjectHome_Impl
{
  private static final long serialVersionUID = 1L;

  _ProjectHome_BeanImpl()
    throws EJBException
  {
  }

  public Project create()
    throws CreateException, EJBException
  {
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try
    {
      // If the lookup yields a secured wrapper, it is replaced by the repository it wraps before
      // the item descriptor is looked up.
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      if ((repository instanceof GenericSecuredRepository))
        repository = ((GenericSecuredRepository)repository).getRepository();
      itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "project");
    }
    catch (DataModelException e) {
      // A DataModelException from either lookup is rethrown as EJBException, so no bean is created
      // when a lookup fails.
      throw new EJBException(e);
    }

    // The bean is constructed with no arguments, so it carries no repository item.
    Project beanObject = new _Project_BeanImpl();
    return beanObject;
  }

  public Project create(String pId)
    throws CreateException, EJBException
  {
    // Delegates to create(), so the result is the same as the no-argument form.
    return create();
  }

  public Project findByPrimaryKey(String primaryKey)
    throws FinderException, EJBException
  {
    // Every single-project lookup in this home ends this way, for any key.
    throw new ObjectNotFoundException();
  }

  public Collection findActiveAndLocked(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // Collection finders return an empty collection for any paging or sort arguments; for example,
    // findAllProjects(0, 50) yields no elements.
    return RJSupport.getEmptyCollection();
  }

  public Collection findAllProjects(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  public Project findById(String pId)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  public Collection findCheckedInPriorToInclusive(Timestamp pTimestamp, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  public Collection findCheckedInProjects(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  public Collection findEditableProjectsSort(boolean pEditable, int pStartIndex, int pCount, String pSortProperties)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  public int countOfAllCompletedProjects()
    throws FinderException, EJBException
  {
    // Counts are fixed at 0, in line with the empty finders.
    return 0;
  }

  public int countOfAllProjects()
    throws FinderException, EJBException
  {
    return 0;
  }

  public int countOfCheckedInProjects()
    throws FinderException, EJBException
  {
    return 0;
  }

  public Project findProjectByDeploymentSnapshot(String pSnapshotId)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  public Project findProjectByWorkspaceName(String pWorkspaceName)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  public Collection findProjectsByStatus(String pStatus, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  public int countProjectsByStatus(String pStatus)
    throws FinderException, EJBException
  {
    return 0;
  }

  public Collection findProjectsByStatusSort(String pStatus, int pStartIndex, int pCount, String pSortProperties)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  public Collection findProjectsCheckedInLaterThan(Timestamp pTime, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  /**
   * Does nothing and throws nothing, for any key.
   */
  public void remove(Object primaryKey)
    throws RemoveException, EJBException
  {
  }
}
