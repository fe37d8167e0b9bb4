package atg.epub.project;

import atg.epub.project.pv.TableMappingHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

/**
 * Abstract base for TableMapping home implementations.
 */
public abstract class _TableMappingHome_Impl
  implements TableMappingHome_PV, Serializable
{
  /**
   * Does not wrap the items; always returns null.
   */
  public Collection wrapRepositoryItems (Collection pRepositoryItems)
  {
    // Callers must handle null here; no empty collection is returned.
    return null;
  }

/**
 * Does not wrap the item; always returns null.
 */
  public TableMapping wrapRepositoryItem (RepositoryItem pRepositoryItem)
  {
    return null;
  }

}
