/*
 * Holds message keys and the texts looked up for them, for messages whose keys name deployment
 * errors, warnings and states. Nearly every entry is a pair. A key_-prefixed constant holds the
 * key literal, and a second constant holds what ResourceUtil.getStringResource returns for that
 * literal. The key constants are compile-time constants that the compiler copies into each reader.
 * The looked-up constants are filled in once, in declaration order, when the interface is first
 * initialized. All fields are final Strings, so after that the texts stay as first looked up for
 * as long as the interface stays loaded.
 */
package atg.deployment.common;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers add nothing.
 * A class that implements RConstants can use every name below without qualification, and other
 * code reads them as RConstants.NAME. The interface declares no methods, so implementing it places
 * no obligations on the implementing class.
 */
public interface RConstants {

  /**
   * This is a plain literal, not looked up, so it is a compile-time constant. A read of it is
   * copied into the reading class by the compiler, and it neither initializes the interface nor
   * calls ResourceUtil. Nothing in this interface parses its value.
   */
  public static final String CLASS_VERSION
    = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/RConstants.java#4 $$Change: 1179550 $";
  
  /**
   * The key_ constant holds the exact text passed to the lookup. Renaming the field leaves the
   * lookup unchanged, but editing the literal changes which resource entry is read. Because the
   * literal is a compile-time constant, classes compiled earlier keep the old literal until they
   * are recompiled, so a changed key can leave callers split between two spellings.
   */
  public static final String key_FILE_PARSE_ERROR = "FILE_PARSE_ERROR";

  /**
   * The first read of a field like this one, which is not a compile-time constant, makes the JVM
   * initialize the interface. That runs each ResourceUtil.getStringResource call in the interface
   * exactly once. The JVM serializes class initialization, so threads racing on a first read all
   * see the finished values rather than a half-filled interface.
   */
  public static final String FILE_PARSE_ERROR 
    = ResourceUtil.getStringResource(key_FILE_PARSE_ERROR);


  /**
   * Example: code that reads RConstants.key_TOPOLOGY_FAILED gets the literal TOPOLOGY_FAILED
   * compiled in and triggers nothing. Code that reads RConstants.TOPOLOGY_FAILED first forces
   * initialization if it has not yet happened, then gets whatever ResourceUtil.getStringResource
   * returned for TOPOLOGY_FAILED during that initialization.
   */
  public static final String key_TOPOLOGY_FAILED = "TOPOLOGY_FAILED";

  /**
   * Only the value returned at initialization is stored. Later changes to the resources that
   * ResourceUtil reads do not reach this field while the interface stays loaded, because a static
   * final field is never reassigned.
   */
  public static final String TOPOLOGY_FAILED 
    = ResourceUtil.getStringResource(key_TOPOLOGY_FAILED);


  /**
   * The JNDI transport messages use three separate keys, so each needs its own resource entry
   * spelled exactly as its literal. Shared wording among them has to be repeated in the resources,
   * since nothing here maps one key onto another.
   */
  public static final String key_MISSING_JNDI_TRANSPORT = "MISSING_JNDI_TRANSPORT";

  public static final String MISSING_JNDI_TRANSPORT 
    = ResourceUtil.getStringResource(key_MISSING_JNDI_TRANSPORT);


  public static final String key_JNDI_TRANSPORT_NOT_FOUND = "JNDI_TRANSPORT_NOT_FOUND";

  public static final String JNDI_TRANSPORT_NOT_FOUND 
    = ResourceUtil.getStringResource(key_JNDI_TRANSPORT_NOT_FOUND);


  public static final String key_JNDI_TRANSPORT_LOOKUP = "JNDI_TRANSPORT_LOOKUP";

  public static final String JNDI_TRANSPORT_LOOKUP 
    = ResourceUtil.getStringResource(key_JNDI_TRANSPORT_LOOKUP);


  /**
   * A switch can use key_ constants as case labels because they are constant expressions. The
   * looked-up text fields cannot serve as case labels or annotation values, since their values are
   * known only at run time.
   */
  public static final String key_NO_TARGETS_DEFINED = "NO_TARGETS_DEFINED";

  public static final String NO_TARGETS_DEFINED 
    = ResourceUtil.getStringResource(key_NO_TARGETS_DEFINED);


  /**
   * Keys are matched as whole strings, so NO_TRANSPORT_DEFINED and NO_TRANSPORT_TYPE_DEFINED are
   * unrelated entries even though one name contains most of the other. Matching received keys with
   * equals keeps them apart, where startsWith would not.
   */
  public static final String key_NO_TRANSPORT_DEFINED = "NO_TRANSPORT_DEFINED";

  public static final String NO_TRANSPORT_DEFINED 
    = ResourceUtil.getStringResource(key_NO_TRANSPORT_DEFINED);


  public static final String key_NO_TRANSPORT_TYPE_DEFINED = "NO_TRANSPORT_TYPE_DEFINED";

  public static final String NO_TRANSPORT_TYPE_DEFINED 
    = ResourceUtil.getStringResource(key_NO_TRANSPORT_TYPE_DEFINED);


  public static final String key_UNKNOWN_TRANSPORT_TYPE = "UNKNOWN_TRANSPORT_TYPE";

  public static final String UNKNOWN_TRANSPORT_TYPE 
    = ResourceUtil.getStringResource(key_UNKNOWN_TRANSPORT_TYPE);


  public static final String key_NO_URI_DEFINED = "NO_URI_DEFINED";

  public static final String NO_URI_DEFINED 
    = ResourceUtil.getStringResource(key_NO_URI_DEFINED);


  /**
   * Inserting a new pair anywhere in the list changes only the order in which lookups run during
   * initialization, not any other field's value. No initializer here reads another looked-up
   * field; each reads only a key literal.
   */
  public static final String key_RMI_INSTANTIATION = "RMI_INSTANTIATION";

  public static final String RMI_INSTANTIATION 
    = ResourceUtil.getStringResource(key_RMI_INSTANTIATION);


  /**
   * If ResourceUtil.getStringResource throws for this key or any other, the interface fails to
   * initialize. The first reader gets an ExceptionInInitializerError, and later readers of
   * looked-up fields get NoClassDefFoundError. The key_ constants stay readable throughout because
   * they were compiled into their readers.
   */
  public static final String key_SNAPSHOT_REVERT_FROM_INTERRUPT = "SNAPSHOT_REVERT_FROM_INTERRUPT";

  public static final String SNAPSHOT_REVERT_FROM_INTERRUPT 
    = ResourceUtil.getStringResource(key_SNAPSHOT_REVERT_FROM_INTERRUPT);


  /**
   * The AGENT_ debug, apply and prepare-switch keys that follow each read their own entry. An
   * abort text and an error text for the same step share wording only if the resources repeat it.
   */
  public static final String key_AGENT_DEBUG_FAIL = "AGENT_DEBUG_FAIL";

  public static final String AGENT_DEBUG_FAIL 
    = ResourceUtil.getStringResource(key_AGENT_DEBUG_FAIL);


  public static final String key_AGENT_APPLY_ABORT = "AGENT_APPLY_ABORT";

  public static final String AGENT_APPLY_ABORT 
    = ResourceUtil.getStringResource(key_AGENT_APPLY_ABORT);


  public static final String key_AGENT_ERR_APPLY = "AGENT_ERR_APPLY";

  public static final String AGENT_ERR_APPLY 
    = ResourceUtil.getStringResource(key_AGENT_ERR_APPLY);


  /**
   * AGENT_ERR_APPLY and AGENT_ERR_APPLY_COMMITTED are separate entries. Any choice between them
   * happens in the code that reads them; this interface holds both texts and no rule for choosing.
   */
  public static final String key_AGENT_ERR_APPLY_COMMITTED = "AGENT_ERR_APPLY_COMMITTED";

  public static final String AGENT_ERR_APPLY_COMMITTED 
    = ResourceUtil.getStringResource(key_AGENT_ERR_APPLY_COMMITTED);


  public static final String key_AGENT_PREPARE_SWITCH_ABORT = "AGENT_PREPARE_SWITCH_ABORT";

  public static final String AGENT_PREPARE_SWITCH_ABORT 
    = ResourceUtil.getStringResource(key_AGENT_PREPARE_SWITCH_ABORT);


  /**
   * These NO_ keys are looked up whether or not the components they name are ever absent, because
   * initialization runs each lookup regardless of which fields are later read.
   */
  public static final String key_NO_SERVER_NAME_SERVICE = "NO_SERVER_NAME_SERVICE";

  public static final String NO_SERVER_NAME_SERVICE 
    = ResourceUtil.getStringResource(key_NO_SERVER_NAME_SERVICE);


  public static final String key_NO_VERSION_MANAGER = "NO_VERSION_MANAGER";

  public static final String NO_VERSION_MANAGER 
    = ResourceUtil.getStringResource(key_NO_VERSION_MANAGER);


  public static final String key_NO_TRANSACTION_MANAGER = "NO_TRANSACTION_MANAGER";

  public static final String NO_TRANSACTION_MANAGER 
    = ResourceUtil.getStringResource(key_NO_TRANSACTION_MANAGER);


  public static final String key_NO_RMI_SERVER = "NO_RMI_SERVER";

  public static final String NO_RMI_SERVER 
    = ResourceUtil.getStringResource(key_NO_RMI_SERVER);


  public static final String key_NO_TOPOLOGY_MANAGER = "NO_TOPOLOGY_MANAGER";

  public static final String NO_TOPOLOGY_MANAGER 
    = ResourceUtil.getStringResource(key_NO_TOPOLOGY_MANAGER);


  /**
   * The three DATA_DIR_ messages share a prefix only by naming. The prefix is part of each key
   * literal, so the resource entries must carry it too.
   */
  public static final String key_DATA_DIR_NOT_A_DIRECTORY = "DATA_DIR_NOT_A_DIRECTORY";

  public static final String DATA_DIR_NOT_A_DIRECTORY 
    = ResourceUtil.getStringResource(key_DATA_DIR_NOT_A_DIRECTORY);


  public static final String key_DATA_DIR_UNREADABLE = "DATA_DIR_UNREADABLE";

  public static final String DATA_DIR_UNREADABLE 
    = ResourceUtil.getStringResource(key_DATA_DIR_UNREADABLE);


  public static final String key_DATA_DIR_UNWRITABLE = "DATA_DIR_UNWRITABLE";

  public static final String DATA_DIR_UNWRITABLE 
    = ResourceUtil.getStringResource(key_DATA_DIR_UNWRITABLE);


  public static final String key_NO_DEPLOYMENT_QUEUE_MANAGER = "NO_DEPLOYMENT_QUEUE_MANAGER";

  public static final String NO_DEPLOYMENT_QUEUE_MANAGER 
    = ResourceUtil.getStringResource(key_NO_DEPLOYMENT_QUEUE_MANAGER);


  /**
   * SVR_ERR_FAILED_STARTUP is looked up when the interface initializes, not when a startup fails.
   * If initialization itself fails, this text is unavailable along with the rest.
   */
  public static final String key_SVR_ERR_FAILED_STARTUP = "SVR_ERR_FAILED_STARTUP";

  public static final String SVR_ERR_FAILED_STARTUP 
    = ResourceUtil.getStringResource(key_SVR_ERR_FAILED_STARTUP);


  /**
   * MULTIPLE_AGENT_STATUSES and UNKNOWN_DEPLOYMENT_COMMAND hold finished text only. The lookup
   * receives nothing but the key, so any value to be shown with the text has to be supplied by the
   * code that uses it.
   */
  public static final String key_MULTIPLE_AGENT_STATUSES = "MULTIPLE_AGENT_STATUSES";

  public static final String MULTIPLE_AGENT_STATUSES 
    = ResourceUtil.getStringResource(key_MULTIPLE_AGENT_STATUSES);


  public static final String key_UNKNOWN_DEPLOYMENT_COMMAND = "UNKNOWN_DEPLOYMENT_COMMAND";

  public static final String UNKNOWN_DEPLOYMENT_COMMAND 
    = ResourceUtil.getStringResource(key_UNKNOWN_DEPLOYMENT_COMMAND);


  public static final String key_SNAPSHOT_INITIALIZATION = "SNAPSHOT_INITIALIZATION";

  public static final String SNAPSHOT_INITIALIZATION 
    = ResourceUtil.getStringResource(key_SNAPSHOT_INITIALIZATION);


  public static final String key_NO_SNAPSHOT_INIT = "NO_SNAPSHOT_INIT";

  public static final String NO_SNAPSHOT_INIT 
    = ResourceUtil.getStringResource(key_NO_SNAPSHOT_INIT);


  /**
   * SKIP_AGENT_NONSWITCH and SKIP_AGENT_SWITCH differ only by NON. A slip in either literal would
   * read the other resource entry without any compile error.
   */
  public static final String key_SKIP_AGENT_NONSWITCH = "SKIP_AGENT_NONSWITCH";

  public static final String SKIP_AGENT_NONSWITCH 
    = ResourceUtil.getStringResource(key_SKIP_AGENT_NONSWITCH);


  public static final String key_SKIP_AGENT_SWITCH = "SKIP_AGENT_SWITCH";

  public static final String SKIP_AGENT_SWITCH 
    = ResourceUtil.getStringResource(key_SKIP_AGENT_SWITCH);


  /**
   * AGENT_LOCKED and AGENT_LOCKED_CLUSTER are separate lookups. The cluster form does not fall
   * back to the plain one, because each field holds only what its own key returned.
   */
  public static final String key_AGENT_LOCKED = "AGENT_LOCKED";

  public static final String AGENT_LOCKED 
    = ResourceUtil.getStringResource(key_AGENT_LOCKED);


  public static final String key_AGENT_LOCKED_CLUSTER = "AGENT_LOCKED_CLUSTER";

  public static final String AGENT_LOCKED_CLUSTER 
    = ResourceUtil.getStringResource(key_AGENT_LOCKED_CLUSTER);


  public static final String key_PROTOCOL_MISMATCH = "PROTOCOL_MISMATCH";

  public static final String PROTOCOL_MISMATCH 
    = ResourceUtil.getStringResource(key_PROTOCOL_MISMATCH);


  public static final String key_AGENT_CHANGED = "AGENT_CHANGED";

  public static final String AGENT_CHANGED 
    = ResourceUtil.getStringResource(key_AGENT_CHANGED);


  public static final String key_ONLY_FULL_WHEN_NO_SNAPSHOT = "ONLY_FULL_WHEN_NO_SNAPSHOT";

  public static final String ONLY_FULL_WHEN_NO_SNAPSHOT 
    = ResourceUtil.getStringResource(key_ONLY_FULL_WHEN_NO_SNAPSHOT);


  /**
   * The four manifest keys from here (MANIFEST_NOT_FOUND, NO_MANIFEST_STREAM,
   * NULL_MANIFEST_STREAM, ERR_CLOSING_MANIFEST_STREAM) are distinct entries even where the names
   * read alike. Removing one text field breaks already compiled readers of it with
   * NoSuchFieldError. Readers of its key_ field keep working with the literal compiled into them.
   */
  public static final String key_MANIFEST_NOT_FOUND = "MANIFEST_NOT_FOUND";

  public static final String MANIFEST_NOT_FOUND 
    = ResourceUtil.getStringResource(key_MANIFEST_NOT_FOUND);


  public static final String key_WRONG_PHASE_ORDER = "WRONG_PHASE_ORDER";

  public static final String WRONG_PHASE_ORDER 
    = ResourceUtil.getStringResource(key_WRONG_PHASE_ORDER);


  public static final String key_NO_MANIFEST_STREAM = "NO_MANIFEST_STREAM";

  public static final String NO_MANIFEST_STREAM 
    = ResourceUtil.getStringResource(key_NO_MANIFEST_STREAM);


  public static final String key_NULL_MANIFEST_STREAM = "NULL_MANIFEST_STREAM";

  public static final String NULL_MANIFEST_STREAM 
    = ResourceUtil.getStringResource(key_NULL_MANIFEST_STREAM);


  public static final String key_ERR_CLOSING_MANIFEST_STREAM = "ERR_CLOSING_MANIFEST_STREAM";

  public static final String ERR_CLOSING_MANIFEST_STREAM 
    = ResourceUtil.getStringResource(key_ERR_CLOSING_MANIFEST_STREAM);


  public static final String key_EVENT_INTERRUPT = "EVENT_INTERRUPT";

  public static final String EVENT_INTERRUPT 
    = ResourceUtil.getStringResource(key_EVENT_INTERRUPT);


  /**
   * Clone, write and delete each have a plain key and a CLUSTER_ key, paired only by naming. Each
   * of those six texts is looked up on its own.
   */
  public static final String key_FAILED_STATUS_CLONE = "FAILED_STATUS_CLONE";

  public static final String FAILED_STATUS_CLONE 
    = ResourceUtil.getStringResource(key_FAILED_STATUS_CLONE);


  public static final String key_FAILED_CLUSTER_STATUS_CLONE = "FAILED_CLUSTER_STATUS_CLONE";

  public static final String FAILED_CLUSTER_STATUS_CLONE 
    = ResourceUtil.getStringResource(key_FAILED_CLUSTER_STATUS_CLONE);


  public static final String key_FAILED_STATUS_WRITE = "FAILED_STATUS_WRITE";

  public static final String FAILED_STATUS_WRITE 
    = ResourceUtil.getStringResource(key_FAILED_STATUS_WRITE);


  public static final String key_FAILED_CLUSTER_STATUS_WRITE = "FAILED_CLUSTER_STATUS_WRITE";

  public static final String FAILED_CLUSTER_STATUS_WRITE 
    = ResourceUtil.getStringResource(key_FAILED_CLUSTER_STATUS_WRITE);


  public static final String key_FAILED_STATUS_DELETE = "FAILED_STATUS_DELETE";

  public static final String FAILED_STATUS_DELETE 
    = ResourceUtil.getStringResource(key_FAILED_STATUS_DELETE);


  public static final String key_FAILED_CLUSTER_STATUS_DELETE = "FAILED_CLUSTER_STATUS_DELETE";

  public static final String FAILED_CLUSTER_STATUS_DELETE 
    = ResourceUtil.getStringResource(key_FAILED_CLUSTER_STATUS_DELETE);


  public static final String key_FAILED_STATUS_READ = "FAILED_STATUS_READ";

  public static final String FAILED_STATUS_READ 
    = ResourceUtil.getStringResource(key_FAILED_STATUS_READ);


  public static final String key_UNINTERRUPTABLE_DEPLOYMENT = "UNINTERRUPTABLE_DEPLOYMENT";

  public static final String UNINTERRUPTABLE_DEPLOYMENT 
    = ResourceUtil.getStringResource(key_UNINTERRUPTABLE_DEPLOYMENT);


  public static final String key_RMI_LOOKUP_FAILED = "RMI_LOOKUP_FAILED";

  public static final String RMI_LOOKUP_FAILED 
    = ResourceUtil.getStringResource(key_RMI_LOOKUP_FAILED);


  public static final String key_BAD = "BAD";

  public static final String BAD 
    = ResourceUtil.getStringResource(key_BAD);


  /**
   * TRANSPORT_ERROR here and ERROR_TRANSPORT further down are different literals and therefore
   * different resource entries. Reading one field never yields the other's text.
   */
  public static final String key_TRANSPORT_ERROR = "TRANSPORT_ERROR";

  public static final String TRANSPORT_ERROR 
    = ResourceUtil.getStringResource(key_TRANSPORT_ERROR);


  public static final String key_UNINITIALIZED_TRANSPORT = "UNINITIALIZED_TRANSPORT";

  public static final String UNINITIALIZED_TRANSPORT 
    = ResourceUtil.getStringResource(key_UNINITIALIZED_TRANSPORT);


  public static final String key_TRANSPORT_INIT_FAILED = "TRANSPORT_INIT_FAILED";

  public static final String TRANSPORT_INIT_FAILED 
    = ResourceUtil.getStringResource(key_TRANSPORT_INIT_FAILED);


  /**
   * NONESSENTIAL_AGENT_TRANSPORT and ESSENTIAL_AGENT_TRANSPORT differ by a leading NON. Because
   * the shorter key is a suffix of the longer one, matching keys with endsWith would confuse them,
   * while equals keeps them apart.
   */
  public static final String key_NONESSENTIAL_AGENT_TRANSPORT = "NONESSENTIAL_AGENT_TRANSPORT";

  public static final String NONESSENTIAL_AGENT_TRANSPORT 
    = ResourceUtil.getStringResource(key_NONESSENTIAL_AGENT_TRANSPORT);


  public static final String key_ESSENTIAL_AGENT_TRANSPORT = "ESSENTIAL_AGENT_TRANSPORT";

  public static final String ESSENTIAL_AGENT_TRANSPORT 
    = ResourceUtil.getStringResource(key_ESSENTIAL_AGENT_TRANSPORT);


  public static final String key_CONTINUE_CONNECTION_ATTEMPT = "CONTINUE_CONNECTION_ATTEMPT";

  public static final String CONTINUE_CONNECTION_ATTEMPT 
    = ResourceUtil.getStringResource(key_CONTINUE_CONNECTION_ATTEMPT);


  public static final String key_DEBUG_FOR_STACKTRACE = "DEBUG_FOR_STACKTRACE";

  public static final String DEBUG_FOR_STACKTRACE 
    = ResourceUtil.getStringResource(key_DEBUG_FOR_STACKTRACE);


  public static final String key_SERVER_MANIFEST_STREAM_NULL = "SERVER_MANIFEST_STREAM_NULL";

  public static final String SERVER_MANIFEST_STREAM_NULL 
    = ResourceUtil.getStringResource(key_SERVER_MANIFEST_STREAM_NULL);


  public static final String key_ERROR_READING_STREAM = "ERROR_READING_STREAM";

  public static final String ERROR_READING_STREAM 
    = ResourceUtil.getStringResource(key_ERROR_READING_STREAM);


  public static final String key_TRANSPORT_ERROR_INSTALLING_MANIFEST = "TRANSPORT_ERROR_INSTALLING_MANIFEST";

  public static final String TRANSPORT_ERROR_INSTALLING_MANIFEST 
    = ResourceUtil.getStringResource(key_TRANSPORT_ERROR_INSTALLING_MANIFEST);


  public static final String key_ERROR_CLOSING_STREAM = "ERROR_CLOSING_STREAM";

  public static final String ERROR_CLOSING_STREAM 
    = ResourceUtil.getStringResource(key_ERROR_CLOSING_STREAM);


  /**
   * ERROR_CLOSING_FILE and ERROR_CLOSING_FILE_NONAME are separate texts. Which one appears depends
   * on which field the caller reads, not on any check made here.
   */
  public static final String key_ERROR_CLOSING_FILE = "ERROR_CLOSING_FILE";

  public static final String ERROR_CLOSING_FILE 
    = ResourceUtil.getStringResource(key_ERROR_CLOSING_FILE);


  public static final String key_ERROR_CLOSING_FILE_NONAME = "ERROR_CLOSING_FILE_NONAME";

  public static final String ERROR_CLOSING_FILE_NONAME 
    = ResourceUtil.getStringResource(key_ERROR_CLOSING_FILE_NONAME);


  public static final String key_SERVER_STARTING_UNINITIALIZED = "SERVER_STARTING_UNINITIALIZED";

  public static final String SERVER_STARTING_UNINITIALIZED 
    = ResourceUtil.getStringResource(key_SERVER_STARTING_UNINITIALIZED);


  public static final String key_SERVER_TOPOLOGY_IMPORT_FAILURE = "SERVER_TOPOLOGY_IMPORT_FAILURE";

  public static final String SERVER_TOPOLOGY_IMPORT_FAILURE 
    = ResourceUtil.getStringResource(key_SERVER_TOPOLOGY_IMPORT_FAILURE);


  public static final String key_NO_XML_FILE = "NO_XML_FILE";

  public static final String NO_XML_FILE 
    = ResourceUtil.getStringResource(key_NO_XML_FILE);


  /**
   * REINIT_DEPLOYMENT_REMOVAL and REINIT_FAILURE_DEPLOYMENT are looked up at initialization even
   * if no reinitialization ever happens. The cost is one lookup each, paid once per loading of the
   * interface.
   */
  public static final String key_REINIT_DEPLOYMENT_REMOVAL = "REINIT_DEPLOYMENT_REMOVAL";

  public static final String REINIT_DEPLOYMENT_REMOVAL 
    = ResourceUtil.getStringResource(key_REINIT_DEPLOYMENT_REMOVAL);


  public static final String key_REINIT_FAILURE_DEPLOYMENT = "REINIT_FAILURE_DEPLOYMENT";

  public static final String REINIT_FAILURE_DEPLOYMENT 
    = ResourceUtil.getStringResource(key_REINIT_FAILURE_DEPLOYMENT);


  public static final String key_ERROR_CLOSING_TRANSPORT = "ERROR_CLOSING_TRANSPORT";

  public static final String ERROR_CLOSING_TRANSPORT 
    = ResourceUtil.getStringResource(key_ERROR_CLOSING_TRANSPORT);


  public static final String key_UNKNOWN_RECOVERED_STATUS = "UNKNOWN_RECOVERED_STATUS";

  public static final String UNKNOWN_RECOVERED_STATUS 
    = ResourceUtil.getStringResource(key_UNKNOWN_RECOVERED_STATUS);


  /**
   * TARGET_MISSING_NAME, NO_RESPONSIBLE_AGENTS, NO_AGENTS_DEFINED and AGENT_MISSING_NAME are four
   * separate entries. NO_RESPONSIBLE_AGENTS is also distinct from ERR_NO_RESPONSIBLE_AGENTS near
   * the end, which uses its own key.
   */
  public static final String key_TARGET_MISSING_NAME = "TARGET_MISSING_NAME";

  public static final String TARGET_MISSING_NAME 
    = ResourceUtil.getStringResource(key_TARGET_MISSING_NAME);


  public static final String key_NO_RESPONSIBLE_AGENTS = "NO_RESPONSIBLE_AGENTS";

  public static final String NO_RESPONSIBLE_AGENTS 
    = ResourceUtil.getStringResource(key_NO_RESPONSIBLE_AGENTS);


  public static final String key_NO_AGENTS_DEFINED = "NO_AGENTS_DEFINED";

  public static final String NO_AGENTS_DEFINED 
    = ResourceUtil.getStringResource(key_NO_AGENTS_DEFINED);


  public static final String key_AGENT_MISSING_NAME = "AGENT_MISSING_NAME";

  public static final String AGENT_MISSING_NAME 
    = ResourceUtil.getStringResource(key_AGENT_MISSING_NAME);


  public static final String key_TRANSPORT_REINIT = "TRANSPORT_REINIT";

  public static final String TRANSPORT_REINIT 
    = ResourceUtil.getStringResource(key_TRANSPORT_REINIT);


  public static final String key_CMS_RESOLVE_FAILED = "CMS_RESOLVE_FAILED";

  public static final String CMS_RESOLVE_FAILED 
    = ResourceUtil.getStringResource(key_CMS_RESOLVE_FAILED);


  /**
   * ODD_AGENT_STATUS and ODD_DEPLOYMENT_STATUS further down share only a naming pattern; each
   * reads its own resource entry.
   */
  public static final String key_ODD_AGENT_STATUS = "ODD_AGENT_STATUS";

  public static final String ODD_AGENT_STATUS 
    = ResourceUtil.getStringResource(key_ODD_AGENT_STATUS);


  public static final String key_AGENT_RESET = "AGENT_RESET";

  public static final String AGENT_RESET 
    = ResourceUtil.getStringResource(key_AGENT_RESET);


  /**
   * SWITCHABLE_MISMATCH, SWITCH_MISMATCH, PUB_AGENT_SWITCH_MISMATCH and MANIFEST_SNAPSHOT_MISMATCH
   * are separate keys declared at different places in the list. Their position affects only the
   * order of lookups during initialization.
   */
  public static final String key_SWITCHABLE_MISMATCH = "SWITCHABLE_MISMATCH";

  public static final String SWITCHABLE_MISMATCH 
    = ResourceUtil.getStringResource(key_SWITCHABLE_MISMATCH);


  public static final String key_ERROR_REVERTING_PREPARE = "ERROR_REVERTING_PREPARE";

  public static final String ERROR_REVERTING_PREPARE 
    = ResourceUtil.getStringResource(key_ERROR_REVERTING_PREPARE);


  public static final String key_ERROR_PREPARE_SWITCH = "ERROR_PREPARE_SWITCH";

  public static final String ERROR_PREPARE_SWITCH 
    = ResourceUtil.getStringResource(key_ERROR_PREPARE_SWITCH);


  public static final String key_ERR_SNAPSHOT_INIT_DEP = "ERR_SNAPSHOT_INIT_DEP";

  public static final String ERR_SNAPSHOT_INIT_DEP 
    = ResourceUtil.getStringResource(key_ERR_SNAPSHOT_INIT_DEP);


  public static final String key_FORCE_SNAPSHOT = "FORCE_SNAPSHOT";

  public static final String FORCE_SNAPSHOT 
    = ResourceUtil.getStringResource(key_FORCE_SNAPSHOT);


  public static final String key_FAILED_SNAPSHOT_INIT = "FAILED_SNAPSHOT_INIT";

  public static final String FAILED_SNAPSHOT_INIT 
    = ResourceUtil.getStringResource(key_FAILED_SNAPSHOT_INIT);


  public static final String key_INDISCERNABLE_SNAPSHOT = "INDISCERNABLE_SNAPSHOT";

  public static final String INDISCERNABLE_SNAPSHOT 
    = ResourceUtil.getStringResource(key_INDISCERNABLE_SNAPSHOT);


  public static final String key_SNAPSHOT_MISMATCH = "SNAPSHOT_MISMATCH";

  public static final String SNAPSHOT_MISMATCH 
    = ResourceUtil.getStringResource(key_SNAPSHOT_MISMATCH);


  public static final String key_DEPLOYMENT_EXISTS = "DEPLOYMENT_EXISTS";

  public static final String DEPLOYMENT_EXISTS 
    = ResourceUtil.getStringResource(key_DEPLOYMENT_EXISTS);


  public static final String key_ERROR_RECOVERING_DEPLOYMENT = "ERROR_RECOVERING_DEPLOYMENT";

  public static final String ERROR_RECOVERING_DEPLOYMENT 
    = ResourceUtil.getStringResource(key_ERROR_RECOVERING_DEPLOYMENT);


  /**
   * The three DEP_ERR_NO_INSTANTIATE_ keys differ only in their last word. Callers select among
   * them by field, and nothing here ties them together beyond the shared prefix.
   */
  public static final String key_DEP_ERR_NO_INSTANTIATE_TARGET = "DEP_ERR_NO_INSTANTIATE_TARGET";

  public static final String DEP_ERR_NO_INSTANTIATE_TARGET 
    = ResourceUtil.getStringResource(key_DEP_ERR_NO_INSTANTIATE_TARGET);


  public static final String key_DEP_ERR_NO_INSTANTIATE_NOID = "DEP_ERR_NO_INSTANTIATE_NOID";

  public static final String DEP_ERR_NO_INSTANTIATE_NOID 
    = ResourceUtil.getStringResource(key_DEP_ERR_NO_INSTANTIATE_NOID);


  public static final String key_DEP_ERR_NO_INSTANTIATE_ID = "DEP_ERR_NO_INSTANTIATE_ID";

  public static final String DEP_ERR_NO_INSTANTIATE_ID 
    = ResourceUtil.getStringResource(key_DEP_ERR_NO_INSTANTIATE_ID);


  public static final String key_DEP_ERR_CHANGE_TIME = "DEP_ERR_CHANGE_TIME";

  public static final String DEP_ERR_CHANGE_TIME 
    = ResourceUtil.getStringResource(key_DEP_ERR_CHANGE_TIME);


  public static final String key_DEP_ERR_RUN_NEXT = "DEP_ERR_RUN_NEXT";

  public static final String DEP_ERR_RUN_NEXT 
    = ResourceUtil.getStringResource(key_DEP_ERR_RUN_NEXT);


  public static final String key_DEP_ERR_REP_BEGIN = "DEP_ERR_REP_BEGIN";

  public static final String DEP_ERR_REP_BEGIN 
    = ResourceUtil.getStringResource(key_DEP_ERR_REP_BEGIN);


  public static final String key_DEP_ERR_DELETE = "DEP_ERR_DELETE";

  public static final String DEP_ERR_DELETE 
    = ResourceUtil.getStringResource(key_DEP_ERR_DELETE);


  public static final String key_DEP_ERR_DELETE_TRANSACTION = "DEP_ERR_DELETE_TRANSACTION";

  public static final String DEP_ERR_DELETE_TRANSACTION 
    = ResourceUtil.getStringResource(key_DEP_ERR_DELETE_TRANSACTION);


  public static final String key_DEP_ERR_DEPLOY_TRANSACTION = "DEP_ERR_DEPLOY_TRANSACTION";

  public static final String DEP_ERR_DEPLOY_TRANSACTION 
    = ResourceUtil.getStringResource(key_DEP_ERR_DEPLOY_TRANSACTION);


  public static final String key_DEP_ERR_ALREADY_STARTED = "DEP_ERR_ALREADY_STARTED";

  public static final String DEP_ERR_ALREADY_STARTED 
    = ResourceUtil.getStringResource(key_DEP_ERR_ALREADY_STARTED);


  public static final String key_DEP_ERR_CURRENT_EXISTS = "DEP_ERR_CURRENT_EXISTS";

  public static final String DEP_ERR_CURRENT_EXISTS 
    = ResourceUtil.getStringResource(key_DEP_ERR_CURRENT_EXISTS);


  public static final String key_DEP_ERR_FORCE_GRADUATE = "DEP_ERR_FORCE_GRADUATE";

  public static final String DEP_ERR_FORCE_GRADUATE 
    = ResourceUtil.getStringResource(key_DEP_ERR_FORCE_GRADUATE);


  public static final String key_DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE = "DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE";

  public static final String DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE 
    = ResourceUtil.getStringResource(key_DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE);


  /**
   * Several keys in this family extend one another: REVERT, REVERT_PROJECT, REVERT_FULL,
   * REVERT_FULL_NOT_ALLOWED and REVERT_ONE_PROJECT_ONLY. Each is looked up by its complete
   * literal, so prefix matching on keys would not tell them apart.
   */
  public static final String key_DEP_ERR_INVALID_REVERT = "DEP_ERR_INVALID_REVERT";

  public static final String DEP_ERR_INVALID_REVERT 
    = ResourceUtil.getStringResource(key_DEP_ERR_INVALID_REVERT);


  public static final String key_DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS = "DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS";

  public static final String DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS 
    = ResourceUtil.getStringResource(key_DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS);


  public static final String key_DEP_ERR_INVALID_REVERT_PROJECT = "DEP_ERR_INVALID_REVERT_PROJECT";

  public static final String DEP_ERR_INVALID_REVERT_PROJECT 
    = ResourceUtil.getStringResource(key_DEP_ERR_INVALID_REVERT_PROJECT);


  public static final String key_DEP_ERR_INVALID_FULL_DEPLOYMENT_WITH_DEPLOYED_PROJECT = "DEP_ERR_INVALID_FULL_DEPLOYMENT_WITH_DEPLOYED_PROJECT";

  public static final String DEP_ERR_INVALID_FULL_DEPLOYMENT_WITH_DEPLOYED_PROJECT 
    = ResourceUtil.getStringResource(key_DEP_ERR_INVALID_FULL_DEPLOYMENT_WITH_DEPLOYED_PROJECT);


  public static final String key_DEP_ERR_INVALID_REVERT_FULL = "DEP_ERR_INVALID_REVERT_FULL";

  public static final String DEP_ERR_INVALID_REVERT_FULL 
    = ResourceUtil.getStringResource(key_DEP_ERR_INVALID_REVERT_FULL);


  public static final String key_DEP_ERR_INVALID_REVERT_FULL_NOT_ALLOWED = "DEP_ERR_INVALID_REVERT_FULL_NOT_ALLOWED";

  /**
   * The text field is named DEP_ERR_INVALID_REVER_FULL_NOT_ALLOWED while its key is
   * DEP_ERR_INVALID_REVERT_FULL_NOT_ALLOWED. A search for the key's name finds only the key_
   * field, and code that wants the text must use the field name exactly as declared here.
   */
  public static final String DEP_ERR_INVALID_REVER_FULL_NOT_ALLOWED 
    = ResourceUtil.getStringResource(key_DEP_ERR_INVALID_REVERT_FULL_NOT_ALLOWED);


  public static final String key_DEP_ERR_INVALID_REVERT_ONE_PROJECT_ONLY = "DEP_ERR_INVALID_REVERT_ONE_PROJECT_ONLY";

  public static final String DEP_ERR_INVALID_REVERT_ONE_PROJECT_ONLY 
    = ResourceUtil.getStringResource(key_DEP_ERR_INVALID_REVERT_ONE_PROJECT_ONLY);


  public static final String key_DEP_ERR_NO_INITIAL = "DEP_ERR_NO_INITIAL";

  public static final String DEP_ERR_NO_INITIAL 
    = ResourceUtil.getStringResource(key_DEP_ERR_NO_INITIAL);


  public static final String key_DEP_ERR_BAD_INITIAL = "DEP_ERR_BAD_INITIAL";

  public static final String DEP_ERR_BAD_INITIAL 
    = ResourceUtil.getStringResource(key_DEP_ERR_BAD_INITIAL);


  public static final String key_DEP_ERR_SHOULD_HAVE_SNAPSHOT = "DEP_ERR_SHOULD_HAVE_SNAPSHOT";

  public static final String DEP_ERR_SHOULD_HAVE_SNAPSHOT 
    = ResourceUtil.getStringResource(key_DEP_ERR_SHOULD_HAVE_SNAPSHOT);


  /**
   * The bad full-deployment snapshot, the unreadable full-deployment snapshot and the bad snapshot
   * in general each have a separate key. All three texts are fixed once initialization has run.
   */
  public static final String key_DEP_ERR_BAD_FULL_DEPLOYMENT_SNAPSHOT = "DEP_ERR_BAD_FULL_DEPLOYMENT_SNAPSHOT";

  public static final String DEP_ERR_BAD_FULL_DEPLOYMENT_SNAPSHOT 
    = ResourceUtil.getStringResource(key_DEP_ERR_BAD_FULL_DEPLOYMENT_SNAPSHOT);


  public static final String key_DEP_ERR_CANNOT_READ_FULL_DEPLOYMENT_SNAPSHOT = "DEP_ERR_CANNOT_READ_FULL_DEPLOYMENT_SNAPSHOT";

  public static final String DEP_ERR_CANNOT_READ_FULL_DEPLOYMENT_SNAPSHOT 
    = ResourceUtil.getStringResource(key_DEP_ERR_CANNOT_READ_FULL_DEPLOYMENT_SNAPSHOT);


  public static final String key_DEP_ERR_BAD_SNAPSHOT = "DEP_ERR_BAD_SNAPSHOT";

  public static final String DEP_ERR_BAD_SNAPSHOT 
    = ResourceUtil.getStringResource(key_DEP_ERR_BAD_SNAPSHOT);


  public static final String key_DEP_ERR_VERSION_EXCEPTION = "DEP_ERR_VERSION_EXCEPTION";

  public static final String DEP_ERR_VERSION_EXCEPTION 
    = ResourceUtil.getStringResource(key_DEP_ERR_VERSION_EXCEPTION);


  public static final String key_DEP_ERR_REPOSITORY_EXCEPTION = "DEP_ERR_REPOSITORY_EXCEPTION";

  public static final String DEP_ERR_REPOSITORY_EXCEPTION 
    = ResourceUtil.getStringResource(key_DEP_ERR_REPOSITORY_EXCEPTION);


  public static final String key_DEP_ERR_DATA_TRANSFER_EXCEPTION = "DEP_ERR_DATA_TRANSFER_EXCEPTION";

  public static final String DEP_ERR_DATA_TRANSFER_EXCEPTION 
    = ResourceUtil.getStringResource(key_DEP_ERR_DATA_TRANSFER_EXCEPTION);


  /**
   * The success and failure variants differ only in their last word. The whole literal, as
   * written, is the lookup key, so the resource entries must carry it character for character.
   */
  public static final String key_DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_SUCCESS = "DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_SUCCESS";

  public static final String DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_SUCCESS 
    = ResourceUtil.getStringResource(key_DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_SUCCESS);


  public static final String key_DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE = "DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE";

  public static final String DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE 
    = ResourceUtil.getStringResource(key_DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE);


  public static final String key_DEP_ERR_NO_TARGET_DESTINATIONS = "DEP_ERR_NO_TARGET_DESTINATIONS";

  public static final String DEP_ERR_NO_TARGET_DESTINATIONS 
    = ResourceUtil.getStringResource(key_DEP_ERR_NO_TARGET_DESTINATIONS);


  public static final String key_DEP_ERR_DESTINATION_REPO_NOT_FOUND = "DEP_ERR_DESTINATION_REPO_NOT_FOUND";

  public static final String DEP_ERR_DESTINATION_REPO_NOT_FOUND 
    = ResourceUtil.getStringResource(key_DEP_ERR_DESTINATION_REPO_NOT_FOUND);


  public static final String key_DEP_ERR_SOURCE_VFS_NOT_FOUND = "DEP_ERR_SOURCE_VFS_NOT_FOUND";

  public static final String DEP_ERR_SOURCE_VFS_NOT_FOUND 
    = ResourceUtil.getStringResource(key_DEP_ERR_SOURCE_VFS_NOT_FOUND);


  public static final String key_DEP_ERR_BAD_MANIFEST = "DEP_ERR_BAD_MANIFEST";

  public static final String DEP_ERR_BAD_MANIFEST 
    = ResourceUtil.getStringResource(key_DEP_ERR_BAD_MANIFEST);


  /**
   * The three DEP_ERR_RMI_ keys are separate from RMI_INSTANTIATION, NO_RMI_SERVER and
   * RMI_LOOKUP_FAILED earlier in the list. Reading one gives no access to the others' texts.
   */
  public static final String key_DEP_ERR_RMI_TARGET = "DEP_ERR_RMI_TARGET";

  public static final String DEP_ERR_RMI_TARGET 
    = ResourceUtil.getStringResource(key_DEP_ERR_RMI_TARGET);


  public static final String key_DEP_ERR_RMI_MISMATCH = "DEP_ERR_RMI_MISMATCH";

  public static final String DEP_ERR_RMI_MISMATCH 
    = ResourceUtil.getStringResource(key_DEP_ERR_RMI_MISMATCH);


  public static final String key_DEP_ERR_RMI_ERROR = "DEP_ERR_RMI_ERROR";

  public static final String DEP_ERR_RMI_ERROR 
    = ResourceUtil.getStringResource(key_DEP_ERR_RMI_ERROR);


  /**
   * The four DEP_ERR_BACK_DEPLOY_ keys have two more back-deploy messages elsewhere under
   * different prefixes: CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST and
   * ERR_CANNOT_BACK_DEPLOY_NOT_CHECKED_IN_OR_NO_SS. Grouping by prefix alone misses those two.
   */
  public static final String key_DEP_ERR_BACK_DEPLOY_COMPLETED_PROJECT = "DEP_ERR_BACK_DEPLOY_COMPLETED_PROJECT";

  public static final String DEP_ERR_BACK_DEPLOY_COMPLETED_PROJECT 
    = ResourceUtil.getStringResource(key_DEP_ERR_BACK_DEPLOY_COMPLETED_PROJECT);


  public static final String key_DEP_ERR_BACK_DEPLOY_ACTIVE_PROJECT = "DEP_ERR_BACK_DEPLOY_ACTIVE_PROJECT";

  public static final String DEP_ERR_BACK_DEPLOY_ACTIVE_PROJECT 
    = ResourceUtil.getStringResource(key_DEP_ERR_BACK_DEPLOY_ACTIVE_PROJECT);


  public static final String key_DEP_ERR_BACK_DEPLOY_NO_PROJECT = "DEP_ERR_BACK_DEPLOY_NO_PROJECT";

  public static final String DEP_ERR_BACK_DEPLOY_NO_PROJECT 
    = ResourceUtil.getStringResource(key_DEP_ERR_BACK_DEPLOY_NO_PROJECT);


  public static final String key_DEP_ERR_BACK_DEPLOY_NO_ACTIVE_PROJECTS = "DEP_ERR_BACK_DEPLOY_NO_ACTIVE_PROJECTS";

  public static final String DEP_ERR_BACK_DEPLOY_NO_ACTIVE_PROJECTS 
    = ResourceUtil.getStringResource(key_DEP_ERR_BACK_DEPLOY_NO_ACTIVE_PROJECTS);


  public static final String key_ODD_DEPLOYMENT_STATUS = "ODD_DEPLOYMENT_STATUS";

  public static final String ODD_DEPLOYMENT_STATUS 
    = ResourceUtil.getStringResource(key_ODD_DEPLOYMENT_STATUS);


  public static final String key_MISSING_MANIFEST = "MISSING_MANIFEST";

  public static final String MISSING_MANIFEST 
    = ResourceUtil.getStringResource(key_MISSING_MANIFEST);


  /**
   * CANNOT_BEGIN, CANNOT_STOP, CANNOT_RESUME, CANNOT_ROLLBACK and CANNOT_REMOVE are five
   * independent lookups with no shared text. Adding another operation means adding both its key_
   * literal and its text field here, plus a resource entry for the key.
   */
  public static final String key_CANNOT_BEGIN = "CANNOT_BEGIN";

  public static final String CANNOT_BEGIN 
    = ResourceUtil.getStringResource(key_CANNOT_BEGIN);


  public static final String key_CANNOT_STOP = "CANNOT_STOP";

  public static final String CANNOT_STOP 
    = ResourceUtil.getStringResource(key_CANNOT_STOP);


  public static final String key_CANNOT_RESUME = "CANNOT_RESUME";

  public static final String CANNOT_RESUME 
    = ResourceUtil.getStringResource(key_CANNOT_RESUME);


  public static final String key_CANNOT_ROLLBACK = "CANNOT_ROLLBACK";

  public static final String CANNOT_ROLLBACK 
    = ResourceUtil.getStringResource(key_CANNOT_ROLLBACK);


  public static final String key_CANNOT_REMOVE = "CANNOT_REMOVE";

  public static final String CANNOT_REMOVE 
    = ResourceUtil.getStringResource(key_CANNOT_REMOVE);


  public static final String key_UNKNOWN_DEP_TYPE = "UNKNOWN_DEP_TYPE";

  public static final String UNKNOWN_DEP_TYPE 
    = ResourceUtil.getStringResource(key_UNKNOWN_DEP_TYPE);


  public static final String key_UNKNOWN_TARGET_SNAPSHOT = "UNKNOWN_TARGET_SNAPSHOT";

  public static final String UNKNOWN_TARGET_SNAPSHOT 
    = ResourceUtil.getStringResource(key_UNKNOWN_TARGET_SNAPSHOT);


  public static final String key_ONLINE_NOT_ON_SWITCH = "ONLINE_NOT_ON_SWITCH";

  public static final String ONLINE_NOT_ON_SWITCH 
    = ResourceUtil.getStringResource(key_ONLINE_NOT_ON_SWITCH);


  public static final String key_CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST = "CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST";

  public static final String CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST 
    = ResourceUtil.getStringResource(key_CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST);


  /**
   * The ERROR_ keys from ERROR_TRANSPORT through ERROR_DEFAULT are plain lookups like the rest.
   * Nothing here chooses among them; ERROR_DEFAULT is just another key, read only when a caller
   * names its field.
   */
  public static final String key_ERROR_TRANSPORT = "ERROR_TRANSPORT";

  public static final String ERROR_TRANSPORT 
    = ResourceUtil.getStringResource(key_ERROR_TRANSPORT);


  public static final String key_ERROR_LOCK = "ERROR_LOCK";

  public static final String ERROR_LOCK 
    = ResourceUtil.getStringResource(key_ERROR_LOCK);


  public static final String key_ERROR_PREPARE = "ERROR_PREPARE";

  public static final String ERROR_PREPARE 
    = ResourceUtil.getStringResource(key_ERROR_PREPARE);


  public static final String key_ERROR_LOAD = "ERROR_LOAD";

  public static final String ERROR_LOAD 
    = ResourceUtil.getStringResource(key_ERROR_LOAD);


  public static final String key_ERROR_INSTALL = "ERROR_INSTALL";

  public static final String ERROR_INSTALL 
    = ResourceUtil.getStringResource(key_ERROR_INSTALL);


  public static final String key_ERROR_APPLY = "ERROR_APPLY";

  public static final String ERROR_APPLY 
    = ResourceUtil.getStringResource(key_ERROR_APPLY);


  public static final String key_ERROR_ACTIVATE = "ERROR_ACTIVATE";

  public static final String ERROR_ACTIVATE 
    = ResourceUtil.getStringResource(key_ERROR_ACTIVATE);


  public static final String key_ERROR_INTERRUPT = "ERROR_INTERRUPT";

  public static final String ERROR_INTERRUPT 
    = ResourceUtil.getStringResource(key_ERROR_INTERRUPT);


  public static final String key_ERROR_DEFAULT = "ERROR_DEFAULT";

  public static final String ERROR_DEFAULT 
    = ResourceUtil.getStringResource(key_ERROR_DEFAULT);


  public static final String key_SWITCH_MISMATCH = "SWITCH_MISMATCH";

  public static final String SWITCH_MISMATCH 
    = ResourceUtil.getStringResource(key_SWITCH_MISMATCH);


  public static final String key_PUB_AGENT_SWITCH_MISMATCH = "PUB_AGENT_SWITCH_MISMATCH";

  public static final String PUB_AGENT_SWITCH_MISMATCH 
    = ResourceUtil.getStringResource(key_PUB_AGENT_SWITCH_MISMATCH);


  public static final String key_MANIFEST_SNAPSHOT_MISMATCH = "MANIFEST_SNAPSHOT_MISMATCH";

  public static final String MANIFEST_SNAPSHOT_MISMATCH 
    = ResourceUtil.getStringResource(key_MANIFEST_SNAPSHOT_MISMATCH);


  /**
   * The four UNEXPECTED_..._STATE keys pair apply and switch with their abort forms. Each of the
   * four reads its own entry.
   */
  public static final String key_UNEXPECTED_APPLY_STATE = "UNEXPECTED_APPLY_STATE";

  public static final String UNEXPECTED_APPLY_STATE 
    = ResourceUtil.getStringResource(key_UNEXPECTED_APPLY_STATE);


  public static final String key_UNEXPECTED_APPLYABORT_STATE = "UNEXPECTED_APPLYABORT_STATE";

  public static final String UNEXPECTED_APPLYABORT_STATE 
    = ResourceUtil.getStringResource(key_UNEXPECTED_APPLYABORT_STATE);


  public static final String key_UNEXPECTED_SWITCH_STATE = "UNEXPECTED_SWITCH_STATE";

  public static final String UNEXPECTED_SWITCH_STATE 
    = ResourceUtil.getStringResource(key_UNEXPECTED_SWITCH_STATE);


  public static final String key_UNEXPECTED_SWITCHABORT_STATE = "UNEXPECTED_SWITCHABORT_STATE";

  public static final String UNEXPECTED_SWITCHABORT_STATE
    = ResourceUtil.getStringResource(key_UNEXPECTED_SWITCHABORT_STATE);


  public static final String key_FAILED_FOREIGN_REP_REF = "FAILED_FOREIGN_REP_REF";

  public static final String FAILED_FOREIGN_REP_REF 
    = ResourceUtil.getStringResource(key_FAILED_FOREIGN_REP_REF);


  public static final String key_FAILED_SHADOW_RESET = "FAILED_SHADOW_RESET";

  public static final String FAILED_SHADOW_RESET 
    = ResourceUtil.getStringResource(key_FAILED_SHADOW_RESET);


  public static final String key_ERROR_UNLOCKING = "ERROR_UNLOCKING";

  public static final String ERROR_UNLOCKING 
    = ResourceUtil.getStringResource(key_ERROR_UNLOCKING);


  public static final String key_ERROR_STOPPING = "ERROR_STOPPING";

  public static final String ERROR_STOPPING 
    = ResourceUtil.getStringResource(key_ERROR_STOPPING);


  /**
   * ERROR_STOPPING and AGENT_ERRORS_STOPPING, like ERROR_DELETING_MANIFEST and
   * AGENT_ERRORS_DELETING_MANIFEST, come in a plain form and an AGENT_ERRORS_ form with separate
   * keys. The plural in the AGENT_ERRORS_ literals is part of the key the resources must match.
   */
  public static final String key_AGENT_ERRORS_STOPPING = "AGENT_ERRORS_STOPPING";

  public static final String AGENT_ERRORS_STOPPING 
    = ResourceUtil.getStringResource(key_AGENT_ERRORS_STOPPING);


  public static final String key_ERROR_DELETING_MANIFEST = "ERROR_DELETING_MANIFEST";

  public static final String ERROR_DELETING_MANIFEST 
    = ResourceUtil.getStringResource(key_ERROR_DELETING_MANIFEST);


  public static final String key_AGENT_ERRORS_DELETING_MANIFEST = "AGENT_ERRORS_DELETING_MANIFEST";

  public static final String AGENT_ERRORS_DELETING_MANIFEST 
    = ResourceUtil.getStringResource(key_AGENT_ERRORS_DELETING_MANIFEST);


  public static final String key_AGENT_ERR_MANIFEST_DELETE = "AGENT_ERR_MANIFEST_DELETE";

  public static final String AGENT_ERR_MANIFEST_DELETE 
    = ResourceUtil.getStringResource(key_AGENT_ERR_MANIFEST_DELETE);


  public static final String key_AGENT_ERR_MANIFEST_LOAD = "AGENT_ERR_MANIFEST_LOAD";

  public static final String AGENT_ERR_MANIFEST_LOAD 
    = ResourceUtil.getStringResource(key_AGENT_ERR_MANIFEST_LOAD);


  public static final String key_AGENT_ERR_MANIFEST_INSTALL = "AGENT_ERR_MANIFEST_INSTALL";

  public static final String AGENT_ERR_MANIFEST_INSTALL 
    = ResourceUtil.getStringResource(key_AGENT_ERR_MANIFEST_INSTALL);


  public static final String key_AGENT_ERR_SWITCHING = "AGENT_ERR_SWITCHING";

  public static final String AGENT_ERR_SWITCHING 
    = ResourceUtil.getStringResource(key_AGENT_ERR_SWITCHING);


  public static final String key_AGENT_ERR_VFS_UPDATE = "AGENT_ERR_VFS_UPDATE";

  public static final String AGENT_ERR_VFS_UPDATE 
    = ResourceUtil.getStringResource(key_AGENT_ERR_VFS_UPDATE);


  public static final String key_EVENT_RUNTIME = "EVENT_RUNTIME";

  public static final String EVENT_RUNTIME 
    = ResourceUtil.getStringResource(key_EVENT_RUNTIME);


  public static final String key_ERR_NO_REPO = "ERR_NO_REPO";

  public static final String ERR_NO_REPO 
    = ResourceUtil.getStringResource(key_ERR_NO_REPO);


  public static final String key_ERR_NO_ITEM_DESC = "ERR_NO_ITEM_DESC";

  public static final String ERR_NO_ITEM_DESC 
    = ResourceUtil.getStringResource(key_ERR_NO_ITEM_DESC);


  public static final String key_ERR_NO_VFS = "ERR_NO_VFS";

  public static final String ERR_NO_VFS 
    = ResourceUtil.getStringResource(key_ERR_NO_VFS);


  /**
   * The EVM_ and ESM_ keys carry no meaning for this interface beyond their literals.
   * ESM_DS_NOT_SDS shares the ESM_ prefix but is declared after the EDL_ group, and its position
   * changes nothing but its turn in the initialization order.
   */
  public static final String key_EVM_NO_SNAPSHOT = "EVM_NO_SNAPSHOT";

  public static final String EVM_NO_SNAPSHOT 
    = ResourceUtil.getStringResource(key_EVM_NO_SNAPSHOT);


  public static final String key_EVM_BAD_DIFF = "EVM_BAD_DIFF";

  public static final String EVM_BAD_DIFF 
    = ResourceUtil.getStringResource(key_EVM_BAD_DIFF);


  public static final String key_ESM_SDS_NOT_TWO = "ESM_SDS_NOT_TWO";

  public static final String ESM_SDS_NOT_TWO 
    = ResourceUtil.getStringResource(key_ESM_SDS_NOT_TWO);


  public static final String key_ESM_DEST_NOT_FOUND = "ESM_DEST_NOT_FOUND";

  public static final String ESM_DEST_NOT_FOUND 
    = ResourceUtil.getStringResource(key_ESM_DEST_NOT_FOUND);


  public static final String key_ESM_REPO_NOT_GSA = "ESM_REPO_NOT_GSA";

  public static final String ESM_REPO_NOT_GSA 
    = ResourceUtil.getStringResource(key_ESM_REPO_NOT_GSA);


  public static final String key_ESM_ERR_CREATING_SHADOW = "ESM_ERR_CREATING_SHADOW";

  public static final String ESM_ERR_CREATING_SHADOW 
    = ResourceUtil.getStringResource(key_ESM_ERR_CREATING_SHADOW);


  public static final String key_ESM_VFS_NOT_VFS = "ESM_VFS_NOT_VFS";

  public static final String ESM_VFS_NOT_VFS 
    = ResourceUtil.getStringResource(key_ESM_VFS_NOT_VFS);


  public static final String key_ERR_BAD_DEPLOYMENT_TYPE = "ERR_BAD_DEPLOYMENT_TYPE";

  public static final String ERR_BAD_DEPLOYMENT_TYPE 
    = ResourceUtil.getStringResource(key_ERR_BAD_DEPLOYMENT_TYPE);


  public static final String key_EDL_CREATE_TEMP_FILE = "EDL_CREATE_TEMP_FILE";

  public static final String EDL_CREATE_TEMP_FILE 
    = ResourceUtil.getStringResource(key_EDL_CREATE_TEMP_FILE);


  public static final String key_EDL_NO_NUCLEUS = "EDL_NO_NUCLEUS";

  public static final String EDL_NO_NUCLEUS 
    = ResourceUtil.getStringResource(key_EDL_NO_NUCLEUS);


  public static final String key_EDL_NO_VM = "EDL_NO_VM";

  public static final String EDL_NO_VM 
    = ResourceUtil.getStringResource(key_EDL_NO_VM);


  /**
   * EDL_INVALID_START_IDX, EDL_START_IDX_OUT_OF_BOUNDS, EDL_INVALID_END_IDX and
   * EDL_INVALID_BATCH_SIZE hold no numbers themselves. The values that broke a bound are not known
   * to this interface and can only be shown if the caller supplies them alongside the text.
   */
  public static final String key_EDL_INVALID_START_IDX = "EDL_INVALID_START_IDX";

  public static final String EDL_INVALID_START_IDX 
    = ResourceUtil.getStringResource(key_EDL_INVALID_START_IDX);


  public static final String key_EDL_START_IDX_OUT_OF_BOUNDS = "EDL_START_IDX_OUT_OF_BOUNDS";

  public static final String EDL_START_IDX_OUT_OF_BOUNDS 
    = ResourceUtil.getStringResource(key_EDL_START_IDX_OUT_OF_BOUNDS);


  public static final String key_EDL_INVALID_END_IDX = "EDL_INVALID_END_IDX";

  public static final String EDL_INVALID_END_IDX 
    = ResourceUtil.getStringResource(key_EDL_INVALID_END_IDX);


  public static final String key_EDL_INVALID_BATCH_SIZE = "EDL_INVALID_BATCH_SIZE";

  public static final String EDL_INVALID_BATCH_SIZE 
    = ResourceUtil.getStringResource(key_EDL_INVALID_BATCH_SIZE);


  public static final String key_EDL_ARG_UNRECOGNIZED = "EDL_ARG_UNRECOGNIZED";

  public static final String EDL_ARG_UNRECOGNIZED 
    = ResourceUtil.getStringResource(key_EDL_ARG_UNRECOGNIZED);


  public static final String key_EDL_SPECIFY_DATA_FILE = "EDL_SPECIFY_DATA_FILE";

  public static final String EDL_SPECIFY_DATA_FILE 
    = ResourceUtil.getStringResource(key_EDL_SPECIFY_DATA_FILE);


  public static final String key_EDL_SPECIFY_REPOSITORY = "EDL_SPECIFY_REPOSITORY";

  public static final String EDL_SPECIFY_REPOSITORY 
    = ResourceUtil.getStringResource(key_EDL_SPECIFY_REPOSITORY);


  /**
   * EDL_DATA_FILE_MISSING, EDL_DATA_FILE_UNREADABLE, EDL_DATA_FILE_UNWRITABLE and
   * EDL_DATA_FILE_INVALID resemble the DATA_DIR_ trio near the top only in naming. They are
   * separate keys with separate texts.
   */
  public static final String key_EDL_DATA_FILE_MISSING = "EDL_DATA_FILE_MISSING";

  public static final String EDL_DATA_FILE_MISSING 
    = ResourceUtil.getStringResource(key_EDL_DATA_FILE_MISSING);


  public static final String key_EDL_DATA_FILE_UNREADABLE = "EDL_DATA_FILE_UNREADABLE";

  public static final String EDL_DATA_FILE_UNREADABLE 
    = ResourceUtil.getStringResource(key_EDL_DATA_FILE_UNREADABLE);


  public static final String key_EDL_DATA_FILE_UNWRITABLE = "EDL_DATA_FILE_UNWRITABLE";

  public static final String EDL_DATA_FILE_UNWRITABLE 
    = ResourceUtil.getStringResource(key_EDL_DATA_FILE_UNWRITABLE);


  public static final String key_EDL_DATA_FILE_INVALID = "EDL_DATA_FILE_INVALID";

  public static final String EDL_DATA_FILE_INVALID 
    = ResourceUtil.getStringResource(key_EDL_DATA_FILE_INVALID);


  public static final String key_EDL_ARG_VALUE_INVALID = "EDL_ARG_VALUE_INVALID";

  public static final String EDL_ARG_VALUE_INVALID 
    = ResourceUtil.getStringResource(key_EDL_ARG_VALUE_INVALID);


  public static final String key_EDL_ID_SPACE_MISMATCH = "EDL_ID_SPACE_MISMATCH";

  public static final String EDL_ID_SPACE_MISMATCH 
    = ResourceUtil.getStringResource(key_EDL_ID_SPACE_MISMATCH);


  public static final String key_EDL_VERSIONED_REPO_EXPORT = "EDL_VERSIONED_REPO_EXPORT";

  public static final String EDL_VERSIONED_REPO_EXPORT 
    = ResourceUtil.getStringResource(key_EDL_VERSIONED_REPO_EXPORT);


  public static final String key_ESM_DS_NOT_SDS = "ESM_DS_NOT_SDS";

  public static final String ESM_DS_NOT_SDS 
    = ResourceUtil.getStringResource(key_ESM_DS_NOT_SDS);


  /**
   * EDU_OPEN and EDU_WRITE_VALUE form a two-key group of their own. Their prefix is unrelated to
   * EDL_ even though the names look close, and a one-letter slip between them would read a
   * different entry.
   */
  public static final String key_EDU_OPEN = "EDU_OPEN";

  public static final String EDU_OPEN 
    = ResourceUtil.getStringResource(key_EDU_OPEN);


  public static final String key_EDU_WRITE_VALUE = "EDU_WRITE_VALUE";

  public static final String EDU_WRITE_VALUE 
    = ResourceUtil.getStringResource(key_EDU_WRITE_VALUE);


  public static final String key_ERROR_CANNOT_CHANGE_RUNNING_DEPLOYMENT = "ERROR_CANNOT_CHANGE_RUNNING_DEPLOYMENT";

  public static final String ERROR_CANNOT_CHANGE_RUNNING_DEPLOYMENT 
    = ResourceUtil.getStringResource(key_ERROR_CANNOT_CHANGE_RUNNING_DEPLOYMENT);


  public static final String key_ERR_NO_PROJECT_TO_DEPLOY = "ERR_NO_PROJECT_TO_DEPLOY";

  public static final String ERR_NO_PROJECT_TO_DEPLOY 
    = ResourceUtil.getStringResource(key_ERR_NO_PROJECT_TO_DEPLOY);


  public static final String key_ERR_CANNOT_REVERT_NOT_MERGED = "ERR_CANNOT_REVERT_NOT_MERGED";

  public static final String ERR_CANNOT_REVERT_NOT_MERGED 
    = ResourceUtil.getStringResource(key_ERR_CANNOT_REVERT_NOT_MERGED);


  public static final String key_CANNOT_DELETE_UPDATE_TARGET_DEP_EXIST = "CANNOT_DELETE_UPDATE_TARGET_DEP_EXIST";

  public static final String CANNOT_DELETE_UPDATE_TARGET_DEP_EXIST 
    = ResourceUtil.getStringResource(key_CANNOT_DELETE_UPDATE_TARGET_DEP_EXIST);


  public static final String key_CANNOT_DELETE_TARGET_DEPLOYED_PROJECTS_ACTIVE = "CANNOT_DELETE_TARGET_DEPLOYED_PROJECTS_ACTIVE";

  public static final String CANNOT_DELETE_TARGET_DEPLOYED_PROJECTS_ACTIVE 
    = ResourceUtil.getStringResource(key_CANNOT_DELETE_TARGET_DEPLOYED_PROJECTS_ACTIVE);


  public static final String key_ERR_BAD_MAIN_BRANCH_NAME = "ERR_BAD_MAIN_BRANCH_NAME";

  public static final String ERR_BAD_MAIN_BRANCH_NAME 
    = ResourceUtil.getStringResource(key_ERR_BAD_MAIN_BRANCH_NAME);


  public static final String key_ERR_NO_INIT_BRANCH_NAME = "ERR_NO_INIT_BRANCH_NAME";

  public static final String ERR_NO_INIT_BRANCH_NAME 
    = ResourceUtil.getStringResource(key_ERR_NO_INIT_BRANCH_NAME);


  public static final String key_ERR_PREPARE_INIT_TARGET = "ERR_PREPARE_INIT_TARGET";

  public static final String ERR_PREPARE_INIT_TARGET 
    = ResourceUtil.getStringResource(key_ERR_PREPARE_INIT_TARGET);


  public static final String key_ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK = "ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK";

  public static final String ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK 
    = ResourceUtil.getStringResource(key_ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK);


  public static final String key_ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT = "ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT";

  public static final String ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT 
    = ResourceUtil.getStringResource(key_ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT);


  public static final String key_ERR_PREPARE_CREATING_PROJECT_SNAPSHOT = "ERR_PREPARE_CREATING_PROJECT_SNAPSHOT";

  public static final String ERR_PREPARE_CREATING_PROJECT_SNAPSHOT 
    = ResourceUtil.getStringResource(key_ERR_PREPARE_CREATING_PROJECT_SNAPSHOT);


  /**
   * The ERR_TXN_ERROR_ keys spread over this part of the list (preparing, creating, reverting,
   * back deployment, initializing) are separate entries. No shared transaction-error text exists
   * here for them to fall back on.
   */
  public static final String key_ERR_TXN_ERROR_PREPARING_DEPLOYMENT = "ERR_TXN_ERROR_PREPARING_DEPLOYMENT";

  public static final String ERR_TXN_ERROR_PREPARING_DEPLOYMENT 
    = ResourceUtil.getStringResource(key_ERR_TXN_ERROR_PREPARING_DEPLOYMENT);


  public static final String key_ERR_CREATE_MANIFEST = "ERR_CREATE_MANIFEST";

  public static final String ERR_CREATE_MANIFEST 
    = ResourceUtil.getStringResource(key_ERR_CREATE_MANIFEST);


  public static final String key_ERR_ROLLBACK_SNAPSHOT = "ERR_ROLLBACK_SNAPSHOT";

  public static final String ERR_ROLLBACK_SNAPSHOT 
    = ResourceUtil.getStringResource(key_ERR_ROLLBACK_SNAPSHOT);


  /**
   * ERR_PROJ_NOT_APPROVED_OR_NOT_LOCKED names two conditions but holds one text, so this field
   * does not record which condition applied.
   */
  public static final String key_ERR_PROJ_NOT_APPROVED_OR_NOT_LOCKED = "ERR_PROJ_NOT_APPROVED_OR_NOT_LOCKED";

  public static final String ERR_PROJ_NOT_APPROVED_OR_NOT_LOCKED 
    = ResourceUtil.getStringResource(key_ERR_PROJ_NOT_APPROVED_OR_NOT_LOCKED);


  public static final String key_ERR_CANNOT_DEPLOY_ALREADY_DEPLOYED_AND_CHECKED_IN = "ERR_CANNOT_DEPLOY_ALREADY_DEPLOYED_AND_CHECKED_IN";

  public static final String ERR_CANNOT_DEPLOY_ALREADY_DEPLOYED_AND_CHECKED_IN 
    = ResourceUtil.getStringResource(key_ERR_CANNOT_DEPLOY_ALREADY_DEPLOYED_AND_CHECKED_IN);


  public static final String key_ERR_SYSTEM_ERROR_VALIDATING_PROJECT = "ERR_SYSTEM_ERROR_VALIDATING_PROJECT";

  public static final String ERR_SYSTEM_ERROR_VALIDATING_PROJECT 
    = ResourceUtil.getStringResource(key_ERR_SYSTEM_ERROR_VALIDATING_PROJECT);


  public static final String key_ERR_TXN_ERROR_CREATING_DEPLOYMENT = "ERR_TXN_ERROR_CREATING_DEPLOYMENT";

  public static final String ERR_TXN_ERROR_CREATING_DEPLOYMENT 
    = ResourceUtil.getStringResource(key_ERR_TXN_ERROR_CREATING_DEPLOYMENT);


  public static final String key_ERR_CANNOT_BACK_DEPLOY_NOT_CHECKED_IN_OR_NO_SS = "ERR_CANNOT_BACK_DEPLOY_NOT_CHECKED_IN_OR_NO_SS";

  public static final String ERR_CANNOT_BACK_DEPLOY_NOT_CHECKED_IN_OR_NO_SS 
    = ResourceUtil.getStringResource(key_ERR_CANNOT_BACK_DEPLOY_NOT_CHECKED_IN_OR_NO_SS);


  public static final String key_ERR_TXN_ERROR_CREATING_REVERT_DEPLOYMENT = "ERR_TXN_ERROR_CREATING_REVERT_DEPLOYMENT";

  public static final String ERR_TXN_ERROR_CREATING_REVERT_DEPLOYMENT 
    = ResourceUtil.getStringResource(key_ERR_TXN_ERROR_CREATING_REVERT_DEPLOYMENT);


  public static final String key_ERR_TXN_ERROR_CREATING_BACK_DEPLOYMENT = "ERR_TXN_ERROR_CREATING_BACK_DEPLOYMENT";

  public static final String ERR_TXN_ERROR_CREATING_BACK_DEPLOYMENT 
    = ResourceUtil.getStringResource(key_ERR_TXN_ERROR_CREATING_BACK_DEPLOYMENT);


  /**
   * ERR_CANNOT_REVERT_NULL_PROJECT, ERR_CANNOT_REVERT_ACTING_INIT_SOURCE,
   * ERR_CANNOT_REVERT_TARGET_NOT_INITIALIZED and ERR_CANNOT_REVERT_PROJECT_CHECKED_IN share a
   * prefix with ERR_CANNOT_REVERT_NOT_MERGED declared earlier. All five are distinct from the
   * DEP_ERR_INVALID_REVERT keys.
   */
  public static final String key_ERR_CANNOT_REVERT_NULL_PROJECT = "ERR_CANNOT_REVERT_NULL_PROJECT";

  public static final String ERR_CANNOT_REVERT_NULL_PROJECT 
    = ResourceUtil.getStringResource(key_ERR_CANNOT_REVERT_NULL_PROJECT);


  public static final String key_ERR_CANNOT_REVERT_ACTING_INIT_SOURCE = "ERR_CANNOT_REVERT_ACTING_INIT_SOURCE";

  public static final String ERR_CANNOT_REVERT_ACTING_INIT_SOURCE 
    = ResourceUtil.getStringResource(key_ERR_CANNOT_REVERT_ACTING_INIT_SOURCE);


  public static final String key_ERR_REVERTING_PROJECT = "ERR_REVERTING_PROJECT";

  public static final String ERR_REVERTING_PROJECT 
    = ResourceUtil.getStringResource(key_ERR_REVERTING_PROJECT);


  public static final String key_ERR_TXN_ERROR_REVERTING_PROJECT = "ERR_TXN_ERROR_REVERTING_PROJECT";

  public static final String ERR_TXN_ERROR_REVERTING_PROJECT 
    = ResourceUtil.getStringResource(key_ERR_TXN_ERROR_REVERTING_PROJECT);


  public static final String key_ERR_MARKED_DEPLOYED_BUT_NO_WORKSPACE = "ERR_MARKED_DEPLOYED_BUT_NO_WORKSPACE";

  public static final String ERR_MARKED_DEPLOYED_BUT_NO_WORKSPACE 
    = ResourceUtil.getStringResource(key_ERR_MARKED_DEPLOYED_BUT_NO_WORKSPACE);


  public static final String key_ERR_MARKED_COMPLETED_NO_WORKSPACE = "ERR_MARKED_COMPLETED_NO_WORKSPACE";

  public static final String ERR_MARKED_COMPLETED_NO_WORKSPACE 
    = ResourceUtil.getStringResource(key_ERR_MARKED_COMPLETED_NO_WORKSPACE);


  public static final String key_ERR_CANNOT_START_DEP_ONE_ALREADY_RUNNING = "ERR_CANNOT_START_DEP_ONE_ALREADY_RUNNING";

  public static final String ERR_CANNOT_START_DEP_ONE_ALREADY_RUNNING 
    = ResourceUtil.getStringResource(key_ERR_CANNOT_START_DEP_ONE_ALREADY_RUNNING);


  public static final String key_ERR_CANNOT_REVERT_TARGET_NOT_INITIALIZED = "ERR_CANNOT_REVERT_TARGET_NOT_INITIALIZED";

  public static final String ERR_CANNOT_REVERT_TARGET_NOT_INITIALIZED 
    = ResourceUtil.getStringResource(key_ERR_CANNOT_REVERT_TARGET_NOT_INITIALIZED);


  public static final String key_ERR_CANNOT_REVERT_PROJECT_CHECKED_IN = "ERR_CANNOT_REVERT_PROJECT_CHECKED_IN";

  public static final String ERR_CANNOT_REVERT_PROJECT_CHECKED_IN 
    = ResourceUtil.getStringResource(key_ERR_CANNOT_REVERT_PROJECT_CHECKED_IN);


  public static final String key_ERR_TXN_ERROR_INITIALIZING_TARGET = "ERR_TXN_ERROR_INITIALIZING_TARGET";

  public static final String ERR_TXN_ERROR_INITIALIZING_TARGET 
    = ResourceUtil.getStringResource(key_ERR_TXN_ERROR_INITIALIZING_TARGET);


  public static final String key_ERR_INITIALIZING_TARGET_ANOTHER_PENDING_EXISTS = "ERR_INITIALIZING_TARGET_ANOTHER_PENDING_EXISTS";

  public static final String ERR_INITIALIZING_TARGET_ANOTHER_PENDING_EXISTS 
    = ResourceUtil.getStringResource(key_ERR_INITIALIZING_TARGET_ANOTHER_PENDING_EXISTS);


  public static final String key_ERR_PROJECT_REQUIRES_ANOTHER_TO_DEPLOY = "ERR_PROJECT_REQUIRES_ANOTHER_TO_DEPLOY";

  public static final String ERR_PROJECT_REQUIRES_ANOTHER_TO_DEPLOY 
    = ResourceUtil.getStringResource(key_ERR_PROJECT_REQUIRES_ANOTHER_TO_DEPLOY);


  public static final String key_ERR_PROJECT_NOT_FOUND = "ERR_PROJECT_NOT_FOUND";

  public static final String ERR_PROJECT_NOT_FOUND 
    = ResourceUtil.getStringResource(key_ERR_PROJECT_NOT_FOUND);


  public static final String key_ERR_SYSTEM_FINDING_PROJECT = "ERR_SYSTEM_FINDING_PROJECT";

  public static final String ERR_SYSTEM_FINDING_PROJECT 
    = ResourceUtil.getStringResource(key_ERR_SYSTEM_FINDING_PROJECT);


  public static final String key_ERR_MULTI_CA_CLUSTER_ENVIRONMENT_NOT_ALLOWED = "ERR_MULTI_CA_CLUSTER_ENVIRONMENT_NOT_ALLOWED";

  public static final String ERR_MULTI_CA_CLUSTER_ENVIRONMENT_NOT_ALLOWED 
    = ResourceUtil.getStringResource(key_ERR_MULTI_CA_CLUSTER_ENVIRONMENT_NOT_ALLOWED);


  public static final String key_NOT_INCREMENTALLY_DEPLOYABLE = "NOT_INCREMENTALLY_DEPLOYABLE";

  public static final String NOT_INCREMENTALLY_DEPLOYABLE 
    = ResourceUtil.getStringResource(key_NOT_INCREMENTALLY_DEPLOYABLE);


  public static final String key_ERROR_UNCAUGHT = "ERROR_UNCAUGHT";

  public static final String ERROR_UNCAUGHT 
    = ResourceUtil.getStringResource(key_ERROR_UNCAUGHT);


  /**
   * SEVERITY_ERROR and SEVERITY_WARNING are looked up like messages, so the severity labels vary
   * with the resources. Comparing against the key_ literals gives the same result whatever the
   * resources hold; comparing against these texts depends on them.
   */
  public static final String key_SEVERITY_ERROR = "SEVERITY_ERROR";

  public static final String SEVERITY_ERROR 
    = ResourceUtil.getStringResource(key_SEVERITY_ERROR);


  public static final String key_SEVERITY_WARNING = "SEVERITY_WARNING";

  public static final String SEVERITY_WARNING 
    = ResourceUtil.getStringResource(key_SEVERITY_WARNING);

  
  /**
   * Here the roles of the two names are swapped relative to the other pairs.
   * ERROR_DURING_CACHE_INVALIDATION is the key literal, and the key_-prefixed field below holds
   * the looked-up text.
   */
  public static final String ERROR_DURING_CACHE_INVALIDATION = "ERROR_DURING_CACHE_INVALIDATION";
  
  /**
   * Because this field holds the lookup result, it is not a compile-time constant. Reading it
   * initializes the interface, and it cannot appear in a case label, whereas
   * ERROR_DURING_CACHE_INVALIDATION above can.
   */
  public static final String key_ERROR_DURING_CACHE_INVALIDATION =
    ResourceUtil.getStringResource(ERROR_DURING_CACHE_INVALIDATION);
    
  /**
   * From here to the end the fields return to the usual order, with the key_ literal first and the
   * looked-up text second.
   */
  public static final String key_INFO_NO_MAPPING_DEFINED = "INFO_NO_MAPPING_DEFINED";
  
  public static final String INFO_NO_MAPPING_DEFINED =
  ResourceUtil.getStringResource(key_INFO_NO_MAPPING_DEFINED);
  
  public static final String key_ERROR_SWITCHING_REMOTE_CA_SERVER ="ERROR_SWITCHING_REMOTE_CA_SERVER";
  
  public static final String ERROR_SWITCHING_REMOTE_CA_SERVER =
  ResourceUtil.getStringResource(key_ERROR_SWITCHING_REMOTE_CA_SERVER);
  
  public static final String key_FILE_DOES_NOT_EXIST = "FILE_DOES_NOT_EXIST";
  
  public static final String FILE_DOES_NOT_EXIST = 
    ResourceUtil.getStringResource(key_FILE_DOES_NOT_EXIST);
  
  public static final String key_ERROR_CA_NOT_SWITCH_CONFIGURED="ERROR_CA_NOT_SWITCH_CONFIGURED";

  public static final String ERROR_CA_NOT_SWITCH_CONFIGURED = 
    ResourceUtil.getStringResource(key_ERROR_CA_NOT_SWITCH_CONFIGURED);
  
  public static final String key_ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE="ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE";
  
  public static final String ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE=
  ResourceUtil.getStringResource(key_ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE);
  
  /**
   * ERR_NO_RESPONSIBLE_AGENTS reads the entry for its own key, not the NO_RESPONSIBLE_AGENTS entry
   * declared earlier. The two texts can therefore differ, and changing one resource leaves the
   * other field unaffected.
   */
  public static final String key_ERR_NO_RESPONSIBLE_AGENTS="ERR_NO_RESPONSIBLE_AGENTS";
  
  public static final String ERR_NO_RESPONSIBLE_AGENTS=
  ResourceUtil.getStringResource(key_ERR_NO_RESPONSIBLE_AGENTS);

  public static final String key_ERR_INVALID_SNAPSHOT_ID="ERR_INVALID_SNAPSHOT_ID";
  
  public static final String ERR_INVALID_SNAPSHOT_ID=
  ResourceUtil.getStringResource(key_ERR_INVALID_SNAPSHOT_ID);
  
  /**
   * NO_TRGT_FOUND_IN_MAPPING and NO_SRC_FOUND_IN_MAPPING are looked up in the same one-time
   * initialization as the first entries in the interface. Being declared last makes them the final
   * lookups to run, and a failure in any earlier lookup means these fields are never assigned.
   */
  public static final String key_NO_TRGT_FOUND_IN_MAPPING="NO_TRGT_FOUND_IN_MAPPING";
  
  public static final String NO_TRGT_FOUND_IN_MAPPING=
  ResourceUtil.getStringResource(key_NO_TRGT_FOUND_IN_MAPPING);
  
  public static final String key_NO_SRC_FOUND_IN_MAPPING="NO_SRC_FOUND_IN_MAPPING";
  
  public static final String NO_SRC_FOUND_IN_MAPPING=
  ResourceUtil.getStringResource(key_NO_SRC_FOUND_IN_MAPPING);
}
