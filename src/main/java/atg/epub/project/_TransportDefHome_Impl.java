/*
 * Base for both TransportDef homes; its wrap methods return null unless a subclass, such as the
 * repository home, overrides them.
 */
package atg.epub.project;

public abstract class _TransportDefHome_Impl  implements atg.epub.project.pv.TransportDefHome_PV, java.io.Serializable {

    public java.util.Collection wrapRepositoryItems(java.util.Collection pRepositoryItems) {
    	return null;
	}
	
	public TransportDef wrapRepositoryItem(
			atg.repository.RepositoryItem pRepositoryItem) {
		return null;
	}

}
