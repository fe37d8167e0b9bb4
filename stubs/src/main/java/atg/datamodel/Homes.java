// Stand-in for the host platform's Homes: a named set of EJB-style homes, registered by name for lookup.
package atg.datamodel;

import java.util.HashMap;
import java.util.Map;

public class Homes {
  private static final Map<String, Homes> sHomes = new HashMap<String, Homes>();
  private final Map<String, Object> mHomes = new HashMap<String, Object>();

  /** Registers one home of this set under its name. */
  public void registerHome(String pName, Object pHome) {
    synchronized (mHomes) {
      mHomes.put(pName, pHome);
    }
  }

  /** The home registered under the name in this set, or null. */
  public Object getHome(String pName) {
    synchronized (mHomes) {
      return mHomes.get(pName);
    }
  }

  /** Registers this set under the name. */
  public void register(String pName) {
    synchronized (sHomes) {
      sHomes.put(pName, this);
    }
  }

  /** The set registered under the name, or null. */
  public static Homes getHomes(String pName) {
    synchronized (sHomes) {
      return sHomes.get(pName);
    }
  }
}
