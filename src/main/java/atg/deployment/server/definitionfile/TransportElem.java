/*
 * Value object for a transport setting made of three strings: a transport type, a JNDI name and an
 * RMI URI. Its methods only store, copy, print and compare the three fields, always in that same
 * order, and never look at their contents beyond String.equals and hashCode.
 */
package atg.deployment.server.definitionfile;

public class TransportElem 
{
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/TransportElem.java#3 $$Change: 1174377 $";

    // -------------------------------------
    /**
     * Property "transportType"
     **/
    String mTransportType;

    public String getTransportType() { return mTransportType; }

    public void setTransportType(String pTransportType) {
      // Only a different reference is stored; null is accepted and clears the field.
      if (mTransportType != pTransportType) {
        mTransportType = pTransportType;  
      }
    }

    // -------------------------------------
    /**
     * Property "jndiName"
     **/
    String mJndiName;

    public String getJndiName() { return mJndiName; }

    public void setJndiName(String pJndiName) {
      if (mJndiName != pJndiName) {
        mJndiName = pJndiName;  
      }
    }

    // -------------------------------------
    /**
     * Property "rmiURI"
     **/
    String mRmiURI;

    public String getRmiURI() { return mRmiURI; }

    public void setRmiURI(String pRmiURI) {
      if (mRmiURI != pRmiURI) {
        mRmiURI = pRmiURI;  
      }
    }

    // -------------------------------------

    /**
     * Empty constructor
     **/
    public TransportElem() {}

    /**
     * Convenience constructor
     **/
    public TransportElem( String pTransportType,
                          String pJndiName,
                          String pRmiURI )
    {
      // Arguments are stored directly without the setters, and any of them may be null.
      mTransportType = pTransportType;
      mJndiName = pJndiName;
      mRmiURI = pRmiURI;
    }

    /**
     * Every target field is overwritten, so a null here, such as an unset RMI URI, clears the
     * target's value too.
     */
    public void copyPropertiesTo( TransportElem target )
    {
        target.setTransportType( getTransportType() );
        target.setJndiName( getJndiName() );
        target.setRmiURI( getRmiURI() );
    }
  
    //-------------------------------------
    //Default Methods
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append( getClass().getName() );
      buf.append( "(" );
      // Unset fields print as null, as in "jndiName: null  ", and each entry is followed by two
      // spaces.
      buf.append( "transportType: " + getTransportType() + "  ");
      buf.append( "jndiName: " + getJndiName() + "  ");
      buf.append( "rmiURI: " + getRmiURI() + "  ");
      buf.append( ")" );
      return buf.toString();
    } // end of toString()

    public boolean equals( Object pObj )
    {
      if( !(pObj instanceof TransportElem) ) {
        return false;
      }
      TransportElem obj = (TransportElem) pObj;

      // Comparison is case-sensitive through String.equals, so transport types "RMI" and "rmi"
      // make the objects unequal, while two null values count as a match.
      if ( getTransportType() != obj.getTransportType() 
           && (getTransportType() == null 
               || obj.getTransportType() == null
               || !getTransportType().equals( obj.getTransportType() )) )
      {
        return false;
      }
      if ( getJndiName() != obj.getJndiName() 
           && (getJndiName() == null 
               || obj.getJndiName() == null
               || !getJndiName().equals( obj.getJndiName() )) )
      {
        return false;
      }
      if ( getRmiURI() != obj.getRmiURI() 
           && (getRmiURI() == null 
               || obj.getRmiURI() == null
               || !getRmiURI().equals( obj.getRmiURI() )) )
      {
        return false;
      }

      return true;
    } // end of equals()

    public int hashCode()
    {
      int ret = 0;

      // The result works out to 841*hash(type) + 29*hash(jndiName) + hash(rmiURI), with nulls as 0
      // and int overflow wrapping; hashes 1, 2 and 3 give 841 + 58 + 3 = 902.
      ret *= 29;
      if ( getTransportType() != null ) {
          ret += getTransportType().hashCode();
      }
      ret *= 29;
      if ( getJndiName() != null ) {
          ret += getJndiName().hashCode();
      }
      ret *= 29;
      if ( getRmiURI() != null ) {
          ret += getRmiURI().hashCode();
      }

      return ret;
    } // end of hashCode()
} // end of TransportElem
