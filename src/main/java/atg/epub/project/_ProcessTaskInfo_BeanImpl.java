/*
 * Plain in-memory bean form of a process task info, where each property lives in a field with a
 * direct getter and setter. Priority has a companion presence flag that its setters keep in step,
 * while writing, write preparation and removal do nothing. Its local home and its repository home
 * are both read from EPubHomes.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _ProcessTaskInfo_BeanImpl
extends _ProcessTaskInfo_Impl
implements RJBeanObject {

	private static final long serialVersionUID = 1L;
	  String mAcl;

	  public String getAcl() {
	    return mAcl;
	  }

	  public void setAcl(String value) {
	    mAcl = value;
	  }
	  String mId;

	  public String getId() {
	    return mId;
	  }

	  public void setId(String value) {
	    mId = value;
	  }
	  Timestamp mLastActionDate;

	  public Timestamp getLastActionDate() {
	    return mLastActionDate;
	  }

	  public void setLastActionDate(Timestamp value) {
	    mLastActionDate = value;
	  }
	  String mLastActorName;

	  public String getLastActorName() {
	    return mLastActorName;
	  }

	  public void setLastActorName(String value) {
	    mLastActorName = value;
	  }
	  String mLastOutcomeElementId;

	  public String getLastOutcomeElementId() {
	    return mLastOutcomeElementId;
	  }

	  public void setLastOutcomeElementId(String value) {
	    mLastOutcomeElementId = value;
	  }
	  String mOwnerName;

	  public String getOwnerName() {
	    return mOwnerName;
	  }

	  public void setOwnerName(String value) {
	    mOwnerName = value;
	  }
	  int mPriority;
	  /**
	   * Starts true, so a new bean reports a priority of 0 as present until setHasPriority(false)
	   * is called.
	   */
	  boolean mHasPriority = true;

	  public int getPriority() {
	    return mPriority;
	  }

	  public boolean getHasPriority() throws EJBException {
	    return mHasPriority;
	  }    public void setPriority(int value) {
	    // Storing any value, including 0, marks the priority as present again.
	    mPriority = value;
	    mHasPriority = true;
	  }

	  public void setHasPriority(boolean value) throws EJBException {
	    mHasPriority = value;
	    // Clearing the flag also zeroes the value; for example, setPriority(5) followed by
	    // setHasPriority(false) leaves getPriority() at 0, while setHasPriority(true) keeps
	    // whatever value is stored.
	    if (value == false) { mPriority = 0; };
	  }  Process mProcess;

	  public Process getProcess() {
	    return mProcess;
	  }

	  public void setProcess(Process value) {
	    mProcess = value;
	  }
	  String mProcessName;

	  public String getProcessName() {
	    return mProcessName;
	  }

	  public void setProcessName(String value) {
	    mProcessName = value;
	  }
	  String mSegmentName;

	  public String getSegmentName() {
	    return mSegmentName;
	  }

	  public void setSegmentName(String value) {
	    mSegmentName = value;
	  }
	  String mTaskElementId;

	  public String getTaskElementId() {
	    return mTaskElementId;
	  }

	  public void setTaskElementId(String value) {
	    mTaskElementId = value;
	  }
	  int mVersion;
	  /**
	   * Like the priority flag it starts true; nothing in this class assigns mVersion or this
	   * flag, so getVersion() returns 0 unless same-package code sets the fields.
	   */
	  boolean mHasVersion = true;

	  public int getVersion() {
	    return mVersion;
	  }

	  public boolean getHasVersion() throws EJBException {
	    return mHasVersion;
	  } public void writeInstance() throws EJBException {

	  }

	  public void prepareInstanceForWrite() throws EJBException {

	  }

	  public boolean _isMutable() { return true; }

	  public EJBLocalHome getEJBLocalHome() {
	    return EPubHomes.beanImpl.mProcessTaskInfoHome;
	  }

	  /**
	   * Unlike getEJBLocalHome, which gives the bean home, this returns the repository-backed home
	   * from EPubHomes.
	   */
	  public EJBLocalHome _getRepositoryHome() {
	    return EPubHomes.reposImpl.mProcessTaskInfoHome;
	  }

	  public Object getPrimaryKey() throws EJBException {
	    return RJSupport.cantCallGetPrimaryKeyOnBean();
	  }

	  public boolean isIdentical(EJBLocalObject pOther) {
	    // Compares by reference, so two beans holding equal field values are not identical.
	    return pOther == this;
	  }

	  public void remove() throws RemoveException {


	  }

	}
