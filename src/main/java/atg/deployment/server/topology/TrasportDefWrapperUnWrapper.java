package atg.deployment.server.topology;

/**
 *
 * Converts between project TransportDef entity beans and topology TransportDef facades. The method wrap takes a project
 * bean and creates the facade; the method unwrap returns the bean held by a facade.
 */
class TrasportDefWrapperUnWrapper implements atg.core.util.WrapperUnwrapper
  {
  //-------------------------------------
  /**
   * An identifier used to prevent multiple class loaders from loading duplicate class definitions.
   **/
  public static String CLASS_VERSION = "$Id" 
	+ ": //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TrasportDefWrapperUnWrapper.java#3 $$Change" 
	+ ": 1174377 $";

  //-------------------------------------
  /**
   * Wrap the TransportDef project objects
   */
  public Object wrap (Object pValue) 
    {
    // Null maps to null, and objects that are not project TransportDef beans are returned
    // unchanged.
    if (pValue == null) return null;
    Class vClass = pValue.getClass();
    //-----------------------------------
    if (atg.epub.project.TransportDef.class.isAssignableFrom (vClass)) 
      {
      // Each call builds a new facade. Facades over the same bean still compare equal through
      // TransportDef.equals.
      return (new TransportDef((atg.epub.project.TransportDef)pValue));
      } // end of if ()
    
    return pValue;
    } // end of wrap()

  //-------------------------------------
  /**
   * Un Wrap the topology TransportDef objects
   */
  public Object unwrap (Object pValue) 
    {
    if (pValue == null) return null;
    Class vClass = pValue.getClass();
    //-----------------------------------
    if (atg.deployment.server.topology.TransportDef.class.isAssignableFrom (vClass)) 
      {
      // Returns the bean held in the facade's package-private field, which ties this class to the
      // topology package.
      return (((atg.deployment.server.topology.TransportDef)pValue).mWrapped);
      } // end of if ()
    
    return pValue;
    } // end of unwrap()

  //-------------------------------------
  } // end of class
