// Stand-in for the host platform's DynamicBeanDescriptor: the name of a dynamic bean type.
package atg.beans;

public class DynamicBeanDescriptor extends java.beans.FeatureDescriptor {
  public DynamicBeanDescriptor() {
  }

  public DynamicBeanDescriptor(String pName) {
    setName(pName);
  }
}
