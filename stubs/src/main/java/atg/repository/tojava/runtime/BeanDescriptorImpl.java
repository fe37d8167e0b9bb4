// Stand-in for the host platform's BeanDescriptorImpl: a generated bean's descriptor, its display name read from a resource bundle.
package atg.repository.tojava.runtime;

import java.beans.BeanDescriptor;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BeanDescriptorImpl extends BeanDescriptor {
  public BeanDescriptorImpl(Class pBeanClass, String pResourceBundle, String pDisplayName, String pDisplayNameKey,
                            String pShortDescription, Class pCustomizerClass, boolean pExpert, boolean pHidden,
                            boolean pPreferred, Object[] pAttributes) {
    super(pBeanClass, pCustomizerClass);
    setDisplayName(PropertyDescriptorImpl.text(pResourceBundle, pDisplayNameKey, pDisplayName));
    setShortDescription(pShortDescription);
    setExpert(pExpert);
    setHidden(pHidden);
    setPreferred(pPreferred);
    PropertyDescriptorImpl.setAttributes(this, pAttributes);
  }
}
