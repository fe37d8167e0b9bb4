/*
 * Acts as the cglib callback for proxied deployments: each intercepted call is routed by method
 * name to a configured MethodCallHandler, or else runs the proxy's own inherited implementation.
 * The factory sets the original object before building each proxy, and handlers receive it
 * alongside the proxy.
 */
package atg.deployment.server.test;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class DeploymentController extends GenericService implements MethodInterceptor {

    /**
     * The class version string.
     */

    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/test/DeploymentController.java#3 $$Change: 1174377 $";//$NON-NLS-1$
    
    
    private Object originalObject;

    private MethodCallHandler[] mMethodCallHandlers;


    /**
     * @return the mMethodCallHandlers
     */
    public MethodCallHandler[] getMethodCallHandlers() {
        return mMethodCallHandlers;
    }

    /**
     * @param pMethodHandlers
     *            the mMethodCallHandlers to set
     */
    public void setMethodCallHandlers(MethodCallHandler[] pMethodHandlers) {
        mMethodCallHandlers = pMethodHandlers;
    }

    void setOriginalObject(Object pOriginalObject) {
        originalObject = pOriginalObject;
    }

    /**
     * Matching is by name only, so all overloads of a method go to the same handler.
     */
    public Object intercept(Object pProxyObject, Method pMethod, Object[] pArgs, MethodProxy pMethodProxy) throws Throwable {
        MethodCallHandler handler = findHandler(pMethod.getName());
        if (handler != null) {
            return handler.handle(pProxyObject, originalObject, pMethod, pArgs, pMethodProxy);
        }
        // Without a handler the call runs the inherited code on the proxy itself, not on
        // originalObject.
        return pMethodProxy.invokeSuper(pProxyObject, pArgs);
    }

    private MethodCallHandler findHandler(String pName) {
        // A null handler array means nothing is intercepted; when several handlers share a name,
        // the earliest in the array wins.
        for (int i = 0; mMethodCallHandlers != null && i < mMethodCallHandlers.length; i++) {
            MethodCallHandler handler = mMethodCallHandlers[i];
            // Handlers whose name StringUtils.isEmpty reports as empty never match any method.
            if (!StringUtils.isEmpty(handler.getMethodName())) {
                if (handler.getMethodName().equals(pName)) {
                    return handler;
                }
            }
        }
        return null;
    }
}
