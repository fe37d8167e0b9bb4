package atg.deployment.common;

/**
 * An AffectedAsset has a handful of properties common to all assets. An affected
 * asset represents a single asset that is not nested.
 * 
 *
 */
public interface AffectedAsset
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/AffectedAsset.java#3 $$Change: 1174377 $";

  //---------------------------------------
  // Property accessor methods
  //---------------------------------------
  /**
   * Container type
   *
   * @return Container type
   */
  public ContainerType getContainerType();

  /**
   * Container path
   *
   * @return Container path
   */
  public String getContainerPath();

  /**
   * Identifier for the affected asset
   *
   * @return Get identifier
   */
  public String getIdentifier();

  /**
   * Get the affected asset type
   *
   * @return Asset type
   */
  public String getAssetType();

  /**
   * Operation on the affected asset
   *
   * @return Operation
   */
  public DeploymentOperationType getOperation();
}
