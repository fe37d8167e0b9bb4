/*
 * Declares the EJB local home for PendingDeployment objects: creating one with or without an ID,
 * looking up a single deployment by key or by target, and running paged finders over collections
 * of deployments. Each paged finder takes a first index and a page size and has a count method
 * with the same filter, so a caller can fetch one page and the total separately. The queued,
 * scheduled and all-pending finders and counts for targets each come in a String[] form and a
 * single-String form; the project variants take only an array.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PendingDeploymentHome extends EJBLocalHome {
  public PendingDeployment create() throws CreateException, EJBException;

  public PendingDeployment create(String pId)
    throws CreateException, EJBException;

  public PendingDeployment findByPrimaryKey(String pId)
    throws FinderException, EJBException;

  public PendingDeployment findById(String pId)
    throws FinderException, EJBException;

  /**
   * Returns a single deployment for one target ID, unlike the collection finders below.
   */
  public PendingDeployment findCurrentDeployment(String pTargetId)
    throws FinderException, EJBException;

  public PendingDeployment findFirstDeploymentInQueue(String pTargetId)
      throws FinderException, EJBException; 

  public PendingDeployment findLastDeploymentInQueue(String pTargetId)
      throws FinderException, EJBException; 
  
  /**
   * Unlike the index-and-size finders, this one bounds its result by a minimum and a maximum count
   * and filters one target by deploy time.
   */
  public Collection findScheduledDeploymentsAfterTime(String pTargetId, Timestamp pDeployTime, int pMinResults, int pMaxResults) 
    throws FinderException, EJBException;

  /**
   * Both wrap methods convert repository items already in hand into PendingDeployment objects,
   * either a whole collection or one at a time.
   */
  Collection wrapRepositoryItems(Collection pItems);

  PendingDeployment wrapRepositoryItem(RepositoryItem pItem);

  Collection findAllPendingDeployments(String[] pTargetIDs, int pFirstIndex, int pSize) throws FinderException, EJBException;
  
  Collection findAllPendingDeployments(String pTargetID, int pFirstIndex, int pSize) throws FinderException, EJBException;

  int countOfAllPendingDeployments(String[] pTargetIDs) throws FinderException, EJBException;
  
  int countOfAllPendingDeployments(String pTargetID) throws FinderException, EJBException;
  
  Collection findQueuedDeployments(String[] pTargetIDs, int pFirstIndex, int pSize) throws FinderException, EJBException;

  Collection findQueuedDeployments(String pTargetID, int pFirstIndex, int pSize) throws FinderException, EJBException;
  
  int countOfQueuedDeployments(String[] pTargetIDs) throws FinderException, EJBException;

  int countOfQueuedDeployments(String pTargetID) throws FinderException, EJBException;

  Collection findScheduledDeployments(String[] pTargetIDs, int pFirstIndex, int pSize) throws FinderException, EJBException;

  Collection findScheduledDeployments(String pTargetID, int pFirstIndex, int pSize) throws FinderException, EJBException;

  int countOfScheduledDeployments(String[] pTargetIDs) throws FinderException, EJBException;
  
  int countOfScheduledDeployments(String pTargetID) throws FinderException, EJBException;
  
  Collection findAllPendingDeploymentsForProjects(String[] pProjectIDs, int pFirstIndex, int pSize) throws FinderException, EJBException;

  int countOfAllPendingDeploymentsForProjects(String[] pProjectIDs) throws FinderException, EJBException;
}
