/*
 * Holds one configurable interception rule for a single method name, applied by
 * DeploymentController: it can throw before the call, return a fixed value instead of making the
 * call, swap the arguments, or throw after the call completes. The settings are plain fields read
 * on each handle call, so a change takes effect on the next intercepted call.
 */
package atg.deployment.server.test;

import atg.nucleus.GenericService;

import java.lang.reflect.Method;
import java.util.Date;

import net.sf.cglib.proxy.MethodProxy;

public class MethodCallHandlerImpl extends GenericService implements MethodCallHandler {
    /**
     * The class version string.
     */

    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/test/MethodCallHandlerImpl.java#3 $$Change: 1174377 $";//$NON-NLS-1$
    
    /**
     * One message for both the pre-call and post-call RuntimeException, so tests can tell these
     * intentional failures apart from real ones.
     */
    private static final String RUNTIME_EXCEPTION_MESSAGE = "This exception was thrown intentionally to break control flow.";
    
    /**
     * Compared by DeploymentController with the intercepted method's name to pick this handler.
     */
    public String mMethodName = null;
    public Object[] mReplacementArguments = null;
    /**
     * Null means no replacement, so this handler cannot make a method return null.
     */
    public Object mReplacementReturnValue = null;
    public boolean mThrowPreException;
    public boolean mThrowPostException;
    public Date time = new Date();

    public MethodCallHandlerImpl() {
    }

    @Override
    public void setMethodName(String pMethodName) {
        this.mMethodName = pMethodName;
    }

    /**
     * @return the mMethodName
     */
    @Override
    public String getMethodName() {
        return mMethodName;
    }

    /**
     * @param pReplacementArguments
     *            the mReplacementArguments to set
     */
    @Override
    public void setReplacementArguments(Object[] pReplacementArguments) {
        this.mReplacementArguments = pReplacementArguments;
    }

    /**
     * @return the mReplacementArguments
     */
    @Override
    public Object[] getReplacementArguments() {
        return mReplacementArguments;
    }

    /**
     * @param pReplacementReturnValue
     *            the mReplacementReturnValue to set
     */
    @Override
    public void setReplacementReturnValue(Object pReplacementReturnValue) {
        this.mReplacementReturnValue = pReplacementReturnValue;
    }

    /**
     * @return the mReplacementReturnValue
     */
    @Override
    public Object getReplacementReturnValue() {
        return mReplacementReturnValue;
    }

    /**
     * @param pPreException
     *            the mThrowPreException to set
     */
    @Override
    public void setThrowPreException(boolean pPreException) {
        this.mThrowPreException = pPreException;
    }

    /**
     * @return the mThrowPreException
     */
    @Override
    public boolean isThrowPreException() {
        return mThrowPreException;
    }

    /**
     * @param pPostException
     *            the mThrowPostException to set
     */
    @Override
    public void setThrowPostException(boolean pPostException) {
        this.mThrowPostException = pPostException;
    }

    /**
     * @return the mThrowPostException
     */
    @Override
    public boolean isThrowPostException() {
        return mThrowPostException;
    }

    /**
     * @see atg.deployment.server.test.MethodCallHandler#handle(java.lang.Object, java.lang.Object, java.lang.reflect.Method, java.lang.Object[],
     *      net.sf.cglib.proxy.MethodProxy)
     */
    @Override
    public Object handle(Object pEnhancedObject, Object pOriginalObject, Method pMethod, Object[] pArgs, MethodProxy pMethodProxy)
    throws Throwable {

        // Checked first, so a pre-exception overrides every other setting and the real method
        // never runs.
        if (isThrowPreException()) {
            throw new RuntimeException(RUNTIME_EXCEPTION_MESSAGE);
        }

        // A non-null replacement skips the real method and the post-exception check; with both a
        // replacement value and throwPostException set, the replacement is returned and nothing is
        // thrown.
        if (mReplacementReturnValue != null)
            return mReplacementReturnValue;
        // Runs the inherited implementation on the proxy, not on pOriginalObject; replacement
        // arguments, when set, replace the whole argument array and must fit the method's
        // parameters.
        Object returnValue = pMethodProxy.invokeSuper(pEnhancedObject,
                (mReplacementArguments == null) ? pArgs : mReplacementArguments);
        
        // Thrown only after the real method has finished, so its side effects remain while the
        // caller sees a failure and the return value is dropped.
        if (isThrowPostException()) {
            throw new RuntimeException(RUNTIME_EXCEPTION_MESSAGE);            
        }
        return returnValue;
    }

}
