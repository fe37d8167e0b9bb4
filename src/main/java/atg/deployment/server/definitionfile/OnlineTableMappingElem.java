package atg.deployment.server.definitionfile;

/**
 * Holds the prefix and suffix of an online-table-mapping element. It is stored in the tableMapping
 * property of RepositoryTableMappingElem.
 */
public class OnlineTableMappingElem extends TableMappingElem {
  //====================================================================
  // Static Variables

  static public String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/OnlineTableMappingElem.java#3 $$Change: 1174377 $";

  //====================================================================
  // instance variables
  String mPrefix;
  /**
   * Both values may be null. equals and hashCode treat null as matching only null.
   */
  String mSuffix;

  /**
   * Get the value of prefix.
   *
   * @return value of prefix.
   */
  public String getPrefix() {
    return mPrefix;
  }

  /**
   * Set the value of prefix
   *
   * @param pPrefix Value to assign to prefix.
   */
  public void setPrefix(String pPrefix) {
    // The value is assigned by reference, so an equal but distinct string still replaces the old
    // one.
    if (this.mPrefix != pPrefix) {
      this.mPrefix = pPrefix;
    }
  }
  
  /**
   * Get the value of suffix.
   *
   * @return value of suffix.
   */
  public String getSuffix() {
    return mSuffix;
  }

  /**
   * Set the value of suffix
   *
   * @param pSuffix Value to assign to suffix.
   */
  public void setSuffix(String pSuffix) {
    if (this.mSuffix != pSuffix) {
      this.mSuffix = pSuffix;
    }
  }

  /**
   * Defaulted constructor.
   */
  public OnlineTableMappingElem() {
  } // end of default constructor

  /**
   * Parameterized constructor.
   */
  public OnlineTableMappingElem(final String pPrefix, final String pSuffix) {
    mPrefix = pPrefix;
    mSuffix = pSuffix; 
  } // end of parameterized constructor


  /**
   * Copy all properties to the specified object.
   *
   * @param targetObject Object to which attributes are to be assigned.
   */
  public void copyPropertiesTo(OnlineTableMappingElem targetObject) {
    // Only prefix and suffix are copied. Nothing held by TableMappingElem is copied. A null target
    // throws NullPointerException.
    targetObject.setPrefix(this.getPrefix());
    targetObject.setSuffix(this.getSuffix());
  } // end of copyPropertiesTo method

  /**
   * Return String of all values.
   *
   * @return String representing all values of the <code>OnlineTableMappingElem</code>
   * instance on which this method was invoked.
   */
  public String toString() {
    final StringBuffer buf = new StringBuffer();
    buf.append(this.getClass().getName());

    buf.append("(");
    buf.append("prefix: " + getPrefix() + "  ");
    buf.append("suffix: " + getSuffix() + "  ");
    buf.append(")");

    return buf.toString();
  } // end of toString


  /**
   * Indicates whether some other object is "equal to" this one.
   *
   * @return true if this object is the same as the obj argument; false otherwise.
   */
  public boolean equals(Object pObj) {
    // Only prefix and suffix take part in the comparison. A break out of the do/while(false)
    // leaves result false.
    boolean result = true;

    if (!(pObj instanceof OnlineTableMappingElem)) {
      return false;
    }

    final OnlineTableMappingElem obj = (OnlineTableMappingElem) pObj;

    do {
      if (getPrefix() != obj.getPrefix()) {
        if (getPrefix() == null ||
            obj.getPrefix() == null ||
            !getPrefix().equals(obj.getPrefix())) {
          result = false;
          break;
        }
      }

      if (getSuffix() != obj.getSuffix()) {
        if (getSuffix() == null ||
            obj.getSuffix() == null ||
            !getSuffix().equals(obj.getSuffix())) {
          result = false;
          break;
        }
      }

    } while (false);

    return result;

  } // end of equals method

  /**
   * Compute the hashcode.
   *
   * @return hashcode value for the object on which this method is invoked.
   */
  public int hashCode() {
    // Example: prefix "a" (97) with a null suffix gives 97 * 29 = 2813. A null prefix with suffix
    // "a" gives 97, so swapping the values changes the hash.
    int ret = 0;

    ret *= 29;

    if (getPrefix() != null) {
      ret += getPrefix().hashCode();
    }

    ret *= 29;

    if (getSuffix() != null) {
      ret += getSuffix().hashCode();
    }

    return ret;
  } // end of hashCode

} // end of class OnlineTableMappingElem
