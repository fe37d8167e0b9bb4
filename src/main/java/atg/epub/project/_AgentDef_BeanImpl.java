/*
 * Holds AgentDef properties in plain in-memory fields with no repository item behind them.
 * Persistence and removal hooks do nothing here, so changes live only in this object. For home
 * lookups it hands out the bean-side home or the repository-backed home kept in EPubHomes.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * <p>EJB3 storage-level bean class implementation for interface
 * atg.epub.project.AgentDef_PV.
 */

public class _AgentDef_BeanImpl extends _AgentDef_Impl implements RJBeanObject {

  private static final long serialVersionUID = 1L;

  /**
   * Property creationTime.
   */
  Timestamp mCreationTime;
  
  public Timestamp getCreationTime() {
    return mCreationTime;
  }
  
  public void setCreationTime(Timestamp value) {
    mCreationTime = value;
  }
  
  
  /**
   * Property description.
   */
  String mDescription;
  
  public String getDescription() {
    return mDescription;
  }
  
  public void setDescription(String value) {
    mDescription = value;
  }
  
  
  /**
   * Property destinationMap.
   */
  Map mDestinationMap = new HashMap();
  
  /**
   * Returns the live map, not a copy, so callers' edits change this bean; it starts as an empty
   * HashMap, unlike the set properties, which start null.
   */
  public Map getDestinationMap() {
    return mDestinationMap;
  }
  
  /**
   * Replaces the map outright, and null is accepted, so the empty default can be lost.
   */
  public void setDestinationMap(Map value) {
    mDestinationMap = value;
  }
  
  
  /**
   * Property displayName.
   */
  String mDisplayName;
  
  public String getDisplayName() {
    return mDisplayName;
  }
  
  public void setDisplayName(String value) {
    mDisplayName = value;
  }
  
  
  /**
   * Property excludeAssetDestinations.
   */
  Set mExcludeAssetDestinations;
  
  /**
   * Starts null until set, so callers must check before iterating.
   */
  public Set getExcludeAssetDestinations() {
    return mExcludeAssetDestinations;
  }
  
  public void setExcludeAssetDestinations(Set value) {
    mExcludeAssetDestinations = value;
  }
  
  
  /**
   * Property id.
   */
  String mId;
  
  public String getId() {
    return mId;
  }
  
  public void setId(String value) {
    mId = value;
  }
  
  
  /**
   * Property includeAssetDestinations.
   */
  Set mIncludeAssetDestinations;
  
  public Set getIncludeAssetDestinations() {
    return mIncludeAssetDestinations;
  }
  
  public void setIncludeAssetDestinations(Set value) {
    mIncludeAssetDestinations = value;
  }
  
  
  /**
   * Property principalAssets.
   */
  Set mPrincipalAssets;
  
  public Set getPrincipalAssets() {
    return mPrincipalAssets;
  }
  
  public void setPrincipalAssets(Set value) {
    mPrincipalAssets = value;
  }
  
  
  /**
   * Property surrogateFor.
   */
  AgentDef mSurrogateFor;
  
  public AgentDef getSurrogateFor() {
    return mSurrogateFor;
  }
  
  public void setSurrogateFor(AgentDef value) {
    mSurrogateFor = value;
  }
  
  
  /**
   * Property transport.
   */
  TransportDef mTransport;
  
  public TransportDef getTransport() {
    return mTransport;
  }
  
  public void setTransport(TransportDef value) {
    mTransport = value;
  }
  
  
  /**
   * Property version.
   */
  int mVersion;
  
  /**
   * No setter exists, so this stays 0 unless package code assigns mVersion; copyTo in the base
   * class skips both id and version.
   */
  public int getVersion() {
    return mVersion;
  }
  
  boolean mHasVersion = true;
  
  /**
   * Returns true unless package code has changed mHasVersion.
   */
  public boolean getHasVersion()
                    throws EJBException {
    return mHasVersion;
  }
  
  
  /**
   * There is no backing item to write, so this and prepareInstanceForWrite are no-ops.
   */
  public void writeInstance()
                    throws EJBException {
  }
  
  public void prepareInstanceForWrite()
                    throws EJBException {
  }
  
  
  /**
   * Indicates whether the property
   * values of an instance of this class are mutable.
   * Always returns true.
   */
  public boolean _isMutable() {
    return true;
  }
  
  
  public EJBLocalHome getEJBLocalHome() {
    // The bean-side home, whose create builds new beans like this one and whose finder finds
    // nothing.
    return EPubHomes.beanImpl.mAgentDefHome;
  }
  
  public EJBLocalHome _getRepositoryHome() {
    // The repository-backed home, for callers that need a stored AgentDef instead of this
    // in-memory bean.
    return EPubHomes.reposImpl.mAgentDefHome;
  }
  
  public Object getPrimaryKey()
                    throws EJBException {
    // The result comes from the RJSupport helper for beans, not from mId.
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }
  
  
  public boolean isIdentical(EJBLocalObject obj) {
    // Identity is by reference, so two beans with equal properties are still not identical.
    return obj == this;
  }
  
  
  /**
   * Does nothing, since there is no stored instance to delete.
   */
  public void remove()
                    throws RemoveException {
  }
  
}
