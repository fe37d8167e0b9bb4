/*
 * Tests a droplet resolved from the global Nucleus that takes a file name in its value parameter
 * and renders its output parameter with the name's MIME type and that type's two halves. The
 * render helper builds a fresh request for each call, services the droplet, and fails unless
 * exactly one open parameter, output, was rendered. Each assertion therefore reads only the
 * parameters set for that single render.
 */
package atg.epub.droplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.util.List;

import org.junit.Test;

public class FileExtensionMimeTyperTest {

  /**
   * A null pValue leaves value unset rather than adding it. The helper hands back the one rendered
   * parameter, so callers read topLevel and subType from the same render as mimeType.
   */
  private DynamoHttpServletRequest.ServicedParameter render(FileExtensionMimeTyper pDroplet, String pValue)
    throws Exception {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    if (pValue != null)
      request.addQueryParameter("value", pValue);
    pDroplet.service(request, new DynamoHttpServletResponse());
    List<DynamoHttpServletRequest.ServicedParameter> rendered = request.getServicedParameters();
    assertEquals(1, rendered.size());
    assertEquals("output", rendered.get(0).getName());
    return rendered.get(0);
  }

  @Test
  public void splitsTheMimeTypeOfAFileName() throws Exception {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    FileExtensionMimeTyper droplet = (FileExtensionMimeTyper) nucleus.resolveName("/atg/epub/droplet/FileExtensionMimeTyper");

    DynamoHttpServletRequest.ServicedParameter output = render(droplet, "/images/logo.png");
    assertEquals("image/png", output.getParameter("mimeType"));
    assertEquals("image", output.getParameter("topLevel"));
    assertEquals("png", output.getParameter("subType"));

    // index.jsp maps to dynamo-internal/html, and topLevel is the part before the slash; subType
    // is not checked for this name.
    output = render(droplet, "index.jsp");
    assertEquals("dynamo-internal/html", output.getParameter("mimeType"));
    assertEquals("dynamo-internal", output.getParameter("topLevel"));
  }

  @Test
  public void rendersOutputWithoutTypesForAnUnknownOrMissingName() throws Exception {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    FileExtensionMimeTyper droplet = (FileExtensionMimeTyper) nucleus.resolveName("/atg/epub/droplet/FileExtensionMimeTyper");

    DynamoHttpServletRequest.ServicedParameter output = render(droplet, "notes.unknownext");
    assertNull(output.getParameter("mimeType"));
    assertNull(output.getParameter("topLevel"));
    assertNull(output.getParameter("subType"));

    // With no value at all, output is still rendered but carries no parameters. In the unknown
    // extension case above, the three named parameters read as null.
    output = render(droplet, null);
    assertEquals(0, output.getParameters().size());
  }
}
