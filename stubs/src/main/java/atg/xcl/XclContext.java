// Stand-in for the host platform's XclContext: the named elements (actions, the task, the menus) that
// a menu template builds for its owner.
package atg.xcl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XclContext {
  private final Map mElements = new LinkedHashMap();
  /** Menus in order: label to the element names of its items. */
  private final Map mMenus = new LinkedHashMap();

  public void putElement(String pName, Object pElement) {
    mElements.put(pName, pElement);
  }

  public Object getElement(String pName) {
    return mElements.get(pName);
  }

  public Map getElements() { return mElements; }

  /** Adds an item (an element name) to a menu. */
  public void addMenuItem(String pMenu, String pElementName) {
    List items = (List)mMenus.get(pMenu);
    if (items == null)
      mMenus.put(pMenu, items = new ArrayList());
    items.add(pElementName);
  }

  /** Menu label to the list of its items' element names. */
  public Map getMenus() { return mMenus; }
}
