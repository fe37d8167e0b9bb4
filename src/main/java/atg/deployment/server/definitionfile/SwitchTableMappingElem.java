/*
 * Describes a table mapping made of two parallel groups of strings, each a datasource name, a
 * prefix and a suffix, and adds them to the field-less TableMappingElem base. The constructor or
 * the setters fill the six fields. copyPropertiesTo, toString, equals and hashCode then each visit
 * them in one fixed order, the first group before the second. Because equals and hashCode read
 * exactly the same six fields, instances that compare equal also hash alike.
 */
package atg.deployment.server.definitionfile;

public class SwitchTableMappingElem 
    extends TableMappingElem
{
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/SwitchTableMappingElem.java#3 $$Change: 1174377 $";

    // -------------------------------------
    /**
     * Property "firstDatasourceName"
     **/
    String mFirstDatasourceName;

    public String getFirstDatasourceName() { return mFirstDatasourceName; }

    /**
     * Assignment happens only when the new reference differs; passing null clears the field.
     */
    public void setFirstDatasourceName(String pFirstDatasourceName) {
      if (mFirstDatasourceName != pFirstDatasourceName) {
        mFirstDatasourceName = pFirstDatasourceName;  
      }
    }

    // -------------------------------------
    /**
     * Property "firstPrefix"
     **/
    String mFirstPrefix;

    public String getFirstPrefix() { return mFirstPrefix; }

    public void setFirstPrefix(String pFirstPrefix) {
      if (mFirstPrefix != pFirstPrefix) {
        mFirstPrefix = pFirstPrefix;  
      }
    }

    // -------------------------------------
    /**
     * Property "firstSuffix"
     **/
    String mFirstSuffix;

    public String getFirstSuffix() { return mFirstSuffix; }

    public void setFirstSuffix(String pFirstSuffix) {
      if (mFirstSuffix != pFirstSuffix) {
        mFirstSuffix = pFirstSuffix;  
      }
    }

    // -------------------------------------
    /**
     * Property "secondDatasourceName"
     **/
    String mSecondDatasourceName;

    public String getSecondDatasourceName() { return mSecondDatasourceName; }

    public void setSecondDatasourceName(String pSecondDatasourceName) {
      if (mSecondDatasourceName != pSecondDatasourceName) {
        mSecondDatasourceName = pSecondDatasourceName;  
      }
    }

    // -------------------------------------
    /**
     * Property "secondPrefix"
     **/
    String mSecondPrefix;

    public String getSecondPrefix() { return mSecondPrefix; }

    public void setSecondPrefix(String pSecondPrefix) {
      if (mSecondPrefix != pSecondPrefix) {
        mSecondPrefix = pSecondPrefix;  
      }
    }

    // -------------------------------------
    /**
     * Property "secondSuffix"
     **/
    String mSecondSuffix;

    public String getSecondSuffix() { return mSecondSuffix; }

    public void setSecondSuffix(String pSecondSuffix) {
      if (mSecondSuffix != pSecondSuffix) {
        mSecondSuffix = pSecondSuffix;  
      }
    }

    // -------------------------------------

    /**
     * Empty constructor
     **/
    public SwitchTableMappingElem() {}

    /**
     * Convenience constructor
     **/
    public SwitchTableMappingElem( String pFirstDatasourceName,
                                   String pFirstPrefix,
                                   String pFirstSuffix,
                                   String pSecondDatasourceName,
                                   String pSecondPrefix,
                                   String pSecondSuffix )
    {
      // All six arguments are stored as given, without calling the setters, and any of them may be
      // null.
      mFirstDatasourceName = pFirstDatasourceName;
      mFirstPrefix = pFirstPrefix;
      mFirstSuffix = pFirstSuffix;
      mSecondDatasourceName = pSecondDatasourceName;
      mSecondPrefix = pSecondPrefix;
      mSecondSuffix = pSecondSuffix;
    }

    /**
     * This overloads rather than overrides the base copyPropertiesTo(TableMappingElem), so a call
     * whose argument is typed as TableMappingElem resolves to the base method and copies nothing.
     * Fields that are null here overwrite the target's values with null.
     */
    public void copyPropertiesTo( SwitchTableMappingElem target )
    {
        target.setFirstDatasourceName( getFirstDatasourceName() );
        target.setFirstPrefix( getFirstPrefix() );
        target.setFirstSuffix( getFirstSuffix() );
        target.setSecondDatasourceName( getSecondDatasourceName() );
        target.setSecondPrefix( getSecondPrefix() );
        target.setSecondSuffix( getSecondSuffix() );
    }
  
    //-------------------------------------
    //Default Methods
    public String toString()
    {
      // The class name comes from getClass(), so a subclass prints its own name. Null fields
      // appear as the word null, and every entry, the last included, is followed by two spaces
      // before the closing parenthesis, as in "firstDatasourceName: dsA  firstPrefix: null  ...".
      StringBuffer buf = new StringBuffer();
      buf.append( getClass().getName() );
      buf.append( "(" );
      buf.append( "firstDatasourceName: " + getFirstDatasourceName() + "  ");
      buf.append( "firstPrefix: " + getFirstPrefix() + "  ");
      buf.append( "firstSuffix: " + getFirstSuffix() + "  ");
      buf.append( "secondDatasourceName: " + getSecondDatasourceName() + "  ");
      buf.append( "secondPrefix: " + getSecondPrefix() + "  ");
      buf.append( "secondSuffix: " + getSecondSuffix() + "  ");
      buf.append( ")" );
      return buf.toString();
    } // end of toString()

    public boolean equals( Object pObj )
    {
      // A plain TableMappingElem, or any object that is not a SwitchTableMappingElem, fails here
      // and is never equal to this instance.
      if( !(pObj instanceof SwitchTableMappingElem) ) {
        return false;
      }
      SwitchTableMappingElem obj = (SwitchTableMappingElem) pObj;

      // Each of the six checks returns false as soon as its field differs. Identical references,
      // including two nulls, pass; otherwise a null on either side or a false String.equals ends
      // the comparison.
      if ( getFirstDatasourceName() != obj.getFirstDatasourceName() 
           && (getFirstDatasourceName() == null 
               || obj.getFirstDatasourceName() == null
               || !getFirstDatasourceName().equals( obj.getFirstDatasourceName() )) )
      {
        return false;
      }
      if ( getFirstPrefix() != obj.getFirstPrefix() 
           && (getFirstPrefix() == null 
               || obj.getFirstPrefix() == null
               || !getFirstPrefix().equals( obj.getFirstPrefix() )) )
      {
        return false;
      }
      if ( getFirstSuffix() != obj.getFirstSuffix() 
           && (getFirstSuffix() == null 
               || obj.getFirstSuffix() == null
               || !getFirstSuffix().equals( obj.getFirstSuffix() )) )
      {
        return false;
      }
      if ( getSecondDatasourceName() != obj.getSecondDatasourceName() 
           && (getSecondDatasourceName() == null 
               || obj.getSecondDatasourceName() == null
               || !getSecondDatasourceName().equals( obj.getSecondDatasourceName() )) )
      {
        return false;
      }
      if ( getSecondPrefix() != obj.getSecondPrefix() 
           && (getSecondPrefix() == null 
               || obj.getSecondPrefix() == null
               || !getSecondPrefix().equals( obj.getSecondPrefix() )) )
      {
        return false;
      }
      // Reaching the final true requires all six fields to match, so changing only secondSuffix
      // from "_b" to "_c" makes two otherwise equal objects unequal.
      if ( getSecondSuffix() != obj.getSecondSuffix() 
           && (getSecondSuffix() == null 
               || obj.getSecondSuffix() == null
               || !getSecondSuffix().equals( obj.getSecondSuffix() )) )
      {
        return false;
      }

      return true;
    } // end of equals()

    public int hashCode()
    {
      int ret = 0;

      // Each of the six fields goes through multiply by 29 then add its hash, with null adding 0,
      // so earlier fields are weighted by higher powers of 29. Example: only firstDatasourceName
      // set with hash 1 gives 29^5 = 20511149, only secondSuffix set with hash 5 gives 5, and all
      // null gives 0. Real string hashes overflow int and wrap silently.
      ret *= 29;
      if ( getFirstDatasourceName() != null ) {
          ret += getFirstDatasourceName().hashCode();
      }
      ret *= 29;
      if ( getFirstPrefix() != null ) {
          ret += getFirstPrefix().hashCode();
      }
      ret *= 29;
      if ( getFirstSuffix() != null ) {
          ret += getFirstSuffix().hashCode();
      }
      ret *= 29;
      if ( getSecondDatasourceName() != null ) {
          ret += getSecondDatasourceName().hashCode();
      }
      ret *= 29;
      if ( getSecondPrefix() != null ) {
          ret += getSecondPrefix().hashCode();
      }
      ret *= 29;
      if ( getSecondSuffix() != null ) {
          ret += getSecondSuffix().hashCode();
      }

      return ret;
    } // end of hashCode()
} // end of SwitchTableMappingElem
