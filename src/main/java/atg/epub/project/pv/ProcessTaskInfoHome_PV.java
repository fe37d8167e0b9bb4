/*
 * Home contract for ProcessTaskInfo records: creation, lookup by primary key, lookup by process id
 * alone or by process and segment id, and wrapping repository items as ProcessTaskInfo values.
 */
package atg.epub.project.pv;

import atg.epub.project.ProcessTaskInfo;
import atg.epub.project.ProcessTaskInfoHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

public interface ProcessTaskInfoHome_PV
  extends ProcessTaskInfoHome
{
  public ProcessTaskInfo create()
    throws CreateException, EJBException;


  public ProcessTaskInfo create(String pId)
    throws CreateException, EJBException;


  public ProcessTaskInfo findByPrimaryKey(String pKey)
    throws FinderException, EJBException;


  public ProcessTaskInfo findByProcess(String pProcessId)
    throws FinderException, EJBException;


  /**
   * Adds a segment id to the process id and still returns one ProcessTaskInfo, not a Collection.
   */
  public ProcessTaskInfo findByProcessAndSegment(String pProcessId,
                                                 String pSegmentId)
    throws FinderException, EJBException;


  public ProcessTaskInfo wrapRepositoryItem(RepositoryItem pItem);


  public Collection wrapRepositoryItems(Collection pItems);


}
