// Stand-in for the host platform's naming service (JNDI over the component registry): the initial context
// factory named in jndi.properties (stubs/src/main/resources). Its contexts look names up in the registry
// (Nucleus.getGlobalNucleus()): "dynamo:/<component path>" is that component, "java:comp/env/<name>" the
// name that environmentEntries of the component /atg/dynamo/service/jndi/Environment (this class, from
// config/) maps it to, itself looked up again. A name that resolves to nothing is NameNotFoundException;
// contexts only look names up (other operations are OperationNotSupportedException).
package atg.nucleus.naming;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class ComponentContextFactory extends GenericService implements InitialContextFactory {
  /** The component that holds the java:comp/env entries. */
  public static final String ENVIRONMENT_PATH = "/atg/dynamo/service/jndi/Environment";

  private Map mEnvironmentEntries = new HashMap();

  /** java:comp/env names -> the names they stand for (e.g. dynamo:/<component path>). */
  public Map getEnvironmentEntries() { return mEnvironmentEntries; }
  public void setEnvironmentEntries(Map pEntries) { mEnvironmentEntries = pEntries; }

  public Context getInitialContext(final Hashtable<?, ?> pEnvironment) {
    return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
      new InvocationHandler() {
        public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws NamingException {
          String name = pMethod.getName();
          if (name.equals("lookup"))
            return lookup(String.valueOf(pArgs[0]));
          if (name.equals("getEnvironment"))
            return new Hashtable<Object, Object>(pEnvironment == null ? new Hashtable<Object, Object>() : pEnvironment);
          if (name.equals("close"))
            return null;
          if (name.equals("toString"))
            return "naming context over the component registry";
          if (name.equals("hashCode"))
            return System.identityHashCode(pProxy);
          if (name.equals("equals"))
            return pProxy == pArgs[0];
          throw new OperationNotSupportedException(name + ": the naming context only looks names up");
        }
      });
  }

  static Object lookup(String pName) throws NamingException {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object found = null;
    if (nucleus != null && pName.startsWith("dynamo:/"))
      found = nucleus.resolveName(pName.substring("dynamo:".length()));
    else if (nucleus != null && pName.startsWith("java:comp/env/")) {
      Object environment = nucleus.resolveName(ENVIRONMENT_PATH);
      Object mapped = environment instanceof ComponentContextFactory
        ? ((ComponentContextFactory) environment).getEnvironmentEntries().get(pName.substring("java:comp/env/".length()))
        : null;
      if (mapped != null)
        return lookup(mapped.toString());
    }
    if (found == null)
      throw new NameNotFoundException(pName);
    return found;
  }
}
