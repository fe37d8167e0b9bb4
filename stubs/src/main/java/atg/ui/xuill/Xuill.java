// Stand-in for the host platform's Xuill: loads a menu template by name from the class path
// (a.b.Name -> a/b/Name.xml), once.
package atg.ui.xuill;

import atg.xcl.XclTemplate;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Xuill {
  private static final Map sTemplates = new HashMap();

  /** The template, or null if there is no such resource. */
  public static synchronized XclTemplate getTemplate(String pName) {
    XclTemplate template = (XclTemplate)sTemplates.get(pName);
    if (template == null) {
      String path = pName.replace('.', '/') + ".xml";
      try (InputStream in = Xuill.class.getClassLoader().getResourceAsStream(path)) {
        if (in == null)
          throw new IllegalArgumentException("No menu template " + path);
        template = new XclTemplate(pName, in);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new IllegalArgumentException("Bad menu template " + path, e);
      }
      sTemplates.put(pName, template);
    }
    return template;
  }
}
