// Stand-in for the host platform's MapEntry: a plain key/value pair for Map.entrySet views.
package atg.core.util;

import java.util.AbstractMap;

public class MapEntry extends AbstractMap.SimpleEntry {
  public MapEntry(Object pKey, Object pValue) { super(pKey, pValue); }
}
