package atg.deployment.server.topology;

import atg.core.util.WrapperUnwrapper;

/**
 * Converts between topology OnlineTableMapping wrappers and raw
 * atg.epub.project.OnlineTableMapping entities. Other values pass through unchanged.
 */
class OnlineTableMappingWrapperUnWrapper
implements WrapperUnwrapper
{
	/**
	 * Static class version ID string.
	 * <p>
	 * Useful for tracking class file versions when debugging.
	 */
	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/OnlineTableMappingWrapperUnWrapper.java#3 $$Change: 1174377 $"; //$NON-NLS-1$


	/**
	 * Wraps a raw OnlineTableMapping; other objects are returned unchanged.
	 *
	 * @param pValue Raw object to wrap.
	 * @return Wrapped object.
	 */
	public Object wrap(Object pValue)
	{
		if (pValue == null) {
			return null;
		}
		Class vClass = pValue.getClass();
		if ( atg.epub.project.OnlineTableMapping.class.isAssignableFrom(vClass)) {
			// Each call creates a new wrapper. Its equals compares prefix and suffix, not the
			// entity.
			return new OnlineTableMapping((atg.epub.project.OnlineTableMapping)pValue);
		} else {
			return pValue;
		}
	}

	/**
	 * Unwraps a wrapped OnlineTableMapping; other objects are returned unchanged.
	 *
	 * @param pValue Wrapped object to unwrap.
	 * @return Raw object.
	 */
	public Object unwrap(Object pValue)
	{
		if (pValue == null) {
			return null;
		}
		Class vClass = pValue.getClass();
		if ( OnlineTableMapping.class.isAssignableFrom(vClass)) {
			// getWrapped is protected and is reachable here only because this class shares the
			// package.
			return ((OnlineTableMapping)pValue).getWrapped();
		} else {
			return pValue;
		}
	}

}
