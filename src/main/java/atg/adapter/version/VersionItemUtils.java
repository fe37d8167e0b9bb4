package atg.adapter.version;

import atg.adapter.gsa.GSAItem;

/**
 * Gives access to the GSA item for a given version item.
 */
public class VersionItemUtils {
	 public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/adapter/version/VersionItemUtils.java#3 $$Change: 1174377 $";
	
	/**
	 * Get the GSA item for the given version item.
	 * 
	 * @param pItem the version item
	 * @return the GSA item for the given version item.
	 */
	public static GSAItem getVersionItem(RepositoryVersionItemImpl pItem) {
		return pItem.getVersionItem();
	}
}
