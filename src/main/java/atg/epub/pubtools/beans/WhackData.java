package atg.epub.pubtools.beans;

/**
 * This holds on to the name of the whacked user and their differences.
 *
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/beans/WhackData.java#3 $$Change: 1174377 $
 * **/
public class WhackData {
  /** CLASS_VERSION string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/beans/WhackData.java#3 $$Change: 1174377 $";

  /** Name of user being whacked **/
  String mWhackedUser;

  /**
   * Sets the name of the whacked user
   * @param pWhackedUser name of the whacked user
   * @beaninfo description: Sets the name of the whacked user
   **/
  public void setWhackedUser (String pWhackedUser) {
    mWhackedUser = pWhackedUser;
  }


  /**
   * Gets the name of the whacked user
   **/
  public String getWhackedUser () {
    return mWhackedUser;
  }

  /** The differences container **/
  AssetVersionDiffContainer mDifferences;

  /**
   * Sets the differences object
   * @param pDifferences Differences object
   * @beaninfo description: Sets the differences object
   **/
  public void setDifferences (AssetVersionDiffContainer pDifferences) {
    // Replaces the container outright; the previous differences are not merged or kept.
    mDifferences = pDifferences;
  }


  /**
   * Gets the differences object
   **/
  public AssetVersionDiffContainer getDifferences () {
    return mDifferences;
  }

  /**
   * Constructor creates whackdata with the name of the whacked user and
   * their differences.
   **/
  public WhackData(String pUser, AssetVersionDiffContainer pDiffs) {
    // Both values are stored as given. A null user name or null differences container is accepted
    // without a check.
    setWhackedUser(pUser);
    setDifferences(pDiffs);
  }

}
