package atg.epub.validation;

import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * BranchValidator verifies that the branch structure of the repository
 * is valid. Specifically it checks the following things.
 * <UL>
 * <LI> There is only one main branch.
 * <LI> The parent of every non-main branch is the main branch.
 * </UL>
 *
 *
 **/
public class BranchValidator implements SingletonValidationService {

  /**
   * Revision number for this class
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/BranchValidator.java#3 $$Change: 1174377 $";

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
    return ResourceUtils.getMsgResource("BranchValidatorName", RESOURCE_BUNDLE_NAME, sResourceBundle);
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

    MutableRepository rep = config.getVersionManager().getRepository();
    
    RepositoryItem[] branches = null;
    List mainBranches = new ArrayList(1);
    try {
      RepositoryView rv = rep.getView("branch");
      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();
      branches = rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetBranches", 
        RESOURCE_BUNDLE_NAME, sResourceBundle, new String[] {e.getMessage()}), this);
      if (pHandler.isLoggingError()) pHandler.logError(e);
      // A failed branch query records only that error, and no count check runs.
      return;
    }

    for (int i = 0; branches != null && i < branches.length; i++) {
      // find the branch which has a null parent
      RepositoryItem parent = (RepositoryItem) branches[i].getPropertyValue("parent");
      if (parent == null) {
        // Every parentless branch is collected, not just the first, so all of them can be listed
        // when the count is wrong.
        mainBranches.add(branches[i]);
      } else {
  
        try {

          // The parent is read again by id, so its own parent comes from the repository. A parent
          // that itself has a parent means this branch sits more than one level below main.
          RepositoryItem queriedParent = rep.getItem(parent.getRepositoryId(), "branch");
          if (queriedParent.getPropertyValue("parent") != null) {
            pHandler.addError(ResourceUtils.getMsgResource("branchParentNotMainBranch",
                                                            RESOURCE_BUNDLE_NAME, sResourceBundle,
                                                            new String[]{(String)branches[i].getPropertyValue("name") +  "(id: " + branches[i].getRepositoryId() + ")",
                                                            (String)queriedParent.getPropertyValue("name") + "(id: " + queriedParent.getRepositoryId() + ")"}), this);
          }
        } catch (RepositoryException e) {
          // A failed lookup is reported with the raw exception message, and the loop continues
          // with the next branch.
          pHandler.addError(e.getMessage(), this);
        }
      }
    }

    // if there is not exactly one main branch by the definition above add an error
    // if there is more than one then print them out
    if (mainBranches.size() != 1) {
      // Zero main branches is also an error; in that case the list in the message is empty.
      StringBuffer buf = new StringBuffer();
      for (Iterator iter = mainBranches.iterator(); iter.hasNext();) {
        RepositoryItem branch = (RepositoryItem) iter.next();
        buf.append((String)branch.getPropertyValue("name"));
        buf.append("(id: ");
        buf.append(branch.getRepositoryId());
        buf.append(")");
        if (iter.hasNext()) {
          buf.append(", ");
        }
      }
      pHandler.addError(ResourceUtils.getMsgResource("invalidMainBranchCount", 
                                                      RESOURCE_BUNDLE_NAME, 
                                                      sResourceBundle, new String[] {buf.toString()}), this);
    }
  }
}
