/*
 * Abstract base for the History homes; both wrap methods return null here unless a subclass
 * overrides them, as the repository home does.
 */
package atg.epub.project;

import atg.epub.project.pv.HistoryHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

public abstract class _HistoryHome_Impl
    implements HistoryHome_PV, Serializable
{

  @Override
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    return null;
  }

  @Override
  public History wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    return null;
  }

}
