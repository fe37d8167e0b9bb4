// Stand-in for the host platform's BeanInfoImpl: the BeanInfo of a generated bean, from its descriptors.
package atg.repository.tojava.runtime;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class BeanInfoImpl extends SimpleBeanInfo {
  private final BeanDescriptor mBeanDescriptor;
  private final PropertyDescriptor[] mPropertyDescriptors;

  public BeanInfoImpl(BeanDescriptor pBeanDescriptor, PropertyDescriptor[] pPropertyDescriptors) {
    mBeanDescriptor = pBeanDescriptor;
    mPropertyDescriptors = pPropertyDescriptors;
  }

  public BeanDescriptor getBeanDescriptor() { return mBeanDescriptor; }

  public PropertyDescriptor[] getPropertyDescriptors() { return mPropertyDescriptors; }

  /** Reads a value written with Java serialization (hex digits); null when its classes are not at hand. */
  public static Object deserialize(String pHex) {
    try {
      byte[] bytes = new byte[pHex.length() / 2];
      for (int i = 0; i < bytes.length; i++)
        bytes[i] = (byte)Integer.parseInt(pHex.substring(2 * i, 2 * i + 2), 16);
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
      try {
        return in.readObject();
      }
      finally {
        in.close();
      }
    }
    catch (Exception exc) {
      return null;
    }
  }
}
