package atg.epub.project;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/** Home interface for ProcessTaskInfo. */
public interface ProcessTaskInfoHome extends javax.ejb.EJBLocalHome {
  /**
     * @return Returns a ProcessTaskInfo.
     * @throws CreateException Didn't create the item.
     * @throws EJBException system exception.
     * @see atg.epub.project.ProcessTaskInfo
     */
  public ProcessTaskInfo create () throws CreateException, EJBException;

  /**
     * @return Returns a ProcessTaskInfo.
     * @param pId the item id
     * @throws CreateException Didn't create the item.
     * @throws EJBException system exception.
     * @see atg.epub.project.ProcessTaskInfo
     */
  public ProcessTaskInfo create (String pId) throws CreateException, EJBException;

  /**
     * Find the ProcessTaskInfo with an id.
     * @throws FinderException Item not found
     * @throws EJBException system exception.
     * @return ProcessTaskInfo
     * @see atg.epub.project.ProcessTaskInfo
     */
  public ProcessTaskInfo findByPrimaryKey (String obj0) throws FinderException, EJBException;

  /**
     * Find the ProcessTaskInfo with the specified process id.
     * @throws FinderException Item not found
     * @throws EJBException system exception.
     * @return ProcessTaskInfo
     * @see atg.epub.project.ProcessTaskInfo
     */
  public ProcessTaskInfo findByProcess (String pProcessId) throws FinderException, EJBException;

  /**
     * Find the ProcessTaskInfo with the specified process id and segment name.
     * @throws FinderException Item not found
     * @throws EJBException system exception.
     * @return ProcessTaskInfo
     * @see atg.epub.project.ProcessTaskInfo
     */
  public ProcessTaskInfo findByProcessAndSegment (String pProcessId, String pSegmentName) throws FinderException, EJBException;

  /**
     * Wraps a collection of repository items as ProcessTaskInfo objects.
     * @return the wrapped items
     * @param pCollection the repository items to wrap
     * @see atg.repository.Repository
     * @see atg.epub.project.ProcessTaskInfo
     */
  public java.util.Collection wrapRepositoryItems (java.util.Collection pCollection);

  /**
     * Wraps a repository item as a ProcessTaskInfo.
     * @return the wrapped item
     * @param pItem the repository item to wrap
     * @see atg.epub.project.ProcessTaskInfo
     */
  public ProcessTaskInfo wrapRepositoryItem (atg.repository.RepositoryItem pItem);
  

}
