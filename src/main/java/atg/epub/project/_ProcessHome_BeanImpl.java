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

//-------------------------------------
/**
 * Bean implementation of the ProcessHome interface. create() returns a new
 * _Process_BeanImpl; the finder methods find nothing and the count methods
 * return 0.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public  class _ProcessHome_BeanImpl extends _ProcessHome_Impl 
{
  
	private static final long serialVersionUID = 1L;

	/**
   * Constructor.
   */
  _ProcessHome_BeanImpl()
    throws EJBException
  {
  } // -- _ProcessHome_BeanImpl()





  //-------------------------------------
  //
  // PCHome methods
  //
  //-------------------------------------



  //-------------------------------------
  /**
   * Looks up the publishing repository and its "process" item descriptor,
   * then returns a new, unsaved Process bean.
   * @exception EJBException thrown to wrap a DataModelException from the
   * repository lookup
   */
  
  public Process create()
    throws CreateException,
           EJBException
  {
    // Get the item-descriptor and repository.
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try {
      // The secured repository is unwrapped to its underlying repository when it is a
      // GenericSecuredRepository; any other repository is used as found.
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      if (repository instanceof GenericSecuredRepository)
	    repository = ((GenericSecuredRepository)repository).getRepository();
      // The descriptor is looked up under the secured repository's path but against the repository
      // as unwrapped above.
      itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "process");

    } catch (DataModelException dme) {
      // A failed repository or descriptor lookup surfaces from create() as an EJBException, so
      // each call depends on the "process" item descriptor being found.
      throw new EJBException(dme);     
    }

    // Create single object, to return.
    Process beanObject = new _Process_BeanImpl();
    
    // The bean returned here is not backed by a new repository item.
    return beanObject;

  } // -- create()





  //-------------------------------------
  /**
   * Ignores the given id and delegates to create().
   */
  
  public Process create(String pId)
    throws CreateException,
           EJBException
  {
    // Every id, including null, yields the same result as create().
    return create();
  } // -- create(String)



  //-------------------------------------
  /**
   * Implements the EJBLocalHome interface method. Does nothing.
   */
  public void remove(java.lang.Object primaryKey)
    throws RemoveException,
           EJBException
  {
  } // -- remove(Object)



  //-------------------------------------
  /**
   * Always throws ObjectNotFoundException.
   */
  
  public Process findByPrimaryKey(String primaryKey)
    throws FinderException,
           EJBException
  {
    // No key is ever looked up; each call fails with ObjectNotFoundException.
    throw new ObjectNotFoundException();

  } // -- findByPrimaryKey(String)



  //-------------------------------------
  /**
   * Always returns an empty collection.
   */
 
  public java.util.Collection findAllProcesses(int pStartIndex, int pCount)
    throws FinderException,
           EJBException
  {
    // The start index and count are ignored, so every range gives an empty result.
    return RJSupport.getEmptyCollection();
  }

  //-------------------------------------
  /**
   * Always returns an empty collection.
   */
 
  public java.util.Collection findByDisplayName(String pDisplayName)
    throws FinderException,
           EJBException
  {
    return RJSupport.getEmptyCollection();
  }
 
  //-------------------------------------
  /**
   * Always throws ObjectNotFoundException.
   */
 
  public Process findById(String pId)
    throws FinderException,
           EJBException
  {
    // The id is never consulted, so a caller expecting a match always gets
    // ObjectNotFoundException.
    throw new ObjectNotFoundException();
  }
 
  //-------------------------------------
  /**
   * Always returns 0.
   */
 
  public int countOfAllCompletedProcesses()
    throws FinderException,
           EJBException
  {
    // All counts return 0, which matches the finders that always return nothing.
    return 0;
  }
 
  //-------------------------------------
  /**
   * Always returns 0.
   */
 
  public int countOfAllProcesses()
    throws FinderException,
           EJBException
  {
    return 0;
  }
 
  //-------------------------------------
  /**
   * Always returns 0.
   */
 
  public int countOfProcessesByStatus(String pStatus)
    throws FinderException,
           EJBException
  {
    return 0;
  }
 
  //-------------------------------------
  /**
   * Always throws ObjectNotFoundException.
   */
 
  public Process findProcessByPreviousProjectId(String pProjectId)
    throws FinderException,
           EJBException
  {
    // No project id is ever matched, whatever value is passed.
    throw new ObjectNotFoundException();
  }
 
  //-------------------------------------
  /**
   * Always throws ObjectNotFoundException.
   */
 
  public Process findProcessByProjectId(String pProjectId)
    throws FinderException,
           EJBException
  {
    throw new ObjectNotFoundException();
  }
 
  //-------------------------------------
  /**
   * Always returns an empty collection.
   */
 
  public java.util.Collection findProcessesByNameAndStatus(String pName, String pStatus)
    throws FinderException,
           EJBException
  {
    return RJSupport.getEmptyCollection();
  }
 
  //-------------------------------------
  /**
   * Always returns an empty collection.
   */
 
  public java.util.Collection findProcessesByStatus(String pStatus, int pStartIndex, int pCount)
    throws FinderException,
           EJBException
  {
    // The status, start index and count are all ignored.
    return RJSupport.getEmptyCollection();
  }
 
  //-------------------------------------
  /**
   * Always returns an empty collection.
   */
 
  public java.util.Collection findProcessesByStatusAndActivity(String pStatus, String pActivity)
    throws FinderException,
           EJBException
  {
    return RJSupport.getEmptyCollection();
  }
 
  //-------------------------------------
  /**
   * Always returns an empty collection.
   */
 
  public java.util.Collection findProcessesByStatusAndActivityForRangge(String pStatus, String pActivity, int pStartIndex, int pCount)
    throws FinderException,
           EJBException
  {
    return RJSupport.getEmptyCollection();
  }
 
  //-------------------------------------
  /**
   * Always returns an empty collection.
   */
 
  public java.util.Collection findProcessesByStatusAndNameForRangge(String pStatus, String pName, int pStartIndex, int pCount)
    throws FinderException,
           EJBException
  {
    return RJSupport.getEmptyCollection();
  }
 
  //-------------------------------------
  /**
   * Always returns an empty collection.
   */
 
  public java.util.Collection findProcessesByStatusSort(String pStatus, int pStartIndex, int pCount, String pSortProperties)
    throws FinderException,
           EJBException
  {
    // The sort properties are ignored along with the other arguments.
    return RJSupport.getEmptyCollection();
  }
 
}// -- _ProcessHome_BeanImpl
