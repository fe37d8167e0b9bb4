package atg.deployment.server.definitionfile;

/**
 * Package local bean implementation 
 *
 * @see atg.xml.beans.ElemToBean
 */
public class DestinationMappingElem {
  //====================================================================
  // Static Variables

  static public String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/DestinationMappingElem.java#3 $$Change: 1174377 $";

  //====================================================================
  // instance variables
  String mSourceVFS;
  /**
   * Either path may be null. equals treats two nulls as matching.
   */
  String mDestinationVFS;

  /**
   * Get the value of source vfs.
   *
   * @return value of source vfs.
   */
  public String getSourceVFS() {
    return mSourceVFS;
  }

  /**
   * Set the value of source vfs
   *
   * @param pSourceVFS Value to assign to source vfs.
   */
  public void setSourceVFS(String pSourceVFS) {
    // The value is assigned by reference whether or not an equal string is already held.
    if (this.mSourceVFS != pSourceVFS) {
      this.mSourceVFS = pSourceVFS;
    }
  }

  /**
   * Get the value of destination vfs.
   *
   * @return value of destination vfs.
   */
  public String getDestinationVFS() {
    return mDestinationVFS;
  }

  /**
   * Set the value of destination vfs
   *
   * @param pDestinationVFS Value to assign to destination vfs.
   */
  public void setDestinationVFS(String pDestinationVFS) {
    if (this.mDestinationVFS != pDestinationVFS) {
      this.mDestinationVFS = pDestinationVFS;
    }
  }

  /**
   * Defaulted constructor.
   */
  public DestinationMappingElem() {
  } // end of default constructor

  /**
   * Parameterized constructor.
   */
  public DestinationMappingElem(final String pSourceVFS, final String pDestinationVFS) {
    mSourceVFS = pSourceVFS;
    mDestinationVFS = pDestinationVFS;
  } // end of parameterized constructor


  /**
   * Copy all properties to the specified object.
   *
   * @param targetObject Object to which attributes are to be assigned.
   */
  public void copyPropertiesTo(DestinationMappingElem targetObject) {
    // Strings are immutable, so sharing them with the target is enough. A null target throws
    // NullPointerException.
    targetObject.setSourceVFS(this.getSourceVFS());
    targetObject.setDestinationVFS(this.getDestinationVFS());
  } // end of copyPropertiesTo method

  /**
   * Return String of all values.
   *
   * @return String representing all values of the <code>DestinationMappingElem</code>
   * instance on which this method was invoked.
   */
  public String toString() {
    // Example: source "a" and destination "b" print as "...DestinationMappingElem(sourceVFS: a
    // destinationVFS: b  )".
    final StringBuffer buf = new StringBuffer();
    buf.append(this.getClass().getName());

    buf.append("(");
    buf.append("sourceVFS: " + getSourceVFS() + "  ");
    buf.append("destinationVFS: " + getDestinationVFS() + "  ");
    buf.append(")");

    return buf.toString();
  } // end of toString


  /**
   * Indicates whether some other object is "equal to" this one.
   *
   * @return true if this object is the same as the obj argument; false otherwise.
   */
  public boolean equals(Object pObj) {
    // Both fields must match. null equals only null, and otherwise String.equals decides. An
    // instance of a subclass can compare equal to this class.
    boolean result = true;

    if (!(pObj instanceof DestinationMappingElem)) {
      return false;
    }

    final DestinationMappingElem obj = (DestinationMappingElem) pObj;

    do {
      if (getSourceVFS() != obj.getSourceVFS()) {
        if (getSourceVFS() == null ||
            obj.getSourceVFS() == null ||
            !getSourceVFS().equals(obj.getSourceVFS())) {
          result = false;

          break;
        }
      }

      if (getDestinationVFS() != obj.getDestinationVFS()) {
        if (getDestinationVFS() == null ||
            obj.getDestinationVFS() == null ||
            !getDestinationVFS().equals(obj.getDestinationVFS())) {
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
    // The field order matters. Example: source "a" (97) and destination "b" (98) give 97 * 29 + 98
    // = 2911, while the swapped pair gives 98 * 29 + 97 = 2939.
    int ret = 0;

    ret *= 29;

    if (getSourceVFS() != null) {
      ret += getSourceVFS().hashCode();
    }

    ret *= 29;

    if (getDestinationVFS() != null) {
      ret += getDestinationVFS().hashCode();
    }

    return ret;
  } // end of hashCode


} // end of class DestinationMappingElem
