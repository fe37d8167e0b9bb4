// Stand-in for the host platform's QueryOptions: range (start, end exclusive, -1 for no end), sorting and prefetch names of a query.
package atg.repository;

public class QueryOptions {
  private int mStartIndex;
  private int mEndIndex;
  private SortDirectives mSortDirectives;
  private String[] mPrecachedPropertyNames;

  public QueryOptions(int pStartIndex, int pEndIndex, SortDirectives pSortDirectives, String[] pPrecachedPropertyNames) {
    mStartIndex = pStartIndex;
    mEndIndex = pEndIndex;
    mSortDirectives = pSortDirectives;
    mPrecachedPropertyNames = pPrecachedPropertyNames;
  }

  public int getStartIndex() { return mStartIndex; }
  public int getEndIndex() { return mEndIndex; }
  public SortDirectives getSortDirectives() { return mSortDirectives; }
  public String[] getPrecachedPropertyNames() { return mPrecachedPropertyNames; }
}
