// Stand-in for the host platform's VirtualPath: a path in a virtual file system, kept as its list of names.
package atg.vfs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VirtualPath {
  private final String[] mNames;

  public VirtualPath(String pPath, String pSeparator) {
    List<String> names = new ArrayList<String>();
    if (pPath != null) {
      String sep = (pSeparator == null || pSeparator.length() == 0) ? "/" : pSeparator;
      int start = 0;
      while (start <= pPath.length()) {
        int end = pPath.indexOf(sep, start);
        if (end < 0) end = pPath.length();
        String name = pPath.substring(start, end);
        if (name.length() > 0 && !name.equals(".")) {
          if (name.equals("..")) {
            if (!names.isEmpty()) names.remove(names.size() - 1);
          } else {
            names.add(name);
          }
        }
        start = end + sep.length();
      }
    }
    mNames = names.toArray(new String[names.size()]);
  }

  public VirtualPath(String[] pNames) {
    mNames = pNames.clone();
  }

  public String[] getNames() {
    return mNames.clone();
  }

  public int getNameCount() {
    return mNames.length;
  }

  public String getName() {
    return mNames.length == 0 ? "" : mNames[mNames.length - 1];
  }

  public VirtualPath getParent() {
    if (mNames.length == 0) return null;
    return new VirtualPath(Arrays.copyOf(mNames, mNames.length - 1));
  }

  public VirtualPath append(String pName) {
    VirtualPath child = new VirtualPath(pName, "/");
    String[] names = Arrays.copyOf(mNames, mNames.length + child.mNames.length);
    System.arraycopy(child.mNames, 0, names, mNames.length, child.mNames.length);
    return new VirtualPath(names);
  }

  public VirtualPath append(VirtualPath pPath) {
    String[] names = Arrays.copyOf(mNames, mNames.length + pPath.mNames.length);
    System.arraycopy(pPath.mNames, 0, names, mNames.length, pPath.mNames.length);
    return new VirtualPath(names);
  }

  public boolean startsWith(VirtualPath pPrefix) {
    if (pPrefix.mNames.length > mNames.length) return false;
    for (int i = 0; i < pPrefix.mNames.length; i++)
      if (!pPrefix.mNames[i].equals(mNames[i])) return false;
    return true;
  }

  /** This path with the leading names of pBase taken off (this path itself when it is not below pBase). */
  public VirtualPath getPathRelativeTo(VirtualPath pBase) {
    if (!startsWith(pBase)) return this;
    return new VirtualPath(Arrays.copyOfRange(mNames, pBase.mNames.length, mNames.length));
  }

  /** The path written with the given separator, leading separator included. */
  public String getPath(String pSeparator) {
    StringBuilder sb = new StringBuilder();
    for (String name : mNames) sb.append(pSeparator).append(name);
    return sb.length() == 0 ? pSeparator : sb.toString();
  }

  public boolean equals(Object pOther) {
    return pOther instanceof VirtualPath && Arrays.equals(mNames, ((VirtualPath) pOther).mNames);
  }

  public int hashCode() {
    return Arrays.hashCode(mNames);
  }

  public String toString() {
    return getPath("/");
  }
}
