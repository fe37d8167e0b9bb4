/*
 * Home contract for PendingDeployment records: creation, lookup by key or id, single-item lookups
 * per target, and paged queries over pending, queued and scheduled deployments. Three of the
 * collection finders come in two overloads, one taking a single target id and one taking an array
 * of target members, and each of those has an int count method over the same arguments minus the
 * paging pair. Raw repository items can be turned into PendingDeployment values through the wrap
 * methods.
 */
package atg.epub.project.pv;

import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentHome;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

public interface PendingDeploymentHome_PV
  extends PendingDeploymentHome
{
  public PendingDeployment create()
    throws CreateException, EJBException;


  public PendingDeployment create(String pId)
    throws CreateException, EJBException;


  public PendingDeployment findByPrimaryKey(String pKey)
    throws FinderException, EJBException;


  public PendingDeployment findById(String pId)
    throws FinderException, EJBException;


  /**
   * The current, first-in-queue and last-in-queue lookups each take a target id and return a
   * single PendingDeployment rather than a Collection.
   */
  public PendingDeployment findCurrentDeployment(String pTargetId)
    throws FinderException, EJBException;


  public PendingDeployment findFirstDeploymentInQueue(String pTargetId)
    throws FinderException, EJBException;


  public PendingDeployment findLastDeploymentInQueue(String pTargetId)
    throws FinderException, EJBException;


  /**
   * Combines a target id and a timestamp cutoff with the usual start index and maximum row paging
   * arguments; there is no matching count method.
   */
  public Collection findScheduledDeploymentsAfterTime(String pTargetId,
                                                      Timestamp pTime,
                                                      int pStartIdx,
                                                      int pMaxRows)
    throws FinderException, EJBException;


  public PendingDeployment wrapRepositoryItem(RepositoryItem pItem);


  public Collection wrapRepositoryItems(Collection pItems);


  /**
   * The array overload takes several target member ids at once; the String overload below takes
   * one target id with the same paging arguments.
   */
  public Collection findAllPendingDeployments(String[] pTargetMembers,
                                              int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;


  public Collection findAllPendingDeployments(String pTargetId, int pStartIdx,
                                              int pMaxRows)
    throws FinderException, EJBException;


  public int countOfAllPendingDeployments(String[] pTargetMembers)
    throws FinderException, EJBException;


  public int countOfAllPendingDeployments(String pTargetId)
    throws FinderException, EJBException;


  public Collection findQueuedDeployments(String[] pTargetMembers,
                                          int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;


  public Collection findQueuedDeployments(String pTargetId, int pStartIdx,
                                          int pMaxRows)
    throws FinderException, EJBException;


  public int countOfQueuedDeployments(String[] pTargetMembers)
    throws FinderException, EJBException;


  public int countOfQueuedDeployments(String pTargetId)
    throws FinderException, EJBException;


  public Collection findScheduledDeployments(String[] pTargetMembers,
                                             int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;


  public Collection findScheduledDeployments(String pTargetId, int pStartIdx,
                                             int pMaxRows)
    throws FinderException, EJBException;


  public int countOfScheduledDeployments(String[] pTargetMembers)
    throws FinderException, EJBException;


  public int countOfScheduledDeployments(String pTargetId)
    throws FinderException, EJBException;


  /**
   * Selects by project ids instead of targets; countOfAllPendingDeploymentsForProjects below takes
   * the same id array without paging.
   */
  public Collection findAllPendingDeploymentsForProjects(String[] pProjectIds,
                                                         int pStartIdx,
                                                         int pMaxRows)
    throws FinderException, EJBException;


  public int countOfAllPendingDeploymentsForProjects(String[] pProjectIds)
    throws FinderException, EJBException;


}
