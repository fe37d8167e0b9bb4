package atg.epub.project;

import atg.epub.project.pv.SwitchTableMappingHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

/**
 * This abstract base class is extended by the bean class and the reposImpl
 * class.
 */
public abstract class _SwitchTableMappingHome_Impl implements
			SwitchTableMappingHome_PV, Serializable
	{
	/**
	 * Converts a collection of {@link atg.repository.RepositoryItem RepositoryItems}
	 * to a collection of SwitchTableMapping objects.
	 * 
	 * @return null
	 */
public Collection wrapRepositoryItems(Collection pRepositoryItems) {
  // Base behaviour returns null. The repository home overrides this to wrap items, and the bean
  // home does not.
  return null;
}

  /**
   * Converts a single {@link atg.repository.RepositoryItem RepositoryItem} to a
   * SwitchTableMapping object.
   * 
   * @return null
   */
public SwitchTableMapping wrapRepositoryItem(RepositoryItem pRepositoryItem) {
  // Returns null here and is overridden only by the repository home.
  return null;
}

}
