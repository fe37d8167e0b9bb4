package atg.epub.validation;

import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.util.ResourceBundle;

/**
 * SnapshotValidator ensures that the state of all snapshot items in the repository
 * is valid. Specifically it ensures that all snapshots have a non-null parent.
 *
 **/
public class SnapshotValidator implements SingletonValidationService {

  /**
   * Revision number for this class
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/SnapshotValidator.java#3 $$Change: 1174377 $";

  /**
  * Resource bundle name.
  **/
  static final String RESOURCE_BUNDLE_NAME = "atg.epub.validation.Resources";

  /**
  * Resource bundle for messages.
  **/
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  //---------------------------------------------------------------------------
  // method: getValidationServiceName
  //---------------------------------------------------------------------------
  
  /**
   * Returns the friendly name of the service in the default locale.
   */
  public String getValidationServiceName() {
    return ResourceUtils.getMsgResource("SnapshotValidatorName", RESOURCE_BUNDLE_NAME, sResourceBundle);
  }

  //---------------------------------------------------------------------------
  // method: resetService
  //---------------------------------------------------------------------------
  
  /**
   * Takes any actions necessary to return the service to the same state
   * that it was before <code>execute()</code> was called. The <code>ValidationManager</code>
   * does insure that this is complete, especially if the <code>Validator</code> has configurable
   * properties. 
   */
  public void resetService() {}

  //---------------------------------------------------------------------------
  // method: execute
  //---------------------------------------------------------------------------
  
  /**
   *
   * @param pHandler  the error handler to output any necessary
   */
  public void execute(ErrorHandler pHandler) {
    PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
    // Snapshots are read from the version manager's repository, the same one that holds the
    // branches.
    MutableRepository rep = config.getVersionManager().getRepository();

    RepositoryItem[] snapshots = null;
    try {
      RepositoryView rv = rep.getView("snapshot");
      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();
      snapshots = rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetSnapshots", 
        RESOURCE_BUNDLE_NAME, sResourceBundle, new String[] {e.getMessage()}), this);
      if (pHandler.isLoggingError()) pHandler.logError(e);
      // A failed snapshot query records only that error, and no snapshot is checked.
      return;
    }

    // Every snapshot must have a parent. Each parentless snapshot gets its own error, giving its
    // name and repository id.
    for (int i = 0; snapshots != null && i < snapshots.length; i++) {
      // make sure the parent is not null
      RepositoryItem parent = (RepositoryItem) snapshots[i].getPropertyValue("parent");
      if (parent == null) {
        pHandler.addError(ResourceUtils.getMsgResource("snapshotParentIsNull", 
                                                        RESOURCE_BUNDLE_NAME, 
                                                        sResourceBundle, 
                                                        new String[]{(String)snapshots[i].getPropertyValue("name") +
                                                        "(id: " + snapshots[i].getRepositoryId() + ")"}), this);
      }
    }
  }

}
