package atg.deployment.server.topology;

import atg.core.util.WrapperUnwrapper;

//--------------------------------------------------------------------
/**
 * Wrapper/Unwrapper for TopologyDef objects
 *
 */
class TopologyDefWrapperUnWrapper implements WrapperUnwrapper
{
  //-------------------------------------
  // members
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TopologyDefWrapperUnWrapper.java#3 $" +
    "$Change: 1174377 $";

  //-------------------------------------

  /**
   * Wraps the given object.
   * @param pValue object to wrap.
   */
  public Object wrap(Object pValue)
  {
    // Null maps to null in both directions.
    if (pValue == null)
    {
      return null;
    }

    Class vClass = pValue.getClass();

    if (atg.epub.project.TopologyDef.class.isAssignableFrom(vClass))
    {
      // A new wrapper is created on every call. Two wrappers of one object still compare equal,
      // since TopologyDef.equals compares the wrapped objects.
      return new TopologyDef(
        (atg.epub.project.TopologyDef)pValue);
    }

    return pValue;
  }


  /**
   * Unwraps the given object.
   * @param pValue object to unwrap
   * @return the unwrapped object.
   */
  public Object unwrap(Object pValue)
  {
    if (pValue == null)
    {
      return null;
    }

    Class vClass = pValue.getClass();

     if (TopologyDef.class.isAssignableFrom(vClass))
     {
      // This reads the package-visible field directly. Any other object is returned unchanged.
      return ( (TopologyDef) pValue).mWrapped;
    }

    return pValue;
  }
} //-- class TopologyDefWrapperUnWrapper
