// Stand-in for the host platform's SortDirectives: the ordered sort properties of a query.
package atg.repository;

import java.util.ArrayList;
import java.util.List;

public class SortDirectives {
  private final List<SortDirective> mDirectives = new ArrayList<SortDirective>();

  public SortDirectives() {
  }

  public SortDirectives(SortDirective pDirective) {
    addDirective(pDirective);
  }

  public void addDirective(SortDirective pDirective) {
    mDirectives.add(pDirective);
  }

  public int getDirectiveCount() { return mDirectives.size(); }

  public SortDirective getDirective(int pIndex) { return mDirectives.get(pIndex); }

  public SortDirective[] getDirectives() { return mDirectives.toArray(new SortDirective[mDirectives.size()]); }
}
