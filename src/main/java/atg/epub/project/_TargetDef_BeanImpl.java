/*
 * Holds a target definition's properties in plain in-memory fields, acting as the bean form of the
 * targetDef item whose accessors the inherited copyTo reads when copying into another TargetDef.
 * Collection properties start as an empty HashSet or HashMap, while other object properties start
 * null. The flagAgents and halted properties each pair a value with a has-flag, so a bean can
 * record "no value" apart from false, and copyTo uses that has-flag to choose between clearing the
 * value on the target and copying it. The write hooks do nothing, and both homes come from the
 * shared EPubHomes registry.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 *
 * Bean implementation.
 *
 *
 */


@SuppressWarnings({"unchecked", "rawtypes"})
public class _TargetDef_BeanImpl
extends _TargetDef_Impl
implements RJBeanObject
{

  private static final long serialVersionUID=1;

  // Starts as an empty set, so getAgents returns null only after setAgents(null); the setter keeps
  // the caller's set itself, so later changes to that set show here too.
  Set mAgents = new HashSet();
  public Set getAgents() {
    return mAgents;
  }
  public void setAgents(Set pAgents) {
    mAgents = pAgents;
  }

  Timestamp mCreationTime;
  public Timestamp getCreationTime() {
    return mCreationTime;
  }
  public void setCreationTime(Timestamp pCreationTime) {
    mCreationTime = pCreationTime;
  }

  String mDescription;
  public String getDescription() {
    return mDescription;
  }
  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  Map mDestinations = new HashMap();
  public Map getDestinations() {
    return mDestinations;
  }
  public void setDestinations(Map pDestinations) {
    mDestinations = pDestinations;
  }

  String mDisplayName;
  public String getDisplayName() {
    return mDisplayName;
  }
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  boolean mFlagAgents;
  public boolean isFlagAgents() {
    return mFlagAgents;
  }

  boolean mHasFlagAgents = true;
  public boolean getHasFlagAgents() throws EJBException {
    return mHasFlagAgents;
  }

  // Setting a value also marks it present, so copyTo passes the value on instead of clearing it.
  public void setFlagAgents(boolean pFlagAgents) {
    mFlagAgents = pFlagAgents;
    mHasFlagAgents = true;
  }

  // Marking the flag absent also resets the value to false, so an absent flag never reads as true;
  // marking it present leaves the stored value as it was.
  public void setHasFlagAgents(boolean pHasFlagAgents) throws EJBException {
    mHasFlagAgents = pHasFlagAgents;
    if (!pHasFlagAgents)
      mFlagAgents = false;
  }

  boolean mHalted;
  public boolean isHalted() {
    return mHalted;
  }

  boolean mHasHalted = true;
  public boolean getHasHalted() throws EJBException {
    return mHasHalted;
  }

  public void setHalted(boolean pHalted) {
    mHalted = pHalted;
    mHasHalted = true;
  }

  // Same rule as setHasFlagAgents: marking halted absent forces mHalted back to false.
  public void setHasHalted(boolean pHasHalted) throws EJBException {
    mHasHalted = pHasHalted;
    if (!pHasHalted)
      mHalted = false;
  }

  String mId;
  public String getId() {
    return mId;
  }
  public void setId(String pId) {
    mId = pId;
  }

  String mInitialSnapshotName;
  public String getInitialSnapshotName() {
    return mInitialSnapshotName;
  }
  public void setInitialSnapshotName(String pInitialSnapshotName) {
    mInitialSnapshotName = pInitialSnapshotName;
  }

  Map mRepositoryTableMappings = new HashMap();
  public Map getRepositoryTableMappings() {
    return mRepositoryTableMappings;
  }
  public void setRepositoryTableMappings(Map pRepositoryTableMappings) {
    mRepositoryTableMappings = pRepositoryTableMappings;
  }

  TargetDef mSurrogateFor;
  public TargetDef getSurrogateFor() {
    return mSurrogateFor;
  }
  public void setSurrogateFor(TargetDef pSurrogateFor) {
    mSurrogateFor = pSurrogateFor;
  }

  TargetDefTargetType mTargetType;
  public TargetDefTargetType getTargetType() {
    return mTargetType;
  }
  public void setTargetType(TargetDefTargetType pTargetType) {
    mTargetType = pTargetType;
  }

  // Has a getter but no setter here, so it stays 0 unless other code in the package writes
  // mVersion directly; mHasVersion starts true.
  int mVersion;
  public int getVersion() {
    return mVersion;
  }

  boolean mHasVersion = true;
  public boolean getHasVersion() throws EJBException {
    return mHasVersion;
  }


  // Empty body: writing a bean touches no storage and leaves the fields unchanged.
  public void writeInstance()
    throws EJBException
  {

  }

  public void prepareInstanceForWrite()
    throws EJBException
  {
  }


  public boolean _isMutable()
  {
    return true;
  }


  // The bean home and the repository home come from separate EPubHomes entries, beanImpl and
  // reposImpl.
  public EJBLocalHome getEJBLocalHome() {
    return EPubHomes.beanImpl.mTargetDefHome;
  }
  public EJBLocalHome _getRepositoryHome() {
    return EPubHomes.reposImpl.mTargetDefHome;
  }

  public Object getPrimaryKey()
    throws EJBException
  {
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  // Identity is reference equality, so two beans with equal properties are still not identical.
  public boolean isIdentical(EJBLocalObject pObject) {
    return pObject == this;
  }


  public void remove()
    throws RemoveException
  {
  }


}
