package atg.deployment.server.topology;

import atg.core.util.WrapperUnwrapper;
import atg.epub.project.TargetDefTargetType;

//--------------------------------------------------------------------
/**
 * Wrapper/Unwrapper to convert between deployment DTO and repository Enums
 *
 */
class TargetTypeEnumWrapperUnwrapper implements WrapperUnwrapper
{
  //-------------------------------------
  // members
  //-------------------------------------

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TargetTypeEnumWrapperUnwrapper.java#3 $" +
    "$Change: 1174377 $";

  //-------------------------------------

  /**
   * Wraps the given object.
   *
   * @param pValue object to wrap.
   */
  public Object wrap(Object pValue)
  {
    if (pValue == null)
    {           
        // Unlike unwrap, a null input becomes WORKFLOW, so unwrap(wrap(null)) yields the workflow
        // type rather than null.
        return TargetTypeEnum.WORKFLOW;
    }

    Class vClass = pValue.getClass();

    if (TargetDefTargetType.class.isAssignableFrom(vClass))
      {
      // The test compares identity against the two values returned by TargetDefTargetType's
      // getters. A value matching neither falls through and is returned unconverted.
      if (( (TargetDefTargetType) pValue) ==
        TargetDefTargetType.getWorkflow())
      {
        return TargetTypeEnum.WORKFLOW;
      }
      else if (((TargetDefTargetType) pValue) ==
        TargetDefTargetType.getOneOff())
      {
        return TargetTypeEnum.ONE_OFF;
      }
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

    if (TargetTypeEnum.class.isAssignableFrom(vClass))
    {
      // == is valid because TargetTypeEnum has only its two constant instances. Anything else
      // passes through unchanged.
      if ( ( (TargetTypeEnum) pValue) == TargetTypeEnum.WORKFLOW)
      {
        return TargetDefTargetType.getWorkflow();
      }
      else if ( ( (TargetTypeEnum) pValue) == TargetTypeEnum.ONE_OFF)
      {
        return TargetDefTargetType.getOneOff();
      }
    }
    return pValue;
  }
} //-- class TargetTypeEnumWrapperUnwrapper
