package atg.deployment.server.ui;

import java.util.HashMap;

/** 
 * The wrapper object for DynamicBeans. 
 */
class MapOfArray extends HashMap {}
