/*
 * Home contract for DeploymentLog records: creation, lookup by key or id, and queries by
 * deployment id, deployment type, target name and start date. The Collection finders that take a
 * start index and maximum row count are matched by int count methods over the same criteria, so a
 * caller can learn the total before fetching a page.
 */
package atg.epub.project.pv;

import atg.epub.project.DeploymentLog;
import atg.epub.project.DeploymentLogHome;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

public interface DeploymentLogHome_PV
  extends DeploymentLogHome
{
  public DeploymentLog create()
    throws CreateException, EJBException;


  public DeploymentLog create(String pId)
    throws CreateException, EJBException;


  public DeploymentLog findByPrimaryKey(String pKey)
    throws FinderException, EJBException;


  /**
   * Uses the start index and row limit pair that the type, target and date finders below also
   * take; countOfAllDeployments is its count counterpart.
   */
  public Collection findAllDeployments(int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;


  /**
   * Returns a Collection rather than one log, so a single deployment id may match several entries.
   */
  public Collection findByDeploymentId(String pDeploymentId)
    throws FinderException, EJBException;


  public Collection findByDeploymentType(String pTypeName, int pStartIdx,
                                         int pMaxRows)
    throws FinderException, EJBException;


  public DeploymentLog findById(String pId)
    throws FinderException, EJBException;


  public Collection findByTarget(String pTargetName, int pStartIdx,
                                 int pMaxRows)
    throws FinderException, EJBException;


  public int countByTarget(String pTargetName)
    throws FinderException, EJBException;


  public Collection findByTargetAndDeploymentType(String pTargetName,
                                                  String pTypeName,
                                                  int pStartIdx,
                                                  int pMaxRows)
    throws FinderException, EJBException;


  public Collection findByTargetSinceDate(String pTargetName, Date pDate,
                                          int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;


  public int countByTargetSinceDate(String pTargetName, Date pDate)
    throws FinderException, EJBException;


  public int countOfAllDeployments()
    throws FinderException, EJBException;


  public DeploymentLog wrapRepositoryItem(RepositoryItem pItem);


  public Collection wrapRepositoryItems(Collection pItems);


}
