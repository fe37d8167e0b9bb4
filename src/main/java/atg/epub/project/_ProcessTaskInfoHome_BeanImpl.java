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

//////////////////////////////////////////////////////////////
public class _ProcessTaskInfoHome_BeanImpl extends _ProcessTaskInfoHome_Impl
{
  private static final long serialVersionUID = 1L;
  /**
   * Nothing is looked up here; each create call resolves the repository again.
   */
  _ProcessTaskInfoHome_BeanImpl()
    throws EJBException
  {}


  
  //--------------------------------------------------
  /**
   * Create a new processTaskInfo
   **/
  public ProcessTaskInfo create() 
    throws CreateException,EJBException
  {
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try
      {
        repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        // A secured repository is unwrapped to its underlying repository before the item
        // descriptor lookup.
        if (repository instanceof GenericSecuredRepository)
          repository = ((GenericSecuredRepository)repository).getRepository();
        itemDesc = RJSupport.findItemDescriptor
        ("/atg/epub/SecuredPublishingRepository", repository, "processTaskInfo");
      }
    catch(DataModelException e)
      {
        // Lookup failures are rethrown as EJBException, which is unchecked.
        throw new EJBException(e);
      }
    // The returned bean is not tied to the repository or item descriptor found above.
    ProcessTaskInfo beanObject = new _ProcessTaskInfo_BeanImpl();
    return beanObject;
  }


  //--------------------------------------------------
  /**
   * Create a new processTaskInfo
   **/
  public ProcessTaskInfo create(String pId) 
    throws CreateException,EJBException
  {
    // pId is not used; the result is the same kind of fresh bean that create() returns.
    return create();
  }


  //--------------------------------------------------
  /**
   * Retrieve an existing ProcessTaskInfo given its primary key
   **/
  public ProcessTaskInfo findByPrimaryKey(String primaryKey) 
    throws FinderException,EJBException
  {
    // Every lookup fails with ObjectNotFoundException, whatever the key.
    throw new ObjectNotFoundException();
  }


  //--------------------------------------------------
  /**
   * Retrieve an existing ProcessTaskInfo given a process name
   * @param pProcessName The name of the process for which to look.  
   * @return the task info for the process name
   **/
  public ProcessTaskInfo findByProcess(String pProcessName) 
    throws FinderException,EJBException
  {
    throw new ObjectNotFoundException();
  }


  //--------------------------------------------------
  /**
   * Finds a ProcessTaskInfo by process name and segment name
   **/
  public ProcessTaskInfo findByProcessAndSegment(String pProcessName, String pSegmentName) 
    throws FinderException,EJBException
  {
    throw new ObjectNotFoundException();
  }


  //--------------------------------------------------
  /**
   * Removes an ProcessTaskInfo
   **/
  public void remove(Object primaryKey) 
    throws RemoveException,EJBException
  {
  }

}
