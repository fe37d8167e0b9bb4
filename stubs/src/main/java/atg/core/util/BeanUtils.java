// Stand-in for the host platform's BeanUtils: reads a JavaBean property through its getter (a repository item's through its item type).
package atg.core.util;

import atg.core.exception.ItemNotFoundException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

public class BeanUtils {
  public static Object getPropertyValue(Object pBean, String pPropertyName) throws ItemNotFoundException {
    if (pBean == null) throw new ItemNotFoundException("no bean to read " + pPropertyName + " from");
    // a repository item is a dynamic bean: its properties are its item type's
    if (pBean instanceof atg.repository.RepositoryItem) {
      try {
        if (((atg.repository.RepositoryItem) pBean).getItemDescriptor().hasProperty(pPropertyName))
          return ((atg.repository.RepositoryItem) pBean).getPropertyValue(pPropertyName);
      }
      catch (atg.repository.RepositoryException e) {
        throw new ItemNotFoundException(pPropertyName + ": " + e, e);
      }
    }
    try {
      BeanInfo info = Introspector.getBeanInfo(pBean.getClass());
      for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
        if (pd.getName().equals(pPropertyName) && pd.getReadMethod() != null) {
          return pd.getReadMethod().invoke(pBean);
        }
      }
    }
    catch (Exception e) {
      throw new ItemNotFoundException(pPropertyName + ": " + e, e);
    }
    throw new ItemNotFoundException("property " + pPropertyName + " not found on " + pBean.getClass().getName());
  }
}
