// Stand-in for the host platform's DynamicBeans: reads and writes properties of repository items, maps and plain beans.
package atg.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicBeans {
  private static final Map<Class, DynamicBeanTyper> sTypers = new ConcurrentHashMap<Class, DynamicBeanTyper>();

  /**
   * Typers registered here are only stored for getBeanTyper: getPropertyValue and setPropertyValue
   * in this stub never consult them and handle only repository items, maps and JavaBeans
   * properties found by introspection, whereas the platform's DynamicBeans resolves a bean's
   * properties through the property mappers and typers registered for its class.
   */
  public static void registerBeanTyper(Class pClass, DynamicBeanTyper pTyper) {
    sTypers.put(pClass, pTyper);
  }

  public static DynamicBeanTyper getBeanTyper(Class pClass) {
    return sTypers.get(pClass);
  }

  public static Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException {
    if (pBean == null)
      throw new PropertyNotFoundException("null bean: " + pName);
    if (pBean instanceof atg.repository.RepositoryItem)
      return ((atg.repository.RepositoryItem)pBean).getPropertyValue(pName);
    if (pBean instanceof Map)
      return ((Map)pBean).get(pName);
    PropertyDescriptor desc = find(pBean, pName);
    if (desc == null || desc.getReadMethod() == null)
      throw new PropertyNotFoundException(pBean.getClass().getName() + " has no readable property " + pName);
    try {
      Method read = desc.getReadMethod();
      read.setAccessible(true);
      return read.invoke(pBean);
    }
    catch (Exception exc) {
      throw wrap(pName, exc);
    }
  }

  public static void setPropertyValue(Object pBean, String pName, Object pValue) throws PropertyNotFoundException {
    if (pBean == null)
      throw new PropertyNotFoundException("null bean: " + pName);
    if (pBean instanceof atg.repository.MutableRepositoryItem) {
      ((atg.repository.MutableRepositoryItem)pBean).setPropertyValue(pName, pValue);
      return;
    }
    if (pBean instanceof Map) {
      ((Map)pBean).put(pName, pValue);
      return;
    }
    PropertyDescriptor desc = find(pBean, pName);
    if (desc == null || desc.getWriteMethod() == null)
      throw new PropertyNotFoundException(pBean.getClass().getName() + " has no writable property " + pName);
    try {
      Method write = desc.getWriteMethod();
      write.setAccessible(true);
      write.invoke(pBean, pValue);
    }
    catch (Exception exc) {
      throw wrap(pName, exc);
    }
  }

  /** Follows a dotted path ("a.b.c"); a null part gives null. */
  public static Object getSubPropertyValue(Object pBean, String pPath) throws PropertyNotFoundException {
    Object value = pBean;
    for (String part : pPath.split("\\.")) {
      if (value == null)
        return null;
      value = getPropertyValue(value, part);
    }
    return value;
  }

  public static void setSubPropertyValue(Object pBean, String pPath, Object pValue) throws PropertyNotFoundException {
    int dot = pPath.lastIndexOf('.');
    Object target = dot < 0 ? pBean : getSubPropertyValue(pBean, pPath.substring(0, dot));
    if (target == null)
      throw new PropertyNotFoundException("null value at " + pPath.substring(0, dot));
    setPropertyValue(target, pPath.substring(dot + 1), pValue);
  }

  private static PropertyDescriptor find(Object pBean, String pName) throws PropertyNotFoundException {
    try {
      for (PropertyDescriptor desc : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors())
        if (desc.getName().equals(pName))
          return desc;
      return null;
    }
    catch (IntrospectionException exc) {
      throw new PropertyNotFoundException(exc.getMessage());
    }
  }

  private static PropertyNotFoundException wrap(String pName, Exception pExc) {
    Throwable cause = pExc instanceof java.lang.reflect.InvocationTargetException ? pExc.getCause() : pExc;
    PropertyNotFoundException e = new PropertyNotFoundException(pName + ": " + cause);
    e.initCause(cause);
    return e;
  }
}
