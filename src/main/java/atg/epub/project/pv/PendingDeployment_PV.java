/*
 * Extends PendingDeployment with accessors for one pending deployment: URI, creator, creation and
 * deploy times, target id, type, project ids, a message code with error parameters, and links to
 * the next and previous entries. The forceFull, status, strictFileOps and strictRepoOps properties
 * each have a separate Has getter and setter, and version is read-only with its own Has check.
 * Removal, copy and write operations complete the set.
 */
package atg.epub.project.pv;

import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;

public interface PendingDeployment_PV
  extends PendingDeployment
{
  public String getURI()
    throws EJBException;


  public void setURI(String pURI)
    throws EJBException;


  public Timestamp getCreationTime()
    throws EJBException;


  public void setCreationTime(Timestamp pCreationTime)
    throws EJBException;


  public String getCreator()
    throws EJBException;


  public void setCreator(String pCreator)
    throws EJBException;


  public Timestamp getDeployTime()
    throws EJBException;


  public void setDeployTime(Timestamp pDeployTime)
    throws EJBException;


  public List getErrorParams()
    throws EJBException;


  public void setErrorParams(List pErrorParams)
    throws EJBException;


  public boolean isForceFull()
    throws EJBException;


  public boolean getHasForceFull()
    throws EJBException;


  public void setForceFull(boolean pForceFull)
    throws EJBException;


  public void setHasForceFull(boolean pHasForceFull)
    throws EJBException;


  public String getId()
    throws EJBException;


  public void setId(String pId)
    throws EJBException;


  /**
   * The message code and the error parameter list above are stored as two separate properties, so
   * a caller sets each one on its own.
   */
  public String getMessageCode()
    throws EJBException;


  public void setMessageCode(String pMessageCode)
    throws EJBException;


  /**
   * Next and previous hold other PendingDeployment objects, so entries can reference their
   * neighbours in both directions; changing one link may need the matching change on the
   * neighbour.
   */
  public PendingDeployment getNext()
    throws EJBException;


  public void setNext(PendingDeployment pNext)
    throws EJBException;


  public PendingDeployment getPrevious()
    throws EJBException;


  public void setPrevious(PendingDeployment pPrevious)
    throws EJBException;


  /**
   * Project ids are a String array here, whereas DeploymentLog_PV stores them as one delimited
   * string.
   */
  public String[] getProjectIDs()
    throws EJBException;


  public void setProjectIDs(String[] pProjectIDs)
    throws EJBException;


  public int getStatus()
    throws EJBException;


  public boolean getHasStatus()
    throws EJBException;


  public void setStatus(int pStatus)
    throws EJBException;


  public void setHasStatus(boolean pHasStatus)
    throws EJBException;


  public int getStrictFileOps()
    throws EJBException;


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


  public String getTargetID()
    throws EJBException;


  public void setTargetID(String pTargetID)
    throws EJBException;


  public PendingDeploymentType getType()
    throws EJBException;


  public void setType(PendingDeploymentType pType)
    throws EJBException;


  public int getVersion()
    throws EJBException;


  public boolean getHasVersion()
    throws EJBException;


  public boolean isRemoved()
    throws EJBException;

  public void copyTo( PendingDeployment pDst )
    throws EJBException;


  public void writeInstance()
    throws EJBException;


  public void prepareInstanceForWrite()
    throws EJBException;


  public boolean _isMutable();


}
