// Stand-in for the host platform's indexing Context: the attributes an indexing run shares between property accessors.
package atg.repository.search.indexing;

import java.util.HashMap;
import java.util.Map;

public class Context {
  private final Map<String, Object> mAttributes = new HashMap<String, Object>();

  public Object getAttribute(String pName) {
    return mAttributes.get(pName);
  }

  public void setAttribute(String pName, Object pValue) {
    mAttributes.put(pName, pValue);
  }

  public void removeAttribute(String pName) {
    mAttributes.remove(pName);
  }

  public Map<String, Object> getAttributes() {
    return mAttributes;
  }
}
