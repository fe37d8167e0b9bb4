/*
 * Collects the resource bundle name and message keys shared by the purge prevalidations and their
 * results. Each group pairs a MSG key, read by getDescription, with a MSG ..._NAME key read by
 * getName, plus the ERR keys passed to addError. The string value, not the constant name, is what
 * the bundle lookup uses, so a value must match its bundle entry exactly.
 */
package atg.epub.purge;

/**
 * Class holding a bunch of constants, keys to find message for each validation error used in the purging system. 
 * 
 */
public class MessageConstants
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/MessageConstants.java#3 $$Change: 1174377 $";

  /**
   * This is the package-private base name given to ResourceUtils.getBundle by every lookup. All
   * keys below are resolved against this one bundle.
   */
  static final String  RESOURCE_NAME                                                       =
                                                                                             "atg.epub.purge.PurgingResources";

  //
  //	Supported DB validation
  //
  public static final String MSG_SUPPORTED_DB_VALIDATION = "msgSupportedDBValidation";
  public static final String MSG_SUPPORTED_DB_VALIDATION_NAME = "msgSupportedDBValidationName";
  /**
   * Both database errors receive a single argument, the absolute name of the offending repository.
   */
  public static final String ERR_SOLID_NOT_SUPPORTED = "errSolidNotSupported";
  public static final String ERR_MYSQL_NOT_SUPPORTED = "errMySQLNotSupported";  
      
  //
  //	Active processes validation
  //
  public static final String MSG_ACTIVE_PROCESSES_VALIDATION = "msgActiveProcessExistValidation";
  public static final String MSG_ACTIVE_PROCESSES_VALIDATION_NAME = "msgActiveProcessExistValidationName";
  /**
   * Its one argument is the joined list of process names and ids.
   */
  public static final String ERR_ACTIVE_PROCESSES_EXIST = "errActiveProcessesExist";
  
  //
  //	Deployment server availability validation
  //    
  public static final String MSG_DEPLOYMENT_SERVER_AVAILABLE_VALIDATION = "msgDeploymentServerAvailableValidation";
  public static final String MSG_DEPLOYMENT_SERVER_AVAILABLE_VALIDATION_NAME = "msgDeploymentServerAvailableValidationName";
  
  /**
   * This key takes no arguments and is shared by the deployment server, running deployment and
   * checked-in project checks.
   */
  public static final String ERR_DEPLOYMENT_SERVER_NOT_AVAILABLE = "errDeploymentServerNoAvailable";
  public static final String ERR_DEPLOYMENT_TOPOLOGY_NOT_UPTODATE = "errDeploymentTopologyNotUptodate";

  
  //
  //	Checked-in un-deployed processes validation
  //
  public static final String MSG_CHECKED_IN_UNDEPLOYED_PROCESSES_VALIDATION = "msgCheckedInUndeployedProcessesExistValidation";
  public static final String MSG_CHECKED_IN_UNDEPLOYED_PROCESSES_VALIDATION_NAME = "msgCheckedInUndeployedProcessesExistValidationName";
  
  /**
   * Its one argument is the joined list of project names and ids gathered across all targets.
   */
  public static final String ERR_CHECKED_IN_UNDEPLOYED_PROCESSES_EXIST = "errCheckedInUndeployedProcessesExist";  
  
  //
  //	Current deployment validation
  //  
  public static final String MSG_CURRENT_DEPLOYMENT_EXIST_VALIDATION = "msgCurrentDeploymentExistValidation";
  public static final String MSG_CURRENT_DEPLOYMENT_EXIST_VALIDATION_NAME = "msgCurrentDeploymentExistValidationName";
  
  /**
   * Both current-deployment errors take the target name as their argument. The reading error also
   * carries the thrown exception as its cause.
   */
  public static final String ERR_CURRENT_DEPLOYMENT_FOUND = "errCurrentDeploymentFound";
  public static final String ERR_READING_CURRENT_DEPLOYMENT = "errReadingCurrentDeployment";


  //
  //	Deployed snapshot validity
  //
  public static final String MSG_DEPLOYED_SNAPSHOT_VALID_VALIDATION = "msgDeployedSnapshotValidValidation";
  /**
   * These snapshot keys follow the same description and name pattern as the groups above.
   */
  public static final String MSG_DEPLOYED_SNAPSHOT_VALID_VALIDATION_NAME = "msgDeployedSnapshotValidValidationName";
  
  public static final String ERR_CURRENT_SNAPSHOT_NULL = "errCurrentSnapshotNull";
  
  //
  //	Deployed snapshot validation
  //
  public static final String MSG_SNAPSHOT_IN_PURGE_RANGE_VALIDATION = "msgSnapshotInPurgeRangeValidation";
  public static final String MSG_SNAPSHOT_IN_PURGE_RANGE_VALIDATION_NAME = "msgSnapshotInPurgeRangeValidationName";
  
  /**
   * These keys are for snapshot errors. The effective-snapshot variant is a separate key, so it
   * can have its own bundle text.
   */
  public static final String ERR_SNAPSHOT_IN_PURGE_RANGE = "errSnapshotInPurgeRange";
  public static final String ERR_EFFECTIVE_SNAPSHOT_IN_PURGE_RANGE = "errEffectiveSnapshotInPurgeRange";
  
  
  //
  //Projects in Scheduled deployment validation
  //
  public static final String MSG_PROJECTS_IN_SCHEDULED_DEPLOYMENT_IN_PURGE_RANGE_VALIDATION = "msgProjectsInScheduledDeploymentInPurgeRangeValidation";
  public static final String MSG_PROJECTS_IN_SCHEDULED_DEPLOYMENT_IN_PURGE_RANGE_VALIDATION_NAME = "msgProjectsInScheduledDeploymentInPurgeRangeValidationName";
  
  /**
   * These keys follow the same naming pattern; each needs a matching entry in the purge bundle to
   * resolve.
   */
  public static final String ERR_SCHEDULED_DEPLOYMENTS_HOLDING_PURGE_CANDIDATE_PROJECTS = "errScheduledDeploymentsHoldingPurgeCandidateProjects";
  public static final String ERR_VALIDATION_ENDED_IN_UNEXPECTED_ERROR = "errValidationEndedInUnexpectdError";
}
