/*
 * Static access point to Status and ClusterStatus for deployment code: it creates them, reads
 * their package-visible flags and forwards state changes, persistence calls and copies. Nearly
 * every method passes its call straight to one Status or ClusterStatus method. update(Status, int,
 * Boolean) is the exception: it combines setting the state, firing an event and writing the
 * directory.
 */
package atg.deployment.common;

import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventSender;
import atg.nucleus.logging.ApplicationLogging;

import java.io.File;
import java.util.Map;

/**
 * StatusUtil
 * 	This is used by the Deployment code to update the current state.
 */
public class StatusUtil implements Constants {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/StatusUtil.java#3 $$Change: 1174377 $";

	public static Status newStatus(int pState) {
    return new Status(pState);
  }

	/**
	 * Sets only the error message key; the state comes from the constructor.
	 */
	public static Status newStatus(int pState, String pErrorMsgResourceKey) {
    Status s = new Status(pState);
    s.setErrorMsgResourceKey(pErrorMsgResourceKey);
    return s;
  }

  public static Status newStatus(DeploymentEventSender pEventSender) {
    return new Status(pEventSender);
  }

  public static Status newStatus(DeploymentEventSender pEventSender, File pFileDirectory, ApplicationLogging pLog) {
    return new Status(pEventSender, pFileDirectory, pLog);
  }

  public static Status getSafeCopy(Status pStatus) {
    return pStatus.getSafeCopy();
  }

  /**
   * Reads the package-visible field mStatusFile directly, so this class has to stay in the Status
   * package. It returns true only when a status file is attached.
   */
  public static boolean isPersisted(Status pStatus) {
  	return pStatus.mStatusFile != null;
  }

  public static void setApplyCursor(Status pStatus, ApplyCursor pApplyCursor) {
    pStatus.setApplyCursor(pApplyCursor);
  }

  public static ApplyCursor getApplyCursor(Status pStatus) {
    return pStatus.getApplyCursor();
  }

  /**
   * Like the snapshot checks below, this reads the Status field directly instead of calling a
   * getter.
   */
  public static boolean isInitialDeployment(Status pStatus) {
    return pStatus.mInitialDeployment;
  }

  public static void initialDeployment(Status pStatus) {
    pStatus.initialDeployment();
  }

  public static boolean isProjectDeploymentSnapshotsCreated(Status pStatus) {
    return pStatus.mProjectDeploymentSnapshotsCreated;
  }

  public static void projectDeploymentSnapshotCreated(Status pStatus) {
    pStatus.projectDeploymentSnapshotCreated();
  }

  public static boolean isPrerequisiteSnapshotsCreated(Status pStatus) {
    return pStatus.mPrerequisiteSnapshotsCreated;
  }

  public static void prerequisiteSnapshotsCreated(Status pStatus) {
    pStatus.prerequisiteSnapshotsCreated();
  }

  public static boolean isDeploymentSnapshotsCalculated(Status pStatus) {
    return pStatus.mDeploymentSnapshotsCalculated;
  }

  public static void deploymentSnapshotsCalculated(Status pStatus) {
    pStatus.deploymentSnapshotsCalculated();
  }

  public static void deploymentCommitted(Status pStatus) {
    pStatus.deploymentCommitted();
  }

  public static void deploymentSwitched(Status pStatus){
    pStatus.deploymentSwitched();
  }

  public static void deploymentReset(Status pStatus) {
    pStatus.deploymentReset();
  }

  public static void update(Status pStatus) {
  	pStatus.update();
  }

  public static void update(Status pStatus, int pState) {
  	pStatus.update(pState);
  }

  /**
   * The state must be set before toDeploymentEvent runs; otherwise the fired event would carry the
   * previous state. The first-apply flag is passed through as a Boolean, so null reaches the event
   * unchanged. Only after the event is fired is the directory written.
   */
  public static void update(Status pStatus, int pState, Boolean pFirstApply) {
  	pStatus.setState(pState);
  	DeploymentEvent event = StatusUtil.toDeploymentEvent(pStatus);
  	event.setFirstApply(pFirstApply);
    pStatus.fireDeploymentEvent(event);
  	pStatus.writeDirectory();
  }

  public static void write(Status pStatus) {
  	pStatus.write();
  }

  public static void delete(Status pStatus) {
  	pStatus.delete();
  }

  /**
   * Loads the statuses persisted under pFileDirectory, passing along the sender and the log.
   */
  public static Status[] read(DeploymentEventSender pSender, File pFileDirectory, ApplicationLogging pLog) {
  	return Status.read(pSender, pFileDirectory, pLog);
  }

  /**
   * Unlike update(Status), this fires no event: it writes, just as write(ClusterStatus) does.
   */
  public static void update(ClusterStatus pClusterStatus) {
    pClusterStatus.write();
  }

  public static void write(ClusterStatus pClusterStatus) {
    pClusterStatus.write();
  }

  public static void delete(ClusterStatus pClusterStatus) {
    pClusterStatus.delete();
  }

  /**
   * Returns the raw Map built by ClusterStatus.read from the files under the directory.
   */
  public static Map readClusterStatuses(DeploymentEventSender pSender, File pFileDirectory, ApplicationLogging pLog) {
    return ClusterStatus.read(pSender, pFileDirectory, pLog);
  }

  public static void deploymentReset(ClusterStatus pClusterStatus) {
    pClusterStatus.deploymentReset();
  }

  public static ClusterStatus newClusterStatus(String pClusterID, File pFileDirectory, ApplicationLogging pLog) {
    return new ClusterStatus(pClusterID, pFileDirectory, pLog);
  }

  public static ClusterStatus newClusterStatus(String pClusterID) {
    return new ClusterStatus(pClusterID);
  }

  public static ClusterStatus newClusterStatus() {
    return new ClusterStatus();
  }

  public static ClusterStatus getSafeCopy(ClusterStatus pClusterStatus) {
    return pClusterStatus.getSafeCopy();
  }

  /**
   * Also used by update(Status, int, Boolean) to build the event it fires.
   */
  public static DeploymentEvent toDeploymentEvent(Status pStatus) {
  	return pStatus.toDeploymentEvent();
  }

  /**
   * This and the two fillIn methods below copy one group of values from pSourceStatus into
   * pStatus. Which values each copies is decided in Status.
   */
  public static void fillInState(Status pStatus, Status pSourceStatus) {
    pStatus.fillInState(pSourceStatus);
  }

  public static void fillInDeployedSnapshot(Status pStatus, Status pSourceStatus) {
    pStatus.fillInDeployedSnapshot(pSourceStatus);
  }

  public static void fillInDeployment(Status pStatus, Status pSourceStatus) {
    pStatus.fillInDeployment(pSourceStatus);
  }

}
