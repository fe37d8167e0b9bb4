package atg.epub.purge.test;

import atg.epub.purge.PurgeEvent;
import atg.epub.purge.PurgeEventListener;
import atg.nucleus.GenericService;

/**
 * This object is a simple implementation of a PurgeEventListener.  It is designed to 
 * delay the purge at a specific point in the purge process.  You can configure it to
 * delay at any given point in the process.
 */
public class DelayingPurgeEventListener 
	extends GenericService 
	implements PurgeEventListener {
	public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/test/DelayingPurgeEventListener.java#3 $$Change: 1174377 $";

	/**
	 * This is the purge state to delay.  This defaults to the pre-commit state.
	 */
	int mPurgeStateToDelay = PurgeEvent.PRE_COMMIT_STATE;
	/**
	 * @param pPurgeStateToDelay The purgeStateToDelay to set.
	 */
	public void setPurgeStateToDelay(int pPurgeStateToDelay) {
		mPurgeStateToDelay = pPurgeStateToDelay;
	}
	
	/**
	 * @return Returns the purgeStateToDelay.
	 */
	public int getPurgeStateToDelay() {
		return mPurgeStateToDelay;
	}
	public DelayingPurgeEventListener() {
		
	}
	
	/** 
	 * This is the number of seconds to delay the purge */
	int mDelay = 120;
	
	/**
	 * @return Returns the delay.
	 */
	public int getDelay() {
		return mDelay;
	}
	/**
	 * @param pDelay The delay to set.  This must be >= 0
	 */
	public void setDelay(int pDelay) {
		if (pDelay < 0) {
			throw new RuntimeException("Delay can not be negative.");
		}
		mDelay = pDelay;
	}
	/**
	 * Sleep when we reach the specified purgeStateToDelay.
	 */
	public void purgeEvent(PurgeEvent pEvent) {
		if (isLoggingDebug()) {
			logDebug("pEvent.getState()="+pEvent.getState());
		}
			if (pEvent.getState() == getPurgeStateToDelay()) {
				try {
					Thread.sleep(getDelay()*1000);
				} catch (InterruptedException ex) {
					if (isLoggingError()) {
						logError(ex);
					}
				}
			}
	}
}
