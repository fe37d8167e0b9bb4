// Stand-in for the host platform's XMLFileEntityResolver: serves the DTDs that documents name by a
// "http://<host>/dtds/..." system id from the class path resource "atg/dtds/..."; other ids are left
// to the parser.
package atg.xml;

import java.io.InputStream;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLFileEntityResolver implements EntityResolver {
  public InputSource resolveEntity(String pPublicId, String pSystemId) {
    if (pSystemId == null)
      return null;
    int dtds = pSystemId.indexOf("/dtds/");
    if (dtds < 0)
      return null;
    String resource = "atg" + pSystemId.substring(dtds);
    InputStream in = XMLFileEntityResolver.class.getClassLoader().getResourceAsStream(resource);
    if (in == null)
      return null;
    InputSource source = new InputSource(in);
    source.setPublicId(pPublicId);
    source.setSystemId(pSystemId);
    return source;
  }
}
