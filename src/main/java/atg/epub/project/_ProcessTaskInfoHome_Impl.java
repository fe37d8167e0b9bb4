/*
 * Abstract base for the task info home whose two wrapping methods return null for any input; the
 * repository-backed subclass overrides both.
 */
package atg.epub.project;

import atg.epub.project.pv.ProcessTaskInfoHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

public abstract class _ProcessTaskInfoHome_Impl implements ProcessTaskInfoHome_PV, Serializable {

	public Collection wrapRepositoryItems(Collection pRepositoryItems) {
		return null;
	}

	public ProcessTaskInfo wrapRepositoryItem(RepositoryItem pRepositoryItem) {
		return null;
	}

}
