package atg.epub.purge;

import java.sql.Timestamp;

/**
 * Base event for purge manager notifications.
 *
 */
public class PurgeEvent 
{
    
  /**
   * State codes returned by getState. The constructor and setState accept any int.
   */
  public static int START_STATE = 1;
  public static int PRE_COMMIT_STATE = 2;
  public static int END_STATE_SUCCESS = 3;
  public static int END_STATE_FAILURE = 4;

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/PurgeEvent.java#3 $$Change: 1174377 $";

  boolean mInterrupted;
  String mInterruptCaller;
  String mInterruptReason;

  /**
   * Construct a new PurgeEvent.
   *
   * @param pPurgeTime cutoff time of the purge
   * @param pState state that the purge is in
   */
  public PurgeEvent(Timestamp pPurgeTime, int pState)
  {
    mPurgeCuttoff = pPurgeTime;
    mState = pState;
  }

  /**
   * These setters are package-private. Outside this package an event can be marked interrupted
   * only through interrupt, and cannot be cleared.
   */
  void setInterrupted(boolean pInterrupted) {
    mInterrupted = pInterrupted;
  }

  public boolean isInterrupted() {
    return mInterrupted;
  }

  void setInterruptCaller(String pInterruptCaller) {
    mInterruptCaller = pInterruptCaller;
  }

  public String getInterruptCaller() {
    return mInterruptCaller;
  }

  void setInterruptReason(String pInterruptReason) {
    mInterruptReason = pInterruptReason;
  }

  public String getInterruptReason() {
    return mInterruptReason;
  }

  /**
   * Only records the flag, caller and reason on this event, and always returns true. A later call
   * overwrites an earlier caller and reason.
   */
  public boolean interrupt(String pCaller, String pReason) {
    mInterrupted = true;
    mInterruptCaller = pCaller;
    mInterruptReason = pReason;

    return true;
  }

  public int getState() {
    return mState;
  }

  void setState(int pState) {
    mState = pState;
  }

  public Timestamp getPurgeCutOff() {
    return mPurgeCuttoff;
  }

  void setPurgeCuttoff(Timestamp pPurgeCuttoff) {
    mPurgeCuttoff = pPurgeCuttoff;
  }

  /**
   * Cutoff time of the purge.
   **/
  private Timestamp mPurgeCuttoff;

  /* State that purge is in. */
  private int mState;

}
