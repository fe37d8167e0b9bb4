/*
 * Abstract Serializable base shared by the OnlineTableMapping homes. Its wrap methods return null
 * unless a subclass overrides them, as the repository-backed home does.
 */
package atg.epub.project;

import atg.epub.project.pv.OnlineTableMappingHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

public abstract
class _OnlineTableMappingHome_Impl
  implements OnlineTableMappingHome_PV,
             Serializable
{

  public OnlineTableMapping wrapRepositoryItem(RepositoryItem pItem)
  {
    return null;
  }


  public Collection wrapRepositoryItems(Collection pCol)
  {
    return null;
  }

}
