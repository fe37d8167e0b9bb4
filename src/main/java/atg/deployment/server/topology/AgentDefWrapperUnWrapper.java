package atg.deployment.server.topology;

import atg.core.util.WrapperUnwrapper;

/**
 * Converts between topology AgentDef wrappers and raw atg.epub.project.AgentDef entities. Values
 * of any other type pass through in both directions.
 */
class AgentDefWrapperUnWrapper
implements WrapperUnwrapper
{
	/**
	 * Static class version ID string.
	 * <p>
	 * Useful for tracking class file versions when debugging.
	 */
	public static final String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/AgentDefWrapperUnWrapper.java#3 $$Change: 1174377 $"; //$NON-NLS-1$


	/**
	 * Wraps a raw AgentDef; other objects are returned unchanged.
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
		// Each call creates a new wrapper, so results must be compared with equals rather than ==.
		if ( atg.epub.project.AgentDef.class.isAssignableFrom(vClass)) {
			return new AgentDef((atg.epub.project.AgentDef)pValue);
		} else {
			return pValue;
		}
	}

	/**
	 * Unwraps a wrapped AgentDef; other objects are returned unchanged.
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
		if ( AgentDef.class.isAssignableFrom(vClass)) {
			// Returns exactly the entity the wrapper was built with.
			return ((AgentDef)pValue).mWrapped;
		} else {
			return pValue;
		}
	}

}
