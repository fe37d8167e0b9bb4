package atg.deployment.server.test;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodProxy;

/**
 * Configures intercepting method call handling.
 */
public interface MethodCallHandler {
    /**
     * The class version string.
     */

    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/test/MethodCallHandler.java#3 $$Change: 1174377 $";//$NON-NLS-1$
    
    
    /**
     * Hook that handles method calls delegated to it by the dynamic proxy
     * 
     * @param pEnhancedObject
     * @param pOriginalObject
     * @param pMethod
     * @param pArgs
     * @param pMethodProxy
     * @return the value to return from the intercepted call
     */
    public Object handle(Object pEnhancedObject, Object pOriginalObject, Method pMethod, Object[] pArgs, MethodProxy pMethodProxy)
    throws Throwable;
    
    /**
     * Compared exactly against the intercepted method's name, so one handler covers every overload
     * with that name.
     */
    public void setMethodName(String pMethodName);
    
    /**
     * Sets the replacement arguments that the factory will pass to the current method call
     * @param pReplacementArguments
     */
    public void setReplacementArguments(Object[] pReplacementArguments);
    
    /**
     * Sets the replacement return value that the factory will return instead of the original return
     * value.
     * @param pReplacementReturnValue
     */
    public void setReplacementReturnValue(Object pReplacementReturnValue);
    
    /**
     * Cause the factory to throw a RuntimeException on this method.
     */
    public void setThrowPreException(boolean pPreException);
    
    /**
     * Cause the factory to throw a RuntimeException on completion of this method.
     */ 
    public void setThrowPostException(boolean pPostException);
    
    /**
     * @return the name of the handled method
     */
    public String getMethodName();
    
    /**
     * Null means the call keeps its original arguments.
     */
    public Object[] getReplacementArguments();
    
    /**
     * Null means no replacement, so null itself cannot be substituted as a return value.
     */
    public Object getReplacementReturnValue();
    
    /**
     * When true, the intercepted method is never invoked.
     */
    public boolean isThrowPreException();
    
    /**
     * When true, the method has already run and its effects remain when the exception is thrown.
     */
    public boolean isThrowPostException();

}
