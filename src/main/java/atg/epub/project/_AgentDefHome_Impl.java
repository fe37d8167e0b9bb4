package atg.epub.project;

import atg.epub.project.pv.AgentDefHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

/**
 * This is the base interface implementation for home interface atg.epub.project.AgentDefHome.
 */

public abstract class _AgentDefHome_Impl implements AgentDefHome_PV, Serializable {

  /**
   * Base implementation; does not wrap anything.
   *
   * @param pRepositoryItems a collection of repository items
   * @return null
   */
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    // Returns null, not an empty collection. Callers of this base must handle null.
    return null;
  }

  /**
   * Base implementation; does not wrap anything.
   *
   * @param pRepositoryItem a repository item
   * @return null
   */
  public AgentDef wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    return null;
  }

}
