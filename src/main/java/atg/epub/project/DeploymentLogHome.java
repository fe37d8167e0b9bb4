/*
 * Local EJB home for DeploymentLog records. It creates them, finds them singly by key or id, or as
 * collections by deployment id, type, target and date, counts them, and wraps raw repository items
 * as DeploymentLog objects. EPubHomes.initialize builds two implementations of it, one registered
 * under the repository path and one under the bean path.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

/**
 * Local home interface for DeploymentLog beans.
 */
public interface DeploymentLogHome 
  extends javax.ejb.EJBLocalHome
{
  /**
   * Both create variants may throw CreateException; the second takes the primary key as a String
   * argument.
   */
  public DeploymentLog create()
    throws javax.ejb.CreateException,
           javax.ejb.EJBException;

  public DeploymentLog create(String pPrimaryKey)
    throws javax.ejb.CreateException,
           javax.ejb.EJBException;

  public DeploymentLog findByPrimaryKey( String pPrimaryKey )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  /**
   * pStartIndex and pMaxResults choose a window of the results; countOfAllDeployments applies the
   * same filter without a window.
   */
  public java.util.Collection findAllDeployments( int pStartIndex,
                                                  int pMaxResults )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  /**
   * Unlike findById, which returns a single DeploymentLog, this returns a Collection for the given
   * deployment id.
   */
  public java.util.Collection findByDeploymentId( String pDeploymentId )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  public java.util.Collection findByDeploymentType( String pDeploymentType,
                                                    int pStartIndex,
                                                    int pMaxResults )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  public DeploymentLog findById( String pId )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  public java.util.Collection findByTarget( String pTarget,
                                            int pStartIndex,
                                            int pMaxResults )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  public java.util.Collection findByTargetAndDeploymentType( String pTarget,
                                                             String pDeploymentType,
                                                             int pStartIndex,
                                                             int pMaxResults )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  /**
   * countByTargetSinceDate takes the same target and date but no paging window.
   */
  public java.util.Collection findByTargetSinceDate( String pTarget,
                                                     java.util.Date pSinceDate,
                                                     int pStartIndex,
                                                     int pMaxResults )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  public int countOfAllDeployments()
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  public int countByTarget( String pTarget )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  public int countByTargetSinceDate( String pTarget,
                                     java.util.Date pSinceDate )
    throws javax.ejb.FinderException,
           javax.ejb.EJBException;

  /**
   * These two wrap methods are the only ones here that declare no checked exceptions.
   */
  public java.util.Collection wrapRepositoryItems( java.util.Collection pRepositoryItems );

  public DeploymentLog wrapRepositoryItem( RepositoryItem pRepositoryItem );

}
