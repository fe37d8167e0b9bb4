package atg.deployment.server.definitionfile;

/**
 * Element configuration for the Agent element found in the deployment topology
 * file.
 *
 */
public class AgentElem {
  //====================================================================
  // Static Variables

  static public String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/definitionfile/AgentElem.java#3 $$Change: 1174377 $";

  //====================================================================
  // instance variables
  String mAgentName;
  /**
   * The arrays and the transport are held by reference: the constructor and the setters keep
   * whatever array they are given. Changing that array later also changes this element's toString,
   * equals and hashCode.
   */
  String[] mPrincipalAsset;
  String[] mIncludeAssetDestination;
  String[] mExcludeAssetDestination;
  DestinationMappingElem[] mVfsMappings;
  TransportElem mTransport;

  /**
   * Get the value of Agent Name.
   *
   * @return value of Agent Name.
   */
  public String getAgentName() {
    return mAgentName;
  }

  /**
   * Set the value of Agent Name.
   *
   * @param v Value to assign to Agent Name.
   */
  public void setAgentName(String  v) {
    // This compares references, so an equal but distinct string is still assigned. The same
    // pattern is used in every setter below.
    if (this.mAgentName != v) {
      this.mAgentName = v;
    }
  }

  /**
   * Get the array of principal assets.
   *  @return array of principal assets
   */
  public String[] getPrincipalAsset() {
    return mPrincipalAsset;
  }

  /**
   * Set the array of principal assets.
   *
   * @param pPrincipalAsset Value to assign to principal assets.
   */
  public void setPrincipalAsset(String[] pPrincipalAsset) {
    if (this.mPrincipalAsset != pPrincipalAsset) {
      this.mPrincipalAsset = pPrincipalAsset;
    }
  }
  
  /**
   * Get the value of includeAssetDestination.
   *
   * @return value of includeAssetDestination.
   */
  public String[] getIncludeAssetDestination() {
    return mIncludeAssetDestination;
  }

  /**
   * Set the value of includeAssetDestination.
   *
   * @param pIncludeAssetDestination Value to assign to includeAssetDestination.
   */
  public void setIncludeAssetDestination(String[]  pIncludeAssetDestination) {
    if (this.mIncludeAssetDestination != pIncludeAssetDestination) {
      this.mIncludeAssetDestination = pIncludeAssetDestination;
    }
  }
  
  /**
   * Get the value of excludeAssetDestination.
   *
   * @return value of excludeAssetDestination.
   */
  public String[] getExcludeAssetDestination() {
    return mExcludeAssetDestination;
  }

  /**
   * Set the value of excludeAssetDestination.
   *
   * @param pExcludeAssetDestination Value to assign to excludeAssetDestination.
   */
  public void setExcludeAssetDestination(String[]  pExcludeAssetDestination) {
    if (this.mExcludeAssetDestination != pExcludeAssetDestination) {
      this.mExcludeAssetDestination = pExcludeAssetDestination;
    }
  }

  /**
   * Get the array of vfs mappings.
   *
   * @return array of VFS mappings.
   */
  public DestinationMappingElem[] getVfsMappings() {
    return mVfsMappings;
  }

  /**
   * Set the array of vfs mappings.
   *
   * @param pVfsMappings Value to assign to vfs mappings.
   */
  public void setVfsMappings(DestinationMappingElem[] pVfsMappings) {
    if (this.mVfsMappings != pVfsMappings) {
      this.mVfsMappings = pVfsMappings;
    }
  }
  
  /**
   * Get the transport element.
   *
   * @return value of the transport element
   */
  public TransportElem getTransport() {
    return mTransport;
  }

  /**
   * Set the transport element.
   *
   * @param pTransport Value to assign to the transport element.
   */
  public void setTransport(TransportElem pTransport) {
    if (this.mTransport != pTransport) {
      this.mTransport = pTransport;
    }
  }
  

  /**
   * Defaulted constructor.
   */
  public AgentElem() {
  } // end of default constructor

  /**
   * Parameterized constructor.
   */
  public AgentElem(final String pAgentName, final String[] pPrincipalAsset, 
      final String[] pIncludeAssetDestination,
      final String[] pExcludeAssetDestination,
      final DestinationMappingElem[] pVfsMappings,
      final TransportElem pTransport) {
    // Any argument may be null. The constructor does no checks.
    mAgentName = pAgentName;
    mPrincipalAsset = pPrincipalAsset;
    mIncludeAssetDestination = pIncludeAssetDestination;
    mExcludeAssetDestination = pExcludeAssetDestination;
    mVfsMappings = pVfsMappings;
    mTransport = pTransport;
  } // end of parameterized constructor


  /**
   * Copy all properties to the specified object.
   *
   * @param targetObject Object to which attributes are to be assigned.
   */
  public void copyPropertiesTo(AgentElem targetObject) {
    // The target ends up sharing the same arrays and TransportElem instance as this element;
    // nothing is copied. A null target throws NullPointerException.
    targetObject.setAgentName(this.getAgentName());
    targetObject.setPrincipalAsset(this.getPrincipalAsset());
    targetObject.setIncludeAssetDestination(this.getIncludeAssetDestination());
    targetObject.setExcludeAssetDestination(this.getExcludeAssetDestination());
    targetObject.setVfsMappings(this.getVfsMappings());
    targetObject.setTransport(this.getTransport());
  } // end of copyPropertiesTo method

  /**
   * Return String of all values.
   *
   * @return String representing all values of the <code>AgentElem</code>
   * instance on which this method was invoked.
   */
  public String toString() {
    // Example: with agentName "a1", principalAsset {"x","y"} and every other field null, the
    // output is "...AgentElem(agentName: a1  transport: null  principalAsset:
    // [x,y]includeAssetDestination: null  excludeAssetDestination: null  vfsMappings: null  )". A
    // null list is followed by two spaces, but a bracketed list is followed by nothing.
    final StringBuffer buf = new StringBuffer();
    buf.append(this.getClass().getName());

    buf.append("(");
    buf.append("agentName: " + getAgentName() + "  ");
    buf.append("transport: " + getTransport() + "  ");
    final String[] principalAsset = getPrincipalAsset();

    buf.append("principalAsset: ");
    if (principalAsset  == null ) {
      buf.append("null  ");
    } else {
      buf.append("[");

      for (int i = 0; i < principalAsset.length; i++) {
        if (i > 0) {
          buf.append(",");
        }

        buf.append(principalAsset[i]);
      } // end of for

      buf.append("]");
    } // end of else

    final String[] includeAssetDestination = getIncludeAssetDestination();

    buf.append("includeAssetDestination: ");
    if (includeAssetDestination  == null ) {
      buf.append("null  ");
    } else {
      buf.append("[");

      for (int i = 0; i < includeAssetDestination.length; i++) {
        if (i > 0) {
          buf.append(",");
        }

        buf.append(includeAssetDestination[i]);
      } // end of for

      buf.append("]");
    } // end of else

    
    final String[] excludeAssetDestination = getExcludeAssetDestination();

    buf.append("excludeAssetDestination: ");
    if (excludeAssetDestination  == null ) {
      buf.append("null  ");
    } else {
      buf.append("[");

      for (int i = 0; i < excludeAssetDestination.length; i++) {
        if (i > 0) {
          buf.append(",");
        }

        buf.append(excludeAssetDestination[i]);
      } // end of for

      buf.append("]");
    } // end of else



    final DestinationMappingElem[] mappings = getVfsMappings();

    buf.append("vfsMappings: ");

    if (mappings  == null ) {
      buf.append("null  ");
    } else {
      buf.append("[");

      for (int i = 0; i < mappings.length; i++) {
        if (i > 0) {
          buf.append(",");
        }

        buf.append(mappings[i]);
      } // end of for

      buf.append("]");
    } // end of else

    buf.append(")");

    return buf.toString();
  } // end of toString


  /**
   * Indicates whether some other object is "equal to" this one.
   *
   * @return true if this object is the same as the obj argument; false otherwise.
   */
  public boolean equals(Object pObj) {
    // Name or transport mismatches break out of the do/while(false) and return result. Array
    // mismatches return false directly. Both paths give the same answer.
    boolean result = true;

    if (!(pObj instanceof AgentElem)) {
      return false;
    }

    final AgentElem obj = (AgentElem) pObj;

    do {
      // If both values are null, or both are the same instance, they count as equal. If only one
      // is null, they differ.
      if (getAgentName() != obj.getAgentName()) {
        if (getAgentName() == null ||
            obj.getAgentName() == null ||
            !getAgentName().equals(obj.getAgentName())) {
          result = false;
          break;
        }
      }

      // This depends on TransportElem.equals for non-identical transports.
      if (getTransport() != obj.getTransport()) {
        if (getTransport() == null ||
            obj.getTransport() == null ||
            !getTransport().equals(obj.getTransport())) {
          result = false;
          break;
        }
      }


      final String[] principalAsset1 = getPrincipalAsset();
      final String[] principalAsset2 = obj.getPrincipalAsset();

      // The arrays must match element by element and in the same order. A null array never equals
      // an empty one. Null elements match only null elements.
      if (principalAsset1 != principalAsset2) {
        if (principalAsset1 == null || principalAsset2 == null) {
          return false;
        }

        if (principalAsset1.length != principalAsset2.length) {
          return false;
        }

        for (int i = 0; i < principalAsset1.length; i++) {
          if (principalAsset1[i] != principalAsset2[i]) {
            if (principalAsset1[i] == null || principalAsset2[i] == null) {
              return false;
            }

            if (!principalAsset1[i].equals(principalAsset2[i])) {
              return false;
            }
          }
        }
      }

      final String[] includeAssetDestination1 = getIncludeAssetDestination();
      final String[] includeAssetDestination2 = obj.getIncludeAssetDestination();

      if (includeAssetDestination1 != includeAssetDestination2) {
        if (includeAssetDestination1 == null || includeAssetDestination2 == null) {
          return false;
        }

        if (includeAssetDestination1.length != includeAssetDestination2.length) {
          return false;
        }

        for (int i = 0; i < includeAssetDestination1.length; i++) {
          if (includeAssetDestination1[i] != includeAssetDestination2[i]) {
            if (includeAssetDestination1[i] == null || includeAssetDestination2[i] == null) {
              return false;
            }

            if (!includeAssetDestination1[i].equals(includeAssetDestination2[i])) {
              return false;
            }
          }
        }
      }

      
      final String[] excludeAssetDestination1 = getExcludeAssetDestination();
      final String[] excludeAssetDestination2 = obj.getExcludeAssetDestination();

      if (excludeAssetDestination1 != excludeAssetDestination2) {
        if (excludeAssetDestination1 == null || excludeAssetDestination2 == null) {
          return false;
        }

        if (excludeAssetDestination1.length != excludeAssetDestination2.length) {
          return false;
        }

        for (int i = 0; i < excludeAssetDestination1.length; i++) {
          if (excludeAssetDestination1[i] != excludeAssetDestination2[i]) {
            if (excludeAssetDestination1[i] == null || excludeAssetDestination2[i] == null) {
              return false;
            }

            if (!excludeAssetDestination1[i].equals(excludeAssetDestination2[i])) {
              return false;
            }
          }
        }
      }

      
      final DestinationMappingElem[] mappings1 = getVfsMappings();
      final DestinationMappingElem[] mappings2 = obj.getVfsMappings();

      if (mappings1 != mappings2) {
        if (mappings1 == null || mappings2 == null) {
          return false;
        }

        if (mappings1.length != mappings2.length) {
          return false;
        }

        for (int i = 0; i < mappings1.length; i++) {
          // Each pair of non-identical mappings is compared with DestinationMappingElem.equals.
          if (mappings1[i] != mappings2[i]) {
            if (mappings1[i] == null || mappings2[i] == null) {
              return false;
            }

            if (!mappings1[i].equals(mappings2[i])) {
              return false;
            }
          }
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
    // Each field and each array element multiplies the running value by 29 and then adds its own
    // hash. Overflow wraps silently. The first multiply acts on 0 and has no effect. Example:
    // agentName "a" (hash 97) with everything else null gives 97 * 29 = 2813.
    int ret = 0;

    ret *= 29;

    if (getAgentName() != null) {
      ret += getAgentName().hashCode();
    }

    ret *= 29;

    // equals and hashCode stay consistent only if TransportElem.hashCode agrees with its equals.
    if (getTransport() != null) {
      ret += getTransport().hashCode();
    }
    
    final String[] principalAsset = getPrincipalAsset();

    // A null array and an empty array both add nothing here. That keeps the hash consistent with
    // equals, even though equals tells them apart.
    if (principalAsset != null) {
      for (int i = 0; i < principalAsset.length; i++) {
        ret *= 29;

        if (principalAsset[i] != null) {
          ret += principalAsset[i].hashCode();
        }
      } // end of for ()
    } // end of if

    final String[] includeAssetDestination = getIncludeAssetDestination();

    if (includeAssetDestination != null) {
      for (int i = 0; i < includeAssetDestination.length; i++) {
        ret *= 29;

        if (includeAssetDestination[i] != null) {
          ret += includeAssetDestination[i].hashCode();
        }
      } // end of for ()
    } // end of if

 
    final String[] excludeAssetDestination = getExcludeAssetDestination();

    if (excludeAssetDestination != null) {
      for (int i = 0; i < excludeAssetDestination.length; i++) {
        ret *= 29;

        if (excludeAssetDestination[i] != null) {
          ret += excludeAssetDestination[i].hashCode();
        }
      } // end of for ()
    } // end of if


    
    // Each mapping is hashed with DestinationMappingElem.hashCode, which matches its equals.
    final DestinationMappingElem[] mappings = getVfsMappings();

    if (mappings != null) {
      for (int i = 0; i < mappings.length; i++) {
        ret *= 29;

        if (mappings[i] != null) {
          ret += mappings[i].hashCode();
        }
      } // end of for ()
    } // end of if

    return ret;
  } // end of hashCode


} // end of class AgentElem
