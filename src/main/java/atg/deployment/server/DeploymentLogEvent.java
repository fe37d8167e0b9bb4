package atg.deployment.server;

import atg.deployment.common.event.DeploymentEvent;
import atg.service.datacollection.DataItem;

import java.util.Date;

/**
 * A DeploymentLogEvent is a DataItem encapsulating information about a
 * deployment operation.
 **/
public class DeploymentLogEvent extends DataItem {

  /* CVS Static Information */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/DeploymentLogEvent.java#3 $$Change: 1174377 $";


  /**
   * DeploymentEventConverter sets these values. ERROR is 0, which is also the default of mStatus,
   * so an item whose status was never set reads as ERROR.
   */
  static final int ERROR = 0;
  static final int SUCCESS = 1;
  static final int STOP = 2;

  DeploymentEvent mDeploymentEvent;
  String mId;
  String mActor;
  Date mBeginTime;
  Date mEndTime;
  int mStatus;
  String mDelimitedProjectIDs;

  /**
   * creates a DeploymentLogEvent object
   **/
  public DeploymentLogEvent (DeploymentEvent pDeploymentEvent) {
    mDeploymentEvent = pDeploymentEvent;
  }

  //-------------------------------------

  /**
   * returns the source event that this data item captures.
   **/
  public DeploymentEvent getDeploymentEvent () {
    return mDeploymentEvent;
  }

  //-------------------------------------

    /**
     * sets user-visible id - not to be confused with an OID.
     **/
  public void setId (String pId) {
    mId = pId;
  }

  //-------------------------------------

  /**
   * returns user-visible id - not to be confused with an OID.
   **/
  public String getId () {
    return mId;
  }

  //-------------------------------------

  /**
   * sets user that initiated the deployment operation
   **/
  public void setActor (String pActor) {
    mActor = pActor;
  }

  //-------------------------------------

  /**
   * returns user that initiated this deployment operation
   **/
  public String getActor () {
    return mActor;
  }

  //-------------------------------------

  /**
   * sets the time this deployment operation began
   **/
  public void setBeginTime (Date pBeginTime) {
    mBeginTime = pBeginTime;
  }

  //-------------------------------------

  /**
   * gets the time this deployment operation began
   **/
  public Date getBeginTime () {
    return mBeginTime;
  }

  //-------------------------------------

  /**
   * sets the time this deployment operation ended (if it has yet)
   **/
  public void setEndTime (Date pEndTime) {
    mEndTime = pEndTime;
  }

  //-------------------------------------

  /**
   * gets the time this deployment operation ended (if it has yet)
   **/
  public Date getEndTime () {
    return mEndTime;
  }

  //-------------------------------------

  /**
   * sets the status of this deployment operation
   **/
  public void setStatus (int pStatus) {
    mStatus = pStatus;
  }

  //-------------------------------------

  /**
   * gets the status of this deployment operation
   **/
  public int getStatus () {
    return mStatus;
  }

  //-------------------------------------

  /**
   * gets the list of project ids deployed in this deployment
   **/
  public String getDelimitedProjectIDs () {
    // The string is built once and cached, so a later setDelimiter doesn't change it. IDs
    // {"a","b","c"} with "|" give "a|b|c"; a null or empty ID array gives "".
    if (mDelimitedProjectIDs == null){
      DeploymentEvent event = getDeploymentEvent();
      String[] projectIDs = event.getDeploymentProjectIDs();
      StringBuffer delimitedIDs = new StringBuffer();
      for (int i = 0; (projectIDs != null) && (i<projectIDs.length); i++){
        if (i>0) {
          delimitedIDs.append(getDelimiter());
        }
        delimitedIDs.append(projectIDs[i]);
      }
      mDelimitedProjectIDs = delimitedIDs.toString();
    }
    return mDelimitedProjectIDs;
  }

  //-------------------------------------

  /**
   * sets the list of project ids deployed in this deployment (so
   * properties can be set at runtime)
   **/
  public void setDelimitedProjectIDs (String pDelimitedProjectIDs) {
    // A value set here is returned as it is and never rebuilt from the event.
    mDelimitedProjectIDs = pDelimitedProjectIDs;
  }

  //-------------------------------------
  String mDelimiter = "|";
  
  public String getDelimiter() {
    return mDelimiter;
  }

  public void setDelimiter (String pDelimiter) {
    // This takes effect only if called before the first getDelimitedProjectIDs.
    mDelimiter = pDelimiter;
  }


}
