/*
 * Abstract base for the ReadOnlyProject homes. Both wrapping methods return null, so a subclass
 * that does not override them wraps nothing.
 */
package atg.epub.project;

import atg.epub.project.pv.ReadOnlyProjectHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

public abstract class _ReadOnlyProjectHome_Impl
  implements ReadOnlyProjectHome_PV, Serializable
{

  // RepositoryItemWrapperCollection methods
  public Collection wrapRepositoryItems (Collection pRepositoryItems) { return null; }

  public ReadOnlyProject wrapRepositoryItem(RepositoryItem pRepositoryItem) { return null; }

}
