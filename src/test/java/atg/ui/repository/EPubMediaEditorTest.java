/*
 * These tests check which card EPubMediaEditor shows for each item type, with no display needed.
 * setUp builds an in-memory RepositoryImpl with an epub-media type, three media subtypes and an
 * unrelated "other" type. Each test creates items there and passes them one after another to a
 * single editor through setBean, then reads the visible card, the fields and the valid action
 * types.
 */
package atg.ui.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The media editor shows the card of the item's media type (no display needed). */
public class EPubMediaEditorTest {
  private RepositoryImpl mRepository;

  @Before
  public void setUp() throws Exception {
    mRepository = new RepositoryImpl();
    mRepository.setRepositoryName("media");
    // Each subtype entry names epub-media after the colon; the subtypes only declare their own
    // property, yet their items are given a name, as in the item helper.
    mRepository.setItemTypes(new String[] { "epub-media", "epub-media-external:epub-media",
      "epub-media-internal-text:epub-media", "epub-media-internal-binary:epub-media", "other" });
    Map types = new HashMap();
    types.put("epub-media.name", "string");
    types.put("epub-media-external.url", "string");
    types.put("epub-media-internal-text.data", "string");
    // Binary data is typed as an array, which fits the byte[] passed for the binary item.
    types.put("epub-media-internal-binary.data", "array");
    mRepository.setPropertyTypes(types);
    // Started only after the types are set, so items can be created from them.
    mRepository.startService();
  }

  /**
   * Creates an item, sets its name and, when pData is not null, its data, then adds it; types
   * without a data property are called with null.
   */
  private MutableRepositoryItem item(String pType, String pName, Object pData) throws Exception {
    MutableRepositoryItem item = mRepository.createItem(pType);
    item.setPropertyValue("name", pName);
    if (pData != null)
      item.setPropertyValue("data", pData);
    mRepository.addItem(item);
    return item;
  }

  @Test
  public void switchesCardsByItemType() throws Exception {
    EPubMediaEditor editor = new EPubMediaEditor();

    // One editor is reused for every type, so the checks show it switching cards and not just its
    // first layout.
    editor.setBean(item("epub-media-internal-text", "readme.txt", "Hello"));
    assertEquals("internalTextPanel", editor.getVisibleCardName());
    assertEquals("Hello", editor.mBigStringText.getText());
    // The valid action types hold only the bean's own type.
    assertArrayEquals(new String[] { "epub-media-internal-text" }, editor.getValidActionTypes());

    editor.setBean(item("epub-media-internal-binary", "logo.gif", new byte[] { 1, 2, 3 }));
    assertEquals("internalBinaryPanel", editor.getVisibleCardName());
    // 3 is the length of the bytes {1, 2, 3} given to the item.
    assertEquals(3, editor.mImageEditor.getImageBytes().length);
    assertEquals("logo.gif", editor.mImageEditor.getFileName());

    editor.setBean(item("epub-media-external", "site", null));
    assertEquals("externalPanel", editor.getVisibleCardName());
    assertArrayEquals(new String[] { "epub-media-external" }, editor.getValidActionTypes());
  }

  @Test
  public void plainMediaAndOtherTypesShowBlankCard() throws Exception {
    EPubMediaEditor editor = new EPubMediaEditor();
    editor.setBean(item("epub-media", "plain", null));
    assertEquals("blankPanel", editor.getVisibleCardName());
    assertArrayEquals(new String[] { "epub-media" }, editor.getValidActionTypes());

    editor.setBean(item("other", "x", null));
    // A non-media item gives media type -1 and falls back to the blank card.
    assertEquals(-1, editor.mMediaEditorModel.getMediaType());
    assertEquals("blankPanel", editor.getVisibleCardName());
  }
}
