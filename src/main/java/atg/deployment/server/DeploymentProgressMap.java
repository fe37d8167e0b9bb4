package atg.deployment.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * our custom version of LinkedHashMap that bounds the number of entries
 */
class DeploymentProgressMap extends LinkedHashMap {

  private static final int MAX_ENTRIES = 10;

  public DeploymentProgressMap(int initialCapacity) {
    super(initialCapacity);
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry eldest) {
    // The map keeps insertion order, so adding an 11th entry drops the oldest-inserted one and the
    // size stays at 10.
    return size() > MAX_ENTRIES;
  }

}
