// Stand-in for the host platform's ElemToBean: an element that becomes a new bean of a class, each
// bound child element's values set through the bean's setter (all values for an array or collection
// property, the last one otherwise).
package atg.xml.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import org.xml.sax.SAXException;

public class ElemToBean extends ElemHandler {
  private final Class mBeanClass;
  private final ElemToProperty[] mProperties;
  private final Method[] mSetters;

  public ElemToBean(String pElementName, Class pBeanClass, ElemToProperty[] pProperties) throws IntrospectionException {
    super(pElementName);
    mBeanClass = pBeanClass;
    mProperties = pProperties == null ? new ElemToProperty[0] : pProperties;
    mSetters = new Method[mProperties.length];
    PropertyDescriptor[] descs = Introspector.getBeanInfo(pBeanClass).getPropertyDescriptors();
    for (int i = 0; i < mProperties.length; i++) {
      for (int d = 0; d < descs.length; d++)
        if (descs[d].getName().equals(mProperties[i].getPropertyName()) && descs[d].getWriteMethod() != null)
          mSetters[i] = descs[d].getWriteMethod();
      if (mSetters[i] == null)
        throw new IntrospectionException("No writable property " + mProperties[i].getPropertyName() + " in "
                                         + pBeanClass.getName());
    }
  }

  public Class getBeanClass() { return mBeanClass; }

  protected Object createValue(String pText, Map<String, List<Object>> pChildValues) throws SAXException {
    Object bean;
    try {
      bean = mBeanClass.newInstance();
    }
    catch (Exception exc) {
      throw new SAXException("Can't create " + mBeanClass.getName(), exc);
    }
    for (int i = 0; i < mProperties.length; i++) {
      List<Object> values = pChildValues.get(mProperties[i].getElementName());
      if (values == null || values.isEmpty())
        continue;
      Class type = mSetters[i].getParameterTypes()[0];
      Object arg;
      try {
        if (type.isArray()) {
          arg = Array.newInstance(type.getComponentType(), values.size());
          for (int v = 0; v < values.size(); v++)
            Array.set(arg, v, values.get(v));
        }
        else if (java.util.Set.class.isAssignableFrom(type))
          arg = new LinkedHashSet<Object>(values);
        else if (Collection.class.isAssignableFrom(type))
          arg = new ArrayList<Object>(values);
        else
          arg = values.get(values.size() - 1);
        mSetters[i].invoke(bean, arg);
      }
      catch (Exception exc) {
        throw new SAXException("<" + getElementName() + ">: can't set " + mProperties[i].getPropertyName()
                               + " from <" + mProperties[i].getElementName() + ">", exc);
      }
    }
    return bean;
  }
}
