package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

///////////////////////////////////////////////////////////////////////////
public class _ProcessHome_ReposImpl extends _ProcessHome_Impl
{
  private static final long serialVersionUID = 1L;
  /**
   * These statics are assigned by the constructor, so every create and finder method reads
   * whatever the latest construction stored. They stay null until an instance has been built.
   */
  public static Repository sRepository;

  public static RepositoryItemDescriptor sItemDescriptor;
  /**
   * Wraps items as _Process_ReposImpl, and a null item gives null. Transience is read from the
   * item itself; the pNewlyCreated argument is not consulted.
   */
  public static RepositoryItemObjectFactory sFactory =
    new RepositoryItemObjectFactory () {
      public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
        if (pItem == null) return null;
        return new _Process_ReposImpl(pItem, pItem.isTransient());
      }};
  

  /**
   * Parsed against the process item type. Each ?n placeholder is filled from the finder's args
   * array by position n.
   */
  static RqlStatement sFindAllProcesses;
  static RqlStatement sFindByDisplayName;
  static RqlStatement sFindById;
  static RqlStatement sCountOfAllCompletedProcesses;
  static RqlStatement sCountOfAllProcesses;
  static RqlStatement sCountOfProcessesByStatus;
  static RqlStatement sFindProcessByPreviousProjectId;
  static RqlStatement sFindProcessByProjectId;
  static RqlStatement sFindProcessesByNameAndStatus;
  static RqlStatement sFindProcessesByStatus;
  static RqlStatement sFindProcessesByStatusAndActivity;
  static RqlStatement sFindProcessesByStatusAndActivityForRangge;
  static RqlStatement sFindProcessesByStatusAndNameForRangge;
  static RqlStatement sFindProcessesByStatusSort;


  /**
   * Package-private, so only code in atg.epub.project can build this home. Each construction
   * reassigns every static below, replacing them for all existing instances.
   */
  _ProcessHome_ReposImpl()
    throws DataModelException
  {
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor
    ("/atg/epub/SecuredPublishingRepository", sRepository, "process");

    // RANGE ?0+?1 skips ?0 items and returns at most ?1. For example, findAllProcesses(20, 10)
    // yields the 21st to 30th process.
    sFindAllProcesses = RJSupport.parseRqlStatement
    ("ALL RANGE ?0+?1", "allProcesses", "process", "/atg/epub/SecuredPublishingRepository");

    sFindByDisplayName = RJSupport.parseRqlStatement
    ("displayName = ?0", "byDisplayName", "process", "/atg/epub/SecuredPublishingRepository");

    sFindById = RJSupport.parseRqlStatement
    ("id = ?0", "byId", "process", "/atg/epub/SecuredPublishingRepository");

    // The status is a literal in the statement, not a parameter, so this count is run with null
    // args.
    sCountOfAllCompletedProcesses = RJSupport.parseRqlStatement
    ("status = 4", "ofAllCompletedProcesses", "process", "/atg/epub/SecuredPublishingRepository");

    sCountOfAllProcesses = RJSupport.parseRqlStatement
    ("ALL", "ofAllProcesses", "process", "/atg/epub/SecuredPublishingRepository");

    sCountOfProcessesByStatus = RJSupport.parseRqlStatement
    ("status = ?0", "ofProcessesByStatus", "process", "/atg/epub/SecuredPublishingRepository");

    sFindProcessByPreviousProjectId = RJSupport.parseRqlStatement
    ("previousProjectIds INCLUDES ?0", "processByPreviousProjectId", "process", "/atg/epub/SecuredPublishingRepository");

    sFindProcessByProjectId = RJSupport.parseRqlStatement
    ("project = ?0", "processByProjectId", "process", "/atg/epub/SecuredPublishingRepository");

    sFindProcessesByNameAndStatus = RJSupport.parseRqlStatement
    ("displayName = ?0 AND status = ?1", "processesByNameAndStatus", "process", "/atg/epub/SecuredPublishingRepository");

    sFindProcessesByStatus = RJSupport.parseRqlStatement
    ("status = ?0 RANGE ?1+?2", "processesByStatus", "process", "/atg/epub/SecuredPublishingRepository");

    sFindProcessesByStatusAndActivity = RJSupport.parseRqlStatement
    ("status = ?0 AND activity = ?1", "processesByStatusAndActivity", "process", "/atg/epub/SecuredPublishingRepository");

    sFindProcessesByStatusAndActivityForRangge = RJSupport.parseRqlStatement
    ("status = ?0 AND activity = ?1 RANGE ?2+?3", "processesByStatusAndActivityForRangge", "process", "/atg/epub/SecuredPublishingRepository");

    sFindProcessesByStatusAndNameForRangge = RJSupport.parseRqlStatement
    ("status = ?0 AND displayName = ?1 RANGE ?2+?3", "processesByStatusAndNameForRangge", "process", "/atg/epub/SecuredPublishingRepository");

    // Placeholder numbers follow the args array, not their place in the text: ?1 and ?2 are start
    // and count, and ?3 is the sort property. findProcessesByStatusSort(s, 0, 25, p) orders by p
    // ignoring case and returns at most the first 25.
    sFindProcessesByStatusSort = RJSupport.parseRqlStatement
    ("status = ?0 ORDER BY ?3 CASE IGNORECASE RANGE ?1+?2", "processesByStatusSort", "process", "/atg/epub/SecuredPublishingRepository");
  }


  //--------------------------------------------------
  /**
   * Create a new process
   **/
  public Process create() 
    throws CreateException,EJBException
  {
    // The new item is wrapped through sFactory, so the result is a _Process_ReposImpl.
    return (Process) RJSupport.createNewRepository
      (sRepository,
       "/atg/epub/SecuredPublishingRepository",
       "process",
       sFactory);
  }


  //--------------------------------------------------
  /**
   * Create a new process
   **/
  public Process create(String pId) 
    throws CreateException,EJBException
  {
    // Same as create(), but the new item gets the caller's id.
    return (Process) RJSupport.createNewRepository
      (sRepository,
       "/atg/epub/SecuredPublishingRepository",
       "process",
       pId,
       sFactory);
  }


  //--------------------------------------------------
  /**
   * Retrieve an existing Process given its primary key
   **/
  public Process findByPrimaryKey(String primaryKey) 
    throws FinderException,EJBException
  {
    return (Process) (Process) RJSupport.findByRepositoryId
      (primaryKey, sRepository, "process", sFactory);
  }


  //--------------------------------------------------
  /**
   * Fetch all processes.
   * @param pStartIndex The start index for this page of results.
   * @param pCount The page size.
   * @return A collection of all processes
   **/
  public Collection findAllProcesses(int pStartIndex, int pCount) 
    throws FinderException,EJBException
  {
        // Boxed so the RANGE placeholders receive Integer values: ?0 is the start index and ?1 the
        // count.
        Object args[] = {new Integer(pStartIndex), new Integer(pCount)};
    return RJSupport.executeRqlStatement(sFindAllProcesses, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Fetch all processes with a given display name.
   * @param pDisplayName Display name of the process to lookup.
   * @return A collection of all processes by display name
   **/
  public Collection findByDisplayName(String pDisplayName) 
    throws FinderException,EJBException
  {
        Object args[] = {pDisplayName};
    return RJSupport.executeRqlStatement(sFindByDisplayName, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Fetch a process by ID.
   * @param pId Primary key of the process to look up.
   * @return Process with a given primary key
   **/
  public Process findById(String pId) 
    throws FinderException,EJBException
  {
        Object args[] = {pId};
    // Returns a single Process rather than a collection, since at most one item has a given id.
    return (Process) (Process) RJSupport.executeRqlStatementForOne(sFindById, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Get count of all completed Processes (status 4).
   * @return The count of all completed Processes
   * @throws FinderException if cannot find process
   **/
  public int countOfAllCompletedProcesses() 
    throws FinderException,EJBException
  {
    return RJSupport.executeRqlCountStatement(sCountOfAllCompletedProcesses, null, sItemDescriptor);
  }


  //--------------------------------------------------
  /**
   * Get count of all Processes.
   * @return The count of all Processes
   * @throws FinderException if cannot find process
   **/
  public int countOfAllProcesses() 
    throws FinderException,EJBException
  {
    return RJSupport.executeRqlCountStatement(sCountOfAllProcesses, null, sItemDescriptor);
  }


  //--------------------------------------------------
  /**
   * Get count of  Processes by state.
   * @param pStatus The status of processes for which to count.
   * @return The count of Processes by state
   * @throws FinderException if cannot find process
   **/
  public int countOfProcessesByStatus(String pStatus) 
    throws FinderException,EJBException
  {
        Object args[] = {pStatus};
    return RJSupport.executeRqlCountStatement(sCountOfProcessesByStatus, args, sItemDescriptor);
  }


  //--------------------------------------------------
  /**
   * Fetch a process by previous projectId
   * @param pProjectId Previous ID of the project for which to look up.
   * @return Process with a given project ID
   **/
  public Process findProcessByPreviousProjectId(String pProjectId) 
    throws FinderException,EJBException
  {
        Object args[] = {pProjectId};
    // previousProjectIds holds several values. INCLUDES matches a process whose list contains
    // pProjectId, and only one result is returned.
    return (Process) (Process) RJSupport.executeRqlStatementForOne(sFindProcessByPreviousProjectId, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Fetch a process by project
   * @param pProjectId ID of the project for which to look up.
   * @return Process with a given project ID
   **/
  public Process findProcessByProjectId(String pProjectId) 
    throws FinderException,EJBException
  {
        Object args[] = {pProjectId};
    return (Process) (Process) RJSupport.executeRqlStatementForOne(sFindProcessByProjectId, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Get Processes by display name and status.
   * @param pName Display name.
   * @param pStatus Status of the processes for which to look.
   * @return Collection of all Processes with a given name and a given status
   **/
  public Collection findProcessesByNameAndStatus(String pName, String pStatus) 
    throws FinderException,EJBException
  {
        Object args[] = {pName, pStatus};
    return RJSupport.executeRqlStatement(sFindProcessesByNameAndStatus, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Get Processes by status.
   * @param pStatus Status of the processes for which to look.
   * @param pStartIndex The start index for this page of results.
   * @param pCount the page size.
   * @return Collection of all Processes with a given status
   **/
  public Collection findProcessesByStatus(String pStatus, int pStartIndex, int pCount) 
    throws FinderException,EJBException
  {
        Object args[] = {pStatus, new Integer(pStartIndex), new Integer(pCount)};
    return RJSupport.executeRqlStatement(sFindProcessesByStatus, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Get Processes by status and activity.
   * @param pStatus Status of the processes for which to look.
   * @param pActivity Activity name for the processes.
   * @return Collection of all Processes with a given status and a given activity
   **/
  public Collection findProcessesByStatusAndActivity(String pStatus, String pActivity) 
    throws FinderException,EJBException
  {
        Object args[] = {pStatus, pActivity};
    return RJSupport.executeRqlStatement(sFindProcessesByStatusAndActivity, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Get Processes by status and activity for range.
   * @param pStatus  Status of the processes for which to look.
   * @param pActivity  Activity name for the processes.
   * @param pStartIndex Start index for this page of processes.
   * @param pCount Page size.
   * @return Collection of all Processes with a given status and a given activity
   **/
  public Collection findProcessesByStatusAndActivityForRangge(String pStatus, String pActivity, int pStartIndex, int pCount) 
    throws FinderException,EJBException
  {
        Object args[] = {pStatus, pActivity, new Integer(pStartIndex), new Integer(pCount)};
    return RJSupport.executeRqlStatement(sFindProcessesByStatusAndActivityForRangge, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Get Processes by status and name for range.
   * @param pStatus Status of the processes for which to look.
   * @param pName Display name.
   * @param pStartIndex Start index for this page of results.
   * @param pCount Page size.
   * @return Collection of all Processes with a given name and a given status
   **/
  public Collection findProcessesByStatusAndNameForRangge(String pStatus, String pName, int pStartIndex, int pCount) 
    throws FinderException,EJBException
  {
        Object args[] = {pStatus, pName, new Integer(pStartIndex), new Integer(pCount)};
    return RJSupport.executeRqlStatement(sFindProcessesByStatusAndNameForRangge, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Get processes by status sort for range.
   * @param pStatus Status of the processes for which to look.
   * @param pStartIndex Start index for this page of results.
   * @param pCount This page size.
   * @param pSortProperties Sort properties string specifying sort criteria.
   * @return Collection of all Processes with a given status
   **/
  public Collection findProcessesByStatusSort(String pStatus, int pStartIndex, int pCount, String pSortProperties) 
    throws FinderException,EJBException
  {
        // The order must match the statement's numbering: status ?0, start ?1, count ?2, sort ?3.
        Object args[] = {pStatus, new Integer(pStartIndex), new Integer(pCount), pSortProperties};
    return RJSupport.executeRqlStatement(sFindProcessesByStatusSort, args, sItemDescriptor, sFactory);
  }


  //--------------------------------------------------
  /**
   * Converts a Collection of one type of Process into another
   * @param pRepositoryItems must be a Collection of RepositoryItems.
   **/
  public Collection wrapRepositoryItems(Collection pRepositoryItems)
  {
    // Results keep the iteration order of pRepositoryItems, and a null element becomes a null
    // entry. A null collection throws NullPointerException at the iterator call.
    Collection coll = new ArrayList();
    Iterator it = pRepositoryItems.iterator();
    while(it.hasNext())
      {
        coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
      }
    return coll;
  }


  //--------------------------------------------------
  /**
   * Converts a RepositoryItem of one type of Process into another
   * @param pRepositoryItem must be a RepositoryItem.
   **/
  public Process wrapRepositoryItem(RepositoryItem pRepositoryItem)
  {
    // Always reports the item as not newly created. The factory takes transience from the item
    // instead.
    return (Process) sFactory.wrap(pRepositoryItem, false);
  }


  //--------------------------------------------------
  /**
   * Removes an Process
   **/
  public void remove(Object primaryKey) 
    throws RemoveException,EJBException
  {
    // Deletes by primary key through the static repository, passing the class name along with the
    // item type.
    RJSupport.removeInstance
      (sRepository,
       primaryKey,
       "process",
       "atg.epub.project.Process");
  }

}
