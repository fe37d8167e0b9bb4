/*
 * Carries one deployment state change on a target, from an old state code to a new one, together
 * with the deployment's attributes, error details and interrupt status, so it can be handed to
 * listeners. A sender fills the event through its setters and then calls prepareForFiring. After
 * that call, most setters return without writing. interrupt writes its three fields directly, so a
 * listener can still flag an interruptable event after it is frozen. Static tables, built once at
 * class load, translate state codes to names and back. Error text is resolved from a resource key
 * and arguments only when getErrorMessage is called.
 */
package atg.deployment.common.event;

import atg.core.util.ResourceUtils;
import atg.deployment.common.Constants;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.nucleus.logging.ApplicationLogging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * <p>
 * A <code>DeploymentEvent</code> describes a state change of a deployment
 * on a target. Once {@link #prepareForFiring()} has been called, most
 * setters no longer have any effect.
 * </p>
 */
public class DeploymentEvent
  implements Constants
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/event/DeploymentEvent.java#3 $$Change: 1174377 $";

  /**
   * Code-to-name table keyed by boxed Integer; this class fills it only in the static initializer
   * below, and these declarations must stay above that block because static initializers run in
   * textual order.
   */
  static Map sStateToStringMap = new HashMap();
  /**
   * Name-to-code inverse of the table above, derived from it at class load, so a name appears here
   * only if its code was registered there.
   */
  static Map sStringToStateMap = new HashMap();

  /**
   * Both arguments are stored as given; the log is dereferenced by interrupt when the event is not
   * interruptable, so it must be non-null if that path can run.
   */
  public DeploymentEvent(DeploymentEventSender pSender,
                         ApplicationLogging pLog) {
    mSender = pSender;
    mLog = pLog;
  }

  // ------------------------------------
  // member variables
  // ------------------------------------
  DeploymentEventSender mSender;
  ApplicationLogging mLog;

  /**
   * Set only by prepareForFiring and never cleared; each guarded setter checks it first and
   * returns early without writing.
   */
  boolean mImmutable = false;

  /**
   * State codes start at 0, which has no registered name, so an event whose states were never set
   * prints them as "UNKNOWN CODE : 0".
   */
  int mOldState;
  int mNewState;
  long mNewStateTimestamp;
  String mErrorMsgResourceKey;
  Object[] mErrorMsgResourceArguments;
  Throwable mErrorCausedByException;

  // only for switch deployments
  Boolean mFirstApply;

  /**
   * interrupt succeeds only when mInterruptable is true, and then it fills the other three fields.
   */
  boolean mInterruptable;
  boolean mInterrupted;
  String mInterruptCaller;
  String mInterruptReason;

  // attribute properties
  String mTarget;

  String mDeploymentID;
  long mDeploymentBeginTimestamp;
  long mDeploymentLastBeginTimestamp;
  long mDeploymentLastExecutionTime;
  long mDeploymentTotalExecutionTime;
  String[] mDeploymentProjectIDs;
  int mDeploymentType;
  int mDeploymentMode;
  boolean mDeploymentRevert;
  boolean mDeploymentRollback;
  String mDeploymentServer;
  boolean mDeploymentScheduled;
  String mDeploymentCreateInitiator;
  String mDeploymentStopInitiator;
  String mDeploymentDeleteInitiator;

  /**
   * Defaults to 0; this setter, like the repository one below, does not check the immutable flag
   * and writes at any time.
   */
  int mDeploymentStrictFileOps = 0;

  public int getDeploymentStrictFileOps() {
    return mDeploymentStrictFileOps;
  }

  public void setDeploymentStrictFileOps(int pDeploymentStrictFileOps) {
    mDeploymentStrictFileOps = pDeploymentStrictFileOps;
  }

  int mDeploymentStrictRepoOps = 0;

  public int getDeploymentStrictRepoOps() {
    return mDeploymentStrictRepoOps;
  }

  public void setDeploymentStrictRepoOps(int pDeploymentStrictRepoOps) {
    mDeploymentStrictRepoOps = pDeploymentStrictRepoOps;
  }

  /**
   * A Hashtable rejects null keys and values, so puts into the map returned by
   * getAffectedItemTypes must avoid null; the setter replaces the whole map, accepts null, and
   * ignores the immutable flag.
   */
  Map mAffectedItemTypes = new Hashtable();

  public Map getAffectedItemTypes() {
    return mAffectedItemTypes;
  }

  public void setAffectedItemTypes(Map pAffectedItemTypes) {
    mAffectedItemTypes = pAffectedItemTypes;
  }

  //----------------------------------------
  // constants
  //----------------------------------------

  public static final int IDLE = 1;
  /**
   * Codes below 100 do not belong to a phase; DEPLOYMENT_DELETED (7) and EVENT_INTERRUPT (6) are
   * declared out of numeric order, so code should compare against the constants rather than rely
   * on ordering.
   */
  public static final int DEPLOYMENT_COMPLETE = 2;
  public static final int DEPLOYMENT_DELETED = 7;
  public static final int EVENT_INTERRUPT = 6;
  public static final int ERROR = 3;

  /**
   * In phase codes the hundreds digit names the phase and the last digit the step: for LOCK, 201
   * is active, 202 done and 203 error. Each BEGIN_ name is an alias with the same value, so it
   * gets no entry of its own in the name tables.
   */
  public static final int ACTIVE_LOCK = 201;
  public static final int BEGIN_LOCK = ACTIVE_LOCK;
  public static final int DONE_LOCK = 202;
  public static final int ERROR_LOCK = 203;
  
  public static final int ACTIVE_PREPARE = 301;
  public static final int BEGIN_PREPARE = ACTIVE_PREPARE;
  public static final int DONE_PREPARE = 302;
  public static final int ERROR_PREPARE = 303;

  public static final int ACTIVE_CREATE = 401;
  public static final int BEGIN_CREATE = ACTIVE_CREATE;
  public static final int DONE_CREATE = 402;
  public static final int ERROR_CREATE = 403;

  public static final int ACTIVE_INSTALL = 501;
  public static final int BEGIN_INSTALL = ACTIVE_INSTALL;
  public static final int DONE_INSTALL = 502;
  public static final int ERROR_INSTALL = 503;

  public static final int ACTIVE_LOAD = 601;
  public static final int BEGIN_LOAD = ACTIVE_LOAD;
  public static final int DONE_LOAD = 602;
  public static final int ERROR_LOAD = 603;

  public static final int ACTIVE_APPLY = 701;
  public static final int BEGIN_APPLY = ACTIVE_APPLY;
  /**
   * Apply adds committed variants, which moves DONE and ERROR to 703 and 704, so the last-digit
   * pattern of the other phases does not hold here.
   */
  public static final int ACTIVE_APPLY_COMMITTED = 702;
  public static final int BEGIN_APPLY_COMMITTED = ACTIVE_APPLY_COMMITTED;
  public static final int DONE_APPLY = 703;
  public static final int ERROR_APPLY = 704;
  public static final int ERROR_APPLY_COMMITTED = 705;

  /**
   * Activation has no BEGIN_ alias. 802 lies between ACTIVE and DONE but has no constant; it is
   * registered below under its Status constant.
   */
  public static final int ACTIVE_ACTIVATE = 801;
  public static final int DONE_ACTIVATE = 803;
  public static final int ERROR_ACTIVATE = 804;

  /**
   * Stop also has no BEGIN_ alias.
   */
  public static final int ACTIVE_STOP = 901;
  public static final int DONE_STOP = 902;
  public static final int ERROR_STOP = 903;

  //----------------------------------------
  // initialization
  //----------------------------------------

  static {

    // client/server MESSAGES
    sStateToStringMap.put(new Integer(IDLE), "IDLE");
    sStateToStringMap.put(new Integer(DEPLOYMENT_COMPLETE),
                          "DEPLOYMENT_COMPLETE");
    sStateToStringMap.put(new Integer(DEPLOYMENT_DELETED),
                          "DEPLOYMENT_DELETED");
    sStateToStringMap.put(new Integer(EVENT_INTERRUPT), "EVENT_INTERRUPT");
    sStateToStringMap.put(new Integer(ERROR), "ERROR");

    // LOCK messages
    sStateToStringMap.put(new Integer(ACTIVE_LOCK), "ACTIVE_LOCK");
    sStateToStringMap.put(new Integer(DONE_LOCK), "DONE_LOCK");
    sStateToStringMap.put(new Integer(ERROR_LOCK), "ERROR_LOCK");

    // PREPARE messages
    sStateToStringMap.put(new Integer(ACTIVE_PREPARE), "ACTIVE_PREPARE");
    sStateToStringMap.put(new Integer(DONE_PREPARE), "DONE_PREPARE");
    sStateToStringMap.put(new Integer(ERROR_PREPARE), "ERROR_PREPARE");

    // CREATE messages
    sStateToStringMap.put(new Integer(ACTIVE_CREATE), "ACTIVE_CREATE");
    sStateToStringMap.put(new Integer(DONE_CREATE), "DONE_CREATE");
    sStateToStringMap.put(new Integer(ERROR_CREATE), "ERROR_CREATE");

    // INSTALLATION messages
    sStateToStringMap.put(new Integer(ACTIVE_INSTALL), "ACTIVE_INSTALL");
    sStateToStringMap.put(new Integer(DONE_INSTALL), "DONE_INSTALL");
    sStateToStringMap.put(new Integer(ERROR_INSTALL), "ERROR_INSTALL");

    // REPOSITORY LOADING messages
    sStateToStringMap.put(new Integer(ACTIVE_LOAD), "ACTIVE_LOAD");
    sStateToStringMap.put(new Integer(DONE_LOAD), "DONE_LOAD");
    sStateToStringMap.put(new Integer(ERROR_LOAD), "ERROR_LOAD");

    // APPLY messages
    sStateToStringMap.put(new Integer(ACTIVE_APPLY), "ACTIVE_APPLY");
    sStateToStringMap.put(new Integer(ACTIVE_APPLY_COMMITTED),
                          "ACTIVE_APPLY_COMMITTED");
    sStateToStringMap.put(new Integer(DONE_APPLY), "DONE_APPLY");
    sStateToStringMap.put(new Integer(ERROR_APPLY), "ERROR_APPLY");
    sStateToStringMap.put(new Integer(ERROR_APPLY_COMMITTED),
                          "ERROR_APPLY_COMMITTED");

    // ACTIVATION messages
    sStateToStringMap.put(new Integer(ACTIVE_ACTIVATE), "ACTIVE_ACTIVATE");
    sStateToStringMap.put(new Integer(DONE_ACTIVATE), "DONE_ACTIVATE");
    sStateToStringMap.put(new Integer(ERROR_ACTIVATE), "ERROR_ACTIVATE");

    // STOP messages
    sStateToStringMap.put(new Integer(ACTIVE_STOP), "ACTIVE_STOP");
    sStateToStringMap.put(new Integer(DONE_STOP), "DONE_STOP");
    sStateToStringMap.put(new Integer(ERROR_STOP), "ERROR_STOP");

    // transport MESSAGES
    sStateToStringMap.put(new Integer(Status.ERROR_TRANSPORT_UNINSTANTIATED),
                          "ERROR_TRANSPORT_UNINSTANTIATED");
    sStateToStringMap.put(new Integer(Status.ERROR_TRANSPORT), "ERROR_TRANSPORT");

    // snapshot MESSAGES
    sStateToStringMap.put(new Integer(Status.SNAPSHOT_INITIALIZE),
                          "SNAPSHOT_INITIALIZE");

    sStateToStringMap.put(new Integer(Status.ERROR_LOAD_MISSING),
                          "ERROR_LOAD_MISSING");
    sStateToStringMap.put(new Integer(Status.ERROR_LOAD_INCOMPLETE),
                          "ERROR_LOAD_INCOMPLETE");
    sStateToStringMap.put(new Integer(Status.ACTIVE_ACTIVATE_SWITCH_PREPARED),
                          "ACTIVE_ACTIVATE_SWITCH_PREPARED");

    // build the reverse lookup table from state name to code
    Iterator iter = sStateToStringMap.keySet().iterator();
    Integer key;
    String value;
    while(iter.hasNext()) {
      key = (Integer)iter.next();
      value = (String)sStateToStringMap.get(key);
      sStringToStateMap.put(value, key);
    }
  }

  /**
   * @param pAffectedRepositories The affectedRepositories to set.
   */
  public void setAffectedRepositories(Set pAffectedRepositories) {
    // Replaces the set outright without checking the immutable flag; the field starts as an empty
    // HashSet, so the getter returns null only if null was set here.
    mAffectedRepositories = pAffectedRepositories;
  }

  /**
   * @return Returns the affectedRepositories.
   */
  public Set getAffectedRepositories() {
    return mAffectedRepositories;
  }

  Set mAffectedRepositories = new HashSet();

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
       * Get the affected deployment previous state.
       */
  public int getOldState() {
    return mOldState;
  }

  public void setOldState(int pOldState) {
    // After prepareForFiring the call is silently ignored and the earlier value stays; the same
    // guard opens each guarded setter below.
    if(mImmutable) {
      return;
    }

    mOldState = pOldState;
  }

  /**
       * Get the affected deployment's new state.
       */
  public int getNewState() {
    return mNewState;
  }

  public void setNewState(int pNewState) {
    if(mImmutable) {
      return;
    }

    mNewState = pNewState;
  }

  /**
       * New state timestamp.
       */
  public long getNewStateTimestamp() {
    return mNewStateTimestamp;
  }

  public void setNewStateTimestamp(long pNewStateTimestamp) {
    if(mImmutable) {
      return;
    }

    mNewStateTimestamp = pNewStateTimestamp;
  }

  /**
       * Get the error message, if any, for this event.
       */
  public String getErrorMessage() {
    // With no key set, null is returned rather than an empty string; otherwise the key's text from
    // the default lookup is formatted with the stored arguments, which may themselves be null.
    if(null != mErrorMsgResourceKey) {
      String msg = ResourceUtil.getStringResource(mErrorMsgResourceKey);
      return ResourceUtil.format(msg, mErrorMsgResourceArguments);
    }
    else {
      return null;
    }
  }

  /**
       * Retrieves a localised error message for this event.
       * For a null locale this returns the same as #getErrorMessage().
       */
  public String getErrorMessage(Locale pLocale) {
    if(null == pLocale) {
      return getErrorMessage();
    }

    if(null != mErrorMsgResourceKey) {
      // The bundle for the requested locale is loaded on every call and passed together with its
      // base name, so the key and arguments are resolved through ResourceUtils instead of
      // ResourceUtil.
      ResourceBundle bundle = ResourceUtils.getBundle(
                                "atg.deployment.common.Resources", pLocale);
      return ResourceUtils.getMsgResource(
                      mErrorMsgResourceKey,
                      "atg.deployment.common.Resources",
                      bundle,
                      mErrorMsgResourceArguments);
    }
    else {
      return null;
    }
  }    
    


  public void setErrorMsgResourceKey(String pErrorMsgResourceKey) {
    if(mImmutable) {
      return;
    }

    mErrorMsgResourceKey = pErrorMsgResourceKey;
  }

  public String getErrorMsgResourceKey() {
    return mErrorMsgResourceKey;
  }

  public void setErrorMsgResourceArguments(Object[] pErrorMsgResourceArguments) {
    if(mImmutable) {
      return;
    }

    mErrorMsgResourceArguments = pErrorMsgResourceArguments;
  }

  public Object[] getErrorMsgResourceArguments() {
    return mErrorMsgResourceArguments;
  }

  public void setErrorCausedByException(Throwable pErrorCausedByException) {
    if(mImmutable) {
      return;
    }

    mErrorCausedByException = pErrorCausedByException;
  }

  public Throwable getErrorCausedByException() {
    return mErrorCausedByException;
  }

  /**
   * Not guarded by the immutable flag, so the first-apply marker can still change after
   * prepareForFiring.
   */
  public void setFirstApply(Boolean pFirstApply) {
    mFirstApply = pFirstApply;
  }

  public Boolean getFirstApply() {
    return mFirstApply;
  }

  public boolean isSwitchFirstApply() {
    // An unset (null) marker counts as not a first apply, so false is returned instead of unboxing
    // null.
    if(null == mFirstApply) {
      return false;
    }

    return mFirstApply.booleanValue();
  }
 
  public void setInterruptable(boolean pInterruptable) {
    if(mImmutable) {
      return;
    }

    mInterruptable = pInterruptable;
  }

  public boolean isInterruptable() {
    return mInterruptable;
  }

  /**
   * Setting the interrupted flag here does not require mInterruptable; only interrupt checks that
   * flag.
   */
  public void setInterrupted(boolean pInterrupted) {
    if(mImmutable) {
      return;
    }

    mInterrupted = pInterrupted;
  }

  public boolean isInterrupted() {
    return mInterrupted;
  }

  public void setInterruptCaller(String pInterruptCaller) {
    if(mImmutable) {
      return;
    }

    mInterruptCaller = pInterruptCaller;
  }

  public String getInterruptCaller() {
    return mInterruptCaller;
  }

  public void setInterruptReason(String pInterruptReason) {
    if(mImmutable) {
      return;
    }

    mInterruptReason = pInterruptReason;
  }

  public String getInterruptReason() {
    return mInterruptReason;
  }

  public void setTarget(String pTarget) {
    if(mImmutable) {
      return;
    }

    mTarget = pTarget;
  }

  public String getTarget() {
    return mTarget;
  }

  public void setDeploymentID(String pDeploymentID) {
    if(mImmutable) {
      return;
    }

    mDeploymentID = pDeploymentID;
  }

  public String getDeploymentID() {
    return mDeploymentID;
  }

  public void setDeploymentBeginTimestamp(long pDeploymentBeginTimestamp) {
    if(mImmutable) {
      return;
    }

    mDeploymentBeginTimestamp = pDeploymentBeginTimestamp;
  }

  public long getDeploymentBeginTimestamp() {
    return mDeploymentBeginTimestamp;
  }

  public void setDeploymentLastBeginTimestamp(long pDeploymentLastBeginTimestamp) {
    if(mImmutable) {
      return;
    }

    mDeploymentLastBeginTimestamp = pDeploymentLastBeginTimestamp;
  }

  public long getDeploymentLastBeginTimestamp() {
    return mDeploymentLastBeginTimestamp;
  }

  public void setDeploymentLastExecutionTime(long pDeploymentLastExecutionTime) {
    if(mImmutable) {
      return;
    }

    mDeploymentLastExecutionTime = pDeploymentLastExecutionTime;
  }

  public long getDeploymentLastExecutionTime() {
    return mDeploymentLastExecutionTime;
  }

  public void
    setDeploymentTotalExecutionTime(long pDeploymentTotalExecutionTime) {
    if(mImmutable) {
      return;
    }

    mDeploymentTotalExecutionTime = pDeploymentTotalExecutionTime;
  }

  public long getDeploymentTotalExecutionTime() {
    return mDeploymentTotalExecutionTime;
  }

  /**
   * The array is stored by reference, so later changes the caller makes to it show through the
   * getter even after the event is frozen.
   */
  public void setDeploymentProjectIDs(String[] pDeploymentProjectIDs) {
    if(mImmutable) {
      return;
    }

    mDeploymentProjectIDs = pDeploymentProjectIDs;
  }

  public String[] getDeploymentProjectIDs() {
    return mDeploymentProjectIDs;
  }

  public void setDeploymentType(int pDeploymentType) {
    if(mImmutable) {
      return;
    }

    mDeploymentType = pDeploymentType;
  }

  /**
       * Get this deployment's type.
       */
  public int getDeploymentType() {
    return mDeploymentType;
  }

  public void setDeploymentMode(int pDeploymentMode) {
    if(mImmutable) {
      return;
    }

    mDeploymentMode = pDeploymentMode;
  }

  /**
       * Deployment mode.
       */
  public int getDeploymentMode() {
    return mDeploymentMode;
  }

  public void setDeploymentRevert(boolean pDeploymentRevert) {
    if(mImmutable) {
      return;
    }

    mDeploymentRevert = pDeploymentRevert;
  }

  public boolean isDeploymentRevert() {
    return mDeploymentRevert;
  }

  public void setDeploymentRollback(boolean pDeploymentRollback) {
    if(mImmutable) {
      return;
    }

    mDeploymentRollback = pDeploymentRollback;
  }

  public boolean isDeploymentRollback() {
    return mDeploymentRollback;
  }

  public void setDeploymentServer(String pDeploymentServer) {
    if(mImmutable) {
      return;
    }

    mDeploymentServer = pDeploymentServer;
  }

  public String getDeploymentServer() {
    return mDeploymentServer;
  }

  public void setDeploymentScheduled(boolean pDeploymentScheduled) {
    if(mImmutable) {
      return;
    }

    mDeploymentScheduled = pDeploymentScheduled;
  }

  public boolean isDeploymentScheduled() {
    return mDeploymentScheduled;
  }

  public void setDeploymentCreateInitiator(String pDeploymentCreateInitiator) {
    if(mImmutable) {
      return;
    }

    mDeploymentCreateInitiator = pDeploymentCreateInitiator;
  }

  public String getDeploymentCreateInitiator() {
    return mDeploymentCreateInitiator;
  }

  public void setDeploymentStopInitiator(String pDeploymentStopInitiator) {
    if(mImmutable) {
      return;
    }

    mDeploymentStopInitiator = pDeploymentStopInitiator;
  }

  public String getDeploymentStopInitiator() {
    return mDeploymentStopInitiator;
  }

  /**
   * Unlike the create and stop initiator setters, this one has no immutable check, so it still
   * writes after prepareForFiring.
   */
  public void setDeploymentDeleteInitiator(String pDeploymentDeleteInitiator) {
    mDeploymentDeleteInitiator = pDeploymentDeleteInitiator;
  }

  public String getDeploymentDeleteInitiator() {
    return mDeploymentDeleteInitiator;
  }

  @Override
  public String toString() {
    // Null attribute values print as "null", and each state code goes through stateToString, so an
    // unregistered code such as 0 appears as "UNKNOWN CODE : 0".
    StringBuffer sb = new StringBuffer("DeploymentEvent[deploymentID=");
    sb.append(getDeploymentID());
    sb.append(",target=");
    sb.append(getTarget());
    sb.append(",newState=");
    sb.append(stateToString(this.getNewState()));
    sb.append(",oldState=");
    sb.append(stateToString(this.getOldState()));
    // deployment type 2 is incremental, deployment mode 11 is switch
    sb.append(",type=");
    // Any type other than 2 prints as FULL, and any mode other than 11 prints as ONLINE, so
    // unexpected values cannot be told apart here.
    sb.append(this.getDeploymentType() == 2 ? "INCREMENTAL" : "FULL");
    sb.append(",mode=");
    sb.append(this.getDeploymentMode() == 11 ? "SWITCH" : "ONLINE");
    sb.append(",revert=");
    sb.append("" + isDeploymentRevert());
    sb.append(",rollback=");
    sb.append("" + isDeploymentRollback());
    sb.append(",interruptable=");
    sb.append("" + isInterruptable());
    sb.append(",interrupted=");
    sb.append("" + isInterrupted());
    sb.append(",deploymentServer=");
    sb.append(getDeploymentServer());
    sb.append(",deploymentScheduled=");
    sb.append("" + isDeploymentScheduled());
    sb.append(",affectedItemTypes=");
    sb.append("" + getAffectedItemTypes());
    sb.append(",deploymentBeginTimestamp=");
    sb.append("" + getDeploymentBeginTimestamp());
    sb.append(",deploymentLastBeginTimestamp=");
    sb.append("" + getDeploymentLastBeginTimestamp());
    sb.append(",deploymentLasExecutionTime=");
    sb.append("" + getDeploymentLastExecutionTime());
    sb.append(",deploymentTotalExecutionTime=");
    sb.append("" + getDeploymentTotalExecutionTime());
    sb.append(",errorMessage=");
    // The error text is resolved again on every toString call and prints as null when no key is
    // set.
    sb.append(this.getErrorMessage());
    sb.append(",isSwitchFirstApply?=");
    sb.append(isSwitchFirstApply());
    sb.append("}]");

    return sb.toString();
  }

  /**
       * To call this method so that further changes won't have effect.
       */
  public void prepareForFiring() {
    // One-way: nothing resets the flag, so a frozen event cannot be reopened for editing and the
    // next change needs a fresh event.
    mImmutable = true;
  }

  /**
       * To interrupt the current event if interruptable flag is set to true.
       *
       * @param pCaller    the caller's identifier
       * @param pReason    the reason
       * @return                  true if the event interruption request has been accepted.
       */
  public boolean interrupt(String pCaller, String pReason) {
    // A refusal is logged only when warning logging is on; the message formats the new state
    // through Status.stateToString along with the caller and reason, and no field changes.
    if(!isInterruptable()) {
      if(mLog.isLoggingWarning()){
        mLog.logWarning(ResourceUtil.format(RConstants.UNINTERRUPTABLE_DEPLOYMENT,
                                          Status.stateToString(getNewState()),
                                          pCaller, pReason));
      }
      return false;
    }
    else {
      // Writes the fields directly instead of through the setters, which would be ignored once
      // prepareForFiring has run, so a listener can still mark a frozen event.
      mInterrupted = true;
      mInterruptCaller = pCaller;
      mInterruptReason = pReason;
      return true;
    }
  }

  //******************** helper methods *******************************

  /**
   * Get the state string for this state code.
   */
  public static String stateToString(int pStateCode) {
    // Boxes the code for the lookup and never returns null: an unregistered code yields the prefix
    // plus the number, so 999 gives "UNKNOWN CODE : 999".
    String str = (String)sStateToStringMap.get(new Integer(pStateCode));
    if(null == str) {
      return "UNKNOWN CODE : " + pStateCode;
    }
    else {
      return str;
    }
  }

  /**
   * Get the code for this state string.
   */
  public static int stringToState(String pStateString) {
    // The lookup is exact and case-sensitive on the registered name; null or an unknown name
    // returns -1, which is not among the codes declared in this class.
    Integer stateInt = (Integer)sStringToStateMap.get(pStateString);
    if(null == stateInt) {
      return -1;
    }
    else {
      return stateInt.intValue();
    }
  }
}
