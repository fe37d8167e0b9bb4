// Stand-in for the host platform's DefaultXMLToolsFactory: SAX parsers from the JDK's parser factory.
package atg.xml.tools;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DefaultXMLToolsFactory implements XMLToolsFactory {
  private static final DefaultXMLToolsFactory INSTANCE = new DefaultXMLToolsFactory();

  public static XMLToolsFactory getInstance() { return INSTANCE; }

  public XMLReader createXMLReader() throws SAXException {
    try {
      return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    }
    catch (ParserConfigurationException exc) {
      throw new SAXException(exc);
    }
  }
}
