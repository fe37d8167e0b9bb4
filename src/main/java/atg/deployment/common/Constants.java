package atg.deployment.common;

import atg.deployment.DeploymentConstants;

/**
 *  This class defines the Deployment Constants.
 */
public 
interface Constants
  extends DeploymentConstants
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/Constants.java#4 $$Change: 1179550 $";

  /**
   * Current deployment protocol version.
   **/
  String DEPLOYMENT_PROTOCOL_VERSION = "Hydra";

  /**
   * Topology Constants
   **/ 
  final static String TOPOLOGY_AGENT_PRINCIPAL_ALL        = "ALL";
  /**
   * Interface fields are implicitly public, static and final. These string values are matched by
   * their text, so they must stay unchanged.
   */
  final static String TOPOLOGY_AGENT_PRINCIPAL_REPOSITORY = "REPOSITORY";
  final static String TOPOLOGY_AGENT_PRINCIPAL_VFS        = "VFS";
  final static String TOPOLOGY_AGENT_PRINCIPAL_NONE       = "NONE";

  /**
   * Transport names are compared as plain strings, so their exact text matters.
   */
  final static String TOPOLOGY_TRANSPORT_RMI     = "RMI";
  final static String TOPOLOGY_TRANSPORT_JNDI    = "JNDI";

  final static String TOPOLOGY_DEPLOY_TYPE_ONE_OFF  = "ONE-OFF";
  final static String TOPOLOGY_DEPLOY_TYPE_WORKFLOW = "WORKFLOW";


  /**
   *  Project id used when initializing targets with their
   *  initial state.
   */
  public static final String TARGET_INITIAL_STATE_PROJECT_ID =
    "TARGET_INITIAL_STATE_PROJECT_ID";

  /**
   *  CONNECTION STATUS record constants.
   */
  public static final Integer APPROVED_FOR_TARGET = new Integer(1);
  /**
   * These are distinct Integer objects created with new. Compare record values with equals()
   * rather than ==, because an equal Integer from elsewhere need not be the same instance.
   */
  public static final Integer ACCEPTED_FOR_TARGET = new Integer(2);
  public static final Integer DEPLOYED_TO_TARGET  = new Integer(3);
  public static final Integer HIDDEN_FROM_TARGET  = new Integer(4);
  public static final Integer RENOUNCED_FOR_TARGET  = new Integer(5);

  /**
   * Deployment Command Constants
   **/
  final static String DPLY_CMD_PROTOCOL_VERSION   = "DPLY_CMD_PROTOCOL_VERSION";
  /**
   * These are keys in deployment commands. Both ends must use identical strings, so change none of
   * the values.
   */
  final static String DPLY_CMD_SERVER_NAME        = "DPLY_CMD_SERVER_NAME";
  final static String DPLY_CMD_COMMAND            = "DPLY_CMD_COMMAND";
  final static String DPLY_CMD_USER_ID            = "DPLY_CMD_USER_ID";
  final static String DPLY_CMD_DEPLOYMENT_ID      = "DPLY_CMD_DEPLOYMENT_ID";
  final static String DPLY_CMD_RECOVERING         = "DPLY_CMD_RECOVERING";
  final static String DPLY_CMD_TYPE               = "DPLY_CMD_TYPE";
  final static String DPLY_CMD_MODE               = "DPLY_CMD_MODE";
  final static String DPLY_CMD_PROJECTS           = "DPLY_CMD_PROJECTS";
  /**
   * The value does not match the constant name. The key text is "DPLY_CMD_SNAPSHOT", not
   * "DPLY_CMD_TO_SNAPSHOT".
   */
  final static String DPLY_CMD_TO_SNAPSHOT        = "DPLY_CMD_SNAPSHOT";
  final static String DPLY_CMD_FROM_SNAPSHOT      = "DPLY_CMD_FROM_SNAPSHOT";
  final static String DPLY_CMD_RESUME             = "DPLY_CMD_RESUME";
  final static String DPLY_CMD_ROLLBACK           = "DPLY_CMD_ROLLBACK";
  final static String DPLY_CMD_PRINCIPAL          = "DPLY_CMD_PRINCIPAL";
  /**
   * The value ends with a trailing space, which is part of the key. The same holds for
   * DPLY_CMD_INCLUDE_ASSET.
   */
  final static String DPLY_CMD_EXCLUDE_ASSET      = "DPLY_CMD_EXCLUDE_ASSET ";
  final static String DPLY_CMD_INCLUDE_ASSET      = "DPLY_CMD_INCLUDE_ASSET ";
  final static String DPLY_CMD_INSTALL_NUM_BYTES  = "DPLY_CMD_INSTALL_NUM_BYTES";
  final static String DPLY_CMD_INSTALL_BYTES      = "DPLY_CMD_INSTALL_BYTES";
  final static String DPLY_CMD_FIRST_APPLY        = "DPLY_CMD_FIRST_APPLY";
  final static String DPLY_CMD_ASSET_DESTINATIONS = "DPLY_CMD_ASSET_DESTINATIONS";
  final static String DPLY_CMD_VFS_ORDER          = "DPLY_CMD_VFS_ORDER";
  final static String DPLY_CMD_SWITCH_LIVE        = "DPLY_CMD_SWITCH_LIVE";
  final static String DPLY_CMD_SET_AGENT_STATUS   = "DPLY_CMD_SET_AGENT_STATUS";
  final static String DPLY_CMD_REFRESH_REPOSITORIES 
                                                  = "DPLY_CMD_REFRESH_REPOSITORIES";
  final static String DPLY_CMD_ACTIVE_APPLY_COMMITTED 
                                                  = "DPLY_CMD_ACTIVE_APPLY_COMMITTED";
  final static String DPLY_CMD_AFFECTED_TYPES     = "DPLY_CMD_AFFECTED_TYPES";
  final static String DPLY_CMD_CLUSTER_ID         = "DPLY_CMD_CLUSTER_ID";
  final static String DPLY_CMD_DATASTORES_TO_SWITCH = "DPLY_CMD_DATASTORES_TO_SWITCH";
  /**
   * The value contains "CHECKSUM", unlike the constant name.
   */
  final static String DPLY_CMD_VERIFY_FILE_COMPONENT_PATH = "DPLY_CMD_VERIFY_FILE_CHECKSUM_COMPONENT_PATH";
  final static String DPLY_CMD_VERIFY_FILE_PATH = "DPLY_CMD_VERIFY_FILE_PATH";
  final static String DPLY_CMD_VERIFY_FILE_SIZE = "DPLY_CMD_VERIFY_FILE_SIZE";
  final static String DPLY_CMD_VERIFY_FILE_CHECKSUM = "DPLY_CMD_VERIFY_FILE_CHECKSUM";
  final static String DPLY_CMD_VERIFY_FILE_LAST_MODIFIED = "DPLY_CMD_VERIFY_FILE_LAST_MODIFIED";
  final static String DPLY_CMD_ONEOFF         = "DPLY_CMD_ONEOFF";
  final static String DPLY_CMD_DEPLOYMENT_START_TIME = "DPLY_CMD_DEPLOYMENT_START_TIME";
  final static String DPLY_CMD_DEPLOYMENT_END_TIME = "DPLY_CMD_DEPLOYMENT_END_TIME";
  final static String DPLY_CMD_SWITCH_FIRST  = "DPLY_CMD_SWITCH_FIRST";
  final static String DPLY_CMD_SCIEVENTS  = "DPLY_CMD_SCIEVENTS"; 
  

  /* Number of records to apply in a single transaction */
  public static final int APPLY_TRANSACTION_SIZE = 200;

  /* Indicates to the target what the current deployment is. */
  public static final int DEPLOYMENT_TYPE_INIT_TARGET        = 0;
  /**
   * The deployment type codes 0 to 5 must stay distinct. They are not related to WORKFLOW and
   * ONE_OFF below.
   */
  public static final int DEPLOYMENT_TYPE_BACK_DEPLOY        = 1;
  public static final int DEPLOYMENT_TYPE_STANDARD_DEPLOY    = 2;
  public static final int DEPLOYMENT_TYPE_REVERT_DEPLOY      = 3;
  public static final int DEPLOYMENT_TYPE_DEPLOY_TO_INITIAL  = 4;
  /* Indicates to the target that the current deployment is a one-off deployment. */
  public static final int DEPLOYMENT_TYPE_ONE_OFF_DEPLOY     = 5;

  /**
   *  Name of the server lock used when initializing a target.
   */
  public static final String INIT_BRANCH_LOCK_NAME =
    "InitialBranchForTargetLock";

  /**
   *  Name of the session property recording a rolled back
   *  deployment failure.
   */
  public static final String ROLLBACK_DEPLOYMENT_FAILURE =
    "RollbackDeploymentFailure";


  /**
   *  These constants may be used to specify the
   *  enforcement of strict project structure rules,
   *  and/or the enforcement of strict column equivalency
   *  rules.
   **/
  public static final int STRICT_OP_DEFAULT = 0;
    // Use an operation-specific default level
    // of strictness.

  public static final int STRICT_OP_OVERRIDE_TRUE = 1;
    // Override operational default, and enforce
    // strict equivalency and integrity rules
    // for this operation.

  public static final int STRICT_OP_OVERRIDE_FALSE = 2;
    // Override operational default, and do not enforce
    // strict equivalency and integrity rules
    // for this operation.

  /**
   * Key for an exception reported to the source server in conjunction
   * with the switchToDatastore event command.
   **/
  public static final String REMOTE_SWITCH_EXCEPTION = "REMOTE_SWITCH_EXCEPTION";

  /**
   * Both remote success codes are 0, so a returned 0 alone does not tell which command it answers.
   */
  public static final int REMOTE_SWITCH_SUCCESS     = 0;


  /**
   * Key for an exception reported to the source server in conjunction
   * with the dynamicReloadDefinitions event command.
   **/
  public static final String REMOTE_DYNAMIC_RELOAD_EXCEPTION = "REMOTE_DYNAMIC_RELOAD_EXCEPTION";
  
  public static final int REMOTE_DYNAMIC_RELOAD_SUCCESS = 0;

  /**
   * Constants indicating the Destination Type of a File System or Repository.
   * Those File Systems or Repositories defined to be of type WORKFLOW are
   * assets which are deployed into a workflow managed process.
   * Those File Systems or Repositories defined to be of type ONE_OFF are
   * assets which are deployed outside the workflow process. 
   **/
  public static final int WORKFLOW = 0;
  /**
   * These destination types are 0 and 1. They differ from DEPLOYMENT_TYPE_ONE_OFF_DEPLOY (5) and
   * from the string constants TOPOLOGY_DEPLOY_TYPE_*.
   */
  public static final int ONE_OFF = 1;
} // Constants
