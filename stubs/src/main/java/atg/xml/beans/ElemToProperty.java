// Stand-in for the host platform's ElemToProperty: binds a child element name to a bean property name.
package atg.xml.beans;

public class ElemToProperty {
  private final String mElementName;
  private final String mPropertyName;

  public ElemToProperty(String pElementName, String pPropertyName) {
    mElementName = pElementName;
    mPropertyName = pPropertyName;
  }

  public String getElementName() { return mElementName; }
  public String getPropertyName() { return mPropertyName; }
}
