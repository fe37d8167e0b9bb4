package atg.deployment.server.topology;

/**
 *
 * Enumeration of possible target types
 *
 */
public class TargetTypeEnum extends atg.core.util.Enum
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TargetTypeEnum.java#3 $"
      + "$Change: 1174377 $";


  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Private constructor.
   *
   * @param pName the name of the target type.
   * @param pOrdinalValue constant for this enumerator.
   */
  private TargetTypeEnum(String pName, int pOrdinalValue)
  {
    // The constructor is private, so WORKFLOW and ONE_OFF are the only instances, and the wrapper
    // classes can compare them with ==.
    super(pName, pOrdinalValue);
  }


  //-------------------------------------
  // Singleton values of the enumeration.
  //-------------------------------------

  // This enumeration depends on order of declaration.  The ordinal value
  // specified below depends on it representing that order.

  /** Enumeration value for workflow target */
  public static final TargetTypeEnum WORKFLOW =
    new TargetTypeEnum("WORKFLOW", 0); 
  
  /** Enumeration value for one-off target */
  public static final TargetTypeEnum ONE_OFF =
    new TargetTypeEnum("ONE-OFF", 1);
  
  
  /**
   * Returns the manifest constant name for this enum
   *
   * @return Manifest constant name.
   */
  public String getAsConstant()
  {
    // The cases must match the ordinals passed to the constructor: 0 for WORKFLOW and 1 for
    // ONE_OFF. The second returns the hyphenated "ONE-OFF", not the field name. Any other ordinal
    // yields null.
    switch (getOrdinal())
    {
      case 0: return "WORKFLOW";
      case 1: return "ONE-OFF";
      default: return null;
    } // end -- switch
  }


  /**
   * Returns the ordinal value of this enumeration.
   *
   * @return the ordinal value as an integer.
   */
  public int getOrdinalValue()
  {
    // This gives the same value as the inherited getOrdinal: 0 for WORKFLOW and 1 for ONE_OFF.
    return getOrdinal();
  }
} // end-- class TargetTypeEnum
