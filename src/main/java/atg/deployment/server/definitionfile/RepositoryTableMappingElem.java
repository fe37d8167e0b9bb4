/*
 * Pairs a source repository name with a TableMappingElem and gives the pair value semantics.
 * equals and hashCode both read the two fields in the same order, and a null field matches only
 * another null. copyPropertiesTo pushes both fields onto another instance through its setters, so
 * afterwards the two holders share one TableMappingElem object.
 */
package atg.deployment.server.definitionfile;

public class RepositoryTableMappingElem 
{
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/RepositoryTableMappingElem.java#3 $$Change: 1174377 $";

    // -------------------------------------
    /**
     * Property "sourceRepository"
     **/
    String mSourceRepository;

    public String getSourceRepository() { return mSourceRepository; }

    public void setSourceRepository(String pSourceRepository) {
      // The reference check only skips storing the same object again; a different but equal string
      // still replaces the stored one, and null clears the field.
      if (mSourceRepository != pSourceRepository) {
        mSourceRepository = pSourceRepository;  
      }
    }

    // -------------------------------------
    /**
     * Property "tableMapping"
     **/
    TableMappingElem mTableMapping;

    public TableMappingElem getTableMapping() { return mTableMapping; }

    public void setTableMapping(TableMappingElem pTableMapping) {
      if (mTableMapping != pTableMapping) {
        mTableMapping = pTableMapping;  
      }
    }

    // -------------------------------------

    /**
     * Empty constructor
     **/
    public RepositoryTableMappingElem() {}

    /**
     * Convenience constructor
     **/
    public RepositoryTableMappingElem( String pSourceRepository,
                                       TableMappingElem pTableMapping )
    {
      // Fields are assigned directly rather than through the setters, and either argument may be
      // null.
      mSourceRepository = pSourceRepository;
      mTableMapping = pTableMapping;
    }

    public void copyPropertiesTo( RepositoryTableMappingElem target )
    {
        target.setSourceRepository( getSourceRepository() );
        target.setTableMapping( getTableMapping() );
    }
  
    //-------------------------------------
    //Default Methods
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append( getClass().getName() );
      buf.append( "(" );
      buf.append( "sourceRepository: " + getSourceRepository() + "  ");
      buf.append( "tableMapping: " + getTableMapping() + "  ");
      buf.append( ")" );
      return buf.toString();
    } // end of toString()

    public boolean equals( Object pObj )
    {
      if( !(pObj instanceof RepositoryTableMappingElem) ) {
        return false;
      }
      RepositoryTableMappingElem obj = (RepositoryTableMappingElem) pObj;

      // The field matches when both getters return the same reference, two nulls included;
      // otherwise a null on one side or a false String.equals makes the pair unequal, so "a"
      // against null returns false.
      if ( getSourceRepository() != obj.getSourceRepository() 
           && (getSourceRepository() == null 
               || obj.getSourceRepository() == null
               || !getSourceRepository().equals( obj.getSourceRepository() )) )
      {
        return false;
      }
      // Which equals runs depends on the nested object's runtime class: two plain TableMappingElem
      // instances match regardless of content, while a SwitchTableMappingElem compares its six
      // strings.
      if ( getTableMapping() != obj.getTableMapping() 
           && (getTableMapping() == null 
               || obj.getTableMapping() == null
               || !getTableMapping().equals( obj.getTableMapping() )) )
      {
        return false;
      }

      return true;
    } // end of equals()

    public int hashCode()
    {
      int ret = 0;

      // The result is 29 times the repository hash plus the mapping hash, with null counting as 0;
      // this first multiply acts on 0 and changes nothing. Example: hashes 1 and 2 give 29*1+2 =
      // 31.
      ret *= 29;
      if ( getSourceRepository() != null ) {
          ret += getSourceRepository().hashCode();
      }
      ret *= 29;
      if ( getTableMapping() != null ) {
          ret += getTableMapping().hashCode();
      }

      return ret;
    } // end of hashCode()
} // end of RepositoryTableMappingElem
