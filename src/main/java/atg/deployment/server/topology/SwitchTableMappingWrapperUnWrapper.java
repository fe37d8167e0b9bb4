package atg.deployment.server.topology;

import atg.core.util.WrapperUnwrapper;

/**
 *
 * Wrapper/Unwrapper for SwitchTableMapping objects
 *
 */
class SwitchTableMappingWrapperUnWrapper implements WrapperUnwrapper {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/SwitchTableMappingWrapperUnWrapper.java#3 $"
      + "$Change: 1174377 $";



  //-------------------------------------

  /**
   * Wraps the given object.
   * @param pValue object to wrap.
   */
  public Object wrap(Object pValue) {
    // Null maps to null in both directions.
    if (pValue == null) {
      return null;
    }

    Class vClass = pValue.getClass();

    // wrap SwitchTableMapping
    if (atg.epub.project.SwitchTableMapping.class.isAssignableFrom(vClass)) {
      // isAssignableFrom also matches subclasses of the project type. Any other object, including
      // an already wrapped one, is returned unchanged.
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
     if (SwitchTableMapping.class.isAssignableFrom(vClass)) {
      // getWrapped is protected and is reachable only because this class is in the same package.
      return ((SwitchTableMapping)pValue).getWrapped();
     }

    return pValue;
  }


} //-- class SwitchTableMappingWrapperUnWrapper
