// Stand-in for the host platform's PropertyNotFoundException: a named bean property does not exist.
package atg.beans;

public class PropertyNotFoundException extends java.beans.IntrospectionException {
  public PropertyNotFoundException(String pMessage) {
    super(pMessage);
  }
}
