package atg.deployment.sci;

/**
 * Service that holds a selective cache invalidation threshold controller.
 * 
 */
public interface SelectiveCacheInvalidationService {
	/**
	 * Implementations pass events through the controller held here before the events are used.
	 */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/sci/SelectiveCacheInvalidationService.java#3 $$Change: 1174377 $";

	/**
	 * Sets the selective cache invalidation threshold controller.
	 *
	 * @param pSelectiveCacheInvalidationThresholdController the new selective cache invalidation threshold controller
	 */
	public void setSelectiveCacheInvalidationThresholdController(SelectiveCacheInvalidationThresholdController pSelectiveCacheInvalidationThresholdController);

	/**
	 * Gets the selective cache invalidation threshold controller.
	 *
	 * @return the selective cache invalidation threshold controller
	 */
	public SelectiveCacheInvalidationThresholdController getSelectiveCacheInvalidationThresholdController();
}
