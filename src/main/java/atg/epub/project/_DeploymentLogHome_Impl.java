package atg.epub.project;

import atg.epub.project.pv.DeploymentLogHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

/**
 * Base implementation of
 * {@link atg.epub.project.DeploymentLogHome}.
 */
public abstract class _DeploymentLogHome_Impl
  implements DeploymentLogHome_PV, Serializable {

  /**
   * Wraps the specified repository items.
   *
   * @param pRepositoryItems The repository items to wrap.
   */
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    // Both wrap methods return null here. _DeploymentLogHome_ReposImpl overrides them, while
    // _DeploymentLogHome_BeanImpl inherits these null results.
    return null;
  }

  /**
   * Wraps the specified repository item.
   *
   * @param pRepositoryItem The repository item to wrap.
   */
  public DeploymentLog wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    return null;
  }
}
