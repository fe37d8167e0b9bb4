package atg.deployment.server.topology;

import atg.core.util.WrapperUnwrapper;

//--------------------------------------------------------------------
/**
 * Wrapper/Unwrapper for TargetDef objects
 *
 */
class TargetDefWrapperUnWrapper implements WrapperUnwrapper
{
//-------------------------------------
// members
//-------------------------------------

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TargetDefWrapperUnWrapper.java#3 $" +
    "$Change: 1174377 $";

  //-------------------------------------

  /**
   * Wraps the given object.
   *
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

    if (atg.epub.project.TargetDef.class.isAssignableFrom(vClass))
    {
      // A new wrapper is created on every call, so wrapping one project object twice gives two
      // distinct TargetDef instances.
      return new TargetDef((atg.epub.project.TargetDef) pValue);
    }
    return pValue;
  }

  /**
   * Unwraps the given object.
   *
   * @param pValue object to unwrap
   *
   * @return the unwrapped object.
   */
  public Object unwrap(Object pValue)
  {
    if (pValue == null)
    {
      return null;
    }

    Class vClass = pValue.getClass();

    if (TargetDef.class.isAssignableFrom(vClass))
    {
      // This reads the package-visible field of TargetDef directly. Any other object is returned
      // unchanged.
      return ( (TargetDef) pValue).mWrapped;
    }
    return pValue;
  }
} //-- class TargetDefWrapperUnWrapper
