/*
 * Tests the asset-editing context stack and the asset picker that stores its results beside it.
 * The AssetInfo resolved in a session's first request sees the changes made by forms in later
 * requests on that session. A push raises its level from 1 to 2 and records the item type and
 * component path. A pop back to level 1 leaves no picked asset. The picker stores the picked URIs
 * and result property names as AssetInfo attributes, and an unknown action number becomes a form
 * exception.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ContextFormHandlerTest {
  private Nucleus mNucleus;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
  }

  @After
  public void tearDown() throws Exception {
    // No logout here, as these tests never log in.
    WebTestSupport.endRequest();
  }

  /**
   * Starts a new request on the given session and sets only the operation; the caller sets the
   * rest and calls handleContextAction.
   */
  private ContextFormHandler contextForm(HttpSession pSession, int pOp) {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(pSession);
    ContextFormHandler form = (ContextFormHandler) request.resolveName("/atg/epub/servlet/ContextFormHandler");
    form.setContextOp(pOp);
    return form;
  }

  @Test
  public void pushesAndPopsTheAssetEditingContext() throws Exception {
    DynamoHttpServletRequest first = WebTestSupport.startRequest(null);
    HttpSession session = first.getSession();
    AssetInfo info = (AssetInfo) first.resolveName("/atg/epub/servlet/AssetInfo");
    // A fresh session begins at context level 1.
    assertEquals(1, info.getContextLevel());

    ContextFormHandler form = contextForm(session, AssetInfo.CONTEXT_PUSH);
    form.setAssetURI("vm:/VersionManagerService/repository/ContentRepository/article/a1");
    form.setItemType("article");
    form.setComponentPath("/atg/content/ContentRepository");
    // ServletUtil's current request is the one contextForm just started, so the handler runs in
    // the shared session.
    form.handleContextAction(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    assertEquals(2, info.getContextLevel());
    assertEquals("article", info.getContext().getAttribute("itemType"));
    assertEquals("/atg/content/ContentRepository", info.getContext().getAttribute("componentPath"));

    form = contextForm(session, AssetInfo.CONTEXT_POP);
    // For a pop, the level given is the one to return to.
    form.setContextLevel(1);
    form.handleContextAction(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    assertEquals(1, info.getContextLevel());
    assertNull("no asset was picked in the popped context", info.getContext().getAttribute("newAssetID"));
  }

  @Test
  public void thePickerKeepsThePickedAssetsForTheEditingContext() throws Exception {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    AssetPickerFormHandler picker = (AssetPickerFormHandler) request.resolveName("/atg/epub/servlet/AssetPickerFormHandler");
    // The pipe-separated string becomes two URIs, kept in the order given.
    picker.setPipeDelimitedAssetList("vm:/a/1|vm:/a/2");
    picker.setAssetPropertyName("related");
    picker.setResultProperties(new String[] { "name" });
    picker.handleAction(request, request.getResponse());
    assertEquals(0, picker.getFormExceptions().size());
    AssetInfo info = (AssetInfo) request.resolveName("/atg/epub/servlet/AssetInfo");
    assertArrayEquals(new String[] { "vm:/a/1", "vm:/a/2" }, (String[]) info.getAttribute("assetPickerURIResults"));
    assertArrayEquals(new String[] { "name" }, (String[]) info.getAttribute("assetPickerPropertyResults"));

    // A second request on the same session; action type 99 matches no action the picker knows.
    request = WebTestSupport.startRequest(request.getSession());
    picker = (AssetPickerFormHandler) request.resolveName("/atg/epub/servlet/AssetPickerFormHandler");
    picker.setActionType(99);
    picker.handleAction(request, request.getResponse());
    assertEquals("Unknown action.", ((Throwable) picker.getFormExceptions().get(0)).getMessage());
  }
}
