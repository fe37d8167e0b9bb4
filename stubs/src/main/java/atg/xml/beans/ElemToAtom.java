// Stand-in for the host platform's ElemToAtom: an element whose text is one value of a simple type.
package atg.xml.beans;

import java.util.List;
import java.util.Map;
import org.xml.sax.SAXException;

public class ElemToAtom extends ElemHandler {
  private final Class mType;

  public ElemToAtom(String pElementName, Class pType) {
    super(pElementName);
    mType = pType;
  }

  protected Object createValue(String pText, Map<String, List<Object>> pChildValues) throws SAXException {
    try {
      if (mType == String.class) return pText;
      if (mType == Integer.class || mType == int.class) return Integer.valueOf(pText);
      if (mType == Long.class || mType == long.class) return Long.valueOf(pText);
      if (mType == Boolean.class || mType == boolean.class) return Boolean.valueOf(pText);
      if (mType == Double.class || mType == double.class) return Double.valueOf(pText);
    }
    catch (NumberFormatException exc) {
      throw new SAXException("<" + getElementName() + ">: not a number: " + pText);
    }
    throw new SAXException("<" + getElementName() + ">: unsupported type " + mType.getName());
  }
}
