/*
 * Common base for the TopologyDef homes; its wrap methods return null unless a subclass, such as
 * the repository-backed home, overrides them.
 */
package atg.epub.project;

import atg.epub.project.pv.TopologyDefHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

public abstract class _TopologyDefHome_Impl implements TopologyDefHome_PV, Serializable
{    
  public Collection wrapRepositoryItems(Collection pRepositoryItems)
  {
    return null;
  }

  public TopologyDef wrapRepositoryItem(RepositoryItem pRepositoryItem)
  {
    return null;
  }

}
