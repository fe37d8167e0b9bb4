package atg.epub.servlet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletRequestFilter;

/**
 * This class is a request filter that accepts requests whose URI starts
 * with a configured context path. If the enabled property is set to false,
 * the filter accepts no request.
 */
public class ContextPathRequestFilter implements DynamoHttpServletRequestFilter {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ContextPathRequestFilter.java#3 $$Change: 1174377 $";

    // is the filter enabled ?
    boolean mEnabled = true;

    /**
     * Enabled by default.
     */
    public void setEnabled(boolean pEnabled) {
	mEnabled = pEnabled;
    }

    public boolean isEnabled() {
	return mEnabled;
    }

    // The context path a request URI must start with to be accepted
    String mContextPath;

    public void setContextPath(String pContextPath) {
	mContextPath = pContextPath;
    }

    public String getContextPath() {
	return mContextPath;
    }

    
    /**
     * Returns true if the filter is enabled and the request URI starts
     * with the context path.
     */
    public boolean accept(DynamoHttpServletRequest pRequest) {

	// is the filter enabled and if so is the request URI prefix equal to the context path ?
	if ( isEnabled()
	     && pRequest.getRequestURI() != null
	     && pRequest.getRequestURI().startsWith(mContextPath) ) {
	    return true;
	}
	return false;
    }
}
