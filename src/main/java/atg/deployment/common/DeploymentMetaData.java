package atg.deployment.common;

import java.util.Collection;
import java.util.Map;

/**
 * Structure that describes what parts of a deployment will be altered.
 * It maintains, for each container, a list of affected assets.
 * The DeploymentMetaData object can be queried at various stages in the
 * deployment life cycle, to ensure that all the necessary processing is
 * done.
 */
public interface DeploymentMetaData {
  /**
   * Interface fields are implicitly public, static and final, so this constant cannot be
   * reassigned, unlike the CLASS_VERSION fields of the classes in this package.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/DeploymentMetaData.java#3 $$Change: 1174377 $";

  /**
   * Get a map containing an entry for each affected container, with a list
   * of affected assets in that container.
   * Description fields are not initialised.
   */
  public Map<String,Collection<AffectedAsset>> getAllAffectedAssets() throws DeploymentException;

  /**
   * Get the list of assets that might be affected by the deployment
   * in a given container.
   * Description fields are not initialised.
   */
  public Collection<AffectedAsset> getAffectedAssets(String pContainer) throws DeploymentException;

  /**
   * Get the list of assets of a given type that might be affected by the
   * deployment in a given container.
   * Description fields are not initialised.
   */
  public Collection<AffectedAsset> getAffectedAssets(String pContainer,String pAssetType) throws DeploymentException;

  /**
   * Check if the given container is going to be affected at all.
   */
  public boolean wasAffected(String pContainer) throws DeploymentException;

  /**
   * Check if the given container, and asset type, is going to be affected at all.
   */
  public boolean wasAffected(String pContainer,String pAssetType) throws DeploymentException;

  /**
   * Check if the given asset is going to be affected at all.
   */
  public boolean wasAffected(String pContainer,String pAssetType,String pAssetName) throws DeploymentException;

  /**
   * Get the assets affected by the given operation type, mapping each
   * container to a collection of affected assets.
   */
  public Map<String,Collection<AffectedAsset>> getAffectedAssets(DeploymentOperationType pOperation) throws DeploymentException;

  /**
   * Add an affected asset.
   */
  public void addAffectedAsset(String pAssetName,ContainerType pContainerType,String pContainer,String pAssetType,DeploymentOperationType pOperation);

  /**
   * collection<String> (list of asset type names) of all asset
   * types affected in the given container.
   */
  public Collection<String> getAffectedTypes(String pContainer) throws DeploymentException;

  /**
   * Get the list of affected repository containers.
   */
  public Collection<String> getAffectedRepositoryContainers() throws DeploymentException;

  /**
   * Get the list of affected file containers.
   */
  public Collection<String> getAffectedFileContainers() throws DeploymentException;

  /**
   * Modifies the types of the affected assets so as to make it a reverse
   * snapshot: i.e. remove the assets that will be added to the target snapshot,
   * and add the assets that will be dropped.
   * For containers that do not support changes, do not alter the list of affected
   * assets: it would change it from everything to nothing.
   * (only valid for a calculated deployment)
   */
  public void reverse();

}
