/*
 * Local EJB view of a pending deployment record, with getters and setters for its URI, creator,
 * creation and deploy times, target, project IDs, type, status and error details. It also declares
 * operations to copy its values onto another instance and to prepare and write the instance.
 */
package atg.epub.project;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

public interface PendingDeployment extends EJBLocalObject {
  String getURI() throws EJBException;
  void setURI(String pURI) throws EJBException;

  Timestamp getCreationTime() throws EJBException;
  void setCreationTime(Timestamp pCreationTime) throws EJBException;

  String getCreator() throws EJBException;
  void setCreator(String pCreator) throws EJBException;

  Timestamp getDeployTime() throws EJBException;
  void setDeployTime(Timestamp pDeployTime) throws EJBException;

  List getErrorParams() throws EJBException;
  void setErrorParams(List pErrorParams) throws EJBException;

  /**
   * Each primitive property here (forceFull, status, strictFileOps, strictRepoOps) has a separate
   * Has getter and setter beside its value accessors, declared as independent calls; forceFull
   * offers both isForceFull and getHasForceFull.
   */
  boolean isForceFull() throws EJBException;
  boolean getHasForceFull() throws EJBException;
  void setForceFull(boolean pForceFull) throws EJBException;
  void setHasForceFull(boolean pHasForceFull) throws EJBException;

  String getId() throws EJBException;
  void setId(String pId) throws EJBException;

  String getMessageCode() throws EJBException;
  void setMessageCode(String pMessageCode) throws EJBException;

  /**
   * Next and previous point to other PendingDeployment instances, so entries can be chained in
   * both directions.
   */
  PendingDeployment getNext() throws EJBException;
  void setNext(PendingDeployment pNext) throws EJBException;

  PendingDeployment getPrevious() throws EJBException;
  void setPrevious(PendingDeployment pPrevious) throws EJBException;

  String[] getProjectIDs() throws EJBException;
  void setProjectIDs(String[] pProjectIDs) throws EJBException;

  int getStatus() throws EJBException;
  boolean getHasStatus() throws EJBException;
  void setStatus(int pStatus) throws EJBException;
  void setHasStatus(boolean pHasStatus) throws EJBException;

  int getStrictFileOps() throws EJBException;
  boolean getHasStrictFileOps() throws EJBException;
  void setStrictFileOps(int pStrictFileOps) throws EJBException;
  void setHasStrictFileOps(boolean pHasStrictFileOps) throws EJBException;

  int getStrictRepoOps() throws EJBException;
  boolean getHasStrictRepoOps() throws EJBException;
  void setStrictRepoOps(int pStrictRepoOps) throws EJBException;
  void setHasStrictRepoOps(boolean pHasStrictRepoOps) throws EJBException;

  String getTargetID() throws EJBException;
  void setTargetID(String pTargetID) throws EJBException;

  PendingDeploymentType getType() throws EJBException;
  void setType(PendingDeploymentType pType) throws EJBException;

  /**
   * version has only getters, including its Has flag, so this interface gives no way to set it.
   */
  int getVersion() throws EJBException;
  boolean getHasVersion() throws EJBException;

  boolean isRemoved() throws EJBException;
  
  void copyTo(PendingDeployment pTarget) throws EJBException;

  void writeInstance() throws EJBException;

  void prepareInstanceForWrite() throws EJBException;

  /**
   * Unlike every other method in this interface, this one declares no EJBException.
   */
  boolean _isMutable();
}
