// Stand-in for the host platform's DynamicBeanInfo: describes the properties of a dynamic bean type.
package atg.beans;

public interface DynamicBeanInfo {
  DynamicBeanDescriptor getBeanDescriptor();
  DynamicPropertyDescriptor[] getPropertyDescriptors();
  boolean hasProperty(String pPropertyName);
  String[] getPropertyNames();
  DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName);
  boolean isInstance(Object pObj);
  boolean areInstances(DynamicBeanInfo pDynamicBeanInfo);
}
