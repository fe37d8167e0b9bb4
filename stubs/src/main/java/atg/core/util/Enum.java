// Stand-in for the host platform's Enum: named, ordered constants of a class, with a property editor that turns a name into its constant.
package atg.core.util;

import java.beans.PropertyEditorSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Enum implements Serializable {
  private static final Map<Class<?>, List<Enum>> sValues = new HashMap<Class<?>, List<Enum>>();

  private final String mName;
  private final int mOrdinal;

  protected Enum(String pName, int pOrdinal) {
    mName = pName;
    mOrdinal = pOrdinal;
    synchronized (sValues) {
      List<Enum> values = sValues.get(getClass());
      if (values == null) {
        values = new ArrayList<Enum>();
        sValues.put(getClass(), values);
      }
      values.add(this);
    }
  }

  public String getName() { return mName; }

  public int getOrdinal() { return mOrdinal; }

  public String toString() { return mName; }

  /** The constants created so far for the class, in creation order. */
  public static List<Enum> getValues(Class<?> pClass) {
    try {
      Class.forName(pClass.getName(), true, pClass.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      // the class is loaded already: it was passed in
    }
    synchronized (sValues) {
      List<Enum> values = sValues.get(pClass);
      return values == null ? new ArrayList<Enum>() : new ArrayList<Enum>(values);
    }
  }

  /** The constant of the class with the name, or null. */
  public static Enum forName(Class<?> pClass, String pName) {
    for (Enum e : getValues(pClass)) {
      if (e.getName().equals(pName)) return e;
    }
    return null;
  }

  /** Property editor for a subclass: names to constants and back. */
  public static abstract class EnumEditor extends PropertyEditorSupport {
    public abstract Class getEnumClass();

    public void setAsText(String pText) {
      if (pText == null || pText.trim().length() == 0) {
        setValue(null);
        return;
      }
      Enum e = forName(getEnumClass(), pText.trim());
      if (e == null) throw new IllegalArgumentException(pText + " is not a " + getEnumClass().getName());
      setValue(e);
    }

    public String getAsText() {
      Object v = getValue();
      return v == null ? null : ((Enum) v).getName();
    }

    public String[] getTags() {
      List<Enum> values = getValues(getEnumClass());
      String[] tags = new String[values.size()];
      for (int i = 0; i < tags.length; i++) tags[i] = values.get(i).getName();
      return tags;
    }
  }
}
