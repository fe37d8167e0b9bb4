// Stand-in for the host platform's ArraySorter: sorts an array copy by a given order.
package atg.core.util;

import java.util.Arrays;
import java.util.Comparator;

public class ArraySorter {
  public static final Comparator STRING_ORDER = new Comparator() {
    public int compare(Object a, Object b) { return String.valueOf(a).compareTo(String.valueOf(b)); }
  };

  public static Object[] sort(Object[] pArray, Comparator pOrder) {
    if (pArray == null) return null;
    Object[] copy = (Object[]) java.lang.reflect.Array.newInstance(pArray.getClass().getComponentType(), pArray.length);
    System.arraycopy(pArray, 0, copy, 0, pArray.length);
    Arrays.sort(copy, pOrder);
    return copy;
  }
}
