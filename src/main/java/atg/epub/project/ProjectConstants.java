/*
 * Collects constants shared by project code: history action and type strings, workflow task and
 * outcome names, two integer error codes, four access rights and two lazily cached EPubHomes
 * lookups. Each getter fetches from Homes by a fixed key on first use and returns the cached
 * object afterwards.
 */
package atg.epub.project;

import atg.datamodel.Homes;
import atg.security.AccessRight;
import atg.security.StandardAccessRights;

public class ProjectConstants
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/ProjectConstants.java#3 $$Change: 1174377 $";
  /**
   * Both caches start null and are filled only by the getters below, so nothing is looked up
   * before first use.
   */
  private static EPubHomes sPersistentHomes = null;
  private static EPubHomes sBeanHomes = null;

  /**
   * These are the keys passed to Homes.getHomes: the repository key backs getPersistentHomes and
   * the bean key backs getBeanHomes.
   */
  static final String EPUB_REPOSITORY_HOME = "EPublishing/repository";
  static final String EPUB_BEAN_HOME = "EPublishing/bean";
  static final String EPUB_WORKSPACE_PREFIX = "epub-";
  public static final String HISTORY_CREATE_ACTION = "create";
  public static final String HISTORY_COMMENT_ACTION = "comment";
  public static final String HISTORY_CHECKIN_ACTION = "checkin";
  public static final String HISTORY_REJECT_FOR_DEPLOYMENT_ACTION = "rejectDeployment";
  public static final String HISTORY_PROJECT_COMPLETE_ACTION = "complete";
  public static final String HISTORY_RENOUNCE_ACTION = "renounceProject";
  public static final String HISTORY_SYSTEM_TYPE = "system";
  public static final String HISTORY_WORKFLOW_TYPE = "workflow";
  public static final String HISTORY_USER_MESSAGE_ACTION = "userMessage";
  public static final String HISTORY_PROCESSED_USER_MESSAGE_ACTION = "processedUserMessage";
  static final String WRITE_LOCK_KEY = "atg.workflow.process.action.CheckInWorkspace";
  public static final String WAIT_FOR_DEPLOYMENT_COMPLETION_TASK = "waitForDeploymentCompletion";
  public static final String DEPLOYMENT_SUCCESS_OUTCOME = "deploymentSuccess";
  public static final String CANCEL_DEPLOYMENT_OUTCOME = "cancelDeployment";
  public static final String IMPORT_ASSETS_TASK = "importAssets";
  public static final String CHECKIN_AND_DEPLOY_OUTCOME = "checkinAndDeploy";
  public static final int ASSETS_UP_TO_DATE_ERROR_CODE = 1000;
  public static final int RUNNING_DEPLOYMENT_ERROR_CODE = 2000;
  /**
   * Read, write, list and destroy, in that order.
   */
  public static final AccessRight[] ACCESS_RIGHTS = {StandardAccessRights.READ,
    StandardAccessRights.WRITE, StandardAccessRights.LIST,
    StandardAccessRights.DESTROY};

  /**
   * Method to access the local home for EPublishing Persistent repository beans,
   * looked up once and then cached.
   */
  public static EPubHomes getPersistentHomes()
  {
    // The lookup repeats on any call that finds the field still null, including after a lookup
    // that returned null. A non-null result that is not an EPubHomes fails the cast with
    // ClassCastException.
    if (sPersistentHomes == null) {
      sPersistentHomes = (EPubHomes) Homes.getHomes(EPUB_REPOSITORY_HOME);
    }
    return sPersistentHomes;
  }

  public static EPubHomes getBeanHomes()
  {
    // Same lazy pattern with its own cache field, so the bean and repository homes are looked up
    // and held separately.
    if (sBeanHomes == null) {
      sBeanHomes = (EPubHomes) Homes.getHomes(EPUB_BEAN_HOME);
    }
    return sBeanHomes;
  }


}
