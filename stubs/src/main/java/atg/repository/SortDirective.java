// Stand-in for the host platform's SortDirective: one property to sort query results by.
package atg.repository;

public class SortDirective {
  public static final int DIR_ASCENDING = 1;
  public static final int DIR_DESCENDING = 2;

  private String mPropertyName;
  private int mDirection = DIR_ASCENDING;
  private boolean mCaseSensitive = true;

  public SortDirective(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  public SortDirective(String pPropertyName, int pDirection) {
    mPropertyName = pPropertyName;
    mDirection = pDirection;
  }

  public SortDirective(String pPropertyName, int pDirection, boolean pCaseSensitive) {
    mPropertyName = pPropertyName;
    mDirection = pDirection;
    mCaseSensitive = pCaseSensitive;
  }

  public String getPropertyName() { return mPropertyName; }
  public int getDirection() { return mDirection; }
  public boolean isCaseSensitive() { return mCaseSensitive; }
}
