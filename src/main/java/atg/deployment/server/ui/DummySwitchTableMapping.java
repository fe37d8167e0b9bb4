/*
 * Keeps two sets of settings, each a datasource name, a prefix and a suffix, as plain in-memory
 * fields of a SwitchTableMapping subtype, and bases hashCode, equals and toString on all six. The
 * getters and setters only read and write these fields. The datasource names start as null, while
 * the prefixes and suffixes start as empty strings, so a fresh instance mixes null and empty
 * values that equals and hashCode both have to handle.
 */
package atg.deployment.server.ui;

import atg.deployment.server.topology.SwitchTableMapping;

import javax.ejb.EJBException;

/**
 * Dummy implementation of SwitchTableMapping that only keeps the
 * datasource names, prefixes and suffixes.
 */
class DummySwitchTableMapping extends SwitchTableMapping {
  /**
   * Has no initializer, so it stays null until setFirstDatasourceName is called; the same holds
   * for mSecondDatasourceName.
   */
  private String mFirstDatasourceName;
  /**
   * Starts as the empty string rather than null, as do the other prefix and suffix fields.
   */
  private String mFirstPrefix = "";
  private String mFirstSuffix = "";
  private String mSecondDatasourceName;
  private String mSecondPrefix = "";
  private String mSecondSuffix = "";
  public String getFirstDatasourceName() throws EJBException {
    return mFirstDatasourceName;
  }
  public String getFirstPrefix() throws EJBException {
    return mFirstPrefix;
  }
  public String getFirstSuffix() throws EJBException {
    return mFirstSuffix;
  }
  public String getSecondDatasourceName() throws EJBException {
    return mSecondDatasourceName;
  }
  public String getSecondPrefix() throws EJBException {
    return mSecondPrefix;
  }
  public String getSecondSuffix() throws EJBException {
    return mSecondSuffix;
  }
  public void setFirstDatasourceName(String pFirstDatasourceName)
      throws EJBException {
    mFirstDatasourceName = pFirstDatasourceName;
  }
  public void setFirstPrefix(String pFirstPrefix) throws EJBException {
    mFirstPrefix = pFirstPrefix;
  }
  public void setFirstSuffix(String pFirstSuffix) throws EJBException {
    mFirstSuffix = pFirstSuffix;
  }
  public void setSecondDatasourceName(String pSecondDatasourceName)
      throws EJBException {
    mSecondDatasourceName = pSecondDatasourceName;
  }
  public void setSecondPrefix(String pSecondPrefix) throws EJBException {
    mSecondPrefix = pSecondPrefix;
  }
  public void setSecondSuffix(String pSecondSuffix) throws EJBException {
    mSecondSuffix = pSecondSuffix;
  }
  /**
   * Folds the six field hashes in declaration order with multiplier 31, a null field adding 0. On
   * a fresh instance every field adds 0 (null or ""), so the result is 31 to the sixth power,
   * 887503681. Any field added to equals must also be added here, or equal objects could hash
   * differently.
   */
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((mFirstDatasourceName == null) ? 0 : mFirstDatasourceName.hashCode());
    result = prime * result
        + ((mFirstPrefix == null) ? 0 : mFirstPrefix.hashCode());
    result = prime * result
        + ((mFirstSuffix == null) ? 0 : mFirstSuffix.hashCode());
    result = prime
        * result
        + ((mSecondDatasourceName == null) ? 0 : mSecondDatasourceName
            .hashCode());
    result = prime * result
        + ((mSecondPrefix == null) ? 0 : mSecondPrefix.hashCode());
    result = prime * result
        + ((mSecondSuffix == null) ? 0 : mSecondSuffix.hashCode());
    return result;
  }
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // The superclass must agree first; only then are the class and the six fields compared.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    DummySwitchTableMapping other = (DummySwitchTableMapping) obj;
    // Each field is compared the same way: two nulls match, null against a value fails, and
    // otherwise String.equals decides. The first mismatch returns false.
    if (mFirstDatasourceName == null) {
      if (other.mFirstDatasourceName != null)
        return false;
    } else if (!mFirstDatasourceName.equals(other.mFirstDatasourceName))
      return false;
    if (mFirstPrefix == null) {
      if (other.mFirstPrefix != null)
        return false;
    } else if (!mFirstPrefix.equals(other.mFirstPrefix))
      return false;
    if (mFirstSuffix == null) {
      if (other.mFirstSuffix != null)
        return false;
    } else if (!mFirstSuffix.equals(other.mFirstSuffix))
      return false;
    if (mSecondDatasourceName == null) {
      if (other.mSecondDatasourceName != null)
        return false;
    } else if (!mSecondDatasourceName.equals(other.mSecondDatasourceName))
      return false;
    if (mSecondPrefix == null) {
      if (other.mSecondPrefix != null)
        return false;
    } else if (!mSecondPrefix.equals(other.mSecondPrefix))
      return false;
    if (mSecondSuffix == null) {
      if (other.mSecondSuffix != null)
        return false;
    } else if (!mSecondSuffix.equals(other.mSecondSuffix))
      return false;
    return true;
  }
  /**
   * Prints null datasource names as "null", so an unset name can be told apart from an empty
   * prefix or suffix.
   */
  public String toString() {
    return "DummySwitchTableMapping [mFirstDatasourceName="
        + mFirstDatasourceName + ", mFirstPrefix=" + mFirstPrefix
        + ", mFirstSuffix=" + mFirstSuffix + ", mSecondDatasourceName="
        + mSecondDatasourceName + ", mSecondPrefix=" + mSecondPrefix
        + ", mSecondSuffix=" + mSecondSuffix + "]";
  }
}
