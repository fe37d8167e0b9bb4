/*
 * Builds each deployment through the standard DeploymentFactoryImpl, then returns a cglib subclass
 * proxy of the same concrete class, so the configured DeploymentController intercepts calls to its
 * overridable methods. Both createDeployment overloads go through enhanceDeploymentObject and pass
 * the constructor parameter types and values they received, so the proxy is built with the same
 * arguments as the plain object. The controller must be configured before any createDeployment
 * call, and every proxy made here shares it.
 */
package atg.deployment.server.test;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentFactory;
import atg.deployment.server.DeploymentFactoryImpl;
import atg.deployment.server.DeploymentServer;
import atg.epub.project.PendingDeployment;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.Factory;

public class ControlledDeploymentFactory implements DeploymentFactory {
    /**
     * The class version string.
     */

    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/test/ControlledDeploymentFactory.java#3 $$Change: 1174377 $";//$NON-NLS-1$

    
    /**
     * Single interceptor handed to every proxy; enhanceDeploymentObject also stores the most
     * recently built plain deployment in it, so handlers receive that object as the original until
     * the next creation replaces it.
     */
    DeploymentController mDeploymenController = null;

    public DeploymentController getDeploymenController() {
        return mDeploymenController;
    }

    public void setDeploymenController(DeploymentController pDeploymenController) {
        this.mDeploymenController = pDeploymenController;
    }

    /**
     * @see atg.deployment.server.DeploymentFactory#createDeployment(atg.deployment.server.DeploymentServer,
     *      atg.epub.project.PendingDeployment)
     */
    @Override
    public Deployment createDeployment(DeploymentServer pDeploymentServer,
                                       PendingDeployment pPersistedDeployment)
        throws DeploymentException
    {
        // The plain deployment is used only as the original object given to handlers; the returned
        // proxy is a separate instance built from the same constructor arguments.
        Deployment object = new DeploymentFactoryImpl().createDeployment(pDeploymentServer, pPersistedDeployment);
        // The Class array must match the parameter types of an existing constructor of the
        // concrete deployment class, in the same order as the values, or newInstance fails and the
        // failure surfaces as a DeploymentException.
        Deployment create = enhanceDeploymentObject(object, new Class[] {
                DeploymentServer.class, PendingDeployment.class }, new Object[] { pDeploymentServer,
                    pPersistedDeployment });
                    return create;
    }

    /**
     * @see atg.deployment.server.DeploymentFactory#createDeployment(atg.deployment.server.DeploymentServer,
     *      atg.epub.project.PendingDeployment, atg.deployment.common.Status)
     */
    @Override
    public Deployment createDeployment(DeploymentServer pServer,
                                       PendingDeployment pPersistedDeployment,
                                       Status pStatus)
        throws DeploymentException
    {
        Deployment object = new DeploymentFactoryImpl().createDeployment(pServer, pPersistedDeployment, pStatus);
        Deployment create = enhanceDeploymentObject(object, new Class[] {
                DeploymentServer.class, PendingDeployment.class, Status.class }, new Object[] {
                    pServer, pPersistedDeployment, pStatus });
        return create;
    }

    private Deployment enhanceDeploymentObject(Deployment object, Class[] pConstructorParameterTypes,
            Object[] pConstructorParameters)
            throws DeploymentException
    {
        // Records this plain object in the controller so handlers get it as pOriginalObject.
        mDeploymenController.setOriginalObject(object);

        Enhancer enhancer = new Enhancer();
        // Subclassing the concrete class, not just its interfaces, lets the proxy be returned as a
        // Deployment and lets unhandled calls run the real method bodies through invokeSuper.
        enhancer.setInterfaces(object.getClass().getInterfaces());
        enhancer.setSuperclass(object.getClass());
        enhancer.setCallback(mDeploymenController);
        // Makes the generated proxy implement Factory, which the cast below relies on.
        enhancer.setUseFactory(true);
        try {
            // create() builds a first proxy only to reach its Factory; newInstance then builds the
            // returned proxy through the constructor matching the given types, with the controller
            // as its sole callback.
            return (Deployment) ((Factory) enhancer.create()).newInstance(pConstructorParameterTypes,
                    pConstructorParameters, new Callback[] { mDeploymenController });
        }
        catch (Exception e) {
            // Failures while building the proxy are wrapped to fit the factory's declared
            // DeploymentException.
            throw new DeploymentException(e);
        }
    }

}
