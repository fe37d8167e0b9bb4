/*
 * Declares the local EJB view of a process: read and write accessors for its activity, dates,
 * creator, history, project, site, status, workflow and task data, plus operations that add
 * history, complete the process or delete it. Every method except _isMutable declares
 * EJBException. The operations also declare checked exceptions for creation, transaction
 * demarcation, finding or removal.
 */
package atg.epub.project;

import atg.dtm.TransactionDemarcationException;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface Process extends EJBLocalObject {

  public String getActivity() throws EJBException;

  public void setActivity(String activity) throws EJBException;

  public Timestamp getCompletionDate() throws EJBException;

  public void setCompletionDate(Timestamp date) throws EJBException;

  public Timestamp getCreationDate() throws EJBException;

  public void setCreationDate(Timestamp date) throws EJBException;

  public RepositoryItem getCreator() throws EJBException;

  public void setCreator(RepositoryItem creator) throws EJBException;

  public String getDescription() throws EJBException;

  public void setDescription(String description) throws EJBException;

  public String getDisplayName() throws EJBException;

  public void setDisplayName(String name) throws EJBException;

  public List getHistory() throws EJBException;

  public void setHistory(List history) throws EJBException;

  public String getId() throws EJBException;

  public void setId(String pId) throws EJBException;

  public List getPreviousProjectIds() throws EJBException;

  public void setPreviousProjectIds(List pPreviousProjectIds) throws EJBException;

  public Project getProject() throws EJBException;

  public void setProject(Project project) throws EJBException;

  public String getSiteId() throws EJBException;

  public void setSiteId(String id) throws EJBException;

  public ProcessEnumStatus getStatus() throws EJBException;

  public void setStatus(ProcessEnumStatus status) throws EJBException;

  public String getStatusDetail() throws EJBException;

  public void setStatusDetail(String detail) throws EJBException;

  public Set getTaskInfos() throws EJBException;

  public void setTaskInfos(Set infos) throws EJBException;

  /**
   * Paired with getHasVersion; an int return cannot express absence as null.
   */
  public int getVersion() throws EJBException;

  public boolean getHasVersion() throws EJBException;

  public RepositoryItem getWorkflow() throws EJBException;

  public String getWorkflowId() throws EJBException;

  public void setWorkflowId(String id) throws EJBException;

  public Set getWorkflowInstances() throws EJBException;

  public void setWorkflowInstances(Set instances) throws EJBException;

  public boolean isRemoved() throws EJBException;

  public void copyTo(Process pProcess) throws EJBException;

  public void writeInstance() throws EJBException;

  public void prepareInstanceForWrite() throws EJBException;

  /**
   * Declared without any throws clause, unlike the other methods, so implementations cannot raise
   * checked exceptions from it.
   */
  boolean _isMutable();

  /**
   * Declares CreateException and TransactionDemarcationException besides EJBException, so callers
   * must handle a failure to create the entry or to demarcate its transaction.
   */
  public History addHistory(String pAction, String pComment, String pData, Collection pDetails) throws CreateException, TransactionDemarcationException, EJBException;

  public void complete() throws TransactionDemarcationException, EJBException;

  /**
   * Declares InvalidStateException, so deletion can be refused because of the process state, in
   * addition to removal and transaction failures.
   */
  public void delete() throws InvalidStateException, RemoveException, TransactionDemarcationException, EJBException;

  /**
   * Unlike getProject, it declares FinderException, so callers must handle a failed lookup.
   */
  public Project getLastProject() throws FinderException, EJBException;

  public RepositoryItem getProcessData() throws EJBException;

  public void setProcessData(RepositoryItem data) throws EJBException;

}
