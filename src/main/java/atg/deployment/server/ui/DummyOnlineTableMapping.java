/*
 * Keeps a prefix and a suffix string in memory for an OnlineTableMapping subtype, and bases
 * hashCode, equals and toString on just those two fields; both start empty, and the setters store
 * whatever they receive, null included.
 */
package atg.deployment.server.ui;

import atg.deployment.server.topology.OnlineTableMapping;

import javax.ejb.EJBException;

/**
 * Dummy implementation of OnlineTableMapping that only keeps a prefix
 * and a suffix.
 */
class DummyOnlineTableMapping extends OnlineTableMapping {
  private String mSuffix = "";
  private String mPrefix = "";
  public String getPrefix() throws EJBException {
    return mPrefix;
  }
  public String getSuffix() throws EJBException {
    return mSuffix;
  }
  public void setPrefix(String pPrefix) throws EJBException {
    mPrefix = pPrefix;
  }
  public void setSuffix(String pSuffix) throws EJBException {
    mSuffix = pSuffix;
  }
  /**
   * Folds the two field hashes with multiplier 31, with null counting as 0; with both fields at
   * their default empty strings the result is 31*(31*1+0)+0 = 961.
   */
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mPrefix == null) ? 0 : mPrefix.hashCode());
    result = prime * result + ((mSuffix == null) ? 0 : mSuffix.hashCode());
    return result;
  }
  public String toString() {
    return "DummyOnlineTableMapping [mPrefix=" + mPrefix + ", mSuffix="
        + mSuffix + "]";
  }
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // The superclass must accept obj before any field is compared, and this check runs before
    // obj.getClass().
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    DummyOnlineTableMapping other = (DummyOnlineTableMapping) obj;
    if (mPrefix == null) {
      if (other.mPrefix != null)
        return false;
    } else if (!mPrefix.equals(other.mPrefix))
      return false;
    if (mSuffix == null) {
      if (other.mSuffix != null)
        return false;
    } else if (!mSuffix.equals(other.mSuffix))
      return false;
    return true;
  }
}
