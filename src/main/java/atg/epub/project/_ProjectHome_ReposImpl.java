/*
 * Serves as the repository-backed home for project items. The constructor resolves the secured
 * publishing repository, its "project" item descriptor and a set of parsed RQL statements into
 * static fields. Every finder and counter then runs one of those statements against that
 * descriptor. Finders pack their parameters into an Object array whose positions match the ?N
 * placeholders, and results are wrapped by the shared static factory as _Project_ReposImpl.
 * Because the repository and statements live in statics, a constructor must have run before any
 * create or finder call, and each further construction reassigns all of them.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class _ProjectHome_ReposImpl
  extends _ProjectHome_Impl
{

  private static final long serialVersionUID = 1L;
  /**
   * The repository is looked up first because the item descriptor lookup takes it as an argument.
   * A failed lookup or RQL parse surfaces as the declared DataModelException.
   */
  _ProjectHome_ReposImpl()
    throws DataModelException
  {
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "project");
    // RANGE ?0+?1 limits the result to a page, with ?0 as the start index and ?1 as the count. For
    // example, args {20, 10} yield up to ten items starting at the twenty-first match.
    sFindActiveAndLocked = RJSupport.parseRqlStatement("checkedIn = false AND locked = true RANGE ?0+?1", "activeAndLocked", "project", "/atg/epub/SecuredPublishingRepository");
    sFindAllProjects = RJSupport.parseRqlStatement("ALL RANGE ?0+?1", "allProjects", "project", "/atg/epub/SecuredPublishingRepository");
    sFindById = RJSupport.parseRqlStatement("id = ?0", "byId", "project", "/atg/epub/SecuredPublishingRepository");
    sFindCheckedInPriorToInclusive = RJSupport.parseRqlStatement("checkedIn = true AND checkinDate <= ?0 RANGE ?1+?2", "checkedInPriorToInclusive", "project", "/atg/epub/SecuredPublishingRepository");
    sFindCheckedInProjects = RJSupport.parseRqlStatement("checkedIn = true RANGE ?0+?1", "checkedInProjects", "project", "/atg/epub/SecuredPublishingRepository");
    // The sort property is numbered ?3 even though it appears before RANGE ?1+?2, so callers'
    // argument arrays must keep the order: value, start, count, sort.
    sFindEditableProjectsSort = RJSupport.parseRqlStatement("editable = ?0 ORDER BY ?3 CASE IGNORECASE RANGE ?1+?2", "editableProjectsSort", "project", "/atg/epub/SecuredPublishingRepository");
    // Count statements carry no RANGE, so they cover every matching item; completed projects are
    // matched by the literal status value 1.
    sCountOfAllCompletedProjects = RJSupport.parseRqlStatement("status = 1", "ofAllCompletedProjects", "project", "/atg/epub/SecuredPublishingRepository");
    sCountOfAllProjects = RJSupport.parseRqlStatement("ALL", "ofAllProjects", "project", "/atg/epub/SecuredPublishingRepository");
    sCountOfCheckedInProjects = RJSupport.parseRqlStatement("checkedIn = true", "ofCheckedInProjects", "project", "/atg/epub/SecuredPublishingRepository");
    sFindProjectByDeploymentSnapshot = RJSupport.parseRqlStatement("deploymentSnapshots = ?0", "projectByDeploymentSnapshot", "project", "/atg/epub/SecuredPublishingRepository");
    sFindProjectByWorkspaceName = RJSupport.parseRqlStatement("workspace = ?0", "projectByWorkspaceName", "project", "/atg/epub/SecuredPublishingRepository");
    sFindProjectsByStatus = RJSupport.parseRqlStatement("status = ?0 RANGE ?1+?2", "projectsByStatus", "project", "/atg/epub/SecuredPublishingRepository");
    sCountProjectsByStatus = RJSupport.parseRqlStatement("status = ?0", "projectsByStatus", "project", "/atg/epub/SecuredPublishingRepository");
    sFindProjectsByStatusSort = RJSupport.parseRqlStatement("status = ?0 ORDER BY ?3 CASE IGNORECASE RANGE ?1+?2", "projectsByStatusSort", "project", "/atg/epub/SecuredPublishingRepository");
    sFindProjectsCheckedInLaterThan = RJSupport.parseRqlStatement("checkedIn = true AND checkinDate > ?0 RANGE ?1+?2", "projectsCheckedInLaterThan", "project", "/atg/epub/SecuredPublishingRepository");
  }

  public Project create()
    throws CreateException, EJBException
  {
    // sFactory is handed over to wrap the created item, and the cast relies on that wrap producing
    // a Project.
    return (Project)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "project", sFactory);
  }

  public Project create(String pId)
    throws CreateException, EJBException
  {
    // Same as create() but passes pId as the id for the new item.
    return (Project)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "project", pId, sFactory);
  }

  public Project findByPrimaryKey(String primaryKey)
    throws FinderException, EJBException
  {
    // Looks the item up directly by repository id, without the RQL statement that findById runs.
    return (Project)(Project)RJSupport.findByRepositoryId(primaryKey, sRepository, "project", sFactory);
  }

  public Collection findActiveAndLocked(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // Positions 0 and 1 fill ?0 and ?1 of the RANGE clause: start index, then count.
    Object _args[] = new Object[2];
    _args[0] = new Integer(pStartIndex);
    _args[1] = new Integer(pCount);
    return RJSupport.executeRqlStatement(sFindActiveAndLocked, _args, sItemDescriptor, sFactory);
  }

  public Collection findAllProjects(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[2];
    _args[0] = new Integer(pStartIndex);
    _args[1] = new Integer(pCount);
    return RJSupport.executeRqlStatement(sFindAllProjects, _args, sItemDescriptor, sFactory);
  }

  public Project findById(String pId)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[1];
    _args[0] = pId;
    // Expects a single match and returns one wrapped item cast to Project, rather than a
    // Collection.
    return (Project)(Project)RJSupport.executeRqlStatementForOne(sFindById, _args, sItemDescriptor, sFactory);
  }

  public Collection findCheckedInPriorToInclusive(Timestamp pTimestamp, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // ?0 is the cutoff compared with <=, so a project checked in exactly at pTimestamp is
    // included; ?1 and ?2 page the result.
    Object _args[] = new Object[3];
    _args[0] = pTimestamp;
    _args[1] = new Integer(pStartIndex);
    _args[2] = new Integer(pCount);
    return RJSupport.executeRqlStatement(sFindCheckedInPriorToInclusive, _args, sItemDescriptor, sFactory);
  }

  public Collection findCheckedInProjects(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[2];
    _args[0] = new Integer(pStartIndex);
    _args[1] = new Integer(pCount);
    return RJSupport.executeRqlStatement(sFindCheckedInProjects, _args, sItemDescriptor, sFactory);
  }

  public Collection findEditableProjectsSort(boolean pEditable, int pStartIndex, int pCount, String pSortProperties)
    throws FinderException, EJBException
  {
    // The sort property must sit at index 3 to match ?3 in the ORDER BY clause.
    Object _args[] = new Object[4];
    _args[0] = new Boolean(pEditable);
    _args[1] = new Integer(pStartIndex);
    _args[2] = new Integer(pCount);
    _args[3] = pSortProperties;
    return RJSupport.executeRqlStatement(sFindEditableProjectsSort, _args, sItemDescriptor, sFactory);
  }

  public int countOfAllCompletedProjects()
    throws FinderException, EJBException
  {
    // These statements have no placeholders, so null is passed in place of an argument array.
    return RJSupport.executeRqlCountStatement(sCountOfAllCompletedProjects, null, sItemDescriptor);
  }

  public int countOfAllProjects()
    throws FinderException, EJBException
  {
    return RJSupport.executeRqlCountStatement(sCountOfAllProjects, null, sItemDescriptor);
  }

  public int countOfCheckedInProjects()
    throws FinderException, EJBException
  {
    return RJSupport.executeRqlCountStatement(sCountOfCheckedInProjects, null, sItemDescriptor);
  }

  public Project findProjectByDeploymentSnapshot(String pSnapshotId)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[1];
    _args[0] = pSnapshotId;
    // Matches the project whose deploymentSnapshots property equals the given id.
    return (Project)(Project)RJSupport.executeRqlStatementForOne(sFindProjectByDeploymentSnapshot, _args, sItemDescriptor, sFactory);
  }

  public Project findProjectByWorkspaceName(String pWorkspaceName)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[1];
    _args[0] = pWorkspaceName;
    return (Project)(Project)RJSupport.executeRqlStatementForOne(sFindProjectByWorkspaceName, _args, sItemDescriptor, sFactory);
  }

  public Collection findProjectsByStatus(String pStatus, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[3];
    _args[0] = pStatus;
    _args[1] = new Integer(pStartIndex);
    _args[2] = new Integer(pCount);
    return RJSupport.executeRqlStatement(sFindProjectsByStatus, _args, sItemDescriptor, sFactory);
  }

  public int countProjectsByStatus(String pStatus)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[1];
    _args[0] = pStatus;
    // Uses the same status filter as findProjectsByStatus but without RANGE, so it gives the total
    // across all pages.
    return RJSupport.executeRqlCountStatement(sCountProjectsByStatus, _args, sItemDescriptor);
  }

  public Collection findProjectsByStatusSort(String pStatus, int pStartIndex, int pCount, String pSortProperties)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[4];
    _args[0] = pStatus;
    _args[1] = new Integer(pStartIndex);
    _args[2] = new Integer(pCount);
    _args[3] = pSortProperties;
    return RJSupport.executeRqlStatement(sFindProjectsByStatusSort, _args, sItemDescriptor, sFactory);
  }

  public Collection findProjectsCheckedInLaterThan(Timestamp pTime, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // The comparison is strictly later than pTime, so this and findCheckedInPriorToInclusive split
    // checked-in projects at pTime without overlap.
    Object _args[] = new Object[3];
    _args[0] = pTime;
    _args[1] = new Integer(pStartIndex);
    _args[2] = new Integer(pCount);
    return RJSupport.executeRqlStatement(sFindProjectsCheckedInLaterThan, _args, sItemDescriptor, sFactory);
  }

  public Collection wrapRepositoryItems(Collection pRepositoryItems)
  {
    // Builds a new list in the source's iteration order. An empty input gives an empty list, and a
    // null element becomes a null entry because the factory maps null to null.
    Collection coll = new ArrayList();
    for (Iterator it = pRepositoryItems.iterator(); it.hasNext(); )
      coll.add(wrapRepositoryItem((RepositoryItem)it.next()));

    return coll;
  }

  public Project wrapRepositoryItem(RepositoryItem pRepositoryItem)
  {
    // pNewlyCreated is passed as false, but the factory ignores that flag and takes transience
    // from the item itself.
    return (Project)sFactory.wrap(pRepositoryItem, false);
  }

  public void remove(Object primaryKey)
    throws RemoveException, EJBException
  {
    // Removal is keyed by primary key together with the "project" descriptor name and the Project
    // interface name.
    RJSupport.removeInstance(sRepository, primaryKey, "project", "atg.epub.project.Project");
  }

  /**
   * These are static, so every instance shares one repository and descriptor; both stay null until
   * a constructor runs.
   */
  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  /**
   * Set at class load rather than in the constructor, so wrapping is available before any
   * statement is parsed.
   */
  public static RepositoryItemObjectFactory sFactory = new _ProjectHome_ReposImpl.ReposObjectFactory();
  /**
   * There is one statement per finder or counter, and each is reassigned on every constructor
   * call.
   */
  static RqlStatement sFindActiveAndLocked;
  static RqlStatement sFindAllProjects;
  static RqlStatement sFindById;
  static RqlStatement sFindCheckedInPriorToInclusive;
  static RqlStatement sFindCheckedInProjects;
  static RqlStatement sFindEditableProjectsSort;
  static RqlStatement sCountOfAllCompletedProjects;
  static RqlStatement sCountOfAllProjects;
  static RqlStatement sCountOfCheckedInProjects;
  static RqlStatement sFindProjectByDeploymentSnapshot;
  static RqlStatement sFindProjectByWorkspaceName;
  static RqlStatement sFindProjectsByStatus;
  static RqlStatement sCountProjectsByStatus;
  static RqlStatement sFindProjectsByStatusSort;
  static RqlStatement sFindProjectsCheckedInLaterThan;

  private static class ReposObjectFactory
    implements RepositoryItemObjectFactory
  {

    public Object wrap(RepositoryItem pItem, boolean pNewlyCreated)
    {
      // A null item yields null, so a missing item maps to null rather than to a wrapper around
      // nothing. Otherwise the item's own isTransient value is used, not pNewlyCreated.
      if (pItem == null)
        return null;
      else
        return new _Project_ReposImpl(pItem, pItem.isTransient());
    }
  }
}
