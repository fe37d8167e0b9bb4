package atg.deployment.server.topology;

import atg.core.util.WrapperUnwrapper;

/**
 * Maps the constant names held by the entity to PrincipalAssetEnum values.
 * AgentDef.getPrincipalAssets uses it through SetWrapper.
 */
class PrincipalAssetEnumWrapperUnWrapper
implements WrapperUnwrapper
{
	/**
	 * Static class version ID string.
	 * <p>
	 * Useful for tracking class file versions when debugging.
	 */
	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/PrincipalAssetEnumWrapperUnWrapper.java#3 $$Change: 1174377 $"; //$NON-NLS-1$


	/**
	 * Maps a known constant name to its PrincipalAssetEnum; other objects
	 * are returned unchanged.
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
		if ( String.class.isAssignableFrom(vClass)) {
                    // Matching is exact and case-sensitive, so "all" or an unknown name is
                    // returned as the raw String.
                    if (pValue.toString().equals("ALL"))
			return PrincipalAssetEnum.ALL;
                    else if (pValue.toString().equals("REPOSITORY"))
                        return PrincipalAssetEnum.REPOSITORY;
                    else if (pValue.toString().equals("VFS"))
                        return PrincipalAssetEnum.VFS;
                    else if (pValue.toString().equals("NONE"))
                        return PrincipalAssetEnum.NONE;
		}
                // Non-string values and unknown names come back unchanged, so a wrapped set can
                // hold a mix of enums and raw values.
                return pValue;
	}

	/**
	 * Maps a PrincipalAssetEnum back to its constant name; other objects
	 * are returned unchanged.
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
		if ( PrincipalAssetEnum.class.isAssignableFrom(vClass)) {
                    // This relies on toString yielding the constant name: VFS unwraps to "VFS".
                    // Any other text falls through, and the enum object itself is returned.
                    if (((PrincipalAssetEnum)pValue).toString().equals("ALL"))
                        return "ALL";
                    else if (((PrincipalAssetEnum)pValue).toString().equals("REPOSITORY"))
                        return "REPOSITORY";
                    else if (((PrincipalAssetEnum)pValue).toString().equals("VFS"))
                        return "VFS";
                    else if (((PrincipalAssetEnum)pValue).toString().equals("NONE"))
                        return "NONE";
		} 
                return pValue;
	}

}
