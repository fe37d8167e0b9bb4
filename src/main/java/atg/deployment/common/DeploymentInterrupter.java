/*
 * Listens to deployment events and, when an event's new state matches a configured state often
 * enough, either interrupts that event or holds the event thread until another caller clears the
 * paused flag. setStateToInterrupt turns the state name into a numeric state through
 * DeploymentEvent.stringToState. The active, occurrence-number and state setters reset the
 * occurrence count, so counting starts again after any of them. Pause mode relies on a second
 * thread calling setPaused(false).
 */
package atg.deployment.common;

import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;

public class DeploymentInterrupter implements DeploymentEventListener {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/DeploymentInterrupter.java#3 $$Change: 1174377 $";

  /**
   * Numeric form of mStateToInterrupt; it stays -1 until a state is set, and isStateValid treats
   * any negative value as unset.
   */
  int mInterruptState = -1;
  int mStateOccuranceCount = 0;
  boolean mActive = true;

  public void setActive(boolean pActive) {
    mActive = pActive;
    mStateOccuranceCount = 0;
  }

  public boolean isActive() {
    return mActive;
  }

  boolean mOnceOnly;

  public void setOnceOnly(boolean pOnceOnly) {
    mOnceOnly = pOnceOnly;
  }

  public boolean isOnceOnly() {
    return mOnceOnly;
  }

  /**
   * With the default of 1 the first matching event fires. With 3, the third match fires, and
   * because the test is >=, so does every later match unless onceOnly deactivates the listener.
   */
  int mOnOccuranceNumber = 1;

  public void setOnOccuranceNumber(int pOnOccuranceNumber) {
    mOnOccuranceNumber = pOnOccuranceNumber;
    mStateOccuranceCount = 0;
  }

  public int getOnOccuranceNumber() {
    return mOnOccuranceNumber;
  }

  String mStateToInterrupt;

  public void setStateToInterrupt(String pStateToInterrupt) {
    mStateToInterrupt = pStateToInterrupt;
    mInterruptState = DeploymentEvent.stringToState(mStateToInterrupt);
    mStateOccuranceCount = 0;
  }

  public String getStateToInterrupt() {
    return mStateToInterrupt;
  }

  public boolean isStateValid() {
    return mInterruptState >= 0;
  }

  boolean mPauseInsteadOfInterrupt;

  public void setPauseInsteadOfInterrupt(boolean pPauseInsteadOfInterrupt) {
    mPauseInsteadOfInterrupt = pPauseInsteadOfInterrupt;
  }

  public boolean getPauseInsteadOfInterrupt() {
    return mPauseInsteadOfInterrupt;
  }

  /**
   * Volatile so that setPaused(false) from another thread is seen by the polling loop in
   * deploymentEvent.
   */
  volatile boolean mPaused;

  public void setPaused(boolean pPaused) {
    mPaused = pPaused;
  }

  public boolean isPaused() {
    return mPaused;
  }

  @Override
  public void deploymentEvent(DeploymentEvent pEvent) {
    // The count is only incremented when the listener is active and the state matches, because &&
    // stops at the first false test.
    if (isActive()
        && // Are we still alive ?
        (pEvent.getNewState() == mInterruptState)
        && // Have we hit an interesting state
        (++mStateOccuranceCount >= getOnOccuranceNumber())) {
      // At the right occurance
      if (!getPauseInsteadOfInterrupt()) // Are we to interrupt or pause
        pEvent.interrupt("DeploymentInterrupter", "This tool is configured to interrupt to aid in debugging.");
      else {
        setPaused(true);
        // Checks every 250 ms. An InterruptedException is swallowed, so only setPaused(false) ends
        // the wait.
        while (isPaused()) { // Pause here until our pause status is reset
          try {
            Thread.sleep(250);
          } catch (InterruptedException ie) {
            // Loop till they do resume or interrupt
          }
        }
      }
      // Runs after an interrupt, or after a pause has been resumed. setActive(false) also resets
      // the count to 0.
      if (isOnceOnly()) {
        // One time interrupt,
        setActive(false); // once only on
      }

    }
  }
}
