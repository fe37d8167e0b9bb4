package atg.epub.purge;

import java.util.Locale;

/**
 * Implementations in this package record every failure in the result instead of throwing.
 * pTimestamp is milliseconds since the epoch and is used as an inclusive purge cutoff.
 */
public interface Prevalidation {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/Prevalidation.java#3 $$Change: 1174377 $";
    
    /**
     * Perform this prevalidation check. Errors are localized.
     * @param pTimestamp the timestamp to use in prevalidation tests
     */
    PrevalidationResult validate(long pTimestamp);
    
    /**
     * Method to return a localized description of this Prevalidation.
     * @param pLocale The locale to use in rendering the description.
     */
    String getDescription(Locale pLocale);
    
    /**
     * Method to return a localized name of this Prevalidation.
     * @param pLocale The locale to use in rendering the name.
     */
    String getName(Locale pLocale);
}
