// Stand-in for the host platform's IdSpace: a named counter with the prefix and suffix of its string ids.
package atg.service.idgen;

public class IdSpace {
  private final String mName;
  private final String mPrefix;
  private final String mSuffix;
  private long mNext;

  public IdSpace(String pName, long pSeed, String pPrefix, String pSuffix) {
    mName = pName;
    mNext = pSeed;
    mPrefix = pPrefix;
    mSuffix = pSuffix;
  }

  public String getName() { return mName; }

  public String getPrefix() { return mPrefix; }

  public String getSuffix() { return mSuffix; }

  synchronized long next() { return mNext++; }
}
