package atg.deployment.server.definitionfile;

/**
 * Package local bean implementation 
 *
 * @see atg.xml.beans.ElemToBean
 */
public class RepositoryMappingElem {
  //====================================================================
  // Static Variables

  static public String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/RepositoryMappingElem.java#3 $$Change: 1174377 $";

  //====================================================================
  // instance variables
  String mSourceRepository;
  /**
   * Both names may be null. The constructor and setters do no checks.
   */
  String mDestinationRepository;

  /**
   * Get the value of source repository name
   *
   * @return String representing the source repository name.
   */
  public String getSourceRepository() {
    return mSourceRepository;
  }

  /**
   * Set the value of Source Repository
   *
   * @param pSourceRepository Name of the source repository.
   */
  public void setSourceRepository(String pSourceRepository) {
    // The value is assigned by reference, so an equal but distinct string still replaces the old
    // one.
    if (this.mSourceRepository != pSourceRepository) {
      this.mSourceRepository = pSourceRepository;
    }
  }

  /**
   * Get the value of destination repository name
   *
   * @return String representing the destination repository name.
   */
  public String getDestinationRepository() {
    return mDestinationRepository;
  }

  /**
   * Set the value of Destination Repository
   *
   * @param pDestinationRepository Name of the destination repository.
   */
  public void setDestinationRepository(String pDestinationRepository) {
    if (this.mDestinationRepository != pDestinationRepository) {
      this.mDestinationRepository = pDestinationRepository;
    }
  }

  /**
   * Defaulted constructor.
   */
  public RepositoryMappingElem() {
  } // end of default constructor

  /**
   * Parameterized constructor.
   */
  public RepositoryMappingElem(final String pSourceRepository, final String pDestinationRepository) {
    mSourceRepository = pSourceRepository;
    mDestinationRepository = pDestinationRepository;
  } // end of parameterized constructor


  /**
   * Copy all properties to the specified object.
   *
   * @param targetObject Object to which attributes are to be assigned.
   */
  public void copyPropertiesTo(RepositoryMappingElem targetObject) {
    // Only the two names are copied, and the strings are shared. A null target throws
    // NullPointerException.
    targetObject.setSourceRepository(this.getSourceRepository());
    targetObject.setDestinationRepository(this.getDestinationRepository());
  } // end of copyPropertiesTo method

  /**
   * Return String of all values.
   *
   * @return String representing all values of the <code>RepositoryMappingElem</code>
   * instance on which this method was invoked.
   */
  public String toString() {
    // Example: source "a" and destination "b" print as "...RepositoryMappingElem(sourceRepository:
    // a  destinationRepository: b  )". A null field prints as "null".
    final StringBuffer buf = new StringBuffer();
    buf.append(this.getClass().getName());

    buf.append("(");
    buf.append("sourceRepository: " + getSourceRepository() + "  ");
    buf.append("destinationRepository: " + getDestinationRepository() + "  ");
    buf.append(")");

    return buf.toString();
  } // end of toString


  /**
   * Indicates whether some other object is "equal to" this one.
   *
   * @return true if this object is the same as the obj argument; false otherwise.
   */
  public boolean equals(Object pObj) {
    // The source and destination must both match. null equals only null.
    boolean result = true;

    if (!(pObj instanceof RepositoryMappingElem)) {
      return false;
    }

    final RepositoryMappingElem obj = (RepositoryMappingElem) pObj;

    do {
      // If the references are identical, including both null, the string comparison is skipped.
      if (getSourceRepository() != obj.getSourceRepository()) {
        if (getSourceRepository() == null ||
            obj.getSourceRepository() == null ||
            !getSourceRepository().equals(obj.getSourceRepository())) {
          result = false;

          break;
        }
      }

      if (getDestinationRepository() != obj.getDestinationRepository()) {
        if (getDestinationRepository() == null ||
            obj.getDestinationRepository() == null ||
            !getDestinationRepository().equals(obj.getDestinationRepository())) {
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
    // The source name is weighted by 29 and the destination is added last. Example: source "a"
    // (97) and destination "b" (98) give 2911. Swapping them gives 2939.
    int ret = 0;

    ret *= 29;

    if (getSourceRepository() != null) {
      ret += getSourceRepository().hashCode();
    }

    ret *= 29;

    if (getDestinationRepository() != null) {
      ret += getDestinationRepository().hashCode();
    }

    return ret;
  } // end of hashCode


} // end of class RepositoryMappingElem
