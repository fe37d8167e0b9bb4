package atg.epub.validation;

import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.ResourceBundle;

/**
 * ProjectValidator ensures that the Project configuration data
 * contained within the repository is valid. Specifically it ensures
 * that the following:
 * <UL>
 * <LI> Every Project refers to a valid workspace.
 * <LI> Every Project which is checked in has a checkin date.
 * <LI> The checkedIn and editable properties are consistent.
 * </UL>
 *
 *
 **/
public class ProjectValidator implements SingletonValidationService {

  /**
   * Revision number for this class
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/ProjectValidator.java#3 $$Change: 1174377 $";

  /**
  * Resource bundle name.
  **/
  static final String RESOURCE_BUNDLE_NAME = "atg.epub.validation.Resources";

   /**
  * Resource bundle for messages.
  **/
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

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
  // method: getValidationServiceName
  //---------------------------------------------------------------------------

  /**
   * Returns the friendly name of the service in the default locale.
   */
  public String getValidationServiceName() {
    return ResourceUtils.getMsgResource("ProjectValidatorName", RESOURCE_BUNDLE_NAME, sResourceBundle);
  }

   //---------------------------------------------------------------------------
  // method: execute
  //---------------------------------------------------------------------------
  
  /**
   *
   * @param pHandler  the error handler to output any necessary
   */
  public void execute(ErrorHandler pHandler) {
    PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();

    Repository rep = config.getPublishingRepository();
    VersionManager vm = config.getVersionManager();
    
    RepositoryItem[] projects = null;
    Workspace wksp = null;
    try {
      RepositoryView rv = rep.getView("project");
      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();
      projects = rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetProjects", 
        RESOURCE_BUNDLE_NAME, sResourceBundle, new String[] {e.getMessage()}), this);
      if (pHandler.isLoggingError()) pHandler.logError(e);
      return;
    }

    for (int i = 0; projects != null && i < projects.length; i++) {

      String workspaceName = (String)projects[i].getPropertyValue("workspace");

      if (workspaceName == null) {
        // Without a workspace name there is nothing to look up, so the project is skipped.
        pHandler.addError(ResourceUtils.getMsgResource("workspaceNameIsNull",
                                                       RESOURCE_BUNDLE_NAME, sResourceBundle,
                                                       new String[]{(String)projects[i].getPropertyValue("displayName"),
                                                                    projects[i].getRepositoryId()}), this);
        continue;
      }

      try {
        // wksp is reassigned on every successful lookup. A VersionException is only logged, and
        // the project is skipped without an error entry.
        wksp = vm.getWorkspaceByName(workspaceName);
      } catch (VersionException e) {
        if (pHandler.isLoggingError()) pHandler.logError(e);
        continue;
      }

      if (wksp == null) {
        pHandler.addError(ResourceUtils.getMsgResource("workspaceDoesNotExist",
                                                       RESOURCE_BUNDLE_NAME, sResourceBundle,
                                                       new String[]{workspaceName, 
                                                                    (String)projects[i].getPropertyValue("displayName"),
                                                                    projects[i].getRepositoryId()}), this);
        // Every remaining check compares against the workspace, so they cannot run without it.
        continue;
      }

      // checkedIn is unboxed in every check below and must be non-null. editable is unboxed only
      // when checkedIn is true, because && short-circuits.
      Boolean checkedIn = (Boolean) projects[i].getPropertyValue("checkedIn");
      Boolean editable  = (Boolean) projects[i].getPropertyValue("editable");
      Timestamp checkinDate = (Timestamp) projects[i].getPropertyValue("checkinDate");

      // The project's checkedIn flag must agree with the workspace's own checked-in state.
      boolean workspaceCheckedIn = wksp.isCheckedIn();

      // check the checkedIn state
      if (checkedIn.booleanValue() != workspaceCheckedIn) {
        pHandler.addError(ResourceUtils.getMsgResource("checkedInFlagMismatch",
                                                       RESOURCE_BUNDLE_NAME, sResourceBundle,
                                                       new String[]{(String)projects[i].getPropertyValue("displayName") + 
                                                                    "(id: " +
                                                                    projects[i].getRepositoryId() + ")",
                                                                    wksp.getName() + "(id: " + wksp.getID() + ")"}), this);
      }

      // if the item is checkedIn then it is not editable
      if (checkedIn && editable) {
        // A checked-in project must not be editable. When checkedIn is false, editable is never
        // read.
        pHandler.addError(ResourceUtils.getMsgResource("checkedInEditableFlagMismatch",
                                                       RESOURCE_BUNDLE_NAME, sResourceBundle,
                                                       new String[]{(String)projects[i].getPropertyValue("displayName") + 
                                                                    "(id: " +
                                                                    projects[i].getRepositoryId() + ")"}), this);
      }

      // if the item is checkedIn it must have a checkin date
      if (checkedIn && checkinDate == null) {
        // A checked-in project must record when it was checked in.
        pHandler.addError(ResourceUtils.getMsgResource("checkinDateIsNull",
                                                       RESOURCE_BUNDLE_NAME, sResourceBundle,
                                                       new String[]{(String)projects[i].getPropertyValue("displayName"),
                                                                    projects[i].getRepositoryId()}), this);
      }

    } 
  
  }
}
