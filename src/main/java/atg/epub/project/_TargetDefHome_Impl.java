package atg.epub.project;

import atg.epub.project.pv.TargetDefHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

/**
 *
 * _TargetDefHome_Impl is the common base class that backs TargetDefHome for
 * either the repository-based version _TargetDefHome_ReposImpl or the
 * bean-based version _TargetDefHome_BeanImpl.
 *
 * It implements TargetDefHome_PV so that either the bean-like or
 * repository-like implementation can be referenced with a single class
 * identifier.  The base wrapping methods return null.
 */

public abstract class _TargetDefHome_Impl implements TargetDefHome_PV, Serializable
{
	  /**
	   * Homes that do not override these methods return null rather than an empty collection, so
	   * callers must handle null.
	   */
	  public Collection wrapRepositoryItems (Collection pRepositoryItems)
	  {
		 return null;
	  }

	  public TargetDef wrapRepositoryItem (RepositoryItem pRepositoryItem)
	  {
		return null;
	  }
}
