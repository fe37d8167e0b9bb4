/*
 * Extends DeploymentLog with typed accessors for one deployment record: the acting item, begin,
 * end and log timestamps, target name, mode, type and status enumerations, and strict file and
 * repository operation settings. Project ids are carried as a single string together with the
 * delimiter that separates them, and every method except _isMutable declares EJBException.
 */
package atg.epub.project.pv;

import atg.epub.project.DeploymentLog;
import atg.epub.project.DeploymentLogEnumDeploymentMode;
import atg.epub.project.DeploymentLogEnumDeploymentType;
import atg.epub.project.DeploymentLogEnumStatus;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;

import javax.ejb.EJBException;

public interface DeploymentLog_PV
  extends DeploymentLog
{
  /**
   * The actor is held as a raw RepositoryItem, not as a wrapped type from this package.
   */
  public RepositoryItem getActor()
    throws EJBException;


  public void setActor(RepositoryItem pActor)
    throws EJBException;


  public Timestamp getBeginTime()
    throws EJBException;


  public void setBeginTime(Timestamp pBeginTime)
    throws EJBException;


  /**
   * Project ids arrive as one string rather than a list; getDelimiter returns the separator stored
   * beside it, so both must be read together to recover the individual ids.
   */
  public String getDelimitedProjectIds()
    throws EJBException;


  public void setDelimitedProjectIds(String pDelimitedProjectIds)
    throws EJBException;


  public String getDelimiter()
    throws EJBException;


  /**
   * Delimiter and delimited ids are separate properties, so changing one without the other can
   * leave them out of step.
   */
  public void setDelimiter(String pDelimiter)
    throws EJBException;


  public String getDeploymentId()
    throws EJBException;


  public void setDeploymentId(String pDeploymentId)
    throws EJBException;


  public DeploymentLogEnumDeploymentMode getDeploymentMode()
    throws EJBException;


  public void setDeploymentMode(DeploymentLogEnumDeploymentMode pDeploymentMode)
    throws EJBException;


  public DeploymentLogEnumDeploymentType getDeploymentType()
    throws EJBException;


  public void setDeploymentType(DeploymentLogEnumDeploymentType pDeploymentType)
    throws EJBException;


  public Timestamp getEndTime()
    throws EJBException;


  public void setEndTime(Timestamp pEndTime)
    throws EJBException;


  public String getId()
    throws EJBException;


  public void setId(String pId)
    throws EJBException;


  public Timestamp getLogTime()
    throws EJBException;


  public void setLogTime(Timestamp pLogTime)
    throws EJBException;


  public DeploymentLogEnumStatus getStatus()
    throws EJBException;


  public void setStatus(DeploymentLogEnumStatus pStatus)
    throws EJBException;


  public int getStrictFileOps()
    throws EJBException;


  /**
   * The int strict-file setting has a boolean presence pair, getHasStrictFileOps and
   * setHasStrictFileOps, because an int cannot be null; the repository setting below follows the
   * same pattern.
   */
  public boolean getHasStrictFileOps()
    throws EJBException;


  public void setStrictFileOps(int pStrictFileOps)
    throws EJBException;


  public void setHasStrictFileOps(boolean pHasStrictFileOps)
    throws EJBException;


  public int getStrictRepoOps()
    throws EJBException;


  public boolean getHasStrictRepoOps()
    throws EJBException;


  public void setStrictRepoOps(int pStrictRepoOps)
    throws EJBException;


  public void setHasStrictRepoOps(boolean pHasStrictRepoOps)
    throws EJBException;


  public String getTargetName()
    throws EJBException;


  public void setTargetName(String pTargetName)
    throws EJBException;


  public boolean isRemoved()
    throws EJBException;

  public void copyTo( DeploymentLog pDst )
    throws EJBException;


  public void writeInstance()
    throws EJBException;


  public void prepareInstanceForWrite()
    throws EJBException;


  public boolean _isMutable();


}
