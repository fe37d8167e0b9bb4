/*
 * Describes one deployment target: three strings for name, description and deploy type, plus
 * arrays of AgentElem, RepositoryMappingElem and RepositoryTableMappingElem. The constructor,
 * setters, getters and copyPropertiesTo pass these arrays by reference, so an array a caller
 * changes after handing it in or receiving it changes what this object holds. toString, equals and
 * hashCode first handle the three strings. They then walk each array in declaration order,
 * delegating per element to that element's own toString, equals or hashCode.
 */
package atg.deployment.server.definitionfile;

public class TargetElem 
{
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/TargetElem.java#3 $$Change: 1174377 $";

    // -------------------------------------
    /**
     * Property "targetName"
     **/
    String mTargetName;

    public String getTargetName() { return mTargetName; }

    public void setTargetName(String pTargetName) {
      if (mTargetName != pTargetName) {
        mTargetName = pTargetName;  
      }
    }

    // -------------------------------------
    /**
     * Property "description"
     **/
    String mDescription;

    public String getDescription() { return mDescription; }

    public void setDescription(String pDescription) {
      if (mDescription != pDescription) {
        mDescription = pDescription;  
      }
    }

    // -------------------------------------
    /**
     * Property "deployType"
     **/
    String mDeployType;

    public String getDeployType() { return mDeployType; }

    public void setDeployType(String pDeployType) {
      if (mDeployType != pDeployType) {
        mDeployType = pDeployType;  
      }
    }

    // -------------------------------------
    /**
     * Property "agents"
     **/
    AgentElem[] mAgents;

    public AgentElem[] getAgents() { return mAgents; }

    /**
     * The caller's array itself is kept, and setting null clears the agents.
     */
    public void setAgents(AgentElem[] pAgents) {
      if (mAgents != pAgents) {
        mAgents = pAgents;  
      }
    }

    // -------------------------------------
    /**
     * Property "repositoryMappings"
     **/
    RepositoryMappingElem[] mRepositoryMappings;

    public RepositoryMappingElem[] getRepositoryMappings() { return mRepositoryMappings; }

    public void setRepositoryMappings(RepositoryMappingElem[] pRepositoryMappings) {
      if (mRepositoryMappings != pRepositoryMappings) {
        mRepositoryMappings = pRepositoryMappings;  
      }
    }

    // -------------------------------------
    /**
     * Property "repositoryTableMappings"
     **/
    RepositoryTableMappingElem[] mRepositoryTableMappings;

    public RepositoryTableMappingElem[] getRepositoryTableMappings() { return mRepositoryTableMappings; }

    public void setRepositoryTableMappings(RepositoryTableMappingElem[] pRepositoryTableMappings) {
      if (mRepositoryTableMappings != pRepositoryTableMappings) {
        mRepositoryTableMappings = pRepositoryTableMappings;  
      }
    }

    // -------------------------------------

    /**
     * Empty constructor
     **/
    public TargetElem() {}

    /**
     * Convenience constructor
     **/
    public TargetElem( String pTargetName,
                       String pDescription,
                       String pDeployType,
                       AgentElem[] pAgents,
                       RepositoryMappingElem[] pRepositoryMappings,
                       RepositoryTableMappingElem[] pRepositoryTableMappings )
    {
      // Fields are assigned directly, bypassing the setters, and any argument, array or string,
      // may be null.
      mTargetName = pTargetName;
      mDescription = pDescription;
      mDeployType = pDeployType;
      mAgents = pAgents;
      mRepositoryMappings = pRepositoryMappings;
      mRepositoryTableMappings = pRepositoryTableMappings;
    }

    /**
     * Afterwards the target and this object point at the same three arrays, so writing an element
     * into the target's agents array also shows up here. Null fields here replace the target's
     * values with null.
     */
    public void copyPropertiesTo( TargetElem target )
    {
        target.setTargetName( getTargetName() );
        target.setDescription( getDescription() );
        target.setDeployType( getDeployType() );
        target.setAgents( getAgents() );
        target.setRepositoryMappings( getRepositoryMappings() );
        target.setRepositoryTableMappings( getRepositoryTableMappings() );
    }
  
    //-------------------------------------
    //Default Methods
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append( getClass().getName() );
      buf.append( "(" );
      buf.append( "targetName: " + getTargetName() + "  ");
      buf.append( "description: " + getDescription() + "  ");
      buf.append( "deployType: " + getDeployType() + "  ");
        // Array fields print differently from strings. A null array prints "null  " with two
        // spaces, while a non-null one prints as "[" plus comma-joined elements plus "]" with no
        // trailing spaces, so two agents give "agents: [A1,A2]repositoryMappings: ...". An empty
        // array gives "[]", and a null element prints as null.
        buf.append( "agents: " );
        AgentElem[] a0 = getAgents();
        if ( a0 == null )
          buf.append( "null  " );
        else {
          buf.append( "[" );
          for (int i0=0; i0<a0.length; i0++) {
            if (i0>0) buf.append(",");
            // StringBuffer.append(Object) calls each element's toString, so nested mappings print
            // their full contents inline.
            buf.append( a0[i0] );
          }
          buf.append( "]" );
        }
        buf.append( "repositoryMappings: " );
        RepositoryMappingElem[] a01 = getRepositoryMappings();
        if ( a01 == null )
          buf.append( "null  " );
        else {
          buf.append( "[" );
          for (int i0=0; i0<a01.length; i0++) {
            if (i0>0) buf.append(",");
            buf.append( a01[i0] );
          }
          buf.append( "]" );
        }
        buf.append( "repositoryTableMappings: " );
        RepositoryTableMappingElem[] a02 = getRepositoryTableMappings();
        if ( a02 == null )
          buf.append( "null  " );
        else {
          buf.append( "[" );
          for (int i0=0; i0<a02.length; i0++) {
            if (i0>0) buf.append(",");
            buf.append( a02[i0] );
          }
          buf.append( "]" );
        }
      buf.append( ")" );
      return buf.toString();
    } // end of toString()

    public boolean equals( Object pObj )
    {
      if( !(pObj instanceof TargetElem) ) {
        return false;
      }
      TargetElem obj = (TargetElem) pObj;

      if ( getTargetName() != obj.getTargetName() 
           && (getTargetName() == null 
               || obj.getTargetName() == null
               || !getTargetName().equals( obj.getTargetName() )) )
      {
        return false;
      }
      if ( getDescription() != obj.getDescription() 
           && (getDescription() == null 
               || obj.getDescription() == null
               || !getDescription().equals( obj.getDescription() )) )
      {
        return false;
      }
      if ( getDeployType() != obj.getDeployType() 
           && (getDeployType() == null 
               || obj.getDeployType() == null
               || !getDeployType().equals( obj.getDeployType() )) )
      {
        return false;
      }
      // Arrays match when they are the same reference (both null included), or when both are
      // non-null with equal length and each position equal by identity or equals. Order matters,
      // so [A,B] differs from [B,A], and a null array differs from an empty one.
      AgentElem[] ta0 = getAgents();
      AgentElem[] oa0 = obj.getAgents();
      if ( ta0 != oa0 ) {
        if ( ta0 == null || oa0 == null )
          return false;
        if ( ta0.length != oa0.length )
          return false;
        for (int i0=0; i0<ta0.length; i0++) {
          if ( ta0[i0] != oa0[i0] ) {
            if ( ta0[i0] == null || oa0[i0] == null )
              return false;
            if ( !ta0[i0].equals( oa0[i0] ) )
              return false;
          }
        }
      }
      // The same element-wise rule as for agents applies here, delegating to
      // RepositoryMappingElem.equals for each non-identical pair.
      RepositoryMappingElem[] ta01 = getRepositoryMappings();
      RepositoryMappingElem[] oa01 = obj.getRepositoryMappings();
      if ( ta01 != oa01 ) {
        if ( ta01 == null || oa01 == null )
          return false;
        if ( ta01.length != oa01.length )
          return false;
        for (int i0=0; i0<ta01.length; i0++) {
          if ( ta01[i0] != oa01[i0] ) {
            if ( ta01[i0] == null || oa01[i0] == null )
              return false;
            if ( !ta01[i0].equals( oa01[i0] ) )
              return false;
          }
        }
      }
      // RepositoryTableMappingElem.equals in turn compares the source repository name and the
      // nested TableMappingElem, so this check reaches two levels down.
      RepositoryTableMappingElem[] ta02 = getRepositoryTableMappings();
      RepositoryTableMappingElem[] oa02 = obj.getRepositoryTableMappings();
      if ( ta02 != oa02 ) {
        if ( ta02 == null || oa02 == null )
          return false;
        if ( ta02.length != oa02.length )
          return false;
        for (int i0=0; i0<ta02.length; i0++) {
          if ( ta02[i0] != oa02[i0] ) {
            if ( ta02[i0] == null || oa02[i0] == null )
              return false;
            if ( !ta02[i0].equals( oa02[i0] ) )
              return false;
          }
        }
      }

      return true;
    } // end of equals()

    public int hashCode()
    {
      int ret = 0;

      // The strings are combined first with the multiply-then-add pattern, with null adding 0.
      // Example: only targetName set with hash 1 and all arrays null gives ((0*29+1)*29+0)*29+0 =
      // 841.
      ret *= 29;
      if ( getTargetName() != null ) {
          ret += getTargetName().hashCode();
      }
      ret *= 29;
      if ( getDescription() != null ) {
          ret += getDescription().hashCode();
      }
      ret *= 29;
      if ( getDeployType() != null ) {
          ret += getDeployType().hashCode();
      }
        // Unlike the strings, each array element adds its own multiply-by-29 step, so length
        // counts. A one-element array holding null turns a running value h into 29h, while null
        // and empty arrays add no step and hash alike even though equals tells them apart.
        AgentElem[] a0 = getAgents();
        if ( a0 != null ) {
          for (int i0=0; i0<a0.length; i0++) {
            ret *= 29;
            if ( a0[i0] != null ) {
                ret += a0[i0].hashCode();
            }
          }
        }
        RepositoryMappingElem[] a01 = getRepositoryMappings();
        if ( a01 != null ) {
          for (int i0=0; i0<a01.length; i0++) {
            ret *= 29;
            if ( a01[i0] != null ) {
                ret += a01[i0].hashCode();
            }
          }
        }
        // Continuing the example, one repository table mapping with hash 2 and the other arrays
        // null turns 841 into 841*29+2 = 24391.
        RepositoryTableMappingElem[] a02 = getRepositoryTableMappings();
        if ( a02 != null ) {
          for (int i0=0; i0<a02.length; i0++) {
            ret *= 29;
            if ( a02[i0] != null ) {
                ret += a02[i0].hashCode();
            }
          }
        }

      return ret;
    } // end of hashCode()
} // end of TargetElem
