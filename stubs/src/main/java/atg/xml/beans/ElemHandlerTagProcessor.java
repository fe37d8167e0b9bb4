// Stand-in for the host platform's ElemHandlerTagProcessor: parses an XML document with SAX and builds
// the value of its root element through the element handlers (elements without a handler give their
// text). Parser errors (including validation errors when the reader validates) fail the parse.
package atg.xml.beans;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ElemHandlerTagProcessor {
  private final Map<String, ElemHandler> mHandlers = new HashMap<String, ElemHandler>();

  public ElemHandlerTagProcessor(ElemHandler[] pHandlers) {
    // a later handler for the same element name replaces an earlier one
    for (int i = 0; pHandlers != null && i < pHandlers.length; i++)
      mHandlers.put(pHandlers[i].getElementName(), pHandlers[i]);
  }

  public ElemHandler getElemHandler(String pElementName) { return mHandlers.get(pElementName); }

  private static class Frame {
    final String mName;
    final StringBuilder mText = new StringBuilder();
    final Map<String, List<Object>> mChildren = new LinkedHashMap<String, List<Object>>();
    Frame(String pName) { mName = pName; }
  }

  /** Parses the document and returns the value of its root element. */
  public Object parse(XMLReader pReader, InputStream pIn) throws IOException, SAXException {
    final Deque<Frame> stack = new ArrayDeque<Frame>();
    final Object[] root = new Object[1];
    DefaultHandler handler = new DefaultHandler() {
      public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) {
        stack.push(new Frame(pQName != null && pQName.length() > 0 ? pQName : pLocalName));
      }
      public void characters(char[] pCh, int pStart, int pLength) {
        if (!stack.isEmpty())
          stack.peek().mText.append(pCh, pStart, pLength);
      }
      public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
        Frame frame = stack.pop();
        ElemHandler h = mHandlers.get(frame.mName);
        String text = frame.mText.toString().trim();
        Object value = h == null ? text : h.createValue(text, frame.mChildren);
        if (stack.isEmpty())
          root[0] = value;
        else {
          List<Object> values = stack.peek().mChildren.get(frame.mName);
          if (values == null)
            stack.peek().mChildren.put(frame.mName, values = new ArrayList<Object>());
          values.add(value);
        }
      }
      public void error(SAXParseException pExc) throws SAXException { throw pExc; }
      public void fatalError(SAXParseException pExc) throws SAXException { throw pExc; }
    };
    pReader.setContentHandler(handler);
    pReader.setErrorHandler(handler);
    pReader.parse(new InputSource(pIn));
    return root[0];
  }
}
