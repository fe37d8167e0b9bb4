// Stand-in for the host platform's DynamicPropertyDescriptor: a dynamic bean property's name, type and flags.
package atg.beans;

public class DynamicPropertyDescriptor extends java.beans.FeatureDescriptor {
  private Class mPropertyType;
  private Class mComponentPropertyType;
  private boolean mReadable = true;
  private boolean mWritable = true;

  public DynamicPropertyDescriptor() {
  }

  public DynamicPropertyDescriptor(String pName) {
    setName(pName);
  }

  public DynamicPropertyDescriptor(String pName, Class pPropertyType, String pShortDescription) {
    setName(pName);
    mPropertyType = pPropertyType;
    if (pShortDescription != null)
      setShortDescription(pShortDescription);
  }

  public Class getPropertyType() { return mPropertyType; }
  public void setPropertyType(Class pType) { mPropertyType = pType; }
  public Class getComponentPropertyType() { return mComponentPropertyType; }
  public void setComponentPropertyType(Class pType) { mComponentPropertyType = pType; }
  public boolean isReadable() { return mReadable; }
  public void setReadable(boolean pReadable) { mReadable = pReadable; }
  public boolean isWritable() { return mWritable; }
  public void setWritable(boolean pWritable) { mWritable = pWritable; }

  /** The description of the property's values: the JavaBeans description of its type. */
  public DynamicBeanInfo getPropertyBeanInfo() throws java.beans.IntrospectionException {
    final Class type = mPropertyType == null ? Object.class : mPropertyType;
    final java.beans.BeanInfo info = java.beans.Introspector.getBeanInfo(type);
    final java.beans.PropertyDescriptor[] props = info.getPropertyDescriptors();
    final DynamicPropertyDescriptor[] dprops = new DynamicPropertyDescriptor[props.length];
    for (int i = 0; i < props.length; i++) {
      dprops[i] = new DynamicPropertyDescriptor(props[i].getName(), props[i].getPropertyType(), props[i].getShortDescription());
      dprops[i].setWritable(props[i].getWriteMethod() != null);
      dprops[i].setReadable(props[i].getReadMethod() != null);
    }
    return new DynamicBeanInfo() {
        public DynamicBeanDescriptor getBeanDescriptor() { return new DynamicBeanDescriptor(type.getName()); }
        public DynamicPropertyDescriptor[] getPropertyDescriptors() { return dprops; }
        public boolean hasProperty(String pName) { return getPropertyDescriptor(pName) != null; }
        public String[] getPropertyNames() {
          String[] names = new String[dprops.length];
          for (int i = 0; i < names.length; i++)
            names[i] = dprops[i].getName();
          return names;
        }
        public DynamicPropertyDescriptor getPropertyDescriptor(String pName) {
          for (DynamicPropertyDescriptor d : dprops)
            if (d.getName().equals(pName))
              return d;
          return null;
        }
        public boolean isInstance(Object pObj) { return type.isInstance(pObj); }
        public boolean areInstances(DynamicBeanInfo pInfo) { return pInfo == this; }
      };
  }

  /** True when the property holds several values (an array or a collection). */
  public boolean isMultiValued() {
    Class type = getPropertyType();
    return type != null && (type.isArray() || java.util.Collection.class.isAssignableFrom(type)
                            || java.util.Map.class.isAssignableFrom(type));
  }
}
