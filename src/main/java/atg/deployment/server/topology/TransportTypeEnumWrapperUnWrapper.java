package atg.deployment.server.topology;

import atg.epub.project.TransportDefEnumTransportType;

/**
 *
 * Converts between TransportDefEnumTransportType (project) enums and TransportTypeEnum enums. The method wrap takes a
 * project enum and returns the matching TransportTypeEnum; the method unwrap does the reverse.
 */
class TransportTypeEnumWrapperUnWrapper 
  implements atg.core.util.WrapperUnwrapper
  {
  //-------------------------------------
  /**
   * An identifier used to prevent multiple class loaders from loading
   * duplicate class definitions.
   **/
  public static String CLASS_VERSION = "$Id" + ": " +
      "//product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TransportTypeEnumWrapperUnWrapper.java#3 $$Change" +
      ": 1174377 $";

  //-------------------------------------
  /**
   * Wrap the TransportDefEnumTransportType enums to TransportTypeEnum enums
   */
  public Object wrap (Object pValue) 
    {
    // Null maps to null.
    if (pValue == null) return null;
    Class vClass = pValue.getClass();
    //-----------------------------------
    if (TransportDefEnumTransportType.class.isAssignableFrom (vClass)) 
      {
      // Matched by identity against the project enum's RMI and JNDI values. An unmatched enum
      // value, or any other object, is returned unchanged, so the result is not always a
      // TransportTypeEnum.
      if (((TransportDefEnumTransportType)pValue)
        == TransportDefEnumTransportType.getRMI())
        {
        return (TransportTypeEnum.RMI);
        } // end of if ()
      else if (((TransportDefEnumTransportType)pValue)
        == TransportDefEnumTransportType.getJNDI())
        {
        return (TransportTypeEnum.JNDI);
        } // end of if ()
      } // end of if ()
    return pValue;
    } // end of wrap()

  //-------------------------------------
  /**
   * Un Wrap enums to TransportDefEnumTransportType (project) enums
   */
  public Object unwrap (Object pValue) 
    {
    if (pValue == null) return null;
    Class vClass = pValue.getClass();
    //-----------------------------------
    if (TransportTypeEnum.class.isAssignableFrom (vClass)) 
      {
      // This is the reverse of wrap. Both methods must cover the same pairs so that a transport
      // type survives a round trip through the bean.
      if (((TransportTypeEnum)pValue) == TransportTypeEnum.RMI)
        {
        return (TransportDefEnumTransportType.getRMI());
        } // end of if ()
      else if (((TransportTypeEnum)pValue) == TransportTypeEnum.JNDI)
        {
        return (TransportDefEnumTransportType.getJNDI());
        } // end of if ()
      } // end of if ()
    return pValue;
    } // end of unwrap()

  //-------------------------------------
  } // end of class
