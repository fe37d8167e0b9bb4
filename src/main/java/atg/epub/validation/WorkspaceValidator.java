package atg.epub.validation;

import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.sql.Timestamp;
import java.util.ResourceBundle;

/**
 * This service runs a data validation on workspace data.
 */
public class WorkspaceValidator implements SingletonValidationService {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/WorkspaceValidator.java#3 $$Change: 1174377 $";
  
  static final String RESOURCE_BUNDLE_NAME="atg.epub.validation.Resources";
  /**
   * Same bundle name as WorkspaceAssetValidator, so both validators draw their messages from one
   * resource file.
   */
  static ResourceBundle sResourceBundle=ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);


  /**
   * Returns the name of this validation service.
   *
   * @return name of the validation service.
   */
  @Override
  public String getValidationServiceName () {
    return ResourceUtils.getMsgResource("WorkspaceValidatorName", RESOURCE_BUNDLE_NAME, sResourceBundle);
  }

  /**
   * Does not do anything, validator keeps no internal state.
   */
  @Override
  public void resetService() {
  }

  /**
   * Runs validation cycle on all workspace data.
   *
   * @param pHandler error Handler object in which to send messages.
   */
  @Override
  public void execute (ErrorHandler pHandler) {
    RepositoryItem[] workspaces=null;
    RepositoryView rv;
    QueryBuilder qb;
    Query q;
    MutableRepository rep;
    Timestamp checkinTime=null;
    Boolean checkedIn=null;

    // get the workspace repository
    PublishingConfiguration config=PublishingConfiguration.getPublishingConfiguration();
    // Workspaces are read from the version manager's repository, the same source
    // WorkspaceAssetValidator queries.
    rep=config.getVersionManager().getRepository();
    // query for all workspaces
    try {
      rv=rep.getView("workspace");
      qb=rv.getQueryBuilder();
      q=qb.createUnconstrainedQuery();
      workspaces=rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetWorkspaces",RESOURCE_BUNDLE_NAME,
                                                     sResourceBundle,new String[] {e.getMessage()}),this);
      if(pHandler.isLoggingError()) {
        pHandler.logError(e);
      }
      // If workspaces cannot be queried, the error is recorded and no per-workspace checks run.
      return;
    }
    // For each workspace, validate all data pertaining to workspaces
    for (int i=0; workspaces!=null && i<workspaces.length; i++) {
      // validate that the parent is not null
      if (((RepositoryItem)workspaces[i].getPropertyValue("parent"))==null) {
        // The message argument is the name followed by the id, for example "Main(id: ws1)". The
        // same format is used for all three workspace errors.
        pHandler.addError(ResourceUtils.getMsgResource("workspaceParentIsNull",RESOURCE_BUNDLE_NAME,
                                                       sResourceBundle,new String[] {(String)workspaces[i].getPropertyValue("name")+"(id: "+
                                                                                     workspaces[i].getRepositoryId()+")"}),this);
      }
      
      // validate that the checkinTime is not null if checked_in is true
      checkedIn=(Boolean)workspaces[i].getPropertyValue("checkedIn");
      checkinTime=(Timestamp)workspaces[i].getPropertyValue("checkinTime");
      // A checked-in workspace must have a checkin time, and an active one must not. Together with
      // the parent check, each workspace yields at most two errors.
      if (checkedIn) {
        if (checkinTime==null) {
          pHandler.addError (ResourceUtils.getMsgResource("checkinTimeIsNull",RESOURCE_BUNDLE_NAME,
                                                          sResourceBundle,new String[] {(String)workspaces[i].getPropertyValue("name")+"(id: "+
                                                                                        workspaces[i].getRepositoryId()+")"}),this);
        }
      } else {
        if (checkinTime!=null) {
          pHandler.addError (ResourceUtils.getMsgResource("checkinTimeIsNotNull",RESOURCE_BUNDLE_NAME,sResourceBundle,
                                                          new String[] {(String)workspaces[i].getPropertyValue("name")+"(id: "+
                                                                        workspaces[i].getRepositoryId()+")"}),this);
        }
      }
    }
  }
}
