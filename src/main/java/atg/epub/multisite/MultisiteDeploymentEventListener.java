package atg.epub.multisite;

import atg.adapter.gsa.GSARepository;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.multisite.MultisiteSnapshotDeploymentHandler;
import atg.multisite.SiteManager;
import atg.nucleus.GenericService;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Multisite implementation of the DeploymentEventListener.
 * 
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/multisite/MultisiteDeploymentEventListener.java#4 $
 **/
public class MultisiteDeploymentEventListener 
  extends GenericService
  implements DeploymentEventListener
{

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/multisite/MultisiteDeploymentEventListener.java#4 $$Change: 1179550 $";

  //----------------------------------------
  // Instance Variables:
  //----------------------------------------

  /**
   * Listeners for site configuration changes.
   **/
  private MultisiteSnapshotDeploymentHandler [] mSiteConfigurationChangeHandlers;
  /**
   * Listeners for site group changes.
   **/
  private MultisiteSnapshotDeploymentHandler [] mSiteGroupChangeHandlers;
  
  /**
   * SiteManager for checking item types to determine
   * if a deployed snapshot requires multisite handling.
   **/
  protected SiteManager mSiteManager;
  //---------------------------------------------------------------------------
  // property: SiteConfigurationChangeHandlers
  //---------------------------------------------------------------------------

  /**
   * Set the listeners for site configuration changes.
   **/
  public void setSiteConfigurationChangeHandlers(MultisiteSnapshotDeploymentHandler[] pSiteConfigurationChangeHandlers) {
    mSiteConfigurationChangeHandlers = pSiteConfigurationChangeHandlers;
  }

  /**
   * Get the listeners for site configuration changes.
   **/
  public MultisiteSnapshotDeploymentHandler[] getSiteConfigurationChangeHandlers() {
    return mSiteConfigurationChangeHandlers;
  }

  //---------------------------------------------------------------------------
  // property: SiteGroupChangeHandlers
  //---------------------------------------------------------------------------

  /**
   * Set the listeners for site group changes.
   **/
  public void setSiteGroupChangeHandlers(MultisiteSnapshotDeploymentHandler[] pSiteGroupChangeHandlers) {
    mSiteGroupChangeHandlers = pSiteGroupChangeHandlers;
  }

  /**
   * Get the listeners for site group changes.
   **/
  public MultisiteSnapshotDeploymentHandler[] getSiteGroupChangeHandlers() {
    return mSiteGroupChangeHandlers;
  }

  //----------------------------------------
  /**
   * The SiteManager to use when determining
   * which items in a Snapshot are relevant to 
   * Multisite.
   **/  
  public SiteManager getSiteManager() {
    return mSiteManager;
  }

  //----------------------------------------
  /**
   * The SiteManager to use when determining
   * which items in a Snapshot are relevant to 
   * Multisite.
   **/
  public void setSiteManager(SiteManager pSiteManager) {
    mSiteManager = pSiteManager;
  }

  /**
   * Handle a DeploymentEvent when a snapshot is deployed.
   **/
  @Override
  public void deploymentEvent(DeploymentEvent pEvent) {
    // A null event is ignored rather than treated as an error.
    if (pEvent == null) {
      return;
    }
    // Make sure the event is for deployment (state 2)
    if (pEvent.getNewState() != DeploymentEvent.DEPLOYMENT_COMPLETE)
      return;
    // Make sure there is something to do
    if (((getSiteConfigurationChangeHandlers() == null || getSiteConfigurationChangeHandlers().length == 0) && 
         (getSiteGroupChangeHandlers() == null || getSiteGroupChangeHandlers().length == 0)))
      return;
    // Maps each repository's absolute name to the set of item types this deployment touched.
    Map repos = pEvent.getAffectedItemTypes();
    if (repos == null)
      return;
    // A site manager must be configured before deployment events arrive; it is used here without a
    // null check.
    SiteManager manager = getSiteManager();
    if (manager.getSiteRepository() == null)
      return;
    Set types = null;
    // The key is the site repository's absolute name, and the cast requires that repository to be
    // a GSARepository. A null set means this deployment did not touch the site repository.
    types = (Set) repos.get(((GSARepository)manager.getSiteRepository()).getAbsoluteName());
    if (types == null)
      return;
    // Handlers always receive a non-null id. When the event has none, "deployment-" followed by
    // the current time in milliseconds is used.
    String deploymentId = pEvent.getDeploymentID();
    if (deploymentId == null) {
      deploymentId = (new String("deployment-" + System.currentTimeMillis()));
    }
    // Each flag is set when at least one deployed type belongs to its category, so one deployment
    // can notify both handler lists.
    boolean hasSite = !Collections.disjoint(types, manager.getAllTouchpointItemTypes());
    boolean hasGroup = !Collections.disjoint(types, manager.getAllSiteGroupItemTypes());
    // The earlier check only guarantees that one list is non-empty, so each list is still checked
    // for null here.
    if (hasSite && getSiteConfigurationChangeHandlers() != null) {     
      // dispatch site change event to all handlers
      for (int i = 0; i < getSiteConfigurationChangeHandlers().length; i++) {
        // Handlers run synchronously in array order. An exception from one skips the remaining
        // handlers, including every site group handler.
        getSiteConfigurationChangeHandlers()[i].handleMultisiteChangeEvent(deploymentId);
      }
    }
    if (hasGroup && getSiteGroupChangeHandlers() != null) {     
      // dispatch site group change event to all handlers
      for (int i = 0; i < getSiteGroupChangeHandlers().length; i++) {
        getSiteGroupChangeHandlers()[i].handleMultisiteChangeEvent(deploymentId);
      }
    }
  }
}
