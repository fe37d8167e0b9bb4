// Stand-in for the host platform's XMLToolsFactory: creates XML parsers.
package atg.xml.tools;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public interface XMLToolsFactory {
  XMLReader createXMLReader() throws SAXException;
}
