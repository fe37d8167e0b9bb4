// Stand-in for the host platform's ListWrapper: a live list view over another list, wrapping elements on read and unwrapping on write.
package atg.core.util;

import java.util.AbstractList;
import java.util.List;

public class ListWrapper extends AbstractList {
  private final List mWrapped;
  private final WrapperUnwrapper mWrapperUnwrapper;

  public ListWrapper(List pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
    mWrapped = pWrapped;
    mWrapperUnwrapper = pWrapperUnwrapper;
  }

  public List getWrapped() { return mWrapped; }

  public Object get(int pIndex) { return mWrapperUnwrapper.wrap(mWrapped.get(pIndex)); }

  public int size() { return mWrapped.size(); }

  public Object set(int pIndex, Object pValue) {
    return mWrapperUnwrapper.wrap(mWrapped.set(pIndex, mWrapperUnwrapper.unwrap(pValue)));
  }

  public void add(int pIndex, Object pValue) { mWrapped.add(pIndex, mWrapperUnwrapper.unwrap(pValue)); }

  public Object remove(int pIndex) { return mWrapperUnwrapper.wrap(mWrapped.remove(pIndex)); }

  public boolean contains(Object pValue) { return mWrapped.contains(mWrapperUnwrapper.unwrap(pValue)); }

  public int indexOf(Object pValue) { return mWrapped.indexOf(mWrapperUnwrapper.unwrap(pValue)); }
}
