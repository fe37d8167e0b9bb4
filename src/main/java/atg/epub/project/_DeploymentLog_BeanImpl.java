package atg.epub.project;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for the Enterprise JavaBeans entity
 * <code>deploymentLog</code>.
 */
public class _DeploymentLog_BeanImpl extends _DeploymentLog_Impl implements RJBeanObject {
  //--------------------------------------------------------------------------
  //---------- Instance Variables --------------------------------------------
  //--------------------------------------------------------------------------

  // Properties

  RepositoryItem  mActor;

  /**
   * Nothing in this class checks the order of mBeginTime, mEndTime and mLogTime, and any of them
   * may be null.
   */
  Timestamp       mBeginTime;

  /**
   * Kept as one string, and nothing in this class splits it by mDelimiter, so the two must be set
   * to match each other.
   */
  String          mDelimitedProjectIds;

  String          mDelimiter;

  String          mDeploymentId;

  DeploymentLogEnumDeploymentMode mDeploymentMode;

  DeploymentLogEnumDeploymentType mDeploymentType;

  Timestamp       mEndTime;

  /**
   * Only setId changes this, and copyTo never transfers it, so a copy keeps its own id.
   */
  String          mId;

  Timestamp       mLogTime;

  DeploymentLogEnumStatus         mStatus;

  /**
   * This is an int rather than an Integer, so it cannot hold null. Whether the property is present
   * is tracked by mHasStrictFileOps instead.
   */
  int             mStrictFileOps;

  /**
   * Same as mStrictFileOps: absence is tracked by mHasStrictRepoOps, not by the value.
   */
  int             mStrictRepoOps;

  String          mTargetName;

  // bookkeeping on properties
  boolean  mHasStrictFileOps = true;

  /**
   * Both presence flags start true, so a new bean reports both strict properties as present with
   * the int default 0. A zero value never means "absent"; only a false flag does.
   */
  boolean  mHasStrictRepoOps = true;

  //--------------------------------------------------------------------------
  //---------- Home and remote methods ---------------------------------------
  //--------------------------------------------------------------------------

  /**
   * Getter method for the (remote) deploymentLog property "actor".
   * 
   * @return Value of the property.
   */
  public RepositoryItem getActor() {
    return this.mActor;
  }

  /**
   * Setter method for the (remote) deploymentLog property "actor".
   * 
   * @param value
   *          the new property value.
   */
  public void setActor(RepositoryItem value) {
    this.mActor = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "beginTime".
   * 
   * @return Value of the property.
   */
  public Timestamp getBeginTime() {
    return this.mBeginTime;
  }

  /**
   * Setter method for the (remote) deploymentLog property "beginTime".
   * 
   * @param value
   *          the new property value.
   */
  public void setBeginTime(Timestamp value) {
    this.mBeginTime = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property
   * "delimitedProjectIds".
   * 
   * @return Value of the property.
   */
  public String getDelimitedProjectIds() {
    return this.mDelimitedProjectIds;
  }

  /**
   * Setter method for the (remote) deploymentLog property
   * "delimitedProjectIds".
   * 
   * @param value
   *          the new property value.
   */
  public void setDelimitedProjectIds(String value) {
    this.mDelimitedProjectIds = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "delimiter".
   * 
   * @return Value of the property.
   */
  public String getDelimiter() {
    return this.mDelimiter;
  }

  /**
   * Setter method for the (remote) deploymentLog property "delimiter".
   * 
   * @param value
   *          the new property value.
   */
  public void setDelimiter(String value) {
    this.mDelimiter = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "deploymentId".
   * 
   * @return Value of the property.
   */
  public String getDeploymentId() {
    return this.mDeploymentId;
  }

  /**
   * Setter method for the (remote) deploymentLog property "deploymentId".
   * 
   * @param value
   *          the new property value.
   */
  public void setDeploymentId(String value) {
    this.mDeploymentId = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "deploymentMode".
   * 
   * @return Value of the property.
   */
  public DeploymentLogEnumDeploymentMode getDeploymentMode() {
    return this.mDeploymentMode;
  }

  /**
   * Setter method for the (remote) deploymentLog property "deploymentMode".
   * 
   * @param value
   *          the new property value.
   */
  public void setDeploymentMode(DeploymentLogEnumDeploymentMode value) {
    this.mDeploymentMode = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "deploymentType".
   * 
   * @return Value of the property.
   */
  public DeploymentLogEnumDeploymentType getDeploymentType() {
    return this.mDeploymentType;
  }

  /**
   * Setter method for the (remote) deploymentLog property "deploymentType".
   * 
   * @param value
   *          the new property value.
   */
  public void setDeploymentType(DeploymentLogEnumDeploymentType value) {
    this.mDeploymentType = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "endTime".
   * 
   * @return Value of the property.
   */
  public Timestamp getEndTime() {
    return this.mEndTime;
  }

  /**
   * Setter method for the (remote) deploymentLog property "endTime".
   * 
   * @param value
   *          the new property value.
   */
  public void setEndTime(Timestamp value) {
    this.mEndTime = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "id".
   * 
   * @return Value of the property.
   */
  public String getId() {
    return this.mId;
  }

  /**
   * Setter method for the (remote) deploymentLog property "id".
   * 
   * @param value
   *          the new property value.
   */
  public void setId(String value) {
    this.mId = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "logTime".
   * 
   * @return Value of the property.
   */
  public Timestamp getLogTime() {
    return this.mLogTime;
  }

  /**
   * Setter method for the (remote) deploymentLog property "logTime".
   * 
   * @param value
   *          the new property value.
   */
  public void setLogTime(Timestamp value) {
    this.mLogTime = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "status".
   * 
   * @return Value of the property.
   */
  public DeploymentLogEnumStatus getStatus() {
    return this.mStatus;
  }

  /**
   * Setter method for the (remote) deploymentLog property "status".
   * 
   * @param value
   *          the new property value.
   */
  public void setStatus(DeploymentLogEnumStatus value) {
    this.mStatus = value;
  }

  /**
   * Getter method for the (remote) deploymentLog property "strictFileOps".
   * 
   * @return Value of the property.
   */
  public int getStrictFileOps() {
    return this.mStrictFileOps;
  }

  /**
   * Getter method testing whether the (remote) deploymentLog property
   * "hasStrictFileOps".
   */
  public boolean getHasStrictFileOps() throws EJBException {
    return mHasStrictFileOps;
  }

  /**
   * Setter method for the (remote) deploymentLog property "strictFileOps".
   * 
   * @param value
   *          the new property value.
   */
  public void setStrictFileOps(int value) {
    this.mStrictFileOps = value;
    // Any explicit value, including 0, marks the property present again and undoes an earlier
    // setHasStrictFileOps(false).
    this.mHasStrictFileOps = true;
  }

  /**
   * Setter method adding or removing the (remote) deploymentLog property
   * "hasStrictFileOps".
   */
  public void setHasStrictFileOps(boolean value) throws EJBException {
    this.mHasStrictFileOps = value;

    // clear the property if appropriate
    if (!value) {
      // An absent property always reads as 0, never its old value. Setting the flag back to true
      // later leaves the value at 0; the earlier number is not restored.
      mStrictFileOps = 0;
    }
  }

  /**
   * Getter method for the (remote) deploymentLog property "strictRepoOps".
   * 
   * @return Value of the property.
   */
  public int getStrictRepoOps() {
    return this.mStrictRepoOps;
  }

  /**
   * Getter method testing whether the (remote) deploymentLog property
   * "hasStrictRepoOps".
   */
  public boolean getHasStrictRepoOps() throws EJBException {
    return mHasStrictRepoOps;
  }

  /**
   * Setter method for the (remote) deploymentLog property "strictRepoOps".
   * 
   * @param value
   *          the new property value.
   */
  public void setStrictRepoOps(int value) {
    this.mStrictRepoOps = value;
    // Same rule as setStrictFileOps: any value, 0 included, makes the property present.
    this.mHasStrictRepoOps = true;
  }

  /**
   * Setter method adding or removing the (remote) deploymentLog property
   * "hasStrictRepoOps".
   */
  public void setHasStrictRepoOps(boolean value) throws EJBException {
    this.mHasStrictRepoOps = value;

    // clear the property if appropriate
    if (!value) {
      // As with strictFileOps, an absent property reads as 0, and turning the flag back on keeps
      // 0.
      mStrictRepoOps = 0;
    }
  }

  /**
   * Getter method for the (remote) deploymentLog property "targetName".
   * 
   * @return Value of the property.
   */
  public String getTargetName() {
    return this.mTargetName;
  }

  /**
   * Setter method for the (remote) deploymentLog property "targetName".
   * 
   * @param value
   *          the new property value.
   */
  public void setTargetName(String value) {
    this.mTargetName = value;
  }

  //--------------------------------------------------------------------------
  //---------- Bookkeeping interface methods ---------------------------------
  //--------------------------------------------------------------------------

  /**
   * This method does nothing here.
   */
  public void writeInstance() throws EJBException {
  }

  /**
   * This method does nothing here.
   */
  public void prepareInstanceForWrite() throws EJBException {
  }

  //--------------------------------------------------------------------------
  //---------- RepositoryItem interface methods -------------------------------
  //--------------------------------------------------------------------------

  /**
   * Whether this instance is mutable.
   * 
   * @return <CODE>true</CODE> if the item is mutable, <CODE>false</CODE> otherwise.
   */
  public boolean _isMutable() {
    // Always true, so every instance of this class accepts property setters.
    return true;
  }

  //--------------------------------------------------------------------------
  //---------- Entity methods ------------------------------------------------
  //--------------------------------------------------------------------------

  /**
   * Returns the home object for this bean class.
   * 
   * @return The local home object for this bean class.
   */
  public EJBLocalHome getEJBLocalHome() {
    // This is the bean-side home. _getRepositoryHome returns the one held by EPubHomes.reposImpl,
    // which is a separate field.
    return EPubHomes.beanImpl.mDeploymentLogHome;
  }

  /**
   * Returns the repository home object for this bean class.
   * 
   * @return The repository home object for this bean class.
   */
  public EJBLocalHome _getRepositoryHome() {
    return EPubHomes.reposImpl.mDeploymentLogHome;
  }

  /**
   * The primary key may not be requested from a bean instance; delegates to
   * {@link RJSupport#cantCallGetPrimaryKeyOnBean()}.
   */
  public Object getPrimaryKey() throws EJBException {
    // The result is whatever RJSupport.cantCallGetPrimaryKeyOnBean gives. The stored id is
    // available through getId.
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  /**
   * Compares two bean instances for identity. Only the same instance is considered to be identical.
   */
  public boolean isIdentical(EJBLocalObject obj) {
    // Uses reference equality, so two instances with equal properties, even the same id, are not
    // identical.
    return (obj == this);
  }

  /**
   * This method does nothing.
   */
  public void remove() throws RemoveException {
  }

}
