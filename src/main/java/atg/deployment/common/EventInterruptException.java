/*
 * Unchecked exception that carries an interrupted deployment event. handleInterrupt records it in
 * a Status: it sets the interrupt error state and the EVENT_INTERRUPT message key, adds the
 * event's state name, interrupt caller and reason as arguments, and writes the status.
 */
package atg.deployment.common;

import atg.deployment.common.event.DeploymentEvent;

public class EventInterruptException extends RuntimeException implements Constants {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/EventInterruptException.java#3 $$Change: 1174377 $";

  DeploymentEvent mEventInterrupted;

  public EventInterruptException(DeploymentEvent pEvent) {
    super();
    // handleInterrupt dereferences this event, so it must not be null by then.
    mEventInterrupted = pEvent;
  }

  public DeploymentEvent getEventInterrupted() {
    return mEventInterrupted;
  }

  /**
   * Records the interrupt of the event in the given status and writes it.
   * @param pStatus the status to update
   */
  public void handleInterrupt(Status pStatus) {
    pStatus.setState(Status.ERROR_EVENT_INTERRUPT);
    pStatus.setErrorMsgResourceKey("EVENT_INTERRUPT");
    pStatus.setErrorMsgResourceArguments(Status.stateToString(mEventInterrupted.getNewState()),mEventInterrupted.getInterruptCaller(),mEventInterrupted.getInterruptReason());
    pStatus.write();
  }

}
