/*
 * Top-level holder for the array of TargetElem that makes up a topology. The array is stored,
 * returned and copied by reference. toString, equals and hashCode walk it element by element, so
 * comparing two topologies compares every target and, through TargetElem, every agent and mapping
 * under it.
 */
package atg.deployment.server.definitionfile;

public class TopologyElem 
{
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/TopologyElem.java#3 $$Change: 1174377 $";

    // -------------------------------------
    /**
     * Property "targets"
     **/
    TargetElem[] mTargets;

    public TargetElem[] getTargets() { return mTargets; }

    public void setTargets(TargetElem[] pTargets) {
      if (mTargets != pTargets) {
        mTargets = pTargets;  
      }
    }

    // -------------------------------------

    /**
     * Empty constructor
     **/
    public TopologyElem() {}

    /**
     * Convenience constructor
     **/
    public TopologyElem( TargetElem[] pTargets )
    {
      mTargets = pTargets;
    }

    public void copyPropertiesTo( TopologyElem target )
    {
        // The target receives this object's array itself, so both then share one set of TargetElem
        // entries.
        target.setTargets( getTargets() );
    }
  
    //-------------------------------------
    //Default Methods
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append( getClass().getName() );
      buf.append( "(" );
        // A null array prints "targets: null  " and a non-null one prints like "targets: [T1,T2]",
        // each element through TargetElem.toString; an empty array gives "targets: []".
        buf.append( "targets: " );
        TargetElem[] a0 = getTargets();
        if ( a0 == null )
          buf.append( "null  " );
        else {
          buf.append( "[" );
          for (int i0=0; i0<a0.length; i0++) {
            if (i0>0) buf.append(",");
            buf.append( a0[i0] );
          }
          buf.append( "]" );
        }
      buf.append( ")" );
      return buf.toString();
    } // end of toString()

    public boolean equals( Object pObj )
    {
      if( !(pObj instanceof TopologyElem) ) {
        return false;
      }
      TopologyElem obj = (TopologyElem) pObj;

      // Equal length and position-by-position equality are required, so order matters and a null
      // array never equals an empty one.
      TargetElem[] ta0 = getTargets();
      TargetElem[] oa0 = obj.getTargets();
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

      return true;
    } // end of equals()

    public int hashCode()
    {
      int ret = 0;

        // With no other fields, the hash comes only from the targets: null or empty gives 0, one
        // target with hash h gives h, and two give 29*h1 + h2.
        TargetElem[] a0 = getTargets();
        if ( a0 != null ) {
          for (int i0=0; i0<a0.length; i0++) {
            ret *= 29;
            if ( a0[i0] != null ) {
                ret += a0[i0].hashCode();
            }
          }
        }

      return ret;
    } // end of hashCode()
} // end of TopologyElem
