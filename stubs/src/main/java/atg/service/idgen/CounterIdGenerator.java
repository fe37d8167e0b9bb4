// Stand-in for the host platform's id generator component: in-memory counters per id space
// (a space is made on first use, starting at 1, with no prefix or suffix).
package atg.service.idgen;

import java.util.HashMap;
import java.util.Map;

import atg.nucleus.GenericService;

public class CounterIdGenerator extends GenericService implements IdGenerator {
  private final Map mSpaces = new HashMap();

  public synchronized IdSpace getIdSpace(String pName) {
    IdSpace s = (IdSpace)mSpaces.get(pName);
    if (s == null)
      mSpaces.put(pName, s = new IdSpace(pName, 1, null, null));
    return s;
  }

  public long generateLongId(String pIdSpace) throws IdGeneratorException {
    return getIdSpace(pIdSpace).next();
  }

  public String generateStringId(String pIdSpace) throws IdGeneratorException {
    IdSpace s = getIdSpace(pIdSpace);
    return (s.getPrefix() == null ? "" : s.getPrefix()) + s.next() + (s.getSuffix() == null ? "" : s.getSuffix());
  }
}
