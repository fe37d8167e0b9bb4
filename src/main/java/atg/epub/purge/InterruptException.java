package atg.epub.purge;

/**
 * Exception providing the reason why a purging 
 * run might have been interrupted
 */
public class InterruptException extends RuntimeException {

    /**
     * Changing this breaks deserialization of instances serialized with the current value.
     */
    private static final long serialVersionUID = 8579073733557313728L;
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/InterruptException.java#3 $$Change: 1174377 $";

    
    /**
     * The purge event associated with this exception.
     */
    private final PurgeEvent mEvent;

    
    /**
     * Creates a new InterruptException instance.
     * @param pEvent the purge event associated with this exception
     */
    public InterruptException(PurgeEvent pEvent) {
        // The event is stored as given, with no null check, so getEvent may return null.
        mEvent = pEvent;
    }


    /**
     * Creates a new InterruptException.
     * @param pEvent the purge event associated with this exception
     * @param pRe the exception cause of this interruption
     */
    public InterruptException(PurgeEvent pEvent, RuntimeException pRe) {
        // Only runtime exceptions can be wrapped as the cause. Checked exceptions must be wrapped
        // first.
        super(pRe);
        mEvent = pEvent;
    }


    /**
     * Returns this purge event.
     * @return PurgeEvent
     */
    public PurgeEvent getEvent() {
        return mEvent;
    }

}
