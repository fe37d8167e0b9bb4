package atg.epub.pubtools.exceptions;

import atg.epub.pubtools.beans.AssetVersionDiffContainer;

/**
 * Thrown by a collaboration desk whenever a project
 * is successfully whacked, yet one or more to-be-whacked
 * versions cannot be fully returned to their checked-in state
 * (usually due to edits done by other users).
 */
public class WhackException extends PubException {


  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/exceptions/WhackException.java#3 $$Change: 1174377 $";
  /**
   * String containing the whacked user
   */
  String mWhackedUser;


  /**
   * Sets whacked user.
   *
   * @param pWhackedUser the whacked user
   */
  public void setWhackedUser(String pWhackedUser) {
    mWhackedUser = pWhackedUser;
  }
  
  /**
   * Gets the whacked user.
   *
   * @return the whacked user
   */
  public String getWhackedUser() {
    return mWhackedUser;
  }
  
  /**
   * Computed differences between the DCS and CAS version caches (if any)
   */
  AssetVersionDiffContainer mDifferences;

  /**
   * Sets the computed differences between the DCS and CAS version caches.
   * 
   * @param pDifferences the differences between the DCS and CAS version caches
   */
  public void setDifferences(AssetVersionDiffContainer pDifferences) {
    mDifferences = pDifferences;
  }

  /**
   * Returns differences between DCS and the CAS version caches (if any).
   * 
   * @return Differences between the DCS and CAS version caches
   */
  public AssetVersionDiffContainer getDifferences() {
    return mDifferences;
  }


  /**
   * exception constructor that takes the whacked user
   * and a container of the version differences between the DCS and CAS
   *
   * @param pMsg		a message to attach to the exception.
   * @param pUser		the user whose changes were whacked
   * @param pDiffs	the container of version differences (if valid)
   */
  public WhackException(String pMsg, String pUser, AssetVersionDiffContainer pDiffs) {
    // Built from the message alone, so no nested cause is attached. The user and differences are
    // stored afterward through the public setters, which callers can also use to replace them
    // later.
    super(pMsg);
    setWhackedUser(pUser);
    // There is no null check: a null pDiffs is stored and returned as-is by getDifferences.
    // Readers must test for null before using the container.
    setDifferences(pDiffs);
  }
}
