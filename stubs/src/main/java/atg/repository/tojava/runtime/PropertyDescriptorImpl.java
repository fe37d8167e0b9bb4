// Stand-in for the host platform's PropertyDescriptorImpl: a generated bean's property, with its accessors, attributes and
// display name read from a resource bundle.
package atg.repository.tojava.runtime;

import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PropertyDescriptorImpl extends PropertyDescriptor {
  public PropertyDescriptorImpl(String pName, Class pBeanClass, String pResourceBundle, String pDisplayName,
                                String pDisplayNameKey, String pShortDescription, Class pPropertyEditorClass,
                                boolean pExpert, boolean pHidden, boolean pPreferred, Object pUnused,
                                boolean pBound, boolean pConstrained, Object[] pAttributes) throws IntrospectionException {
    super(pName, reader(pBeanClass, pName), writer(pBeanClass, pName));
    setDisplayName(text(pResourceBundle, pDisplayNameKey, pDisplayName));
    setShortDescription(pShortDescription);
    if (pPropertyEditorClass != null)
      setPropertyEditorClass(pPropertyEditorClass);
    setExpert(pExpert);
    setHidden(pHidden);
    setPreferred(pPreferred);
    setBound(pBound);
    setConstrained(pConstrained);
    setAttributes(this, pAttributes);
  }

  private static String cap(String pName) {
    return Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
  }

  static Method reader(Class pClass, String pName) {
    for (String prefix : new String[] { "get", "is" }) {
      try {
        Method m = pClass.getMethod(prefix + cap(pName));
        if (m.getReturnType() != void.class)
          return m;
      }
      catch (NoSuchMethodException exc) {
      }
    }
    return null;
  }

  static Method writer(Class pClass, String pName) {
    Method read = reader(pClass, pName);
    for (Method m : pClass.getMethods())
      if (m.getName().equals("set" + cap(pName)) && m.getParameterTypes().length == 1
          && (read == null || m.getParameterTypes()[0] == read.getReturnType()))
        return m;
    return null;
  }

  /** The bundle's text for the key, or the default. */
  static String text(String pBundle, String pKey, String pDefault) {
    if (pBundle == null || pKey == null)
      return pDefault;
    try {
      return ResourceBundle.getBundle(pBundle).getString(pKey);
    }
    catch (MissingResourceException exc) {
      return pDefault;
    }
  }

  static void setAttributes(FeatureDescriptor pDesc, Object[] pAttributes) {
    if (pAttributes == null)
      return;
    for (int i = 0; i + 1 < pAttributes.length; i += 2)
      pDesc.setValue(String.valueOf(pAttributes[i]), pAttributes[i + 1]);
  }
}
