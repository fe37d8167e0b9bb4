/*
 * Turns deployment-console form submissions into DeploymentServer calls that schedule, reschedule,
 * stop, resume, roll back, delete and run deployments, halt, resume or reset target queues, start
 * initial deployments, revoke project approvals and switch agent datastores. The page sets plain
 * String, array and flag properties, then invokes one handleX method, which runs preX, X and postX
 * in order with a redirect check after each step. Failures become localized DropletExceptions
 * through the processException family, which also marks the transaction for rollback. The
 * overridden checkFormRedirect commits only on the final call carrying the success URL, and only
 * when nothing was flagged.
 */
package atg.deployment.server.ui;

import atg.core.i18n.LocaleTools;
import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.server.AgentRef;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.queue.QueueFulfillerAction;
import atg.deployment.server.topology.TargetDef;
import atg.droplet.DropletException;
import atg.droplet.TransactionalFormHandler;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.repository.xml.RemoveException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.Profile;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.servlet.ServletException;

/** This is a base class to manage form submissions dealing with
the basic deployment functionality ( creating and stopping deployments),
plus the functionality to perform operations on the deployment queue
( delete, rollback, etc).
<p>
The properties which the functions use to perform their operations are set
as String values. By using Strings, we don't have to have any special
formatting on the page to send us the value, which might have to be
parsed if the form were displaying an object.
<p>
There is also code to handle success/failure redirection to other URLs.
Errors are added to the form as form exceptions.
*/

public class DeploymentFormHandler
	extends TransactionalFormHandler
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/ui/DeploymentFormHandler.java#3 $$Change: 1174377 $";

  //---------------------------------------
  /** Max deployment backdate. Defaults to one day. */
  public static final long MAX_BACKDATE_INTERVAL = 1000 * 60 * 60 * 24;

  //-------------------------------------
  // Fields
  //-------------------------------------
  String[]                        mProjectIDs;
  /**
   * ID of the target handed to createInitialDeployment; it is looked up twice there, once as a
   * live Target and once as a TargetDef in the topology, so both lookups must accept the same
   * value.
   */
  String                        mInitialDeploymentTargetID;
  /**
   * Target ID resolved by scheduleDeployment; a null lookup result ends the request with the
   * errorNoSuchTarget message before any project ID is checked.
   */
  String                        mDeployTargetId;
  /**
   * Passed unchanged as the force flag to deployProjects or deployPrevious when scheduling;
   * fullDeployTarget does not read it and passes true itself.
   */
  boolean                       mForceFull;
  /**
   * When true, scheduleDeployment and updateSchedule skip all date and time validation and use the
   * current Calendar; when false the formatted date and time fields are validated, parsed and
   * checked against the backdate limit.
   */
  boolean                       mUseNowForTime;
  /**
   * Every operation resolves deployments, targets, the topology and the queue manager through this
   * component, so it has to be configured before any handler runs; none of the handlers test it
   * for null.
   */
  DeploymentServer              mDeploymentServer;
  /**
   * The page-facing property is deployProjectIDs even though the field is mProjectIDs; forms must
   * bind to deployProjectIDs for scheduleDeployment to see the selection.
   */
  public String[] getDeployProjectIDs(){
    return (mProjectIDs);
  }
  public void setDeployProjectIDs(String[] mProjectIDs){
    this.mProjectIDs = mProjectIDs;
  }
  public String getInitialDeploymentTargetID(){
    return (mInitialDeploymentTargetID);
  }
  public void setInitialDeploymentTargetID(String targetIDs){
    this.mInitialDeploymentTargetID = targetIDs;
  }
  public String getDeployTargetId(){
    return (mDeployTargetId);
  }
  public void setDeployTargetId(String targetId){
    this.mDeployTargetId = targetId;
  }
  public boolean isForceFull(){
    return (mForceFull);
  }
  public void setForceFull(boolean forceFull){
    this.mForceFull = forceFull;
  }
  public boolean isUseNowForTime(){
    return (mUseNowForTime);
  }
  public void setUseNowForTime(boolean useNow){
    this.mUseNowForTime = useNow;
  }
  public DeploymentServer getDeploymentServer(){
    return mDeploymentServer;
  }

  //---------------------------------------
  public void setDeploymentServer(DeploymentServer pDeploymentServer){
    mDeploymentServer = pDeploymentServer;
  }

  /**
   * Raw date text from the form. An empty or blank value passes validation and makes parseDateTime
   * use today's date; any other value must parse under the pattern LocaleTools yields for
   * mDateStyle.
   */
  String mFormattedDate = "";
  public String getFormattedDate() {
    return mFormattedDate;
  }
  public void setFormattedDate(String pFormattedDate) {
    mFormattedDate = pFormattedDate;
  }

  /**
   * Raw time text from the form, parsed with the JDK time format for mTimeStyle. Blank means no
   * time: with a date the deployment is set to midnight, without a date to the current hour and
   * minute.
   */
  String mFormattedTime = "";
  /**
   * Millisecond time at which the form was rendered. parseDateTime returns a fresh current
   * Calendar when the assembled date and time equal this value exactly, so an untouched prefilled
   * form means now. Because the assembled value has zero seconds and milliseconds, a timestamp of
   * 10:15:00.000 can match while 10:15:07.250 cannot.
   */
  long   mFormRenderTimestamp;
  public String getFormattedTime() {
    return mFormattedTime;
  }

  //-------------------------------------
  public void setFormattedTime(String pFormattedTime) {
    mFormattedTime = pFormattedTime;
  }
  public long getFormRenderTimestamp() {
    return mFormRenderTimestamp;
  }

  //-------------------------------------
  public void setFormRenderTimestamp(long pFormRenderTimestamp) {
    mFormRenderTimestamp = pFormRenderTimestamp;
  }

  //---------------------------------------
  Integer       mTimeStyle = new Integer( DateFormat.SHORT );
  /**
   * DateFormat style constant used by validateTime, parseDateTime and getTimeExample; it defaults
   * to SHORT. The scheduling paths call intValue on it directly, so it must stay non-null there,
   * while getTimeExample falls back to SHORT for null.
   */
  public Integer getTimeStyle(){
    return mTimeStyle;
  }
  public void setTimeStyle( Integer timeStyle ){
    mTimeStyle = timeStyle;
  }

  //---------------------------------------
  String        mDateStyle = "default";
  /**
   * Name of a date style that validateDate and parseDateTime push into the shared LocaleTools
   * before reading its date pattern, restoring the previous style afterwards; the default is
   * "default".
   */
  public String getDateStyle(){
    return mDateStyle;
  }
  public void setDateStyle( String dateStyle ){
    mDateStyle = dateStyle;
  }

  //---------------------------------------
  boolean mLenientTimeFormat = false;
  /**
   * Projects whose deployment approval rejectProjects revokes for the target named by
   * mRejectTargetId; it has to be non-null when that handler runs because its length is read
   * without a check.
   */
  String[] mRejectProjectIDs;
  String[] mRenounceProjectIDs;
  /**
   * ID of the single deployment removed by deleteDeployment; the same string is also sent to each
   * accessible agent as the deployment to cancel.
   */
  String               mDeleteDeployment;
  /**
   * IDs removed one by one by deleteDeployments; an ID that no longer resolves records
   * errorDeploymentNotFound but the loop keeps deleting the rest.
   */
  String[]             mDeleteDeployments;
  String               mStopDeployment;
  String               mResumeDeployment;
  String               mRollbackDeployment;
  /**
   * Free-text note stored in the project history entry that rejectProjects writes for each revoked
   * approval.
   */
  String               mNote;
  /**
   * Deployment whose scheduled time updateSchedule changes; only deployments still in the
   * WAITING_SCHEDULED state are accepted.
   */
  String               mDeploymentID;
  /**
   * Used twice by rejectProjects: to look up the Target and as the key into each project's
   * deployment-status map, so that map must be keyed by the same target ID.
   */
  String               mRejectTargetId;
  String               mRenounceTargetId;
  /**
   * This and the next three fields name the targets for fullDeployTarget, haltTarget, resetTarget
   * and resumeTarget in that order; an ID that does not resolve records errorTargetNotFound and
   * leaves every target untouched.
   */
  String               mFullDeployTarget;
  String               mHaltTarget;
  String               mResetTarget;
  String               mResumeTarget;
  /**
   * Deployment IDs for runDeploymentNext and, on the next line, runDeploymentNow; the latter
   * additionally requires its target to be halted and to have no current deployment.
   */
  String               mRunDeploymentNext;
  String               mRunDeploymentNow;
  String               mScheduleYear;
  String               mScheduleMonth;
  String               mScheduleDate;
  String               mScheduleHour;
  String               mScheduleMinute;
  /**
   * Redirect destinations handed to checkFormRedirect: the failure URL is used by every
   * intermediate check, while the success URL is passed only on each handler's final check, which
   * is also the only point where a commit can happen.
   */
  String               mSuccessURL;
  String               mFailureURL;

  //---------------------------------------
  public boolean getLenientTimeFormat(){
    return mLenientTimeFormat;
  }
  public void setLenientTimeFormat( boolean lenientTimeFormat ){
    mLenientTimeFormat = lenientTimeFormat;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------
  public String[] getRejectProjectIDs(){
    return (mRejectProjectIDs);
  }
  public void setRejectProjectIDs(String[] pIDs){
    mRejectProjectIDs = pIDs;
  }
  public String[] getRenounceProjectIDs(){
    return (mRenounceProjectIDs);
  }
  public void setRenounceProjectIDs(String[] pReqProjID){
    this.mRenounceProjectIDs = pReqProjID;
  }
  public String getDeleteDeployment(){
    return (mDeleteDeployment);
  }
  public void setDeleteDeployment(String mDeleteDeployment){
    this.mDeleteDeployment = mDeleteDeployment;
  }
  public String[] getDeleteDeployments(){
    return this.mDeleteDeployments;
  }
  public void setDeleteDeployments(String[] deleteDeployments){
    this.mDeleteDeployments = deleteDeployments;
  }
  public String getStopDeployment(){
    return (mStopDeployment);
  }
  public void setStopDeployment(String mStopDeployment){
    this.mStopDeployment = mStopDeployment;
  }
  public String getResumeDeployment(){
    return (mResumeDeployment);
  }
  public void setResumeDeployment(String pResumeDeployment){
    mResumeDeployment = pResumeDeployment;
  }
  public String getRollbackDeployment(){
    return (mRollbackDeployment);
  }
  public void setRollbackDeployment(String pRollbackDeployment){
    mRollbackDeployment = pRollbackDeployment;
  }
  public String getNote(){
    return (mNote);
  }
  public void setNote(String pNote){
    mNote = pNote;
  }
  public String getDeploymentID(){
    return (mDeploymentID);
  }
  public void setDeploymentID(String mMoveDeploymentID){
    this.mDeploymentID = mMoveDeploymentID;
  }
  public String getRejectTargetId(){
    return (mRejectTargetId);
  }
  public void setRejectTargetId(String pRejectTargetId){
    mRejectTargetId = pRejectTargetId;
  }
  public String getRenounceTargetId(){
    return (mRenounceTargetId);
  }
  public void setvTargetId(String pRenounceTargetId){
    mRenounceTargetId = pRenounceTargetId;
  }
  public void setRenounceTargetId(String pRenounceTargetId){
    mRenounceTargetId = pRenounceTargetId;
  }
  public String getFullDeployTarget(){
    return (mFullDeployTarget);
  }
  public void setFullDeployTarget(String pDeployTarget){
    mFullDeployTarget = pDeployTarget;
  }
  public String getHaltTarget(){
    return (mHaltTarget);
  }
  public void setHaltTarget(String pHaltTarget){
    mHaltTarget = pHaltTarget;
  }
  public String getResetTarget(){
    return (mResetTarget);
  }
  public void setResetTarget(String pRescueTarget){
    mResetTarget = pRescueTarget;
  }
  public String getResumeTarget(){
    return (mResumeTarget);
  }
  public void setResumeTarget(String pResumeTarget){
    mResumeTarget = pResumeTarget;
  }
  public String getRunDeploymentNext(){
    return (mRunDeploymentNext);
  }
  public void setRunDeploymentNext(String pRunDeploymentNext){
    mRunDeploymentNext = pRunDeploymentNext;
  }
  public String getRunDeploymentNow(){
    return mRunDeploymentNow;
  }
  public void setRunDeploymentNow(String pRunDeploymentNow){
    mRunDeploymentNow = pRunDeploymentNow;
  }
  public String getScheduleYear(){
    return mScheduleYear;
  }
  public void setScheduleYear(String pScheduleYear){
    mScheduleYear = pScheduleYear;
  }
  public String getScheduleMonth(){
    return mScheduleMonth;
  }
  public void setScheduleMonth(String pScheduleMonth){
    mScheduleMonth = pScheduleMonth;
  }
  public String getScheduleDate(){
    return mScheduleDate;
  }
  public void setScheduleDate(String pScheduleDate){
    mScheduleDate = pScheduleDate;
  }
  public String getScheduleHour(){
    return mScheduleHour;
  }
  public void setScheduleHour(String pScheduleHour){
    mScheduleHour = pScheduleHour;
  }
  public String getScheduleMinute(){
    return mScheduleMinute;
  }
  public void setScheduleMinute(String pScheduleMinute){
    mScheduleMinute = pScheduleMinute;
  }
  public void setSuccessURL( String pSuccessURL ){
    mSuccessURL = pSuccessURL;
  }
  public String getSuccessURL(){
    return mSuccessURL;
  }
  public void setFailureURL( String pFailureURL ){
    mFailureURL = pFailureURL;
  }
  public String getFailureURL(){
    return mFailureURL;
  }

  //-------------------------------------
  boolean mUseRequestLocale = true;
  /**
   * Passed to ResourceUtil.getUserLocale by the processException variants to choose the locale in
   * which error messages are looked up.
   */
  public boolean isUseRequestLocale(){
    return mUseRequestLocale;
  }
  public void setUseRequestLocale(boolean pUseRequestLocale){
    mUseRequestLocale = pUseRequestLocale;
  }

  //-------------------------------------
  boolean mValidateProjectDependencies = true;
  public boolean getValidateProjectDependencies(){
    return mValidateProjectDependencies;
  }
  public void setValidateProjectDependencies(boolean pValidate){
    mValidateProjectDependencies = pValidate;
  }

  //-------------------------------------
  Map mProjectDependencies = new HashMap();
  public Map getProjectDependencies(){
    return mProjectDependencies;
  }
  public void setProjectDependencies(Map pProjectDependencies){
    mProjectDependencies = pProjectDependencies;
  }

  //-------------------------------------
  Profile mProfile;
  /**
   * Profile of the acting user. Its login property, found through the profile tools' property
   * manager, supplies the name recorded for scheduling, stopping, deleting, rolling back,
   * resetting and initial deployments, so those paths expect it to be set.
   */
  public Profile getProfile(){
    return mProfile;
  }
  public void setProfile(Profile pProfile){
    mProfile = pProfile;
  }

  //-------------------------------------
  public LocaleTools mLocaleTools;
  /**
   * Supplies the user formatting locale and date pattern. Its date style is shared state:
   * validateDate and parseDateTime overwrite it with mDateStyle and restore the old value in a
   * finally block.
   */
  public void setLocaleTools(LocaleTools pLocaleTools){
    mLocaleTools = pLocaleTools;
  }
  public LocaleTools getLocaleTools(){
    return mLocaleTools;
  }

  //-------------------------------------
  Locale mLocale;

  //-------------------------------------
  Boolean mFlagAgents = new Boolean ( false );
  /**
   * Copied into the target definition by createInitialDeployment when non-null; deployInitial then
   * receives the negation of the definition's flag. With the default FALSE, the definition is set
   * to false and deployInitial gets true.
   */
  public Boolean getFlagAgents(){
    return mFlagAgents;
  }
  public void setFlagAgents( Boolean flagAgents ){
    mFlagAgents = flagAgents;
  }

  //-------------------------------------
  boolean        mReverseDeployment = false;
  /**
   * Selects target.deployPrevious instead of deployProjects in scheduleDeployment; that path
   * accepts a single project only, and an immediate run also needs a back-deployable target.
   */
  public boolean isReverseDeployment(){
    return mReverseDeployment;
  }
  public void setReverseDeployment( boolean pReverseDeployment ){
    mReverseDeployment = pReverseDeployment;
  }

  //-------------------------------------
  int        mStrictFileOps = 0;
  /**
   * Passed as-is to deployProjects and deployPrevious. It starts at 0 and becomes 1 or 2 once
   * setStrictFileOpsOverride is called.
   */
  public int getStrictFileOps(){
    return mStrictFileOps;
  }
  public void setStrictFileOps( int pStrictFileOps ){
    mStrictFileOps = pStrictFileOps;
  }

  //-------------------------------------
  int        mStrictRepoOps = 0;
  public int getStrictRepoOps(){
    return mStrictRepoOps;
  }
  public void setStrictRepoOps( int pStrictRepoOps ){
    mStrictRepoOps = pStrictRepoOps;
  }

  //-------------------------------------
  boolean        mStrictFileOpsOverride = false;
  public boolean isStrictFileOpsOverride(){
    return mStrictFileOpsOverride;
  }
  /**
   * Sets both the flag and the int: true stores 1, false stores 2, so calling this setter in
   * either direction moves the value away from its default 0. If setStrictFileOps is called
   * afterwards, its value replaces the one stored here.
   */
  public void    setStrictFileOpsOverride(boolean pStrictFileOpsOverride){
    mStrictFileOpsOverride = pStrictFileOpsOverride;
    if( pStrictFileOpsOverride ){
      setStrictFileOps( 1 );
    }else{
      setStrictFileOps( 2 );
    }
  }

  //-------------------------------------
  boolean        mStrictRepoOpsOverride = false;
  public boolean isStrictRepoOpsOverride(){
    return mStrictRepoOpsOverride;
  }
  /**
   * Same pairing for repository operations: true stores 1 and false stores 2 in mStrictRepoOps,
   * and a later setStrictRepoOps call wins.
   */
  public void    setStrictRepoOpsOverride(boolean pStrictRepoOpsOverride){
    mStrictRepoOpsOverride = pStrictRepoOpsOverride;
    if( pStrictRepoOpsOverride ){
      setStrictRepoOps( 1 );
    }else{
      setStrictRepoOps( 2 );
    }
  }

  //---------------------------------------
  String[] mAgentIDs;
  /**
   * Each entry pairs an agent ID with a datastore name, joined by mAgentDelimiter;
   * switchAgentDatastores skips without error any entry that does not split into exactly two
   * parts.
   */
  public String[] getAgentIDs(){
    return mAgentIDs;
  }
  public void setAgentIDs( String[] pAgentToDSPair ){
    mAgentIDs = pAgentToDSPair;
  }

  //---------------------------------------
  String mAgentDelimiter = "||";
  /**
   * Separator searched for as a string when switchAgentDatastores splits each mAgentIDs entry.
   * Example with the default "||": "agentA||storeB" splits into agentA and storeB.
   */
  public String getAgentDelimiter(){
    return mAgentDelimiter;
  }
  public void setAgentDelimiter(String pAgentDelimiter){
    mAgentDelimiter = pAgentDelimiter;
  }

  //---------------------------------------
  String mSwitchTargetID;
  /**
   * Target whose agents are looked up by switchAgentDatastores; only agents of this target can be
   * addressed through mAgentIDs.
   */
  public String getSwitchTargetID(){
    return mSwitchTargetID;
  }
  public void setSwitchTargetID( String pSwitchTargetID ){
    mSwitchTargetID = pSwitchTargetID;
  }

  //-------------------------------------
  // handlers
  //-------------------------------------

// +----------------------------------------------------------+
// | Stopping a deployment
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleStopDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Every handleX method follows this shape: a check before anything runs catches errors already
    // recorded while properties were set, then preX, X and postX each get a check. Intermediate
    // checks pass a null success URL, so they only redirect to the failure URL and return false
    // when a form error exists, and never commit. The boolean returned by X is ignored; failure is
    // signalled only through the form errors it records.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preStopDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      stopDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postStopDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      // A DeploymentException becomes a localized form error and marks rollback; execution then
      // falls through to the final check, which finds the error and redirects to the failure URL
      // without committing.
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      // Any other exception, including finder, EJB and JMS failures from the X step, is reported
      // under the errorGeneral message key.
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    // The only call that passes the success URL: the overridden checkFormRedirect commits here
    // when no rollback or form error was flagged, then the inherited logic performs the redirect.
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean stopDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, DeploymentException
  {
    if( isLoggingDebug() ){
      logDebug( "Trying to access the deployment." );
    }
    // Looks up the deployment named by mStopDeployment. A missing deployment records
    // errorDeploymentNotFound; one whose isStoppable is false records errorDeploymentNotStoppable
    // and is left running.
    Deployment current = this.getDeploymentServer().getDeploymentByID( getStopDeployment() );
    if( current != null ){
      if( !current.isStoppable() ){
        if( isLoggingDebug() ){
          logDebug( "Deployment NOT stoppable." );
        }
        processException(
          null,
          "errorDeploymentNotStoppable",
          pRequest,
          pResponse );
        return false;
      }
      if( isLoggingDebug() ){
        logDebug( "Deployment stoppable. calling stop." );
      }
      // The acting user's login name, read through the profile's login property, is handed to stop
      // so the deployment records who stopped it.
      String loginName =
        (String)getProfile().getPropertyValue( getProfile().getProfileTools().getPropertyManager().getLoginPropertyName() );
      current.stop( loginName );
      if( isLoggingDebug() ){
        logDebug( "Stop successful." );
      }
    }else{
      processException(
        null,
        "errorDeploymentNotFound",
        pRequest,
        pResponse );
    }
    // Returns true even after the not-found branch; the handler does not look at the result and
    // stops on the form error that processException recorded.
    return true;
  }

//-------------------------------------
  protected void preStopDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postStopDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }


// +----------------------------------------------------------+
// | Scheduling a deployment
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleScheduleDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Scheduling handler; the work happens in scheduleDeployment, which reads the target, project
    // IDs, force flag, date and time fields and both strict-operation values set on this handler.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preScheduleDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      scheduleDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postScheduleDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
 }

//-------------------------------------
  protected boolean scheduleDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, EJBException, CreateException, DeploymentException
  {
    Calendar deployTime = null;
    if(! isUseNowForTime() ){ // They are specifying a time.
      // An empty date is accepted here; only non-empty text that fails to parse under mDateStyle
      // is rejected with errorInvalidDateFormat.
      if(! validateDate(getFormattedDate()) ){
        processException(
          null,
          "errorInvalidDateFormat",
          pRequest,
          pResponse );
        return false;
      }
      // Time text is checked with the user's formatting locale and mTimeStyle; in strict mode it
      // must also round-trip exactly, so text that parses can still be rejected if it formats back
      // differently.
      if(! validateTime(getFormattedTime(), getTimeStyle().intValue(), getLocaleTools().getUserFormattingLocaleHelper().getLocale()) ){
        processException(
          null,
          "errorInvalidTimeFormat",
          pRequest,
          pResponse );
        return false;
      }
      // Combines the validated fields into one Calendar. Example: blank date with time 14:30 gives
      // today at 14:30:00.000; a date with blank time gives that date at midnight; if the result
      // equals the form render timestamp, the current moment is used instead.
      deployTime = parseDateTime(getFormattedDate(), getFormattedTime(), getTimeStyle().intValue(), getFormRenderTimestamp(), getLocaleTools().getUserFormattingLocaleHelper().getLocale());

      // Check to make sure it's after right now - 1 day.
      if( deployTime.getTime().before ( new Timestamp(System.currentTimeMillis() - MAX_BACKDATE_INTERVAL ) ) ){
        // Reached when deployTime is earlier than now minus MAX_BACKDATE_INTERVAL, which is
        // 1000*60*60*24 = 86,400,000 ms. Example: at 10:00, a time of 09:59 the previous day is
        // rejected, while 10:01 the previous day is accepted and handed to the target.
        processException(
          null,
          "errorTimeInPast",
          pRequest,
          pResponse );
        return false;
      }
    } // End if(! isUseNowForTime() )
    else // use now for time.
    {
      // Immediate deployments skip validation entirely and use the current time as the scheduled
      // time.
      deployTime = Calendar.getInstance();
    }
    // Target resolved only after the time checks, so an invalid date or time is reported even when
    // the target ID is also wrong.
    Target target = this.getDeploymentServer().getTargetByID( getDeployTargetId() );
    if( target == null ){
      if( isLoggingDebug() ){
        logDebug( "scheduleDeployment(): " );
      }
      processException(
        null,
        "errorNoSuchTarget",
        pRequest,
        pResponse );
      return false;
    }
    // Login name recorded as the creator of the queued deployment. The following step resolves
    // every project ID through checkProjects before any reverse-deployment rule is applied, so a
    // lookup failure there preempts those checks.
    String loginPropertyName = getProfile().getProfileTools().getPropertyManager().getLoginPropertyName();
    String creatorLoginName = (String)getProfile().getPropertyValue( loginPropertyName );

    // Check these project IDs to make sure they're valid.
    checkProjects( getDeployProjectIDs() );

    // A reverse deployment is scheduled through deployPrevious with the first project ID only; a
    // selection of more than one ID is refused with errorCannotUseMoreThanOneProjectForReverse.
    if( isReverseDeployment() ){
      if( getDeployProjectIDs().length > 1 ){
        processException(
          null,
          "errorCannotUseMoreThanOneProjectForReverse",
          pRequest,
          pResponse );
      return false;
      }
      // The back-deployable test applies only when the reverse deployment runs now; a reverse
      // deployment with an explicit time reaches deployPrevious without it.
      if( isUseNowForTime() && !target.isBackDeployable() ){
        // can't do a reverse deployment now if the target is not back-deployable.
        processException(
          null,
          "errorCannotDoReverseTargetNotAccepting",
          pRequest,
          pResponse );
      return false;
      }
      // The first project ID, the force flag, the computed time, the creator and both
      // strict-operation values go to deployPrevious.
      target.deployPrevious(
            getDeployProjectIDs()[0],
            isForceFull(),
            deployTime,
            creatorLoginName,
            getStrictFileOps(),
            getStrictRepoOps() );
    }
    else{
      // Forward path: all selected project IDs are queued together in one deployProjects call with
      // the same time, force flag and strict-operation values.
      target.deployProjects(
            getDeployProjectIDs(),
            isForceFull(),
            deployTime,
            creatorLoginName,
            getStrictFileOps(),
            getStrictRepoOps() );
    }
    return true;
  }

  //-------------------------------------
  private Project[] checkProjects( String[] pStrings ) throws FinderException {
    // A null array yields null without touching the project home. Otherwise each ID is resolved
    // with findById in order; a FinderException from any lookup propagates out of
    // scheduleDeployment, so no deployment is queued and the handler reports errorGeneral.
    if( pStrings == null ) return null;
    ProjectHome projectHome =  (ProjectConstants.getPersistentHomes().getProjectHome());
    Project[] projects = new Project[pStrings.length];
    for( int i = 0; i < pStrings.length; i++ ){
      projects[i] = projectHome.findById( pStrings[i] );
    }
    return projects;
  }

//-------------------------------------
  protected void preScheduleDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postScheduleDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
  }


// +----------------------------------------------------------+
// | Update the schedule of a deployment.
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleUpdateSchedule(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Rescheduling handler; updateSchedule changes the deploy time of the existing deployment
    // named by mDeploymentID instead of creating a new one.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preUpdateSchedule(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      updateSchedule(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postUpdateSchedule(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);

  }

//-------------------------------------
  protected boolean updateSchedule(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, EJBException, RemoveException, DeploymentException
  {
    // The deployment must exist and still be waiting on its schedule; deployments in any other
    // state are refused before the form's time fields are even validated.
    Deployment ourDeployment = this.getDeploymentServer().getDeploymentByID(getDeploymentID());
    if( ourDeployment == null ){
      if( isLoggingDebug() )
        logDebug( "DeploymentFormHandler.updateSchedule(): No such deployment found: " + getDeploymentID() );

      processException(
        null,
        "errorDeploymentNotFound",
        pRequest,
        pResponse );
      return false;
    }
    // 152 is the scheduled state.
    if( ourDeployment.getStatus().getState() != Status.WAITING_SCHEDULED ){
      if( isLoggingDebug() ){
        logDebug( "DeploymentFormHandler.updateSchedule(): Cannot change queued or finished deployment." );
      }
      // Reached for any state other than WAITING_SCHEDULED; the deployment keeps its current time.
      processException(
        null,
        "errorCanOnlyChangeScheduledDeployments",
        pRequest,
        pResponse );
      return false;
    }

    Calendar deployTime = null;
    if(! isUseNowForTime() ){ // They are specifying a time.
      // Same date, time and backdate rules as scheduleDeployment, so both paths accept and reject
      // the same input.
      if(! validateDate(getFormattedDate()) ){
        processException(
          null,
          "errorInvalidDateFormat",
          pRequest,
          pResponse );
        return false;
      }
      if(! validateTime(getFormattedTime(), getTimeStyle().intValue(), getLocaleTools().getUserFormattingLocaleHelper().getLocale()) ){
        processException(
          null,
          "errorInvalidTimeFormat",
          pRequest,
          pResponse );
        return false;
      }
      deployTime = parseDateTime(getFormattedDate(), getFormattedTime(), getTimeStyle().intValue(), getFormRenderTimestamp(), getLocaleTools().getUserFormattingLocaleHelper().getLocale());

      // Check to make sure it's after right now - 1 day.
      if( deployTime.getTime().before ( new Timestamp(System.currentTimeMillis() - MAX_BACKDATE_INTERVAL ) ) ){
        processException(
          null,
          "errorTimeInPast",
          pRequest,
          pResponse );
        return false;
      }
    } // End if(! isUseNowForTime() )
    else // use now for time
    {
      // With useNow the scheduled deployment is moved to the current time, which is then stored
      // through setDeployTime below.
      deployTime = Calendar.getInstance();
    }
    // Set the Update time.

    ourDeployment.setDeployTime( deployTime );
    // Only reached after every check passed; the new time is already set on the deployment object
    // at this point.
    return true;
  }

//-------------------------------------
  protected void preUpdateSchedule(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postUpdateSchedule(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }



// +----------------------------------------------------------+
// | Rejecting a project.
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleRejectProjects(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Rejection handler; rejectProjects revokes approvals for each ID in mRejectProjectIDs against
    // the target named by mRejectTargetId.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preRejectProjects(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      rejectProjects(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postRejectProjects(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean rejectProjects(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, RemoveException, DeploymentException, PublishingException, VersionException, TransactionDemarcationException, EJBException, CreateException, JMSException
  {
    if( isLoggingDebug() ){
      logDebug( "Trying to access the deployments." );
    }
    // The target must exist before any project is touched; otherwise errorNoSuchTarget is recorded
    // and no approval changes.
    Target target =
      this.getDeploymentServer().getTargetByID( getRejectTargetId() );
    if( target == null ){
      if( isLoggingDebug() ){
        logDebug( "rejectProjects(): No such target :" + getRejectTargetId() );
      }
      processException( null, "errorNoSuchTarget", pRequest, pResponse );
      return false;
    }
    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
    // History parameters shared by every entry written in the loop: a single element holding the
    // target's name.
    Collection params = new ArrayList();
    params.add( target.getName() );
    String[] projectIDs = getRejectProjectIDs();
    // Projects are handled one at a time. A project with no status for this target records
    // errorCannotRejectOrphanProject, but the loop continues with the rest; the recorded error
    // still marks rollback, so the final check will not commit.
    for( int i = 0; i < projectIDs.length; i++ ) {
      String projectID = projectIDs[i];
      // findById may throw FinderException; that ends the loop partway and the handler reports
      // errorGeneral.
      Project project = projectHome.findById( projectID );
      Map statuses = project.getDeploymentStatuses();
      // Deployment statuses are keyed by target ID; a missing entry means the project has no
      // deployment state on this target.
      if( statuses.get( getRejectTargetId() ) == null ){
        processException(
          null,
          "errorCannotRejectOrphanProject",
          pRequest,
          pResponse
        );
      }
      else
      {
        // Approval is revoked first, then a rejectDeployment history entry is added with actor
        // "system", the form's note and the target name.
        project.revokeDeploymentApproval( target );
        project.addHistory( "rejectDeployment", "system", getNote(), params );
      }
    }
    return true;
  }

//-------------------------------------
  protected void preRejectProjects(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postRejectProjects(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

// +----------------------------------------------------------+
// | Renouncing a project.
// +----------------------------------------------------------+

//-------------------------------------
  protected void preRenounceProjects(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postRenounceProjects(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

// +----------------------------------------------------------+
// | Deleting a deployment
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleDeleteDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Single-deployment delete; deleteDeployment reads mDeleteDeployment and also cancels the
    // deployment on each accessible agent.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preDeleteDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      deleteDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postDeleteDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean deleteDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, EJBException, RemoveException, DeploymentException
  {
    if( isLoggingDebug() ){
      logDebug( "Trying to access the deployment." );
    }
    // A missing ID records errorDeploymentNotFound and nothing else happens.
    Deployment dep = this.getDeploymentServer().getDeploymentByID( getDeleteDeployment() );
    if( dep != null ){
      String loginName = (String)getProfile().getPropertyValue( getProfile().getProfileTools().getPropertyManager().getLoginPropertyName() );
      // The accessible agents are read before delete is called; the cancellation loop then
      // addresses them by the deployment ID string rather than through the deleted object.
      AgentRef[] agents = dep.getAccessibleAgents();
      dep.delete( loginName );
      // Cancel this deployment on the agents.
      for(        int aIdx = 0;
                  agents != null && aIdx < agents.length;
                  aIdx++
      ){
        AgentRef a = agents[ aIdx ];
        // Each agent gets the same ID; a null agent array skips the loop because of the null test
        // in its condition. An exception from one agent leaves the later agents uncalled and
        // propagates to the handler's catch blocks.
        a.cancelDeployment( getDeleteDeployment() );
      } // End iterating over agents.
    }
    else
    {
      processException(
        null,
        "errorDeploymentNotFound",
        pRequest,
        pResponse );
    }
    return true;
  }

//-------------------------------------
  protected void preDeleteDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postDeleteDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

  // batch deployment delete

  //-------------------------------------
  public boolean handleDeleteDeployments(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Batch delete handler; deleteDeployments walks mDeleteDeployments.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preDeleteDeployments(pRequest, pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      deleteDeployments(pRequest, pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postDeleteDeployments(pRequest, pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  //-------------------------------------
  protected boolean deleteDeployments(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, EJBException, RemoveException, DeploymentException
  {

    if( isLoggingDebug() ){
      logDebug( "Trying to access the deployments." );
    }
    // The array must be non-null, as its length is read directly. Each ID is resolved and deleted
    // independently; unlike the single delete, agents are not told to cancel.
    String[] deploymentIDs = getDeleteDeployments();
    for( int i = 0; i < deploymentIDs.length; i++ ){
      String depID = deploymentIDs[ i ];
      Deployment dep = this.getDeploymentServer().getDeploymentByID( depID );
      if( dep != null ){
        // The login name is re-read on every iteration; it is the same value for the whole batch.
        String loginName = (String)getProfile().getPropertyValue( getProfile().getProfileTools().getPropertyManager().getLoginPropertyName() );
        dep.delete( loginName );
      }
      else
      {
        if( isLoggingDebug() ){
          logDebug( "Deployment with ID :" + depID + " not found. It may have been successfully executed. Deployments are deleted if they succeed." );
        }
        // A missing ID is reported but does not stop the loop; the recorded error still prevents
        // the final commit for the whole request.
        processException(
          null,
          "errorDeploymentNotFound",
          pRequest,
          pResponse );
      }
    }
    return true;
  }

  //-------------------------------------
  protected void preDeleteDeployments(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

  //-------------------------------------
  protected void postDeleteDeployments(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

// +----------------------------------------------------------+
// | Run the next task on a deployment
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleRunDeploymentNext(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {
    // Handler for advancing a deployment with runNext; runDeploymentNext handles its own
    // DeploymentExceptions.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preRunDeploymentNext(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      runDeploymentNext(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postRunDeploymentNext(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean runDeploymentNext(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException
  {
    // A DeploymentException from the lookup or from runNext is caught here, logged and turned into
    // a form error, so those exceptions do not reach the handler's own DeploymentException branch;
    // the method then returns false.
    try
    {
      Deployment dep =
        this.getDeploymentServer().getDeploymentByID( getRunDeploymentNext() );
      if( dep != null ){
        dep.runNext();
      }
      else
      {
        processException(
          null,
          "errorDeploymentNotFound",
          pRequest,
          pResponse );
      }
      return true;
    }
    catch( DeploymentException ex ){
      if( isLoggingError() ){
        logError( ex );
      }
      processDeploymentException( ex, pRequest, pResponse );
    }
    return false;
  }

//-------------------------------------
  protected void preRunDeploymentNext(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postRunDeploymentNext(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

// +----------------------------------------------------------+
// | Do a full deployment ( start from very beginning and deploy)
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleFullDeployTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {
    // Full-deployment handler; fullDeployTarget queues a forced deployment of the target named by
    // mFullDeployTarget.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preFullDeployTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      fullDeployTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postFullDeployTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean fullDeployTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException
  {
    Target target =
      this.getDeploymentServer().getTargetByID( getFullDeployTarget() );

    // The creator's login name is read before the null check, so the profile is consulted even
    // when the target ID does not resolve.
    String loginPropertyName = getProfile().getProfileTools().getPropertyManager().getLoginPropertyName();
    String creatorLoginName = (String)getProfile().getPropertyValue( loginPropertyName );

    if( target != null ){
      // An empty project array with force set and a null time; this four-argument overload takes
      // no strict-operation values, unlike the call in scheduleDeployment.
      target.deployProjects(
              new String[0],    // No parameters.
              true,             // Force
              null,             // No time ( use now)
              creatorLoginName );
    }
    else
    {
      // The message key here differs from the errorNoSuchTarget key that scheduleDeployment
      // records for the same situation.
      processException(
        null,
        "errorTargetNotFound",
        pRequest,
        pResponse );
    }
    return true;
  }

//-------------------------------------
  protected void preFullDeployTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postFullDeployTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

// +----------------------------------------------------------+
// | Halt a target ( Halts the queue.)
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleHaltTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {
    // Halt handler; haltTarget calls haltQueue on the target named by mHaltTarget.
    // runDeploymentNow requires a target whose isHalted is true.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preHaltTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      haltTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postHaltTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean haltTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException
  {
    Target target =
      this.getDeploymentServer().getTargetByID( getHaltTarget() );
      if( target != null ){
        // No user name is passed; the halt is not attributed to the profile here.
        target.haltQueue();
      }
      else
      {
        processException(
          null,
          "errorTargetNotFound",
          pRequest,
          pResponse );
      }
    return true;
  }

//-------------------------------------
  protected void preHaltTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postHaltTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }


// +----------------------------------------------------------+
// | Resume a target ( Resumes the queue.)
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleResumeTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse )
    throws ServletException, IOException
  {
    // Resume-target handler; resumeTarget calls resumeQueue on the target named by mResumeTarget.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preResumeTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      resumeTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postResumeTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean resumeTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws IOException, ServletException, FinderException, DeploymentException
  {
    Target target =
      this.getDeploymentServer().getTargetByID( getResumeTarget() );
      if( target != null ){
        target.resumeQueue();
      }
      else
      {
        processException(
          null,
          "errorTargetNotFound",
          pRequest,
          pResponse );
      }
    return true;
  }

//-------------------------------------
  protected void preResumeTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postResumeTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

// +----------------------------------------------------------+
// | Reset a target ( Resets the queue.)
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleResetTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse )
      throws ServletException, IOException
  {
    // Reset handler; resetTarget calls criticalReset on the target named by mResetTarget.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preResetTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      resetTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postResetTarget(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean resetTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException
  {
    Target target =
      this.getDeploymentServer().getTargetByID( getResetTarget() );
      if( target != null ){
        String loginPropertyName = getProfile().getProfileTools().getPropertyManager().getLoginPropertyName();
        String creatorLoginName = (String)getProfile().getPropertyValue( loginPropertyName );
        // The acting user's login name is passed so the reset is recorded against them.
        target.criticalReset( creatorLoginName );
      }
      else
      {
        processException(
          null,
          "errorTargetNotFound",
          pRequest,
          pResponse );
      }
    return true;
  }

//-------------------------------------
  protected void preResetTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postResetTarget(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

// +----------------------------------------------------------+
// | Resuming a deployment
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleResumeDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Resume-deployment handler; resumeDeployment reads mResumeDeployment.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preResumeDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      resumeDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postResumeDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean resumeDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException
  {
    if( isLoggingDebug() ){
      logDebug( "Trying to access the deployment." );
    }
    Deployment current = this.getDeploymentServer().getDeploymentByID( getResumeDeployment() );
    if( current != null ){
      // Deployments whose isResumable is false are refused with errorDeploymentNotResumable and
      // left as they are.
      if( !current.isResumable() ){
        if( isLoggingDebug() ){
          logDebug( "Deployment NOT resumable." );
        }
        processException(
          null,
          "errorDeploymentNotResumable",
          pRequest,
          pResponse );
        return false;
      }
      if( isLoggingDebug() ){
        logDebug( "Deployment resumable. calling resume." );
      }
      // Unlike stop and rollback, resume takes no login name.
      current.resume();
      if( isLoggingDebug() ){
        logDebug( "Stop successfull." );
      }
    }
    else{
      processException(
        null,
        "errorDeploymentNotFound",
        pRequest,
        pResponse );
    }
    return true;
  }

//-------------------------------------
  protected void preResumeDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postResumeDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

// +----------------------------------------------------------+
// | Rolling back a deployment
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleRollbackDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Rollback handler; rollbackDeployment reads mRollbackDeployment.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preRollbackDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      rollbackDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postRollbackDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean rollbackDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws IOException, ServletException, FinderException, DeploymentException
  {
    if( isLoggingDebug() ){
      logDebug( "Trying to access the deployment." );
    }
    Deployment current = this.getDeploymentServer().getDeploymentByID( getRollbackDeployment() );

    if( current != null ){
      // A deployment that reports isRollbackable false records errorDeploymentNotRollbackable and
      // returns before rollback is attempted.
      if( !current.isRollbackable() ){
        if( isLoggingDebug() ){
          logDebug( "Deployment not stoppable." );
        }
        processException(
          null,
          "errorDeploymentNotRollbackable",
          pRequest,
          pResponse );
        return false;
      }
      if( isLoggingDebug() ){
        logDebug( "Deployment resumable. calling resume." );
      }
      String loginName = (String)getProfile().getPropertyValue( getProfile().getProfileTools().getPropertyManager().getLoginPropertyName() );
      // The acting user's login name is passed so the rollback is recorded against them.
      current.rollback( loginName );
      if( isLoggingDebug() ){
        logDebug( "Stop successfull." );
      }
    }
    else{
      processException(
        null,
        "errorDeploymentNotFound",
        pRequest,
        pResponse );
    }
    return true;
  }

//-------------------------------------
  protected void preRollbackDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postRollbackDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }


// +----------------------------------------------------------+
// | Running a deployment Now.
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleRunDeploymentNow(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
           throws ServletException, IOException
  {
    // Run-now handler; runDeploymentNow declares throws Exception, so any failure other than a
    // DeploymentException lands in the errorGeneral branch.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preRunDeploymentNow(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      runDeploymentNow(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postRunDeploymentNow(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected boolean runDeploymentNow(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws Exception
  {
    if( isLoggingDebug() ){
      logDebug( "Trying to access the deployment." );
    }
    Deployment dep = this.getDeploymentServer().getDeploymentByID( getRunDeploymentNow() );
    if( dep != null ){
      // Two preconditions on the deployment's target: nothing currently deploying there, then the
      // queue halted. The first failed test records its message and returns without touching the
      // queue.
      if( dep.getTarget().getCurrentDeployment() != null ){
        processException(
          null,
          "errorCannotRunNowCurrentDepExists",
          pRequest,
          pResponse );
        return false;
      }
      if( ! dep.getTarget().isHalted() ){
        processException(
          null,
          "errorCannotRunNowNotHalted",
          pRequest,
          pResponse );
        return false;
      }
      String loginName = (String)getProfile().getPropertyValue( getProfile().getProfileTools().getPropertyManager().getLoginPropertyName() );
      // runNext is called first, then a QueueFulfillerAction bound to this deployment's target
      // alone is performed by the queue manager under the publishing super-admin identity rather
      // than the acting user.
      dep.runNext();

      QueueFulfillerAction action =
        new QueueFulfillerAction (
          this.getDeploymentServer(),
          dep.getTarget() );            // just do this target.

      this.getDeploymentServer().getDeploymentQueueManager().performAction(
        atg.deployment.server.SecurityManager.getPublishingSuperAdmin(),
        dep.getTarget(),
        action );
    }
    else    {
      processException(
        null,
        "errorDeploymentNotFound",
        pRequest,
        pResponse );
    }
    return true;
  }

//-------------------------------------
  protected void preRunDeploymentNow(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected void postRunDeploymentNow(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
  }


// +----------------------------------------------------------+
// | Creating an initial deployment
// +----------------------------------------------------------+

//-------------------------------------
  public boolean handleCreateInitialDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // Initial-deployment handler; createInitialDeployment reads mInitialDeploymentTargetID and
    // mFlagAgents.
    try
    {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preCreateInitialDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      createInitialDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postCreateInitialDeployment(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected void preCreateInitialDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse )
    throws DeploymentException, ServletException, IOException
  {
  }

//-------------------------------------
  protected void postCreateInitialDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse )
      throws ServletException, IOException
  {
  }

//-------------------------------------
  protected boolean createInitialDeployment(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws Exception
  {
    String loginName = (String)getProfile().getPropertyValue( getProfile().getProfileTools().getPropertyManager().getLoginPropertyName() );
    Target t = this.getDeploymentServer().getTargetByID( getInitialDeploymentTargetID() );
    // This overload formats the message with the offending target ID as its parameter.
    if( t == null ){
      processException(
        null,
        "errorInvalidTarget",
        getInitialDeploymentTargetID(),
        pRequest,
        pResponse );
      return false;
    }
    // Preconditions are tested in order and the first failure returns: the target must exist, be
    // accessible, be neither initialized nor initializing, and have no current deployment.
    if( ! t.isAccessible() ){
      processException(
        null,
        "errorTargetNotAccessible",
        t.getName(),
        pRequest,
        pResponse );
      return false;
    }
    if( t.isInitialized() || t.isInitializing() ){
      processException(
        null,
        "errorAlreadyInitializedCannotCreateInitial",
        pRequest,
        pResponse );
      return false;
    }
    if( t.getCurrentDeployment() != null ){
      processException(
        null,
        "errorDeploymentExistCannotCreateIntial",
        pRequest,
        pResponse );
      return false;
    }
    // The topology definition for the same ID is changed in place when mFlagAgents is non-null,
    // before deployInitial is given the value read back from it.
    TargetDef td = this.getDeploymentServer().getTopologyManager().getTargetByID( getInitialDeploymentTargetID() );

    Boolean flagAgents = getFlagAgents();
    if( flagAgents != null ){
      td.setFlagAgents( flagAgents );
    }
    // Example: with mFlagAgents TRUE the definition's flag becomes true and deployInitial receives
    // false; with FALSE it receives true; with null the definition's existing flag decides.
    Deployment d = t.deployInitial( !td.isFlagAgents(), loginName );

    // A null result only suppresses the debug message; the method returns true either way.
    if( d != null ){
      if (isLoggingDebug()) {
        logDebug("TopologyEditFormHandler.createInitialDeployment(): Triggered initial deployment.");
      }
    }
    return true;
  }

// +----------------------------------------------------------+
// | Switch Agent Datastores
// +----------------------------------------------------------+
  //-------------------------------------
  public boolean handleSwitchAgentDatastores(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse )
      throws ServletException, IOException {
    // Datastore-switch handler; switchAgentDatastores reads mSwitchTargetID, mAgentIDs and
    // mAgentDelimiter.
    try {
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      preSwitchAgentDatastores(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      switchAgentDatastores(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
      postSwitchAgentDatastores(pRequest,pResponse);
      if(!checkFormRedirect(null, getFailureURL(), pRequest, pResponse))
        return false;
    }
    catch(DeploymentException ex){
      processDeploymentException(ex, pRequest, pResponse);
    }
    catch(Exception ex){
      processException(ex, "errorGeneral", pRequest, pResponse);
    }
    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

//-------------------------------------
  protected void preSwitchAgentDatastores(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse
  ) throws DeploymentException, ServletException
  {
  }

  //-------------------------------------
  protected void switchAgentDatastores(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws DeploymentException, ServletException, IOException
  {
    // An empty or missing selection returns quietly with no error, so the handler then commits and
    // redirects to the success URL.
    if( getAgentIDs() == null || getAgentIDs().length == 0 )
      return;

    // Get the target we're looking for. mAgentIDs should contain strings in the
    // format aid||dsname
    // ( where the "|" is not so simple. It's actually the mAgentDelimiter.
    Target target = this.getDeploymentServer().getTargetByID( getSwitchTargetID() );
    if( target == null ){
      processException(
        null,
        "errorTargetNotFound",
        pRequest,
        pResponse );
      return;
    }
    // A target with no agents also ends quietly, without recording an error.
    AgentRef[] agents = target.getAgents();

    // If there are no agents, there are no datastores to switch.
    if( agents == null || agents.length <= 0 || getAgentIDs() == null || getAgentIDs().length <=0 )
      return;


    // Now, convert the agents to a hashtable where you have the id as the key and the
    // Agent object as the value.
    Hashtable agentMap = new Hashtable( agents.length );
    // Indexes the target's agents by ID; if two agents share an ID the later one replaces the
    // earlier.
    for( int i = 0; i < agents.length; i++ ){
      agentMap.put( agents[ i ].getId(), agents[ i ] );
    }

    // This is the set of all the switch-able datastores for each agent.
    String[] agentIDs = getAgentIDs();
    Hashtable agentSwitchables = new Hashtable();
    // Groups datastore names by agent. Example with the default delimiter: entries a1||ds1,
    // a1||ds2 and a2||ds3 give a1 mapped to [ds1, ds2] and a2 to [ds3], so each agent is asked
    // once with all its datastores.
    for( int j = 0; j < agentIDs.length; j++ ){
      String agentDatastore[] =  StringUtils.splitStringAtString( agentIDs[ j ], getAgentDelimiter() );
      // An entry that does not split into exactly two parts is skipped without an error.
      if( agentDatastore == null || agentDatastore.length != 2 ) continue;
      ArrayList switchables = (ArrayList)agentSwitchables.get( agentDatastore[0] );
      if( switchables == null ){
        switchables = new ArrayList();
      }
      switchables.add( agentDatastore[1] );
      agentSwitchables.put( agentDatastore[ 0 ], switchables );
    }

    // Now go through the set and go to each agent to tell them what to switch.
    Iterator itr = agentSwitchables.entrySet().iterator();
    while( itr.hasNext() ){
      // Hashtable iteration order is unspecified, so agents are contacted in no fixed order; a
      // switch failure on one agent is reported and the loop moves on to the next.
      Map.Entry entry = (Map.Entry)itr.next();
      String agentID = (String)entry.getKey();
      ArrayList toSwitch = (ArrayList) entry.getValue();
      AgentRef agent = (AgentRef)agentMap.get( agentID ); // Here we go for real.
      // Each agent receives its full list in one call and returns a Status; only a state equal to
      // Status.ERROR_SWITCH is reported.
      Status s = agent.switchDatastores( toSwitch );
      // 1101 is the failed state.
      if( s.getState() == Status.ERROR_SWITCH ){
        // report the error.
        Object[] args = s.getErrorMsgResourceArguments();
        // With arguments present they are joined with ", " and reported under
        // errorSwitchingDatastores; for example, arguments ds1 and ds2 become "ds1, ds2". Without
        // arguments the status's own resource key is used as the message ID.
        String key = s.getErrorMsgResourceKey();
        if( args != null && args.length != 0 ){
          StringBuffer sArgs = new StringBuffer();
          for( int k = 0; k < args.length; k++ ){
            sArgs.append( args[k] );
            if( k != args.length -1 ){
              sArgs.append( ", " );
            }
          }
          processException(
            null,
            "errorSwitchingDatastores",
            sArgs.toString(),
            pRequest,
            pResponse );
        } else{
          processException (
            null,
            key,
            pRequest,
            pResponse );
        }
      }
    }
  }

//-------------------------------------
  protected void postSwitchAgentDatastores(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws DeploymentException, ServletException
  {
  }



  //-------------------------------------
  // Utility methods
  //-------------------------------------
  @Override
  public boolean checkFormRedirect (String pSuccessURL, String pFailureURL,
                                    DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse)
       throws ServletException,IOException
     {
     // Commit only when redirecting to the success URL and no rollback or
     // form error has been flagged.
     if( pSuccessURL != null && !isRollbackTransaction() && !getFormError() ){
       //close up shop and commit the transaction
       commitTransaction( );
     }
     // Intermediate checks pass a null success URL, so they never reach commitTransaction; in this
     // class the commit happens only on each handler's final check. The inherited call then
     // redirects, returning false once a redirect has been sent.
     return super.checkFormRedirect( pSuccessURL, pFailureURL, pRequest, pResponse );
   }

   /**
    * Looks up the message for pMsgId in the user's locale and adds it as a form error whose error
    * code is pMsgId, keeping pException as the cause. Callers pass null for validation failures,
    * so logging happens only for real exceptions. Setting rollback blocks the commit in the final
    * checkFormRedirect.
    */
   public void processException(
     Exception pException,
     String pMsgId,
     DynamoHttpServletRequest pRequest,
     DynamoHttpServletResponse pResponse) throws ServletException, IOException {
     Locale userLocale = ResourceUtil.getUserLocale( pRequest, isUseRequestLocale() );
     String msg = ResourceUtil.getStringResource(pMsgId, userLocale);
     addFormException(
       new DropletException(
         msg,
         pException,
         pMsgId ) );
     if ( isLoggingError() && pException != null ){
       logError( pException );
     }
     setRollbackTransaction( true );
   }

 /**
  * Prefers the exception's own localized message when it names both a resource bundle and a key,
  * otherwise its plain message. A null or blank result falls back to errorGeneral. The form error
  * carries the exception's cause, not the exception, and the exception is logged only when it has
  * a cause.
  */
 public void processDeploymentException(
   DeploymentException pException,
   DynamoHttpServletRequest pRequest,
   DynamoHttpServletResponse pResponse) throws ServletException, IOException {
   Locale userLocale = ResourceUtil.getUserLocale( pRequest, isUseRequestLocale() );
   String msg = null;
   if( pException.getResourceBundleName() != null && pException.getResourceKey() != null ){
     msg = pException.createUserMessage( userLocale );
   }
   else{
     msg = pException.getMessage();
   }
   if( StringUtils.isBlank( msg ) ){ // Fall back to the general error message.
     processException( pException, "errorGeneral", pRequest, pResponse );
     return;
   }
   addFormException(
     new DropletException(
       msg,
       pException.getCause() ) );
   if ( isLoggingError() ){
     if (pException.getCause() != null )       {
       logError( pException );
     }
   }
   setRollbackTransaction( true );
 }

   /**
    * Adds pMsg verbatim as a form error with no resource lookup, cause or logging, then marks
    * rollback.
    */
   public void processException(String pMsg) throws ServletException, IOException {
        addFormException(
          new DropletException(
            pMsg ) );
        setRollbackTransaction( true );
      }





  /**
   * Like the three-argument variant, but the resource text is formatted with pParam through
   * ResourceUtil.format; createInitialDeployment uses it to name the target and
   * switchAgentDatastores to list datastores.
   */
  public void processException(
    Exception pException,
    String pMsgId,
    String pParam,
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    Locale userLocale = ResourceUtil.getUserLocale( pRequest, isUseRequestLocale() );
    String msg =
      ResourceUtil.format(
        ResourceUtil.getStringResource( pMsgId, userLocale ),
        pParam );
    addFormException(
      new DropletException(
        msg,
        pException,
        pMsgId ) );
    if ( isLoggingError() && pException != null ){
      logError( pException );
    }

    setRollbackTransaction( true );
  }


//-------------------------------------
  boolean validateDate(String pFormattedDate) {
    // An empty date is allowed.
    if( pFormattedDate == null || pFormattedDate.trim().length() == 0 ){
      return true;
    }
    // The shared LocaleTools date style is swapped to mDateStyle only long enough to read the date
    // pattern and build the parser; the finally block restores it on every exit path, including
    // the returns inside.
    String oldDateStyle = getLocaleTools().getDateStyle();
    try
    {
      getLocaleTools().setDateStyle( getDateStyle() );
      String datePattern = getLocaleTools().getUserFormattingLocaleHelper().getDatePattern();
      DateFormat dateFormat = new SimpleDateFormat( datePattern, getLocaleTools().getUserFormattingLocaleHelper().getLocale() );
      try{
        // DateFormat.parse(String) succeeds when a leading part of the text parses, so trailing
        // characters after a valid date are not rejected here. The format stays lenient, as
        // setLenient is not called on it.
        dateFormat.parse( pFormattedDate );
        return true;
      }
      catch( ParseException ex ){
        return false;
      }
    }
    finally{
      getLocaleTools().setDateStyle( oldDateStyle );
    }
  }

  //---------------------------------------
  boolean validateTime(String pFormattedTime, int pTimeStyle, Locale pLocale) {
    if( pFormattedTime == null || pFormattedTime.trim().length() == 0 ){
      return true;
    }
    // Built fresh for each call from the JDK time instance for the style and locale; leniency
    // comes from mLenientTimeFormat.
    DateFormat dateFormat = DateFormat.getTimeInstance( pTimeStyle, pLocale );
    dateFormat.setLenient( getLenientTimeFormat() ); // By default, we are not lenient.
    try{
      Date formattedDate = dateFormat.parse( pFormattedTime );
      // If we're lenient, we won't bother to see if this one is entered
      // in the "standard" fashion,. If we're not being lenient, see
      // if the time they gave us is in the correct format.
      if( getLenientTimeFormat() ) return true;
      // Strict mode re-formats the parsed time and compares it with the trimmed input. Example:
      // for a style whose pattern prints hours without a leading zero and nothing after the
      // minutes, "02:30" parses but formats back as "2:30", so it is rejected.
      String formattedTimeString = ((SimpleDateFormat)dateFormat).format( formattedDate );
      if( formattedTimeString.equals( pFormattedTime.trim() ) ){
        return true;
      }
      return false;
    }
    catch( ParseException ex ){
      return false;
    }
  }

  //---------------------------------------
  Calendar parseDateTime(
    String pFormattedDate,
    String pFormattedTime,
    int pTimeStyle,
    long pFormRenderTimestamp,
    Locale pLocale) {
    // The date and time are validated before this method is called;
    // null is returned if they cannot be parsed.
    try
    {
      // Cleared so that seconds and milliseconds stay zero; only year, month, day, hour and minute
      // are ever set.
      Calendar cal = Calendar.getInstance( pLocale );
      cal.clear();
      Date givenDate = null;
      // A non-empty date is parsed with the same swapped-style pattern as validateDate, restoring
      // the LocaleTools style afterwards; an empty date takes today's date from the current clock.
      if( pFormattedDate != null && pFormattedDate.trim().length() > 0 )      {
        // Get the date first.
        String oldDateStyle = getLocaleTools().getDateStyle();
        try
        {
          getLocaleTools().setDateStyle( getDateStyle() );
          String datePattern = getLocaleTools().getUserFormattingLocaleHelper().getDatePattern();
          DateFormat dateFormat = new SimpleDateFormat( datePattern, getLocaleTools().getUserFormattingLocaleHelper().getLocale() );
          givenDate = dateFormat.parse( pFormattedDate );
        }
        finally{
          getLocaleTools().setDateStyle( oldDateStyle );
        }
      }
      else { // They only entered the time.
        givenDate = new Date();
      }

      // Date.getMonth is zero-based like Calendar.MONTH, so it is copied as is; only the year
      // needs the 1900 offset.
      cal.set( Calendar.YEAR, givenDate.getYear() + 1900 ); // Date has year off.
      cal.set( Calendar.MONTH, givenDate.getMonth() );
      cal.set( Calendar.DATE, givenDate.getDate() );


      // Replace the time...
      if( pFormattedTime != null && pFormattedTime.trim().length() > 0 )      {
        // A time contributes only its hour and minute; seconds typed in a longer style are
        // dropped.
        DateFormat timeFormat = DateFormat.getTimeInstance( pTimeStyle, pLocale );
        timeFormat.setLenient( getLenientTimeFormat() ); // By default, we are not lenient.
        Date time = timeFormat.parse( pFormattedTime );
        cal.set( Calendar.HOUR_OF_DAY, time.getHours() );
        cal.set( Calendar.MINUTE, time.getMinutes() );
      }
      else if( pFormattedDate != null && pFormattedDate.trim().length() > 0 ) { // If they just specify a date, schedule at 00:00
        // A date without a time schedules at midnight of that date.
        cal.set( Calendar.HOUR_OF_DAY, 0 );
        cal.set( Calendar.MINUTE, 0 );
      }
      else {
        // Neither date nor time: the current hour and minute are used, giving the present moment
        // truncated to the minute.
        cal.set( Calendar.HOUR_OF_DAY, givenDate.getHours() );
        cal.set( Calendar.MINUTE, givenDate.getMinutes() );
      }

      // An unchanged form render time means "now".
      if( cal.getTime().equals( new Date( pFormRenderTimestamp ) ) ){
        // Example: rendered at 10:15:00.000 and submitted untouched as today 10:15, the assembled
        // value equals the render time, so the exact current Calendar is returned instead of
        // 10:15.
        return Calendar.getInstance( pLocale );
      }
      return cal;
    }
    catch( ParseException ex ){
    }
    // Reached only when a ParseException escaped; callers validate both fields first with matching
    // formats.
    return null;
  }

  //---------------------------------------
  public String getTimeExample()  {
    // Produces a sample of the current time in the same format validateTime uses for the user's
    // formatting locale, falling back to SHORT when no style is set.
    SimpleDateFormat format = null;
    if( getTimeStyle() != null )    {
      format = (SimpleDateFormat)DateFormat.getTimeInstance( getTimeStyle().intValue(), getLocaleTools().getUserFormattingLocaleHelper().getLocale() );
    }
    else{
      format = (SimpleDateFormat)DateFormat.getTimeInstance( DateFormat.SHORT, getLocaleTools().getUserFormattingLocaleHelper().getLocale() );
    }
    Date date = new Date();
    return format.format( date );
  }

}
