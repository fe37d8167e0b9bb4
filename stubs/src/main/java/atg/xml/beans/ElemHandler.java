// Stand-in for the host platform's ElemHandler: turns one kind of XML element (by name) into a value.
package atg.xml.beans;

import java.util.List;
import java.util.Map;
import org.xml.sax.SAXException;

public abstract class ElemHandler {
  private final String mElementName;

  protected ElemHandler(String pElementName) {
    mElementName = pElementName;
  }

  public String getElementName() { return mElementName; }

  /**
   * The value of an element from its trimmed text and the values of its child elements
   * (child element name -> values in document order).
   */
  protected abstract Object createValue(String pText, Map<String, List<Object>> pChildValues) throws SAXException;
}
