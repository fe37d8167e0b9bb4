/*
 * Base table mapping with no fields of its own. copyPropertiesTo does nothing, toString gives the
 * runtime class name followed by "()", equals accepts any TableMappingElem including subclass
 * instances, and hashCode returns 0.
 */
package atg.deployment.server.definitionfile;

public class TableMappingElem 
{
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/TableMappingElem.java#3 $$Change: 1174377 $";

    // -------------------------------------

    /**
     * Empty constructor
     **/
    public TableMappingElem() {}

    public void copyPropertiesTo( TableMappingElem target )
    {
    }
  
    //-------------------------------------
    //Default Methods
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append( getClass().getName() );
      buf.append( "(" );
      buf.append( ")" );
      return buf.toString();
    } // end of toString()

    public boolean equals( Object pObj )
    {
      // Equality here rests on type alone, so every pair of plain instances is equal, which agrees
      // with the constant hash of 0.
      if( !(pObj instanceof TableMappingElem) ) {
        return false;
      }
      TableMappingElem obj = (TableMappingElem) pObj;

      return true;
    } // end of equals()

    public int hashCode()
    {
      int ret = 0;

      return ret;
    } // end of hashCode()
} // end of TableMappingElem
