package atg.deployment.common;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.core.util.ResourceUtils;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventSender;
import atg.nucleus.logging.ApplicationLogging;
import atg.servlet.ServletUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * This class maintains the status of a target.
 */
public class Status
  implements Cloneable, Serializable, Constants
{
  
  //-------------------------------------
  // static variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/Status.java#4 $$Change: 1179550 $"; 

  /** Necessary to make this class serializable */
  private static final long serialVersionUID = -8158873196684222480L;

  /** File name prefix used to read and write status objects to */
  static final String FILE_PREFIX = "dep-stat-";

  /** State code, IDLE */
  public static final int IDLE = 1;

  /** State code, DEPLOYMENT_COMPLETE */
  public static final int DEPLOYMENT_COMPLETE = 2;

  /** State code, ERROR */
  public static final int ERROR = 3;

  /** State code, ERROR_TRANSPORT */
  public static final int ERROR_TRANSPORT = 4;

  /** State code, ERROR_TRANSPORT_UNINSTANTIATED */
  public static final int ERROR_TRANSPORT_UNINSTANTIATED = 5;

  /** State code, ERROR_EVENT_INTERRUPT */
  public static final int ERROR_EVENT_INTERRUPT = 6;

  /** State code, DEPLOYMENT_DELETED. This code indicates that
      delete initiated. */
  public static final int DEPLOYMENT_DELETED = 7;
  
  /** State code, SNAPSHOT_INITIALIZE */
  public static final int SNAPSHOT_INITIALIZE = 101;
  
  /** State code, WAITING_QUEUED */
  public static final int WAITING_QUEUED = 151;

  /** State code, WAITING_SCHEDULED */
  public static final int WAITING_SCHEDULED = 152;
  
  /** State code, ACTIVE_LOCK */
  public static final int ACTIVE_LOCK = 201;
  
  /** State code, DONE_LOCK */
  public static final int DONE_LOCK = 202;

  /** State code, ERROR_LOCK */
  public static final int ERROR_LOCK = 203;

  /** State code, ACTIVE_PREPARE */
  public static final int ACTIVE_PREPARE = 301;
  
  /** State code, DONE_PREPARE */
  public static final int DONE_PREPARE = 302;

  /** State code, ERROR_PREPARE */
  public static final int ERROR_PREPARE = 303;
  
  /** State code, ACTIVE_CREATE */
  public static final int ACTIVE_CREATE = 401;
  
  /** State code, DONE_CREATE */
  public static final int DONE_CREATE = 402;

  /** State code, ERROR_CREATE */
  public static final int ERROR_CREATE = 403;

  /** State code, ACTIVE_INSTALL */
  public static final int ACTIVE_INSTALL = 501;
  
  /** State code, DONE_INSTALL */
  public static final int DONE_INSTALL = 502;

  /** State code, ERROR_INSTALL */
  public static final int ERROR_INSTALL = 503;
  
  /** State code, ACTIVE_LOAD */
  public static final int ACTIVE_LOAD = 601;
  
  /** State code, DONE_LOAD */
  public static final int DONE_LOAD = 602;

  /** State code, ERROR_LOAD */
  public static final int ERROR_LOAD = 603;

  /** State code, ERROR_LOAD_MISSING */
  public static final int ERROR_LOAD_MISSING = 604;

  /** State code, ERROR_LOAD_INCOMPLETE */
  public static final int ERROR_LOAD_INCOMPLETE = 605;
  
  /** State code, ACTIVE_APPLY */
  public static final int ACTIVE_APPLY = 701;
  
  /** State code, ACTIVE_APPLY_COMMITTED */
  public static final int ACTIVE_APPLY_COMMITTED = 702;

  /** State code, DONE_APPLY */
  public static final int DONE_APPLY = 703;

  /** State code, ERROR_APPLY */
  public static final int ERROR_APPLY = 704;

  /** State code, ERROR_APPLY_COMMITTED */
  public static final int ERROR_APPLY_COMMITTED = 705;
  
  /** State code, ACTIVE_ACTIVATE */
  public static final int ACTIVE_ACTIVATE = 801;
  
  /** State code, ACTIVE_ACTIVATE_SWITCH_PREPARED */
  public static final int ACTIVE_ACTIVATE_SWITCH_PREPARED = 802;

  /** State code, DONE_ACTIVATE */
  public static final int DONE_ACTIVATE = 803;

  /** State code, ERROR_ACTIVATE */
  public static final int ERROR_ACTIVATE = 804;
  
  /** State code, ACTIVE_STOP */
  public static final int ACTIVE_STOP = 901;
  
  /** State code, DONE_STOP */
  public static final int DONE_STOP = 902;

  /** State code, ERROR_STOP */
  public static final int ERROR_STOP = 903;
  
  /** State code, ACTIVE_CANCEL */
  public static final int ACTIVE_CANCEL = 1201;
  
  /** State code, DONE_CANCEL */
  public static final int DONE_CANCEL = 1202;

  /** State code, ERROR_CANCEL */
  public static final int ERROR_CANCEL = 1203;

  /** State code, ACTIVE_ROLLBACK */
  public static final int ACTIVE_ROLLBACK = 1301;
  
  /** State code, DONE_ROLLBACK */
  public static final int DONE_ROLLBACK = 1302;

  /** State code, ERROR_ROLLBACK */
  public static final int ERROR_ROLLBACK = 1303;
  
  /** State code, SET_AGENT_STATUS */
  public static final int SET_AGENT_STATUS = 1001;
  
    /** State code, SET_CLUSTER_DESTINATIONS */
  public static final int SET_CLUSTER_DESTINATIONS = 1002;
 
  /** State code, SWITCH_DATASTORES */
  public static final int SWITCH_DATASTORES = 1003;

  /** State code, ERROR_SWITCH */
  public static final int ERROR_SWITCH = 1101;
  
  /** Numeric ID for first stage of a 2-stage apply process. */
  public static final int FIRST_APPLY_STAGE = 10;

  /** Numeric ID for second stage of a 2-stage apply process. */
  public static final int SECOND_APPLY_STAGE = 20;
  
  /** State code, VERIFY_FILE */
  public static final int VERIFY_FILE = 1401;
  
  /** State code, VERIFY_FILE_ERROR */
  public static final int VERIFY_FILE_ERROR = 1402;

  /** State code, VERIFY_FILE_SUCCESS */
  public static final int VERIFY_FILE_SUCCESS = 1403;
  
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** DeploymentEventSender instance */
  transient DeploymentEventSender mEventSender;

  /** directory where status objects are read and written */
  transient File mFileDirectory;

  /** Logger */
  transient ApplicationLogging mLog;

  /** status file for this status instance */
  transient File mStatusFile;

  /** Used to keep track of whether or not the state changed. */
  boolean mStateChanged;
  
  /** The status ClusterStatus object */
  ClusterStatus mClusterStatus;

  /** The snapshot ID of the last deployed for target */
  String mLastDeployedClusterID;

  /** The name of the target this status object status for */
  String mTarget;

  /** Indicates if the target is switchable */
  boolean mSwitchable;

  /** array of target switchable paths */
  String[] mSwitchablePaths;

  /** live datastores for a target */
  String[] mLiveDatastores;

  /** The target's current state */
  int mState;

  /** The target's current state's time stamp */
  long mStateTimestamp;

  /** The target's previous state */
  int mPreviousState;

  /** Map of file paths vs destinations */
  Map mAssetDestinations;

  /**
   * Collection of FailureMessage objects. Each FailureMessage is filled in
   * with error info including error message, failure time, severity, action, 
   * item description, and item id.  
   */
  Collection mFailureMessages;

  /**
   * Collection of FailureMessage objects. Each FailureMessage is filled in
   * with error info including error message, failure time, severity, action, 
   * item description, and item id for any item that could not be reverted.  
   */
  Collection mAutoRollbackFailureMessages;

  /** Selective Cache Invalidation Events set during publishing. */
  SelectiveCacheInvalidationEvent[] mSelectiveCacheInvalidationEvents;
  
  /** 
   * The resource key used to obtain the error message.
   */
  String mErrorMsgResourceKey;
    
  /** 
   * Arguments for the resource key used to obtain the error message. Used to
   * show info in the error message, such as filenames, target names, etc.
   */
  Object[] mErrorMsgResourceArguments;

  /**
   * If the error was caused by an exception being thrown, the particular
   * exception is here.
   */
  Throwable mErrorCausedByException;

  /** Creates a status in the given state, stamped with the current time. */
  Status(int pState) 
  {	
	// The timestamp is taken at construction. mPreviousState stays 0 and mStateChanged stays
	// false, so no event is pending on the new object.
	mState = pState;
	mStateTimestamp = System.currentTimeMillis();
  }

  /** 
   * @param pEventSender the DeploymentEventSender to use
   */
  Status(DeploymentEventSender pEventSender)
  { mEventSender = pEventSender; }

  /** For use by agent, for tracking apply.
   * @param pEventSender the DeploymentEventSender to use
   * @param pFileDirectory the directory status is saved to
   * @param pLog the Logger to write to
   */
  Status(DeploymentEventSender pEventSender, File pFileDirectory, 
	 ApplicationLogging pLog)
  {
    // A status built here writes a new file under pFileDirectory on every update() and logs
    // through pLog.
    mEventSender = pEventSender;
    mFileDirectory = pFileDirectory;
    mLog = pLog;
  }

  /** Set the ClusterStatus object.
   * @param pClusterStatus the new ClusterStatus object
   */
  public void setClusterStatus(ClusterStatus pClusterStatus) 
  { mClusterStatus = pClusterStatus; }

  /** Get the ClusterStatus object.
   * @return the ClusterStatus object
   */
  public ClusterStatus getClusterStatus() { return mClusterStatus; }

  /** Set the snapshot ID for the last deployment.
   *  @param pLastDeployedClusterID the snapshot ID of the last deployment
   */
  public void setLastDeployedClusterID(String pLastDeployedClusterID) 
  { mLastDeployedClusterID = pLastDeployedClusterID; }

  /** Get the snapshot ID for the last deployment.
   * @return the snapshot ID of the last deployment
   */
  public String getLastDeployedClusterID() { return mLastDeployedClusterID; }

  /** Set the name of the target.
   * @param pTarget the name of the target
   */
  public void setTarget(String pTarget) { mTarget = pTarget; }

  /** Get the name of the target.
   * @return the name of the target
   */
  public String getTarget() { return mTarget; }

  /** Set if Target is Switchable. 
   * @param pSwitchable True if Target is Switchable 
   */
  public void setSwitchable(boolean pSwitchable) { mSwitchable = pSwitchable; }

  /** Is target switchable ?
   * @return true if the target is switchable 
   */
  public boolean isSwitchable() { return mSwitchable; }

  /** Set target switchable paths. 
   * @param pSwitchablePaths array of target switchable paths 
   */
  public void setSwitchablePaths(String[] pSwitchablePaths) 
  { mSwitchablePaths = pSwitchablePaths; }

  /** Get the array of target switchable paths.
   * @return array of target switchable paths 
   */
  public String[] getSwitchablePaths() { return mSwitchablePaths; }

  /** Set target live datastores. 
   * @param pLiveDatastores an array of live datastores for a target 
   */
  public void setLiveDatastores(String[] pLiveDatastores) 
  { mLiveDatastores = pLiveDatastores; }

  /** Get the array of the targets live datastores.
   * @return array of target's live datastores 
   */
  public String[] getLiveDatastores() { return mLiveDatastores; }

  /** Set the target's agent state. 
   * Also sets the previous state to the current state and sets
   * state time stamp to the system time. 
   * @param pState the new state
   */
  public void setState(int pState) 
  { 
    // Setting the current state again does nothing. The timestamp, previous state, change flag and
    // any error info all stay as they are.
    if (pState == mState)
      return;

    // Debug output needs a logger. Statuses built without one, and clones, log nothing here.
    if (mLog != null && mLog.isLoggingDebug())
    {
      mLog.logDebug("state changing : new = " + 
		    stateToString(pState) + " : " + 
		    "current = " + stateToString(mState) + 
		    " : " + 
		    "previous = " + stateToString(mPreviousState));
    }

    // Only a real change shifts the old state into mPreviousState, so after a change the previous
    // and current states always differ.
    mPreviousState = mState;
    mState = pState;

    // The state has actually changed, so mark it as a change to be fired.
    mStateChanged = true;

    mStateTimestamp = System.currentTimeMillis();

    // Clear any error info left over from a previous state.
    mErrorMsgResourceKey = null;
    // Because of this clearing, error key, arguments and cause have to be set after the state they
    // describe. Any set before the state change is lost. writeDirectory and getSafeCopy follow
    // this order.
    mErrorMsgResourceArguments = null;
    mErrorCausedByException = null;
  }
  
  /** Get the target's agent state. 
   * @return the target's agent state
   */
  public int getState() { return mState; }

  /** Get the target's agent state, as an English String. 
   * @return the target's agent state, as an English String
   */
  public String getStateString() { return stateToString(getState()); }

  /** Get the target's agent state, as a String in the 
   * specifed Locale. 
   * @param pLocale the Locale the targets agent state String is returned
   * in
   * @return the target's agent state as a String in the 
   * specifed Locale
   */
  public String getUserStateString(Locale pLocale) 
  { return stateToString(getState(), pLocale); }

  /** Get the target's agent state, as a String in the 
   * current User's Locale. 
   * @return the target's agent state as a String in the 
   * User's Locale
   */
  public String getUserStateString() 
  {
    Locale locale= atg.servlet.ServletUtil.getUserLocale();
    return getUserStateString(locale);
  }

  /** Get the time stamp for the target's last state change.
   * @return the time stamp for the target's last state change
   */
  public long getStateTimestamp() { return mStateTimestamp; }

  /**
   * Returns the last state change timestamp, as a Date object, or null
   * if no state change timestamp is set. 
   * 
   * @return the state change timestamp, as a Date object, or null.
   */
  public Date getStateTimestampAsDate ()
  {
    // Only 0 counts as unset here. A status built without a state keeps 0 until its first real
    // setState. The -1 values written by deploymentReset do not touch this field.
    if (mStateTimestamp != 0)
      return new Date (mStateTimestamp);
    else
      return null;
  }
  
  /** Get the target's previous state. 
   * @return  the target's previous state
   */
  public int getPreviousState() { return mPreviousState; }

  /** Set the asset destinations. 
   * @param pDestinations a Map of file paths vs. destinations in the case
   * of publishing.
   */
 public void setAssetDestinations(Map pDestinations) 
  { mAssetDestinations = pDestinations; }

  /** Get the asset destinations. 
   * @return a Map of file paths vs. destinations in the case of publishing.
   */
  public Map getAssetDestinations() { return mAssetDestinations; }

  /** Get Collection of FailureMessages, one FailureMessage for each item that failed.
   *  @return Collection of FailureMessage objects, each element contains the failed item's error message, 
   *  stacktrace, file path, etc.
   */ 
  public Collection getFailureMessages() { return mFailureMessages;  }

  /** Set the Collection of FailureMessages, one FailureMessage for each item that failed.
   *  @param pFailureMessages Collection of FailureMessage objects, each element contains the 
   *  failed item's error message, stacktrace, file path, etc.
   */
  public void setFailureMessages(Collection pFailureMessages) 
  { mFailureMessages = pFailureMessages;  }

  /** Get Collection of FailureMessages, one FailureMessage for each item that failed
   *  to be rolled back.
   *  @return Collection of FailureMessage objects, each element contains the failed item's error message, 
   *  stacktrace, file path, etc.
   */ 
  public Collection getAutoRollbackFailureMessages() 
  { return mAutoRollbackFailureMessages;  }

  /** Set the Collection of FailureMessages, one FailureMessage for each item that failed to be rolled back.
   *  @param pFailureMessages Collection of FailureMessage objects, each element contains the 
   *  failed item's error message, stacktrace, file path, etc.
   */
  public void setAutoRollbackFailureMessages(Collection pFailureMessages) 
  { mAutoRollbackFailureMessages = pFailureMessages;  }

  /** Set the SelectiveCacheInvalidationEvents for this Deployment 
   *  to an array of SelectiveCacheInvalidationEvents objects.
   *  @param pSelectiveCacheInvalidationEvents Array of SelectiveCacheInvalidationEvent objects.
   */
  public void setSelectiveCacheInvalidationEvents(
    SelectiveCacheInvalidationEvent[] pSelectiveCacheInvalidationEvents) 
  { mSelectiveCacheInvalidationEvents = pSelectiveCacheInvalidationEvents;  }
  
  /** Get the SelectiveCacheInvalidationEvents for this Deployment.
   * @return Array of SelectiveCacheInvalidationEvent objects.
   */
  public SelectiveCacheInvalidationEvent[] getSelectiveCacheInvalidationEvents() 
  { return mSelectiveCacheInvalidationEvents; }

  /** Add a FailureMessage object, filled with the failed item's error message, 
   *  stacktrace, file path, etc. to the Collection of FailureMessages.
   */
  public void addFailureMessage(boolean pIsRollback, 
	String pMessage, String pStackTrace,
	Date pFailureTime, String pSeverity,
	String pAction, String pItemDesc,
	String pItemId, String pFilePath,
	String pFileId)
  {
    // Adding a message does not write the status; it reaches disk with the next update().
    FailureMessage newMessage =
      new FailureMessage(pMessage, pStackTrace, pFailureTime, 
			 pSeverity, pAction, pItemDesc, 
			 pItemId, pFilePath, pFileId);

    // Rollback failures and ordinary failures go to separate collections, each created on first
    // use. Either getter returns null until a message of that kind has been added.
    if (pIsRollback) {
      if (mAutoRollbackFailureMessages == null)
        mAutoRollbackFailureMessages = new ArrayList();

	  // Duplicates are found through FailureMessage.equals, so the same failure added twice is
	  // kept once. Each contains call scans the whole list, and every comparison builds both
	  // strings.
	  if (!mAutoRollbackFailureMessages.contains(newMessage))
        mAutoRollbackFailureMessages.add(newMessage);
    }
    else {
      if (mFailureMessages == null)
        mFailureMessages = new ArrayList();

	  if (!mFailureMessages.contains(newMessage))
        mFailureMessages.add(newMessage);
    }
  }

  /** Return the status's error message from its string resource bundle, if 
      set; otherwise return null. The current user's Locale is used to obtain
      the string resource bundle. */
  public String getErrorMessage() {
      return getErrorMessage(ServletUtil.getUserLocale());
  }
  
  /** Return the status's error message from its string resource bundle, if
      set; otherwise return null. The specified locale is used to obtain the 
      string resource bundle. 
      @param pLocale the Locale to return the error message in
      @return the error message in the specifed Locale
      */
  public String getErrorMessage(Locale pLocale) {
      // Without a resource key there is no message, even if arguments or a cause are set.
      if (mErrorMsgResourceKey != null) {
          ResourceBundle bundle = 
            ResourceUtils.getBundle("atg.deployment.common.Resources", pLocale);
          // The stored arguments fill the placeholders of the message found under the key in the
          // bundle for the given locale.
          return ResourceUtils.getMsgResource(mErrorMsgResourceKey, 
            "atg.deployment.common.Resources", bundle, mErrorMsgResourceArguments);
      }
    
     return null;
  }

  /** 
   * Set the status's error message string resource key.
   * @param pErrorMsgResourceKey the associated message resource key
   */
  public void setErrorMsgResourceKey(String pErrorMsgResourceKey)
  { mErrorMsgResourceKey = pErrorMsgResourceKey; }

  /** 
   * Get the status's error message string resource key.
   * @return the error message string resource key
   */
  public String getErrorMsgResourceKey()
  { return mErrorMsgResourceKey; }

  /** 
   * Set the status's error message resource key arguments.
   * @param pErrorMsgResourceArguments error message resource key arguments
   */
  public void setErrorMsgResourceArguments(Object[] pErrorMsgResourceArguments)
  { mErrorMsgResourceArguments = pErrorMsgResourceArguments; }

  /** 
   * Set the status's error message resource key arguments.
   * @param pArg1 first argument
   */
  public void setErrorMsgResourceArguments(Object pArg1)
  { 
    // The argument is wrapped in a new one-element array and stored. A null argument becomes a
    // null element, not a null array.
    Object[] args = {pArg1};
    setErrorMsgResourceArguments(args); 
  }

  /** 
   * Set the status's error message resource key arguments.
   * @param pArg1 first argument
   * @param pArg2 second argument
   */
  public void setErrorMsgResourceArguments(Object pArg1, Object pArg2)
  { 
    Object[] args = {pArg1, pArg2};
    setErrorMsgResourceArguments(args); 
  }

  /** 
   * Set the status's error message resource key arguments.
   * @param pArg1 first argument
   * @param pArg2 second argument
   * @param pArg3 third argument
   */
  public void setErrorMsgResourceArguments(Object pArg1, Object pArg2,
                                           Object pArg3)
  { 
    Object[] args = {pArg1, pArg2, pArg3};
    setErrorMsgResourceArguments(args); 
  }

  /** 
   * Set the status's error message resource key arguments.
   * @param pArg1 first argument
   * @param pArg2 second argument
   * @param pArg3 third argument
   * @param pArg4 fourth argument
   */
  public void setErrorMsgResourceArguments(Object pArg1, Object pArg2,
                                           Object pArg3, Object pArg4)
  { 
    Object[] args = {pArg1, pArg2, pArg3, pArg4};
    setErrorMsgResourceArguments(args); 
  }

  /** 
   * Set the status's error message resource key arguments.
   * @param pArg1 first argument
   * @param pArg2 second argument
   * @param pArg3 third argument
   * @param pArg4 fourth argument
   * @param pArg5 fifth argument
   */
  public void setErrorMsgResourceArguments(Object pArg1, Object pArg2,
                                           Object pArg3, Object pArg4,
                                           Object pArg5)
  { 
    Object[] args = {pArg1, pArg2, pArg3, pArg4, pArg5};
    setErrorMsgResourceArguments(args); 
  }

  /** 
   * Get the status's error message resource key arguments.
   * @return error message resource key arguments
   */
  public Object[] getErrorMsgResourceArguments()
  { return mErrorMsgResourceArguments; }

  /** 
   * Set the exception that caused the status's error.
   * @param pErrorCausedByException error caused by an exception.
   */
  public void setErrorCausedByException(Throwable pErrorCausedByException)
  { mErrorCausedByException = pErrorCausedByException; }
  
  /** 
   * Get the exception that caused the status's error.
   * @return a Throwable error that caused this failure to occur.
   */
  public Throwable getErrorCausedByException()
  { return mErrorCausedByException; }
  
  // Tells whether the error message resource key the Status returns is
  // one from the agent or a Deployment Server error message key.
  boolean mUseAgentErrorMsgResourceKey = false;

  /**
   * Sets whether the error message resource key is from the agent or from
   * the Deployment Server.
   * @param pUseAgentErrorMsgResourceKey true if using an agent error message
   * resource key
   */
  public void setUseAgentErrorMsgResourceKey(boolean pUseAgentErrorMsgResourceKey)
  { mUseAgentErrorMsgResourceKey = pUseAgentErrorMsgResourceKey; }

  /**
   * Returns whether the error message resource key is from the agent or from
   * the Deployment Server.
   */
  public boolean getUseAgentErrorMsgResourceKey()
  { return mUseAgentErrorMsgResourceKey; }
  
  /**
   * Map of repository name vs. the Set of affected item type names
   * in that repository.
   */
  Map mAffectedItemTypes = new Hashtable();

  /**
  * Set the affectedItemTypes.
  * @param pAffectedItemTypes a Map of repository names vs. the Set of
  * affected item type names.
  */
  public void setAffectedItemTypes(Map pAffectedItemTypes)
  { mAffectedItemTypes = pAffectedItemTypes; }

  /**
  * Get the affectedItemTypes.
  * @return affectedItemTypes, a Map of repository names vs. the Set of
  * affected item type names.
  */
  public Map getAffectedItemTypes()
  { return mAffectedItemTypes; }

  /**
  * Adds an affected item type to the affectedItemTypes Map.
  */
  public void addAffectedItemType(String pRepository, String pItemType)
  { 
    // If this repository is already a key in the map
    if (mAffectedItemTypes.containsKey(pRepository))
    {
      // The stored set is changed in place, so a map given through setAffectedItemTypes must hold
      // mutable Sets as values. With the default Hashtable, a null repository or item type throws
      // NullPointerException.
      Set itemTypes = (Set) mAffectedItemTypes.get(pRepository);
      if (itemTypes.contains(pItemType)) 
        // no update needed
        return;
      else 
      {
        itemTypes.add(pItemType);
        // The status is written, and an event fired if the state changed, only when the set
        // actually grows. Adding a type already present writes nothing.
        update();
      } 
    }
    else //this repository is not yet a key in the map
    {
      HashSet itemTypes = new HashSet();
      itemTypes.add(pItemType);
      mAffectedItemTypes.put(pRepository, itemTypes);
      // A first item type for a repository always causes a write.
      update();
    }
    
  }

  /**
  * Removes an affected repository and its Set of affected item types
  * from the affectedItemTypes Map.
  */
  public void removeAffectedItemTypes(String pRepository)
  { 
    // Removing a repository that is not present does nothing and writes nothing.
    if (mAffectedItemTypes.containsKey(pRepository)) {
      mAffectedItemTypes.remove(pRepository);
      update();
    }
  }
  
  /**
   * Set of affected repositories for a given deployment
   */
  Set mAffectedRepositories = new HashSet();

  // ************************
  // Deployment Status Attributes
  // ************************

  /** 
   * Deployment ID (e.g. tBoard.1019261894076).
   */
  String mDeploymentID;

  /**
   * Timestamp value, in milliseconds, taken on the local machine when the
   * deployment begin timestamp is set.
   */
  long mDeploymentBeginTimestampInternal;

  /**
   * Timestamp value of when the deployment was initiated, in 
   * milliseconds.
   */
  long mDeploymentBeginTimestamp;

  /**
   * Last start timestamp value.
   */
  long  mDeploymentLastBeginTimestamp;

  /**
   * Last execution time.
   */
  long  mDeploymentLastExecutionTime;

  /**
   * Total execution time.
   */
  long  mDeploymentTotalExecutionTime;

  /** 
   * Full or incremental deployment type.
   */
  int mDeploymentType;

  boolean mAbsoluteFullDeployment;

  /** Indicates how deployment status is to be accumulated: per
      snapshot point or just trying to process all snapshot points. */
  int mDeploymentMode;
  
  /** Indicates if deployment was due to a revert operation */
  boolean mDeploymentRevert;
  
  /** Indicates if the active snapshot point is deploying total metafile. */
  boolean mDeploymentInitial;

  /** Indicates whether the deployment corresponds to standard deployment. */
  boolean mDeploymentStandard;

  /** Indicates whether the deployment is a "back" deployment. */
  boolean mDeploymentBack;

  /** Indicates whether the deployment corresponds to a one off deployment. */
  boolean mDeploymentOneOff;

  /** Indicates if create is using direct sql replication structure only */
  boolean mUsingDirectSQLReplication;

  /** Address of the Deployment Server */
  String mDeploymentServer;

  /** Admin user that initiated the create transaction */
  String mDeploymentCreateInitiator;

  /** Admin user that initiated the stop transaction */
  String mDeploymentStopInitiator;

  /** Admin user that initiated the delete transaction */
  String mDeploymentDeleteInitiator;

  /** Live data store that the initial agent is connected to */
  String mDeploymentAgentInitialLiveDataStore;

  /** Indicates when all files have been committed, that is, moved 
      from tmp to the tgt directory */
  boolean mDeploymentCommitted;

  /** Indicates whether the status has been switched already. */
  boolean mDeploymentSwitched;
  
  /** Indicates whether the deployment is a rollback deployment */
   boolean mDeploymentRollback;
   
  /** User that initiated a rollback */
  String mDeploymentRollbackInitiator;

  /**
  * Set the Set of affectedRepositories.
  * @param pAffectedRepositories a Set of Strings of the affected repositories.
  */
  public void setAffectedRepositories(Set pAffectedRepositories)
  { mAffectedRepositories = pAffectedRepositories; }

  /**
  * Get the Set of affectedRepositories.
  * @return Set of Strings of the affected repositories.
  */
  public Set getAffectedRepositories()
  { return mAffectedRepositories ; }

  /**
  * Adds a repository to the affectedRepositories Set.
  */
  public void addAffectedRepository(String pAffectedRepository)
  { 
    // Unlike the item-type methods, this does not write the status; the change reaches disk with
    // the next update().
    mAffectedRepositories.add(pAffectedRepository);
  }

  /**
  * Removes a repository from the affectedRepositories Set.
  */
  public void removeAffectedRepository(String pAffectedRepository)
  { 
    mAffectedRepositories.remove(pAffectedRepository);
  }

  /** 
   * Set the Deployment ID (e.g. tBoard.1019261894076)
   * @param pDeploymentID the Deployment ID
   */
  public void setDeploymentID(String pDeploymentID)
  { mDeploymentID = pDeploymentID; }

  /** 
   * Get the ID of this Deployment (e.g. tBoard.1019261894076)
   * @return the Deployment ID
   */
  public String getDeploymentID()
  { return mDeploymentID; }

  /** 
   * Get the local time (in milliseconds) at which the deployment begin
   * timestamp was last set.
   * @return the internal Deployment timestamp
   */
  public long getDeploymentBeginTimestampInternal()
  { return mDeploymentBeginTimestampInternal; }

  /** 
   * Set the timestamp value of when the deployment was initiated 
   * (in milliseconds). Also records the local time in the internal
   * begin timestamp.
   * @param pDeploymentBeginTimestamp the timestamp value of when the 
   * deployment was initiated (in milliseconds)
 */
  public void setDeploymentBeginTimestamp(long pDeploymentBeginTimestamp)
  { 
    mDeploymentBeginTimestamp = pDeploymentBeginTimestamp; 
    // Records this machine's clock at the moment of setting. This is kept separately from the
    // passed value, which is stored unchanged.
    mDeploymentBeginTimestampInternal  = System.currentTimeMillis();
  }

  /** 
   * Get the timestamp value of when the deployment was initiated 
   * (in milliseconds).
   * @return the Deployment timestamp
   */
  public long getDeploymentBeginTimestamp()
  { return mDeploymentBeginTimestamp; }

  /** Returns the deployment begin timestamp as a Date, or null if not set. */
  public Date getDeploymentBeginTimestampAsDate() 
  {
    // Zero and the -1 left by deploymentReset both count as unset here.
    if (mDeploymentBeginTimestamp > 0)
      return new Date(mDeploymentBeginTimestamp);
    else
      return null;
  }

  /** 
   * Set the timestamp value of when the deployment was last initiated 
   * (in milliseconds).
   * @param pDeploymentLastBeginTimestamp the timestamp value of when the 
   * deployment was last initiated (in milliseconds)
   */
  public void setDeploymentLastBeginTimestamp(long pDeploymentLastBeginTimestamp)
  { 
    mDeploymentLastBeginTimestamp = pDeploymentLastBeginTimestamp; 
  }

  /** 
   * Get the timestamp value of when the deployment was last initiated 
   * (in milliseconds).
   * @return the Deployment timestamp (in milliseconds)
   */
  public long getDeploymentLastBeginTimestamp()
  { return mDeploymentLastBeginTimestamp; }

  /** Returns the last deployment begin timestamp as a Date, or null if not set. */
  public Date getDeploymentLastBeginTimestampAsDate()
  {
    // As above, values of 0 or below give null.
    if (mDeploymentLastBeginTimestamp > 0)
      return new Date(mDeploymentLastBeginTimestamp);
    else
      return null; 
  }
  
  /** 
   * Set the last execution time (in milliseconds).
   */
  public void setDeploymentLastExecutionTime(long pDeploymentLastExecutionTime)
  { 
    mDeploymentLastExecutionTime = pDeploymentLastExecutionTime;
  }

  /** 
   * Get the last execution time (in milliseconds).
   * @return the last execution time (in milliseconds)
   */
  public long getDeploymentLastExecutionTime()
  { return mDeploymentLastExecutionTime; }

  /** 
   * Set the total execution time (in milliseconds).
   */
  public void setDeploymentTotalExecutionTime(long pDeploymentTotalExecutionTime)
  { 
    mDeploymentTotalExecutionTime = pDeploymentTotalExecutionTime;
  }

  /** 
   * Get the total execution time (in milliseconds).
   * @return the total execution time (in milliseconds)
   */
  public long getDeploymentTotalExecutionTime()
  { return mDeploymentTotalExecutionTime; }

  /** 
   * Set to Full or Incremental Deployment Type
   * @param pDeploymentType Full or Incremental Deployment Type
   */
  public void setDeploymentType(int pDeploymentType)
  { mDeploymentType = pDeploymentType; }

  /** 
   * Get Full or Incremental Deployment Type
   * @return Full or Incremental Deployment Type
   */
  public int getDeploymentType()
  { return mDeploymentType; }

  /** 
   * Returns true if this is a Full Deployment (type 1)
   * @return true if this is a Full Deployment
   */
  public boolean isDeploymentFull()
  { return mDeploymentType == 1; }

  /** 
   * Sets deployment to be an absolute full deployment. e.g. in the
   * case of text-based file deployment, when doing an absolute full
   * deployment, all deployable files will always be treated as if
   * the target file doesn't exist yet (meaning, overwrite without
   * paying attention to the src/tgt dates). Otherwise a "full"
   * deployment will be regarded as incremental as far as handling
   * of the text-based files is concerned.
   * @param pAbsoluteFullDeployment if this a an absolute full deployment
   */
  public void setAbsoluteFullDeployment(boolean pAbsoluteFullDeployment)
  { mAbsoluteFullDeployment = pAbsoluteFullDeployment; }

  /** 
   * Returns true if this is an absolute full deployment. e.g. in the
   * case of text-based file deployment, when doing an absolute full
   * deployment, all deployable files will always be treated as if the
   * target file doesn't exist yet (meaning, overwrite without paying
   * attention to the src/tgt dates). Otherwise a "full" deployment will
   * be regarded as incremental as far as handling of the text-based
   * files is concerned.
   * @return true if this is an absolute full deployment
   */
  public boolean isAbsoluteFullDeployment() 
  { return mAbsoluteFullDeployment; }

  /** 
   * Returns true if this is an Incremental Deployment (type 2)
   * @return true if this is an Incremental Deployment
   */
  public boolean isDeploymentIncremental()
  { return mDeploymentType == 2; } 

  /**
   * Sets whether deployment status is to be accumulated per snapshot
   * point or just try to process all snapshot points if at all possible.
   * @param pDeploymentMode the deployment mode
   */
  public void setDeploymentMode(int pDeploymentMode) 
  { mDeploymentMode = pDeploymentMode; }

  /**
   * Returns the deployment mode.
   * @return the deployment mode
   */
  public int getDeploymentMode()
  { return mDeploymentMode; }

  /** 
   * Set if the deployment is due to a revert operation.
   * @param pDeploymentRevert true if this deployment is due to a revert operation
   */
  public void setDeploymentRevert(boolean pDeploymentRevert)
  { mDeploymentRevert = pDeploymentRevert; }

  /** 
   * Returns if the deployment is due to a revert operation.
   * @return true if this deployment is due to a revert operation
   */
  public boolean isDeploymentRevert()
  { return mDeploymentRevert; }

  /** 
   * Set if the active snapshot point is deploying total metafile.
   * @param pDeploymentInitial true if initial deployment
   */
  public void setDeploymentInitial(boolean pDeploymentInitial)
  { mDeploymentInitial = pDeploymentInitial; }

  /** 
   * Returns true if the active snapshot point is deploying total metafile.
   * @return if initial deployment
   */
  public boolean isDeploymentInitial()
  { return mDeploymentInitial; }

  /** 
   * Sets the standard status
   * @param pDeploymentStandard standard status
   */
  public void setDeploymentStandard(boolean pDeploymentStandard)
  { mDeploymentStandard = pDeploymentStandard; }

  /** 
   * Returns if the deployment corresponds to the standard deployment
   * @return if the deployment corresponds to the standard deployment
   */
  public boolean isDeploymentStandard()
  { return mDeploymentStandard; }

  /**
   * Sets deployment status as being a "back" deployment.
   * @param pDeploymentBack true if it is a back deployment.
   */
  public void setDeploymentBack(boolean pDeploymentBack)
  { mDeploymentBack = pDeploymentBack; }

  /**
   * Returns true if the deployment status is for a "back" deployment .
   * @return true if it is a back deployment.
   */
  public boolean isDeploymentBack()
  { return mDeploymentBack; }

  /**
   * Sets deployment status as corresponding to a one off deployment.
   * @param pDeploymentOneOff true if it is a one off deployment.
   */
  public void setDeploymentOneOff(boolean pDeploymentOneOff)
  { mDeploymentOneOff = pDeploymentOneOff; }

  /**
   * Returns true if the deployment status is for a one off deployment.
   * @return true if it is a one off deployment.
   */
 public boolean isDeploymentOneOff()
  { return mDeploymentOneOff; }
 
 /** 
  * Sets if create is using direct sql replication structure only
  * @param pUsingDirectSQLReplication if using direct sql replication structure only
  */
 public void setUsingDirectSQLReplication(boolean pUsingDirectSQLReplication)
 { mUsingDirectSQLReplication = pUsingDirectSQLReplication; }
 
 /** 
  *  Returns true if create is using direct sql replication structure only.
  *  @return true if using direct sql replication structure
  */
 public boolean isUsingDirectSQLReplication()
 { return mUsingDirectSQLReplication; }

  /** 
   * Set the Deployment Server address.
   * @param pDeploymentServer the address of the Deployment Server
   */
  public void setDeploymentServer(String pDeploymentServer)
  { mDeploymentServer = pDeploymentServer; }

  /** 
   * Get the Deployment Server address.
   * @return the address of the Deployment Server
   */
  public String getDeploymentServer()
  { return mDeploymentServer; }

  /** 
   * Set the Admin user that initiated the creation of the Deployment.
   * @param pDeploymentCreateInitiator the name of the Admin user that 
   * initiate the Deployment creation
   */
  public void setDeploymentCreateInitiator(String pDeploymentCreateInitiator)
  { mDeploymentCreateInitiator = pDeploymentCreateInitiator; }

  /** 
   * Get the Admin user that initiated the creation of the Deployment.
   * @return the name of the Admin user that initiated the Deployment creation
   */
  public String getDeploymentCreateInitiator()
  { return mDeploymentCreateInitiator; }

  /** 
   * Set the Admin user that initiated the stop transaction of the Deployment.
   * @param pDeploymentStopInitiator the name of the Admin user that 
   * initiate the Deployment stop
   */
  public void setDeploymentStopInitiator(String pDeploymentStopInitiator)
  { mDeploymentStopInitiator =  pDeploymentStopInitiator; }

  /** 
   * Get the Admin user that initiated the stop transaction of the Deployment.
   * @return the name of the Admin user that initiate the Deployment stop
   */
  public String getDeploymentStopInitiator()
  { return mDeploymentStopInitiator; }

  /** 
   * Set the Admin user that initiated the delete transaction of the Deployment.
   * @param pDeploymentDeleteInitiator the name of the Admin user that 
   * initiate the Deployment deletion
   */
  public void setDeploymentDeleteInitiator(String pDeploymentDeleteInitiator)
  { mDeploymentDeleteInitiator = pDeploymentDeleteInitiator; }

  /** 
   * Get the Admin user that initiated the delete transaction of the Deployment.
   * @return the name of the Admin user that initiate the Deployment deletion
   */
  public String getDeploymentDeleteInitiator()
  { return mDeploymentDeleteInitiator; }

  /** 
   * Set the live data store that the initial agent is connected to for
   * this Deployment.
   * @param pDeploymentAgentInitialLiveDataStore the name of the live data store
   */
  public void setDeploymentAgentInitialLiveDataStore(String pDeploymentAgentInitialLiveDataStore)
  { mDeploymentAgentInitialLiveDataStore =  pDeploymentAgentInitialLiveDataStore; }

  /** 
   * Get the live data store that the initial agent is connected to for
   * this Deployment.
   * @return the name of the live data store
   */
  public String getDeploymentAgentInitialLiveDataStore()
  { return mDeploymentAgentInitialLiveDataStore; }

  /** 
   * Set if all the files are committed.
   * @param pDeploymentCommitted indicates if the deployment was committed
   */
  public void setDeploymentCommitted(boolean pDeploymentCommitted)
  { mDeploymentCommitted = pDeploymentCommitted; }

  /** 
   * Get whether the files have been committed for this Deployment.
   * @return true if all the files have been committed
   */
  public boolean isDeploymentCommitted()
  { return mDeploymentCommitted; }

  /** 
   * Set if the target has been switched.
   * @param pDeploymentSwitched indicates if the target has been switched
   */
  public void setDeploymentSwitched(boolean pDeploymentSwitched)
  { mDeploymentSwitched = pDeploymentSwitched; }

  /** 
   * Get whether the agent has switched this target already.
   * @return true if the target has been switched already
   */
  public boolean isDeploymentSwitched()
  { return mDeploymentSwitched; }
  
   /** Indicates if the target has all its data switched */
   boolean mDeploymentTargetSwitched = false;
   
   /** Whether selective cache invalidation was enabled for the latest deployment */
   boolean mSelectiveCacheInvalidationEnabled;
   
   /**
    * Set a flag indicating that the target has had all its data switched.
    *
    * @param pDeploymentTargetSwitched true if the target has been switched already
    */
   public void setDeploymentTargetSwitched(boolean pDeploymentTargetSwitched)
   {
      mDeploymentTargetSwitched = pDeploymentTargetSwitched;
   }

   /**
    * Retrieve the flag that shows whether this target has had all its data switched.
    *
    * @return true if the target has been switched already
    */
   public boolean isDeploymentTargetSwitched()
   {
      return mDeploymentTargetSwitched;
   }

  /** Set whether SCI was enabled for the deployment. */
  public void setSelectiveCacheInvalidationEnabled(boolean pSelectiveCacheInvalidationEnabled)
  {
    mSelectiveCacheInvalidationEnabled = pSelectiveCacheInvalidationEnabled;
  }
  
  /** Returns whether SCI was enabled for the deployment. */
  public boolean isSelectiveCacheInvalidationEnabled()
  {
    return mSelectiveCacheInvalidationEnabled;
  }

  /** 
   * Set if the deployment is a rollback deployment.
   * @param pDeploymentRollback true if this deployment is a rollback deployment
   */
  public void setDeploymentRollback(boolean pDeploymentRollback)
  { mDeploymentRollback = pDeploymentRollback; }

  /** 
   * Returns if the deployment is a rollback deployment.
   * @return true if this deployment is a rollback deployment
   */
  public boolean isDeploymentRollback()
  { return mDeploymentRollback; }
  
  /** 
   * Set the user initiating a rollback.
   * @param pDeploymentRollbackInitiator Admin user initiating a rollback
   */
  public void setDeploymentRollbackInitiator(String pDeploymentRollbackInitiator)
  { mDeploymentRollbackInitiator = pDeploymentRollbackInitiator; }

  /** 
   * Returns the user who initiated a rollback.
   * @return Admin user initiating a rollback
   */
  public String getDeploymentRollbackInitiator()
  { return mDeploymentRollbackInitiator; }

  /** 
   * Indicates whether the first phase of the transfer agent exited successfully
   * when running a two phase transfer agent.
   */
  boolean mTransferCompleteFirstPhaseSuccess=false;

  /** 
   * Set to true if the first phase of the transfer agent exits successfully
   * when running a two phase transfer agent.
   * @param pTransferCompleteFirstPhaseSuccess if true, then the first phase 
   * of the transfer agent exited successfully
   */
  public void setTransferCompleteFirstPhaseSuccess(boolean 
						   pTransferCompleteFirstPhaseSuccess) {
    mTransferCompleteFirstPhaseSuccess = pTransferCompleteFirstPhaseSuccess;
  }

  /**
   * Returns true if the first phase of the transfer agent exited successfully
   * when running a two phase transfer agent.
   * @return if true, then the first phase of the transfer agent exited 
   * successfully
   */
  public boolean isTransferCompleteFirstPhaseSuccess() {
    return mTransferCompleteFirstPhaseSuccess;
  }

  /**
   * Indicates whether the second phase of the transfer agent exited successfully
   * when running a two phase transfer agent.
   */
  boolean mTransferCompleteSecondPhaseSuccess=false;
  
  /** 
   * Set to true if the second phase of the transfer agent exits successfully
   * when running a two phase transfer agent.
   * @param pTransferCompleteSecondPhaseSuccess if true, then the second phase 
   * of the transfer agent exited successfully
   */
  public void setTransferCompleteSecondPhaseSuccess(boolean 
						    pTransferCompleteSecondPhaseSuccess) {
    mTransferCompleteSecondPhaseSuccess = 
      pTransferCompleteSecondPhaseSuccess;
  }

  /**
   * Returns true if the second phase of the transfer agent exited successfully
   * when running a two phase transfer agent.
   * @return if true, then the second phase of the transfer agent exited 
   * successfully
   */
  public boolean isTransferCompleteSecondPhaseSuccess() {
    return mTransferCompleteSecondPhaseSuccess;
  }

  /**
   * Indicates if this status is the first pass of a deployment.
   */
  boolean mDeploymentFirstPass = true;

  /**
   * Sets whether this is the first pass of a deployment.
   * @param pDeploymentFirstPass true if this is the first pass.
   */
  public void setDeploymentFirstPass (boolean pDeploymentFirstPass) {
    mDeploymentFirstPass = pDeploymentFirstPass;
  }

  /** Return if this status is for the first deployment pass or not
   * @return if this status is for a first pass
   */
  public boolean isDeploymentFirstPass () {
    return mDeploymentFirstPass;
  }  

  /**
   * The local port of the agent used for the current deployment.
   */
  int mDeploymentAgentLocalPort;

  /**
   * Gets the local port on the agent for the current deployment
   * @return the local port used for this deployment
   */
  public int getDeploymentAgentLocalPort()
  { return mDeploymentAgentLocalPort; }

  /**
   * Sets the local port on the agent for the current deployment
   * @param pDeploymentAgentLocalPort the local port of the agent
   */
  public void setDeploymentAgentLocalPort(int pDeploymentAgentLocalPort)
  { mDeploymentAgentLocalPort = pDeploymentAgentLocalPort; }

  /**
   * Indicates what switchable VFSs this agent represents for this
   * deployment.
   */
  Collection mDeploymentAgentSwitchableVFS = new ArrayList();

  /**
   * Adds a Switchable VFS for this agent.
   * @param pSwitchableVFS the Switchable VFS
   */
  public void addDeploymentAgentSwitchableVFS(String pSwitchableVFS)
  { mDeploymentAgentSwitchableVFS.add(pSwitchableVFS); }

  /**
   * Gets the Collection of Switchable VFSs.
   * @return the collection of switchable VFSs.
   */
  public Collection getDeploymentAgentSwitchableVFS()
  { return mDeploymentAgentSwitchableVFS; }

  /**
   * Sets the Collection of Switchable VFSs.
   * @param pSwitchableVFSs the collection of switchable vfss
   */
  public void setDeploymentAgentSwitchableVFS(Collection pSwitchableVFSs)
  { mDeploymentAgentSwitchableVFS = pSwitchableVFSs; }

  /**
   * Determines the strict mode used for file operations in the Installer
   * Agent.
   * <ul>
   * <li>A value of 0 means that strictness was not used for this operation.
   * <li>A value of 1 means that strictness should be used.
   * </ul>
   */
  int mDeploymentStrictFileOps = 0;

  /** Returns the strict mode used for file operations in the Installer Agent.
   * <ul>
   * <li>0 means that strictness was not used for this operation.
   * <li>1 means that strictness should be used.
   * </ul>
   */
  public int getDeploymentStrictFileOps () {
    return mDeploymentStrictFileOps;
  }

  /** Sets the strict mode used for file operations in the Installer Agent.
   * <ul>
   * <li>0 means that strictness was not used for this operation.
   * <li>1 means that strictness should be used.
   * </ul>
   */
  public void setDeploymentStrictFileOps (int pDeploymentStrictFileOps) {
    mDeploymentStrictFileOps = pDeploymentStrictFileOps;
  }

  /**
   * Determines the strict mode used for repository operations in the Installer
   * Agent.
   * <ul>
   * <li>0 means that strictness was not used for this operation.
   * <li>1 means that repository item strictness was used.
   * <li>2 means that repository event strictness was used.
   * </ul>
   */
  int mDeploymentStrictRepoOps = 0;

  /** 
   * Returns the strict mode used for repository operations in the Installer
   * Agent.
   * <ul>
   * <li>0 means that strictness was not used for this operation.
   * <li>1 means that repository item strictness was used.
   * <li>2 means that repository event strictness was used.
   * </ul>
   */
  public int getDeploymentStrictRepoOps () {
    return mDeploymentStrictRepoOps;
  }

  /**
   * Sets the strict mode used for repository operations in the Installer Agent.
   * <ul>
   * <li>0 means that strictness was not used for this operation.
   * <li>1 means that repository item strictness was used.
   * <li>2 means that repository event strictness was used.
   * </ul>
   */
  public void setDeploymentStrictRepoOps (int pDeploymentStrictRepoOps) {
    mDeploymentStrictRepoOps = pDeploymentStrictRepoOps;
  }

  /**
   * Indicates whether the target controlled by the agent was
   * marked as requiring auto rollback upon activation failures.
   */
  boolean mDeploymentAutoRollback=false;

  /** Whether the target controlled by the agent was marked as requiring auto
   * rollback upon activation failures. That is, specifies whether or not 
   * this agent should do auto rollback if it encounters an activation failure.
   */
  public boolean isDeploymentAutoRollback()
  { return mDeploymentAutoRollback; }

  /** Sets whether the target controlled by the agent was marked as requiring auto
   * rollback upon activation failures. That is, specifies whether or not 
   * this agent should do auto rollback if it encounters an activation failure.
   * @param pDeploymentAutoRollback if true, then the agent's target
   * should perform auto-rollback in case of failed activation.
   */
  public void setDeploymentAutoRollback(boolean pDeploymentAutoRollback)
  { mDeploymentAutoRollback = pDeploymentAutoRollback; }

  public String mDeploymentServerInitialLiveDataStore;

  /**
   * Returns the Initial Live Data Store name.
   * @return the live data store name for this deployment when it was
   * first started
   */
  public String getDeploymentServerInitialLiveDataStore()
  { return mDeploymentServerInitialLiveDataStore;  }

  /**
   * Sets the Initial Live Data Store name.
   * @param pDeploymentServerInitialLiveDataStore the live data
   * store name for this deployment when it was first started
   */
  public void setDeploymentServerInitialLiveDataStore
  (String pDeploymentServerInitialLiveDataStore)
  { mDeploymentServerInitialLiveDataStore = 
      pDeploymentServerInitialLiveDataStore;  }


  /** 
   * The last successfully completed stage of a 2-stage deployment.
   */
  int mLastCompletedStage = 0;

  /** Gets the value of the last completed stage. Default is zero
      meaning no stage was completed. */
  public int getLastCompletedStage() 
  { return mLastCompletedStage; }

  /** Sets the value of the last completed stage.
   * @param pLastCompletedStage the value of the stage 
   * that was just completed.
   */
  public void setLastCompletedStage(int pLastCompletedStage) 
  { mLastCompletedStage = pLastCompletedStage; }

  /**
   * The last Snapshot ID the Agent tracking Apply progress applied.
   */
  String mTargetSnapshotID = null;

  String mDeploymentToSnapshot;

  String mDeploymentFromSnapshot;

  private ApplyCursor mApplyCursor;

  /**
   * The last Snapshot ID the Agent tracking Apply progress applied.
   */
  public String getTargetSnapshotID () { 
    return mTargetSnapshotID;
  }

  /**
   * The last Snapshot ID the Agent tracking Apply progress applied.
   */
  public void setTargetSnapshotID (String pTargetSnapshotID) { 
    mTargetSnapshotID = pTargetSnapshotID;
  }
  
  // ****** Methods that get clusterstatus items.
  public String getDeploymentToSnapshot() {
    // These ClusterStatus-backed getters return null, or 0 for the timestamp, when no
    // ClusterStatus is set. A status without one can still be printed and turned into an event.
    if (mClusterStatus != null) {
      return mClusterStatus.mDeploymentToSnapshot;
    }
    else {
      return null;
    }
  }

  public String getDeploymentFromSnapshot() {
    if (mClusterStatus != null) {
      return mClusterStatus.mDeploymentFromSnapshot;
    }
    else {
      return null;
    }
  }

  /**
   * The array is returned straight from the ClusterStatus field, so changes made by the caller
   * show up there.
   */
  public String[] getDeploymentProjectIDs() {
    if (mClusterStatus != null) 
      return mClusterStatus.mDeploymentProjectIDs;
    else 
      return null;
  }

  public String[] getPrerequisiteDeploymentProjectIDs() {
    if (mClusterStatus != null) 
      return mClusterStatus.mPrerequisiteDeploymentProjectIDs;
    else 
      return null;
  }

  public String getDeployedSnapshot() { 
    if (mClusterStatus != null) {
      return mClusterStatus.getDeployedSnapshot();
    }
    else {
      return null;
    }
  }

  public long getDeployedSnapshotTimestamp() { 
    if (mClusterStatus != null) {
      return mClusterStatus.getDeployedSnapshotTimestamp();
    }
    else {
      return 0;
    }
  }

  /** Return true if the state starts with the word ERROR, else false.
   *  @return true if the state starts with the word ERROR, else false
   */
  public boolean isStateError()
  { return getStateString().startsWith("ERROR"); }

  /** Return true if the state starts with the word ACTIVE, else false.
   *  @return true if the state starts with the word ACTIVE, else false
   */
  public boolean isStateActive()
  { return getStateString().startsWith("ACTIVE"); }

  /** Return true if the state starts with the word DONE or is
   *  DEPLOYMENT_COMPLETE, else false.
   *  @return true if the state is a done state, else false
   */
  public boolean isStateDone()
  { return getStateString().startsWith("DONE") ||
	   getState() == DEPLOYMENT_COMPLETE; }

  /** Return true if it is okay to interrupt the deployment's current state.
   *  @return true if it is okay to interrupt the deployment's current state
   */
  public boolean isStateInterruptable()
  { return !(isStateError()                    ||
	       getState() == IDLE                  || 
	       getState() == DONE_ACTIVATE         ||
	       getState() == DEPLOYMENT_COMPLETE   ||
	       getState() == DEPLOYMENT_DELETED    ||
	       getState() == ACTIVE_STOP           ||
	       getState() == DONE_STOP);
  }

  /**
   * Prints some relevant info about this status.
   * @return relevant info about this status
   */
  public String toString() {
    // The file part appears only when a status file has been written or read. The error message is
    // resolved in the current user's locale.
    return 
      (mStatusFile == null ? "" :
       " file = " + mStatusFile.getAbsolutePath() + " : ") +
      "target = " + getTarget() + " : " + 
      "deployedSnapshot = " + getDeployedSnapshot() + " : " +
      "deployedSnapshotTimestamp = " + getDeployedSnapshotTimestamp() + " : " +
      "state = " + getState() + " : " + 
      "stateString = " + getStateString() + " : " + 
      "stateTimestamp = " + getStateTimestamp() + " : " +
      "previousState = " + getPreviousState() + " : " + 
      "errorMessage = " + getErrorMessage() + " : " +
      "deploymentID = " + getDeploymentID() + " : " + 
      "deploymentBeginTimestamp = " + getDeploymentBeginTimestamp() + " : " +
      "deploymentLastBeginTimestamp = " + getDeploymentLastBeginTimestamp() + " : " +
      "deploymentLastExecutionTime = " + getDeploymentLastExecutionTime() + " : " +
      "deploymentTotalExecutionTime = " + getDeploymentTotalExecutionTime() + " : " +
      "deploymentProjectIDs = " + getDeploymentProjectIDs() + " : " +
      "deploymentToSnapshot = " + getDeploymentToSnapshot() + " : " +
      "deploymentFromSnapshot = " + getDeploymentFromSnapshot() + " : " +
      "deploymentType = " + getDeploymentType() + " : " +
      "deploymentMode = " + getDeploymentMode() + " : " +
      "deploymentRevert = " + isDeploymentRevert() + " : " + 
      "deploymentServer = " + getDeploymentServer() + " : " +
      "deploymentCreateInitiator = " + getDeploymentCreateInitiator() + " : "+
      "deploymentStopInitiator = " + getDeploymentStopInitiator() + " : "+
      "deploymentDeleteInitiator = " + getDeploymentDeleteInitiator() + " : "+
      "deploymentCommitted = " + isDeploymentCommitted() + " : "+
      "deploymentSwitched = " + isDeploymentSwitched() + " : "+
      "deploymentRollback = " + isDeploymentRollback() + " : "+
      "deploymentRollbackInitiator = " + getDeploymentRollbackInitiator();
  }

  /**
   * Returns the state code, expressed as a non-null String
   *
   * @param pStateCode the state code to be returned in String form
   * @return the state code, expressed as a non-null String
   */
  public static String stateToString(int pStateCode) {
    // isStateError, isStateActive and isStateDone classify states by the prefix of the text
    // returned here, so renaming a string changes that classification. VERIFY_FILE_ERROR starts
    // with VERIFY and so is not an error state. Unknown codes match none of the prefixes.
    switch (pStateCode) {
    case IDLE:                              return "IDLE";
    case DEPLOYMENT_COMPLETE:               return "DEPLOYMENT_COMPLETE";
    case ERROR:                             return "ERROR";
    case ERROR_TRANSPORT:                   return "ERROR_TRANSPORT";
    case ERROR_TRANSPORT_UNINSTANTIATED:    return "ERROR_TRANSPORT_UNINSTANTIATED";
    case ERROR_EVENT_INTERRUPT:             return "ERROR_EVENT_INTERRUPT";
    case DEPLOYMENT_DELETED:                return "DEPLOYMENT_DELETED";
    case SNAPSHOT_INITIALIZE:               return "SNAPSHOT_INITIALIZE";
    case WAITING_QUEUED:                    return "WAITING_QUEUED";
    case WAITING_SCHEDULED:                 return "WAITING_SCHEDULED";
    case ACTIVE_LOCK:                       return "ACTIVE_LOCK";
    case DONE_LOCK:                         return "DONE_LOCK";
    case ERROR_LOCK:                        return "ERROR_LOCK";
    case ACTIVE_PREPARE:                    return "ACTIVE_PREPARE";
    case DONE_PREPARE:                      return "DONE_PREPARE";
    case ERROR_PREPARE:                     return "ERROR_PREPARE";
    case ACTIVE_CREATE:                     return "ACTIVE_CREATE";
    case DONE_CREATE:                       return "DONE_CREATE";
    case ERROR_CREATE:                      return "ERROR_CREATE";
    case ACTIVE_INSTALL:                    return "ACTIVE_INSTALL";
    case DONE_INSTALL:                      return "DONE_INSTALL";
    case ERROR_INSTALL:                     return "ERROR_INSTALL";
    case ACTIVE_LOAD:                       return "ACTIVE_LOAD";
    case DONE_LOAD:                         return "DONE_LOAD";
    case ERROR_LOAD:                        return "ERROR_LOAD";
    case ERROR_LOAD_MISSING:                return "ERROR_LOAD_MISSING";
    case ERROR_LOAD_INCOMPLETE:             return "ERROR_LOAD_INCOMPLETE";
    case ACTIVE_APPLY:                      return "ACTIVE_APPLY";
    case ACTIVE_APPLY_COMMITTED:            return "ACTIVE_APPLY_COMMITTED";
    case DONE_APPLY:                        return "DONE_APPLY";
    case ERROR_APPLY:                       return "ERROR_APPLY";
    case ERROR_APPLY_COMMITTED:             return "ERROR_APPLY_COMMITTED";
    case ACTIVE_ACTIVATE:                   return "ACTIVE_ACTIVATE";
    case ACTIVE_ACTIVATE_SWITCH_PREPARED:   return "ACTIVE_ACTIVATE_SWITCH_PREPARED";
    case DONE_ACTIVATE:                     return "DONE_ACTIVATE";
    case ERROR_ACTIVATE:                    return "ERROR_ACTIVATE";
    case ACTIVE_STOP:                       return "ACTIVE_STOP";
    case DONE_STOP:                         return "DONE_STOP";
    case ERROR_STOP:                        return "ERROR_STOP";
    case SET_AGENT_STATUS:                  return "SET_AGENT_STATUS";
    case SET_CLUSTER_DESTINATIONS:          return "SET_CLUSTER_DESTINATIONS";
    case SWITCH_DATASTORES:                 return "SWITCH_DATASTORES";
    case ACTIVE_CANCEL:			    return "ACTIVE_CANCEL";
    case DONE_CANCEL:			    return "DONE_CANCEL";
    case ERROR_CANCEL:			    return "ERROR_CANCEL";
    case ACTIVE_ROLLBACK:		    return "ACTIVE_ROLLBACK";
    case DONE_ROLLBACK:			    return "DONE_ROLLBACK";
    case ERROR_ROLLBACK:		    return "ERROR_ROLLBACK";
    case VERIFY_FILE:                       return "VERIFY_FILE";
    case VERIFY_FILE_ERROR:                 return "VERIFY_FILE_ERROR";
    case VERIFY_FILE_SUCCESS:               return "VERIFY_FILE_SUCCESS";
    // Codes not listed come back as "UNKNOWN CODE : " plus the number, so the result is never
    // null. Example: 42 gives "UNKNOWN CODE : 42".
    default:                                return "UNKNOWN CODE : " + pStateCode;
    }
  }
  
  /**
   * Returns the state code, expressed as a non-null String in the specified locale.
   *
   * @param pStateCode the state code to be returned in String form
   * @param pLocale the desired Locale to get the state code in
   * @return the state code, expressed as a non-null String in the specified locale
   */
  public static String stateToString(int pStateCode, Locale pLocale) {
    // This switch has no case for SET_AGENT_STATUS, SET_CLUSTER_DESTINATIONS, SWITCH_DATASTORES or
    // the VERIFY_FILE codes. Those return the untranslated "UNKNOWN CODE : " text for every
    // locale.
    switch (pStateCode) {
      case IDLE:                              
        // Each resource key is the state name with _STATE appended. A state added here needs a
        // matching key in the resource bundle.
        return ResourceUtil.getStringResource("IDLE_STATE", pLocale);
      case DEPLOYMENT_COMPLETE:               
        return ResourceUtil.getStringResource("DEPLOYMENT_COMPLETE_STATE", pLocale);
      case ERROR:                             
        return ResourceUtil.getStringResource("ERROR_STATE", pLocale);
      case ERROR_TRANSPORT:                   
        return ResourceUtil.getStringResource("ERROR_TRANSPORT_STATE", pLocale);
      case ERROR_TRANSPORT_UNINSTANTIATED:    
        return ResourceUtil.getStringResource("ERROR_TRANSPORT_UNINSTANTIATED_STATE", pLocale);
      case ERROR_EVENT_INTERRUPT:             
        return ResourceUtil.getStringResource("ERROR_EVENT_INTERRUPT_STATE", pLocale);
      case DEPLOYMENT_DELETED:                
        return ResourceUtil.getStringResource("DEPLOYMENT_DELETED_STATE", pLocale);
      case SNAPSHOT_INITIALIZE:               
        return ResourceUtil.getStringResource("SNAPSHOT_INITIALIZE_STATE", pLocale);
      case WAITING_QUEUED:                    
        return ResourceUtil.getStringResource("WAITING_QUEUED_STATE", pLocale);
      case WAITING_SCHEDULED:                 
        return ResourceUtil.getStringResource("WAITING_SCHEDULED_STATE", pLocale);
      case ACTIVE_LOCK:                       
        return ResourceUtil.getStringResource("ACTIVE_LOCK_STATE", pLocale);
      case DONE_LOCK:                         
        return ResourceUtil.getStringResource("DONE_LOCK_STATE", pLocale);
      case ERROR_LOCK:                        
        return ResourceUtil.getStringResource("ERROR_LOCK_STATE", pLocale);
      case ACTIVE_PREPARE:                    
        return ResourceUtil.getStringResource("ACTIVE_PREPARE_STATE", pLocale);
      case DONE_PREPARE:                      
        return ResourceUtil.getStringResource("DONE_PREPARE_STATE", pLocale);
      case ERROR_PREPARE:                     
        return ResourceUtil.getStringResource("ERROR_PREPARE_STATE", pLocale);
      case ACTIVE_CREATE:                     
        return ResourceUtil.getStringResource("ACTIVE_CREATE_STATE", pLocale);
      case DONE_CREATE:               
        return ResourceUtil.getStringResource("DONE_CREATE_STATE", pLocale);
      case ERROR_CREATE:                      
        return ResourceUtil.getStringResource("ERROR_CREATE_STATE", pLocale);
      case ACTIVE_INSTALL:                    
        return ResourceUtil.getStringResource("ACTIVE_INSTALL_STATE", pLocale);
      case DONE_INSTALL:                      
        return ResourceUtil.getStringResource("DONE_INSTALL_STATE", pLocale);
      case ERROR_INSTALL:                     
        return ResourceUtil.getStringResource("ERROR_INSTALL_STATE", pLocale);
      case ACTIVE_LOAD:                       
        return ResourceUtil.getStringResource("ACTIVE_LOAD_STATE", pLocale);
      case DONE_LOAD:                         
        return ResourceUtil.getStringResource("DONE_LOAD_STATE", pLocale);
      case ERROR_LOAD:                        
        return ResourceUtil.getStringResource("ERROR_LOAD_STATE", pLocale);
      case ERROR_LOAD_MISSING:                
        return ResourceUtil.getStringResource("ERROR_LOAD_MISSING_STATE", pLocale);
      case ERROR_LOAD_INCOMPLETE:             
        return ResourceUtil.getStringResource("ERROR_LOAD_INCOMPLETE_STATE", pLocale);
      case ACTIVE_APPLY:                      
        return ResourceUtil.getStringResource("ACTIVE_APPLY_STATE", pLocale);
      case ACTIVE_APPLY_COMMITTED:            
        return ResourceUtil.getStringResource("ACTIVE_APPLY_COMMITTED_STATE", pLocale);
      case DONE_APPLY:                        
        return ResourceUtil.getStringResource("DONE_APPLY_STATE", pLocale);
      case ERROR_APPLY:                       
        return ResourceUtil.getStringResource("ERROR_APPLY_STATE", pLocale);
      case ERROR_APPLY_COMMITTED:             
        return ResourceUtil.getStringResource("ERROR_APPLY_COMMITTED_STATE", pLocale);
      case ACTIVE_ACTIVATE:                   
        return ResourceUtil.getStringResource("ACTIVE_ACTIVATE_STATE", pLocale);
      case ACTIVE_ACTIVATE_SWITCH_PREPARED:   
        return ResourceUtil.getStringResource("ACTIVE_ACTIVATE_SWITCH_PREPARED_STATE", pLocale);
      case DONE_ACTIVATE:                     
        return ResourceUtil.getStringResource("DONE_ACTIVATE_STATE", pLocale);
      case ERROR_ACTIVATE:                    
        return ResourceUtil.getStringResource("ERROR_ACTIVATE_STATE", pLocale);
      case ACTIVE_STOP:                       
        return ResourceUtil.getStringResource("ACTIVE_STOP_STATE", pLocale);
      case DONE_STOP:                         
        return ResourceUtil.getStringResource("DONE_STOP_STATE", pLocale);
      case ERROR_STOP:                        
        return ResourceUtil.getStringResource("ERROR_STOP_STATE", pLocale);
      case ACTIVE_CANCEL:			                        
        return ResourceUtil.getStringResource("ACTIVE_CANCEL_STATE", pLocale);
      case DONE_CANCEL:			                        
        return ResourceUtil.getStringResource("DONE_CANCEL_STATE", pLocale);
      case ERROR_CANCEL:			                        
        return ResourceUtil.getStringResource("ERROR_CANCEL_STATE", pLocale);
      case ACTIVE_ROLLBACK:		                        
        return ResourceUtil.getStringResource("ACTIVE_ROLLBACK_STATE", pLocale);
      case DONE_ROLLBACK:			                        
        return ResourceUtil.getStringResource("DONE_ROLLBACK_STATE", pLocale);
      case ERROR_ROLLBACK:		                        
        return ResourceUtil.getStringResource("ERROR_ROLLBACK_STATE", pLocale);
      default:                                
        return "UNKNOWN CODE : " + pStateCode;
    }
  }

  /** Prints the status objects found in a data directory. */
  public static void main(String[] args)
  throws Exception
  {
    // Without arguments only the usage text is printed. The first argument is the directory; the
    // optional second limits output to statuses whose target equals it.
    if (args == null || args.length == 0) {
      System.out.println("usage: <data dir> [target name]");
      System.out.println("Supplying just 'data dir' will print all status objects found.");
      System.out.println("Supplying the target name will print only status objects found for the specified target.");
      return;
    }
    
    String dirName = args.length > 0 ? args[0] : null;
    String targetName = args.length > 1 ? args[1] : null;

    System.out.println("dirName       : " + dirName);
    System.out.println("target        : " + targetName);
    System.out.println();
    
    if (dirName != null) {
      File dir = new File(dirName);
      // Reading with no sender and no logger means unreadable files are skipped without a message
      // and no events can fire.
      Status[] ss = Status.read(null, dir, null);
      for (int i = 0; ss != null && i < ss.length; i++) {
	Status s = ss[i];
      	if (targetName == null || s.getTarget().equals(targetName)) {
	    System.out.println("--------------------------------------------");
	    System.out.println(s);          
	  }
      }
    }
  }

  /** 
   * Clones this status, leaving out the transient fields and the apply cursor.
   */
  protected Object clone() throws CloneNotSupportedException
  {
    // protect the below transient fields from the clone() implementation.
    Status s = (Status) super.clone();
    // super.clone is shallow: the copy shares collections, arrays and the ClusterStatus with this
    // object. With directory, file, logger and sender cleared, update() on the copy neither writes
    // a file nor fires an event. It also cannot delete this object's status file.
    s.mEventSender = null;
    s.mFileDirectory = null;
    s.mStatusFile = null;
    s.mLog = null;
    // The apply cursor is not carried into copies.
    s.mApplyCursor = null;
    
    return s;
  }  

  /**
   * Callers should generally call this method when needing to clone a status object
   * instead of calling clone() directly.
   *
   *  @return returns a (safely) cloned status object, or a status object in the ERROR
   *  state if the clone failed.
   */
  Status getSafeCopy() {
    Status s;
    try {
      s = (Status) this.clone();
    } catch (java.lang.CloneNotSupportedException cnse)  {
      // super.clone does not throw for a Cloneable class, so this branch is not reached in
      // practice. If it were, the caller would receive a fresh ERROR status with the key
      // FAILED_STATUS_CLONE instead of an exception.
      s = new Status(Status.ERROR);
      s.setErrorMsgResourceKey("FAILED_STATUS_CLONE");
      s.setErrorCausedByException(cnse);
    }
    return s;
  }
  
  void setApplyCursor(ApplyCursor pApplyCursor) 
  {
    // The cursor field is not transient, so it is serialized with the status. clone() drops it and
    // deploymentReset() clears it.
    mApplyCursor = pApplyCursor;
  }
  
  ApplyCursor getApplyCursor() 
  {
    return mApplyCursor;    
  }

  /** 
   * Indicates that a deployment snapshot is initial.
   */
  boolean mInitialDeployment = false;  

  /** 
   * Marks the deployment as initial and writes the status.
   */
  void initialDeployment() {
    // Writes only on the first call; later calls do nothing, so the file is not rewritten each
    // time the mark is repeated.
    if (!mInitialDeployment) 
    {
      mInitialDeployment = true;
      update();
    }
  }

  /**
   * Indicates that project deployment snapshots have been created.
   */
  boolean mProjectDeploymentSnapshotsCreated = false;  

  /**
   * Marks the project deployment snapshots as created and writes the status.
   */
  void projectDeploymentSnapshotCreated() {
    // Same pattern: the first call sets the flag and writes, later calls do nothing.
    if (!mProjectDeploymentSnapshotsCreated) 
    {
      mProjectDeploymentSnapshotsCreated = true;
      update();
    }
  }

  /**
   * Indicates that prereq deployment snapshots have been created.
   */
  boolean mPrerequisiteSnapshotsCreated = false;  
  
  /**
   * Marks the prereq deployment snapshots as created and writes the status.
   */
  void prerequisiteSnapshotsCreated() {
    if (!mPrerequisiteSnapshotsCreated) 
    {
      mPrerequisiteSnapshotsCreated = true;
      update();
    }
  }


  /**
   * Indicates that deployment snapshots have been calculated.
   */
  boolean mDeploymentSnapshotsCalculated = false;  

  /**
   * Marks the deployment snapshots as calculated and writes the status.
   */
  void deploymentSnapshotsCalculated() {
    if (!mDeploymentSnapshotsCalculated) 
    {
      mDeploymentSnapshotsCalculated = true;
      update();
    }
  }

  /**
   * Indicates that all files were committed (moved from tmp to the tgt area)
   */
  void deploymentCommitted() {
    // Goes through the setter, so a prior setDeploymentCommitted(true) makes this call a no-op
    // that writes nothing.
    if (!isDeploymentCommitted())  
    {
      setDeploymentCommitted(true);
      update();
    }
  }

  /**
   * Indicates writing to disk that this target has been switched.
   */
  void deploymentSwitched() {
    // As with deploymentCommitted, a prior setDeploymentSwitched(true) leaves nothing to write
    // here.
    if (!isDeploymentSwitched())  
    {
      setDeploymentSwitched(true);
      update();
    }
  }

  /**
   * Clears out the deployment ID and resets the deployment timestamps
   * and other deployment attributes.
   */
  void deploymentReset() {
    // Only in-memory fields change here; nothing is written until the next update().
    // mDeploymentInitial, mDeploymentStandard, mDeploymentBack, mDeploymentOneOff and
    // mAbsoluteFullDeployment keep their values.
    mDeploymentID = null;
    // -1 marks timestamps and times as unset. The AsDate getters test for a value above 0, so they
    // return null after a reset.
    mDeploymentBeginTimestamp = -1;
    mDeploymentBeginTimestampInternal  = -1;
    mDeploymentLastBeginTimestamp = -1;
    mDeploymentLastExecutionTime = -1;
    mDeploymentTotalExecutionTime = -1;
    // With type -1, neither isDeploymentFull (type 1) nor isDeploymentIncremental (type 2) is
    // true.
    mDeploymentType = -1;
    mDeploymentMode = -1;
    mDeploymentRevert = false;
    mDeploymentServer = null;
    mDeploymentCreateInitiator = null;
    mDeploymentStopInitiator = null;
    mDeploymentDeleteInitiator = null;
    mDeploymentAgentInitialLiveDataStore = null;
    mDeploymentCommitted = false;
    mDeploymentSwitched = false;
    mDeploymentRollback = false;
    mDeploymentRollbackInitiator = null;
    
    mApplyCursor = null;

  }
  
  // ----------------------------------------------------------------
  // methods below handle status writing and reading
  // ----------------------------------------------------------------
  
  /** Updates the status. Writes this object out to disk. */
  void update() {
    // Every update serializes the whole status to a new file and removes the previous one; see
    // writeDirectory.
    write();
  }

  /** Set new state then update. */
  void update(int pState) {
    // setState runs first so that the file and the event both carry the new state. If the state is
    // unchanged no event is fired, but the file is still rewritten.
    setState(pState);
    write();
  }

  /** Calls fireDeploymentEvent to fire a Deployment Event, then writeDirectory. */
  void write() {
    // The event is built and fired before the file is written. Listeners can therefore see a state
    // that is not yet on disk. If writeDirectory then fails and moves to ERROR, they hear of it
    // only on a later write.
    DeploymentEvent event = toDeploymentEvent();

    fireDeploymentEvent(event);

    writeDirectory();
  }

  /** Fires the given Deployment Event if the state changed. */
  void fireDeploymentEvent(DeploymentEvent event) {
    // If there is an mEventSender and if the state changed.
    if ((mEventSender != null)
       && mStateChanged)
    {
      // The flag is cleared before firing, so each state change is reported once. A write with no
      // state change only rewrites the file. Without a sender the flag is not cleared, and since
      // mStateChanged is not transient it is saved as true. An unfired change is then fired on the
      // first write after read() attaches a sender.
      mStateChanged = false;
      mEventSender.fireDeploymentEvent(event);
    }
  }
  
  /** Writes this object out to disk.  Deletes the previous 
      status file, if it exists. */
  void writeDirectory() {
    // A status with no directory is never written to disk; update() then only fires the event.
    // This covers clones and statuses built with the one-argument constructors.
    if (mFileDirectory == null) {
      return;
    }
    
    // The name comes from the current time in milliseconds. If that name is already taken, "x" is
    // appended until it is free. Example: with dep-stat-123456 present, the file becomes
    // dep-stat-123456x, and with that also present, dep-stat-123456xx.
    String newFileName = FILE_PREFIX + System.currentTimeMillis();
    File f = new File(mFileDirectory, newFileName);
    while (f.exists()) {
      newFileName += "x";
      f = new File(mFileDirectory, newFileName);
    }

    FileOutputStream fos = null;
    ObjectOutputStream oos = null;

    // The array is saved before the try so the finally block can restore it, even though the field
    // is nulled inside the try.
    SelectiveCacheInvalidationEvent[] events =
        mSelectiveCacheInvalidationEvents;

    try {
      fos = new FileOutputStream(f);
      oos = new ObjectOutputStream(fos);
      // Temporarily null out the SCI events so they are not written out.
      mSelectiveCacheInvalidationEvents = null;
      oos.writeObject(this);

      // The previous status file is removed only after writeObject has returned. If serialization
      // throws, the old file stays and mStatusFile keeps pointing at it. On success mStatusFile is
      // switched to the new file, so the next write deletes this one.
      delete();
      mStatusFile = f;
    } catch (Exception e) {
      if (mLog != null && mLog.isLoggingError()) {
        String msg = ResourceUtil.format(RConstants.FAILED_STATUS_WRITE,
                                         this);
        mLog.logError(msg, e);
      }
     
      // Order matters here. setState clears the error key, arguments and cause, so they are filled
      // in only after the state is set to ERROR. If the state was already ERROR, setState returns
      // early and these values simply overwrite the previous error info. The ERROR state set here
      // is held in memory only; this method does not write again. With the change flag set, the
      // event goes out on the next write.
      setState(Status.ERROR);
      setErrorMsgResourceKey("FAILED_STATUS_WRITE");
      setErrorMsgResourceArguments(toString());
      // Set the caused by exception.
      setErrorCausedByException(e);
    } finally {
      // Restore the SCI events.
      mSelectiveCacheInvalidationEvents = events;
    
      try {
        // The object stream is closed before the file stream it wraps. Each close failure is
        // logged on its own, so one failing close does not stop the other.
        if (oos != null) { oos.close(); }
      } catch (IOException ioe) {
        if (mLog != null && mLog.isLoggingError()) {
          String msg = ResourceUtil.format(RConstants.ERROR_CLOSING_FILE,
                                           f.getName());
          mLog.logError(msg, ioe);
        }
      }
      try {
        if (fos != null) { fos.close(); }
      } catch (IOException ioe) {
        if (mLog != null && mLog.isLoggingError()) {
          String msg = ResourceUtil.format(RConstants.ERROR_CLOSING_FILE,
                                           f.getName());
          mLog.logError(msg, ioe);
        }
      }
    }
  }

  /** Deletes the status file of this object. */
  void delete() {
    // Nothing to remove when no file has been written or read yet.
    if (mStatusFile == null)
      return;

    try {
      // File.delete reports failure by returning false rather than throwing, and the reference is
      // cleared either way.
      mStatusFile.delete();
      mStatusFile = null;
    } catch (Exception e) {
      if (mLog != null && mLog.isLoggingError()) {
        String msg = ResourceUtil.format(RConstants.FAILED_STATUS_DELETE,
                                         mStatusFile.getAbsolutePath());
        mLog.logError(msg, e);
      }
    }    
  }

  /** Reads all of the Status instances in the passed directory. */
  static Status[] read(DeploymentEventSender pSender, File pFileDirectory, 
		       ApplicationLogging pLog) {
    Vector statusVector = new Vector();
    
    // listFiles returns null when the path is not a readable directory; the loop guard then leads
    // to an empty result.
    File[] files = pFileDirectory.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      FileInputStream fis = null;
      ObjectInputStream ois = null;
      
      try {
	// Only files carrying the status prefix are read; anything else in the directory is ignored.
	if (files[i].getName().startsWith(FILE_PREFIX)) {
	  fis = new FileInputStream(files[i]);
	  ois = new ObjectInputStream(fis);
	  Object o = ois.readObject();
	  // An object of another type is closed and skipped without logging.
	  if (o instanceof Status) {
	    Status s = (Status) o;
	    // The transient fields are not serialized, so they are reattached here. mStatusFile is set
	    // to the file just read, so the next write of this status deletes it when replacing it.
	    s.mEventSender = pSender;
	    s.mFileDirectory = pFileDirectory;
	    s.mLog = pLog;
	    s.mStatusFile = files[i];
	    statusVector.add(s);
	  }
	}
      } catch (Exception e) {
	// A file that cannot be opened or deserialized is logged and skipped, and the remaining files
	// are still read.
	if (pLog != null && pLog.isLoggingError())
	  pLog.logError(RConstants.FAILED_STATUS_READ, e);
      } finally {
	// Same closing order as in writeDirectory: the object stream first, then the file stream, each
	// failure logged separately.
	try {
	  if (ois != null)
	    ois.close();
	} catch (IOException ioe) {
	  if (pLog != null && pLog.isLoggingError()) {
	    String msg = ResourceUtil.format(RConstants.ERROR_CLOSING_FILE,
                                             files[i].getName());
	    pLog.logError(msg, ioe);
	  }
	}
	try {
	  if (fis != null)
	    fis.close();
	} catch (IOException ioe) {
	  if (pLog != null && pLog.isLoggingError()) {
	    String msg = ResourceUtil.format(RConstants.ERROR_CLOSING_FILE,
                                             files[i].getName());
	    pLog.logError(msg, ioe);
	  }
	}
      }
    }
    
    // Callers always get an array, never null; it is empty when no status file was read.
    if (statusVector.size() > 0) {
      Status[] statuses = new Status[statusVector.size()];
      statusVector.copyInto(statuses);
    
      // Discard any deserialized SCI events; they are not needed anymore.
      for (int i=0;i < statuses.length; i++) {
          Status s = statuses[i];
          // SCI events are cleared on every status read, so one loaded from disk never carries
          // them, even if a file holds some.
          if (s.getSelectiveCacheInvalidationEvents() != null) {
              s.setSelectiveCacheInvalidationEvents(null);
          }
      }

      return statuses;

    } else {
      return new Status[0];
    }
  }

  /** Gets all relevant info from this Status object 
   * and adds it to a new DeploymentEvent.
   */
  DeploymentEvent toDeploymentEvent() {
    // mEventSender may not be set yet on a read Status object; the event
    // is then not fired.
    DeploymentEvent e = new DeploymentEvent(mEventSender, mLog);
    e.setOldState(getPreviousState());
    e.setNewState(getState());
    e.setNewStateTimestamp(getStateTimestamp());
    e.setErrorMsgResourceKey(getErrorMsgResourceKey());
    e.setErrorMsgResourceArguments(getErrorMsgResourceArguments());
    e.setErrorCausedByException(getErrorCausedByException());
    // Interruptability is worked out from the current state each time an event is built; it is not
    // stored on the status.
    e.setInterruptable(isStateInterruptable());
    e.setTarget(getTarget());
    e.setDeploymentID(getDeploymentID());
    e.setDeploymentBeginTimestamp(getDeploymentBeginTimestamp());
    e.setDeploymentLastBeginTimestamp(getDeploymentLastBeginTimestamp());
    e.setDeploymentLastExecutionTime(getDeploymentLastExecutionTime());
    e.setDeploymentTotalExecutionTime(getDeploymentTotalExecutionTime());

    // Project IDs are put on the event only when a ClusterStatus is present; otherwise the event
    // keeps its own default.
    if (mClusterStatus != null) {
      e.setDeploymentProjectIDs(getDeploymentProjectIDs());
    }
    
    e.setDeploymentType(getDeploymentType());
    
	e.setDeploymentMode(getDeploymentMode());
	
	e.setDeploymentRevert(isDeploymentRevert());

    e.setDeploymentRollback(isDeploymentRollback());

    e.setDeploymentServer(getDeploymentServer());

    e.setDeploymentCreateInitiator(getDeploymentCreateInitiator());

    e.setDeploymentStopInitiator(getDeploymentStopInitiator());
    e.setDeploymentDeleteInitiator(getDeploymentDeleteInitiator());

    e.setDeploymentStrictFileOps (getDeploymentStrictFileOps());
    
    e.setDeploymentStrictRepoOps (getDeploymentStrictRepoOps());
    
    // The affected-types map and repository set are handed over as held by this status, not copied
    // here.
    e.setAffectedItemTypes(getAffectedItemTypes());

    e.setAffectedRepositories(getAffectedRepositories());

    e.prepareForFiring();

    return e;
  }

  /**
   * Copies the state data members from the passed in Status object
   * (which is assumed to be the Status which is more up to date) to this
   * Status.
   */
  void fillInState(Status pSourceStatus) {
    // Error info is copied together with the state so the two stay paired. The state is assigned
    // directly, not through setState, so mStateChanged is not set and this alone fires no event on
    // the next write.
    mState = pSourceStatus.mState;
    mStateTimestamp = pSourceStatus.mStateTimestamp;
    mPreviousState = pSourceStatus.mPreviousState;
    mErrorMsgResourceKey = pSourceStatus.mErrorMsgResourceKey;
    mErrorMsgResourceArguments = pSourceStatus.mErrorMsgResourceArguments;
    mErrorCausedByException = pSourceStatus.mErrorCausedByException;
  }

  /**
   * Copies the deployed snapshot data members
   * from the passed in Status object (which is assumed to be the
   * Status which is more up to date) to this
   * Status. 
   */
  void fillInDeployedSnapshot (Status pSourceStatus) {
    // This status must have a ClusterStatus, as it is dereferenced directly. A source without one
    // supplies null and 0 through its getters.
    mClusterStatus.mDeployedSnapshot = pSourceStatus.getDeployedSnapshot();
    mClusterStatus.mDeployedSnapshotTimestamp = 
      pSourceStatus.getDeployedSnapshotTimestamp();
  }


  /**
   * Copies the deployment data members
   * from the passed in Status object (which is assumed to be the
   * Status which is more up to date) to this
   * Status.
   */
  void fillInDeployment(Status pSourceStatus) {
    // Copies the deployment fields only, not state or error info.
    // mDeploymentBeginTimestampInternal and mDeploymentAgentInitialLiveDataStore are not copied
    // and keep this status's values.
    mDeploymentID =
      pSourceStatus.mDeploymentID;
    mDeploymentBeginTimestamp =
      pSourceStatus.mDeploymentBeginTimestamp;
    mDeploymentLastBeginTimestamp =
      pSourceStatus.mDeploymentLastBeginTimestamp;
    mDeploymentLastExecutionTime =
      pSourceStatus.mDeploymentLastExecutionTime;
    mDeploymentTotalExecutionTime =
      pSourceStatus.mDeploymentTotalExecutionTime;
    mDeploymentType =
      pSourceStatus.mDeploymentType;
	mDeploymentMode =
	  pSourceStatus.mDeploymentMode;
	mDeploymentRevert =
	  pSourceStatus.mDeploymentRevert;
    mDeploymentInitial =
      pSourceStatus.mDeploymentInitial;
    mAbsoluteFullDeployment =
      pSourceStatus.mAbsoluteFullDeployment;
    mDeploymentStandard =
      pSourceStatus.mDeploymentStandard;
    mDeploymentBack =
      pSourceStatus.mDeploymentBack;
    mDeploymentOneOff =
      pSourceStatus.mDeploymentOneOff;
    mDeploymentServer =
      pSourceStatus.mDeploymentServer;
    mDeploymentCreateInitiator =
      pSourceStatus.mDeploymentCreateInitiator;
    mDeploymentStopInitiator =
      pSourceStatus.mDeploymentStopInitiator;
     mDeploymentDeleteInitiator =
      pSourceStatus.mDeploymentDeleteInitiator;
    mDeploymentCommitted =
      pSourceStatus.mDeploymentCommitted;
    mDeploymentSwitched =
      pSourceStatus.mDeploymentSwitched;
    mDeploymentRollback =
      pSourceStatus.mDeploymentRollback;
    mDeploymentRollbackInitiator =
      pSourceStatus.mDeploymentRollbackInitiator;
      
    // As in fillInDeployedSnapshot, this status must have a ClusterStatus. The source's values
    // come through its getters and are null when it has none.
    mClusterStatus.mDeploymentProjectIDs =
      pSourceStatus.getDeploymentProjectIDs();
    mClusterStatus.mDeploymentToSnapshot =
      pSourceStatus.getDeploymentToSnapshot();
    mClusterStatus.mDeploymentFromSnapshot =
      pSourceStatus.getDeploymentFromSnapshot();
    
  }

  /** Information about one failed item, kept in the failure message collections.
  */
  public class FailureMessage implements Serializable {
    /**
     * As a non-static inner class, each message holds a reference to its enclosing Status.
     * Serializing a message therefore serializes that Status as well.
     */
    String mMessage;
    String mStackTrace;
    Date mFailureTime;
    String mSeverity;
    String mAction;
    String mItemDesc;
    String mItemId;
    String mFileId;
    String mFilePath;
    
    /**
     * The parameters take the file path before the file id, while the fields are declared the
     * other way round.
     */
    FailureMessage(String pMessage, String pStackTrace, 
	Date pFailureTime, String pSeverity,
	String pAction, String pItemDesc,
	String pItemId, String pFilePath,
	String pFileId)
    {
      mMessage = pMessage;
      mStackTrace = pStackTrace;
      mFailureTime = pFailureTime;
      mSeverity = pSeverity;
      mAction = pAction;
      mItemDesc = pItemDesc;
      mItemId = pItemId;
      mFilePath = pFilePath;
      mFileId = pFileId;
    }
    
    public String getMessage() { return mMessage; }
    public void setMessage(String pMessage) { mMessage = pMessage; }
    
    public String getStackTrace() { return mStackTrace; }
    public void setStackTrace(String pStackTrace ) { mStackTrace = pStackTrace; }
    
    public Date getFailureTime() { return mFailureTime; }
    public void setFailureTime(Date pTime) { mFailureTime = pTime; }
    
    public String getSeverity () { return mSeverity; }
    public void setSeverity(String pSeverity) { mSeverity = pSeverity; }
    
    public String getAction() { return mAction; }
    public void setAction(String pAction) { mAction = pAction; }
    
    public String getItemDesc() { return mItemDesc; }
    public void setItemDesc(String pItemDesc) { mItemDesc = pItemDesc; }
    
    public String getItemId() { return mItemId; }
    public void setItemId(String pItemId) { mItemId = pItemId; }
    
    public String getFileId() { return mFileId; }
    public void setFileId(String pFileId) { mFileId = pFileId; }
    
    public String getFilePath() { return mFilePath; }
    public void setFilePath(String pFilePath) { mFilePath = pFilePath; }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      // This text is the basis of equals and hashCode, so changing its fields or labels changes
      // which messages count as duplicates.
      sb.append(" message = " + getMessage() + ";");
      sb.append(" failure time = " + getFailureTime() + ";");
      sb.append(" severity= " + getSeverity() + ";");
      sb.append(" action= " + getAction() + ";");
      sb.append(" item desc = " + getItemDesc() + ";");
      sb.append(" item id = " + getItemId() + ";");
      sb.append(" file path = " + getFilePath() + ";");
      sb.append(" file id= " + getFileId() + ";");
      sb.append(" stacktrace = " + getStackTrace() + ";");
      return sb.toString();
    }
    
    public int hashCode() {
        // Consistent with equals because both use the same toString text.
        return toString().hashCode();
    }

    /**
     * Equality is decided by comparing the full printed form. Two messages are equal exactly when
     * every field prints the same, including failure time and stack trace. addFailureMessage
     * relies on this to skip duplicates.
     */
    public boolean equals(Object pMessage) {
        // Any object whose class is FailureMessage or a subclass can match; the text comparison
        // then decides.
        if (!this.getClass().isAssignableFrom(pMessage.getClass()))
          return false;

        return (this.toString().equals(pMessage.toString()));
    }
  }
  
}
