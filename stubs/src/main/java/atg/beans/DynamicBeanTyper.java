// Stand-in for the host platform's DynamicBeanTyper: gives the DynamicBeanInfo of a bean by its type.
package atg.beans;

public interface DynamicBeanTyper {
  DynamicBeanInfo getBeanInfoFromType(Object pBeanType) throws java.beans.IntrospectionException;
}
