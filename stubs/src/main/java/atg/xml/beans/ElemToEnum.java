// Stand-in for the host platform's ElemToEnum: an element whose text must be one of a list of names; its value is the matching object.
package atg.xml.beans;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.xml.sax.SAXException;

public class ElemToEnum extends ElemHandler {
  private final String[] mNames;
  private final Object[] mValues;

  public ElemToEnum(String pElementName, String[] pNames, Object[] pValues) {
    super(pElementName);
    mNames = pNames;
    mValues = pValues;
  }

  protected Object createValue(String pText, Map<String, List<Object>> pChildValues) throws SAXException {
    for (int i = 0; i < mNames.length; i++)
      if (mNames[i].equals(pText))
        return mValues[i];
    throw new SAXException("<" + getElementName() + ">: '" + pText + "' is not one of " + Arrays.asList(mNames));
  }
}
