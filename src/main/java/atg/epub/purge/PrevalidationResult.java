package atg.epub.purge;

import java.util.Collection;
import java.util.Locale;

/**
 * Messages are returned for the locale passed, so one result can be shown in several languages. A
 * subclass validation checks wasSuccess on its superclass result before doing its own work.
 */
public interface PrevalidationResult {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/PrevalidationResult.java#3 $$Change: 1174377 $";
    
    /*
     * Returns a collection of localized error messages
     */
    Collection getErrors(Locale pLocale);
    /*
     * Returns a collection of localized warning messages
     */    
	Collection getWarnings(Locale pLocale);
	
    /*
     * Returns a collection of localized info messages
     */	
	Collection getMessages(Locale pLocale);
	
	/*
	 * Returns true if the validation succeeded
	 */
	boolean wasSuccess();
	  
	/*
	 * Returns the prevalidation that produced this result
	 */
	public Prevalidation getValidation();  
 
	/*
	 * Return the exception that was a cause for the validation process to 
	 * end in failure. If there was no such exception null value is returned. 
	 */
	public ValidationException getValidationException();
}
