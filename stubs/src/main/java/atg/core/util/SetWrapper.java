// Stand-in for the host platform's SetWrapper: a live set view over another set, wrapping elements on read and unwrapping on write.
package atg.core.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public class SetWrapper extends AbstractSet {
  private final Set mWrapped;
  private final WrapperUnwrapper mWrapperUnwrapper;

  public SetWrapper(Set pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
    mWrapped = pWrapped;
    mWrapperUnwrapper = pWrapperUnwrapper;
  }

  public Set getWrapped() { return mWrapped; }

  public int size() { return mWrapped.size(); }

  public Iterator iterator() {
    final Iterator it = mWrapped.iterator();
    return new Iterator() {
      public boolean hasNext() { return it.hasNext(); }
      public Object next() { return mWrapperUnwrapper.wrap(it.next()); }
      public void remove() { it.remove(); }
    };
  }

  public boolean add(Object pValue) { return mWrapped.add(mWrapperUnwrapper.unwrap(pValue)); }

  public boolean remove(Object pValue) { return mWrapped.remove(mWrapperUnwrapper.unwrap(pValue)); }

  public boolean contains(Object pValue) { return mWrapped.contains(mWrapperUnwrapper.unwrap(pValue)); }
}
