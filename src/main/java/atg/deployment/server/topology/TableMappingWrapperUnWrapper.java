package atg.deployment.server.topology;

import atg.core.util.WrapperUnwrapper;

/**
 *
 * Wrapper/Unwrapper for TableMapping objects
 *
 */
class TableMappingWrapperUnWrapper implements WrapperUnwrapper {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TableMappingWrapperUnWrapper.java#3 $"
      + "$Change: 1174377 $";



  //-------------------------------------

  /**
   * Wraps the given object.
   * @param pValue object to wrap.
   */
  public Object wrap(Object pValue) {
    if (pValue == null) {
      return null;
    }

    // Checks run in order and the first match wins. A project TableMapping that is neither online
    // nor switch is returned as is, not wrapped.
    Class vClass = pValue.getClass();

    // wrap OnlineTableMapping
    if (atg.epub.project.OnlineTableMapping.class.isAssignableFrom(vClass)) {
      return new OnlineTableMapping(
        (atg.epub.project.OnlineTableMapping)pValue);
    }

    // wrap SwitchTableMapping
    if (atg.epub.project.SwitchTableMapping.class.isAssignableFrom(vClass)) {
      return new SwitchTableMapping(
        (atg.epub.project.SwitchTableMapping)pValue);
    }

    return pValue;
  }


  /**
   * Unwraps the given object.
   * @param pValue object to unwrap
   * @return the unwrapped object.
   */
  public Object unwrap(Object pValue) {
    if (pValue == null) {
      return null;
    }

    Class vClass = pValue.getClass();

     // unwrap standard classes
     if (OnlineTableMapping.class.isAssignableFrom(vClass)) {
       // This reads the package-visible field directly and skips any getWrapped override.
       return ((OnlineTableMapping)pValue).mWrapped;
     }
     if (SwitchTableMapping.class.isAssignableFrom(vClass)) {
       return ((SwitchTableMapping)pValue).mWrapped;
     }

    // A wrapper that is a plain TableMapping, neither subclass, comes back still wrapped.
    return pValue;
  }


} //-- class TableMappingWrapperUnWrapper
