/*
 * Adapts the stored project target entity to the deployment server's own types. Most accessors
 * forward to the wrapped entity. Enum, surrogate, agent and table-mapping values are converted
 * both ways by wrapper-unwrapper helpers, and surrogate and primary questions go to the
 * TopologyManager singleton. Beyond forwarding, the class compares two targets by configuration,
 * checks the repository mappings against components resolved in the global Nucleus, and finds the
 * destination database name. Writing and removal are passed on to the entity.
 */
package atg.deployment.server.topology;

import atg.adapter.gsa.GSARepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.core.util.SetWrapper;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * Wraps a target definition of the deployment topology. Each accessor turns the entity's
 * EJBException into a DeploymentException.
 */
public class TargetDef {

  /** The entity read and written through this wrapper. */
  atg.epub.project.TargetDef mWrapped;

  /**
   * Package-private, so only classes of this package build wrappers. pDef is stored unchecked;
   * with a null entity every accessor throws NullPointerException, which the catch blocks don't
   * convert.
   */
  TargetDef(atg.epub.project.TargetDef pDef) {
    mWrapped = pDef;
  }

  /** The wrapped entity; declared here so TopologyManager.unwrapCollection finds it. */
  protected atg.epub.project.TargetDef getWrapped() {
    return mWrapped;
  }

  public String getID() throws DeploymentException {
    try {
      // Only EJBException is translated here and in the accessors below; any other runtime
      // exception from the entity passes through unchanged.
      return mWrapped.getId();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public String getDisplayName() throws DeploymentException {
    try {
      return mWrapped.getDisplayName();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setDisplayName(String pValue) throws DeploymentException {
    try {
      mWrapped.setDisplayName(pValue);
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public String getDescription() throws DeploymentException {
    try {
      return mWrapped.getDescription();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setDescription(String pValue) throws DeploymentException {
    try {
      mWrapped.setDescription(pValue);
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public TargetTypeEnum getType() throws DeploymentException {
    try {
      // A new converter is made on each call, and the cast needs wrap to return a TargetTypeEnum
      // for the entity's type value, else ClassCastException.
      return (TargetTypeEnum) new TargetTypeEnumWrapperUnwrapper().wrap(mWrapped.getTargetType());
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setType(TargetTypeEnum pValue) throws DeploymentException {
    try {
      mWrapped.setTargetType((atg.epub.project.TargetDefTargetType)
                             new TargetTypeEnumWrapperUnwrapper().unwrap(pValue));
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  /** A one-off target takes one-off deployments; any other is a workflow target. */
  public boolean isOneOff() throws DeploymentException {
    // A null type gives false here, as any type other than ONE_OFF does.
    return getType() == TargetTypeEnum.ONE_OFF;
  }

  public void setOneOff(boolean pValue) throws DeploymentException {
    // Passing false always writes WORKFLOW, so clearing the flag makes a target of any other type
    // a workflow target.
    setType(pValue ? TargetTypeEnum.ONE_OFF : TargetTypeEnum.WORKFLOW);
  }

  public boolean isFlagAgents() throws DeploymentException {
    try {
      return mWrapped.isFlagAgents();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setFlagAgents(boolean pValue) throws DeploymentException {
    try {
      mWrapped.setFlagAgents(pValue);
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public boolean isHalted() throws DeploymentException {
    try {
      return mWrapped.isHalted();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setHalted(boolean pValue) throws DeploymentException {
    try {
      mWrapped.setHalted(pValue);
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public String getInitialSnapshotName() throws DeploymentException {
    try {
      return mWrapped.getInitialSnapshotName();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setInitialSnapshotName(String pValue) throws DeploymentException {
    try {
      mWrapped.setInitialSnapshotName(pValue);
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  /** Source repository path to destination repository path. */
  public Map getDestinations() throws DeploymentException {
    try {
      return mWrapped.getDestinations();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setDestinations(Map pValue) throws DeploymentException {
    try {
      mWrapped.setDestinations(pValue);
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  /**
   * Source repository path to its table mapping (OnlineTableMapping or SwitchTableMapping). The
   * map is a copy that may be changed and given back to setRepositoryTableMappings.
   */
  public Map getRepositoryTableMappings() throws DeploymentException {
    try {
      // The result is never null: a null stored map gives an empty HashMap.
      // validateRepositoryTableMappings relies on this when it iterates the keys without a null
      // check.
      Map stored = mWrapped.getRepositoryTableMappings();
      Map result = new HashMap();
      if (stored != null) {
        TableMappingWrapperUnWrapper wrapper = new TableMappingWrapperUnWrapper();
        for (Iterator iter = stored.entrySet().iterator(); iter.hasNext();) {
          Map.Entry entry = (Map.Entry) iter.next();
          result.put(entry.getKey(), wrapper.wrap(entry.getValue()));
        }
      }
      return result;
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setRepositoryTableMappings(Map pValue) throws DeploymentException {
    try {
      // Null is stored as an empty map rather than as null. Any other map goes through
      // TopologyManager.unwrapMap, so a map read from the getter, whose values are wrapped, can be
      // passed straight back.
      mWrapped.setRepositoryTableMappings(pValue == null ? new HashMap() : TopologyManager.unwrapMap(pValue));
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  /** The agents of this target, a live set of AgentDef. */
  public Set getAgents() throws DeploymentException {
    try {
      return new SetWrapper(mWrapped.getAgents(), new AgentDefWrapperUnWrapper());
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setAgents(Set pValue) throws DeploymentException {
    try {
      // A set from getAgents gives back its underlying entity set directly. Any other set, for
      // example a plain HashSet of AgentDef, goes through unwrapCollection, and the result is cast
      // to Set.
      if (pValue instanceof SetWrapper) {
        mWrapped.setAgents(((SetWrapper) pValue).getWrapped());
      } else {
        mWrapped.setAgents((Set) TopologyManager.unwrapCollection(pValue));
      }
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  /** The primary target this surrogate target stands for, or null. */
  public TargetDef getSurrogateFor() throws DeploymentException {
    try {
      return (TargetDef) new TargetDefWrapperUnWrapper().wrap(mWrapped.getSurrogateFor());
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void setSurrogateFor(TargetDef pValue) throws DeploymentException {
    try {
      mWrapped.setSurrogateFor((atg.epub.project.TargetDef) new TargetDefWrapperUnWrapper().unwrap(pValue));
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  /** The surrogate target of this primary target, or null. */
  public TargetDef getSurrogate() throws DeploymentException {
    // Looked up through the topology manager because the entity has no surrogate property. The
    // link is stored only on the surrogate, as its surrogateFor.
    return TopologyManager.getTopologyManager().findSurrogateTarget(this);
  }

  public boolean isPrimary() throws DeploymentException {
    // Decided by the topology manager from this target's id; the target entity has no primary flag
    // of its own.
    return TopologyManager.getTopologyManager().isPrimaryTarget(getID());
  }

  /**
   * Compares configuration: name, description, type, flagAgents, destinations, table mappings
   * and agents paired by name. Not the id, surrogate link, halted state or initial snapshot.
   */
  public boolean functionallyEquals(TargetDef pTargetDef) throws DeploymentException {
    // Null is never functionally equal. The same entity is always equal, which skips reading any
    // fields.
    if (pTargetDef == null)
      return false;
    if (equals(pTargetDef))
      return true;
    // The first difference returns false at once, so the agent sets are only read when all plain
    // fields match; any getter can still throw DeploymentException.
    if (!same(getDisplayName(), pTargetDef.getDisplayName()))
      return false;
    if (!same(getDescription(), pTargetDef.getDescription()))
      return false;
    if (getType() != pTargetDef.getType())
      return false;
    if (isFlagAgents() != pTargetDef.isFlagAgents())
      return false;
    // Through sameMap, a target with a null destinations map matches one whose map is empty.
    if (!sameMap(getDestinations(), pTargetDef.getDestinations()))
      return false;
    // Both sides are freshly wrapped copies, so this result rests on the equals of the wrapped
    // table-mapping values.
    if (!sameMap(getRepositoryTableMappings(), pTargetDef.getRepositoryTableMappings()))
      return false;

    Collection thisAgents = getAgents();
    Collection otherAgents = pTargetDef.getAgents();
    // Different agent counts fail early, which avoids the nested search. Example: agents {A, B}
    // against {B', A'} pair A with A' and B with B' by name, then AgentDef.functionallyEquals
    // decides.
    if (thisAgents.size() != otherAgents.size())
      return false;
    for (Iterator iter = thisAgents.iterator(); iter.hasNext();) {
      AgentDef agent = (AgentDef) iter.next();
      AgentDef other = null;
      for (Iterator oIter = otherAgents.iterator(); oIter.hasNext();) {
        AgentDef candidate = (AgentDef) oIter.next();
        // The first candidate with the same display name is taken; with duplicate names the same
        // candidate is found each time.
        if (same(agent.getDisplayName(), candidate.getDisplayName())) {
          other = candidate;
          break;
        }
      }
      // An agent with no same-named counterpart, or one whose configuration differs, makes the
      // targets unequal.
      if (other == null || !agent.functionallyEquals(other))
        return false;
    }
    return true;
  }

  private static boolean same(Object pA, Object pB) {
    // Two nulls are the same; null and a value are not.
    return pA == null ? pB == null : pA.equals(pB);
  }

  private static boolean sameMap(Map pA, Map pB) {
    // Null and empty count alike. Example: null against an empty map gives true, and null against
    // {a=b} gives false. Two non-empty maps use Map.equals.
    boolean aEmpty = pA == null || pA.isEmpty();
    boolean bEmpty = pB == null || pB.isEmpty();
    if (aEmpty || bEmpty)
      return aEmpty == bEmpty;
    return pA.equals(pB);
  }

  /**
   * Each source must name a versioned repository (a RepositoryVersionContainer) and each
   * destination a mutable repository that is not versioned, as TopologyManager checks on import.
   */
  public void validateRepositoryMappings() throws DeploymentException {
    // With no destinations there is nothing to check, so this passes.
    Map destinations = getDestinations();
    if (destinations == null)
      return;
    // When there is no global Nucleus, resolve returns null for every name, so the first entry
    // fails the check below.
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    for (Iterator iter = destinations.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      Object source = resolve(nucleus, entry.getKey());
      Object dest = resolve(nucleus, entry.getValue());
      // Example: a source that resolves to a RepositoryVersionContainer and a destination that is
      // a plain MutableRepository pass. A destination that is itself versioned fails, as does a
      // name that resolves to nothing, since null fails every instanceof.
      boolean valid = source instanceof RepositoryVersionContainer
        && dest instanceof MutableRepository
        && !(dest instanceof VersionRepository)
        && !(dest instanceof RepositoryVersionContainer);
      // The first bad entry stops the loop, and the exception doesn't carry the entry's names.
      if (!valid)
        throw new DeploymentException("atg.deployment.common.Resources", "errorCreatingRepositoryMapping", null);
    }
  }

  private static Object resolve(Nucleus pNucleus, Object pName) {
    // Non-string names resolve to null instead of throwing. validateRepositoryMappings then counts
    // the entry as invalid, and getDatabaseName skips it.
    if (pNucleus == null || !(pName instanceof String))
      return null;
    return pNucleus.resolveName((String) pName);
  }

  /**
   * Each table mapping must belong to a mapped source repository, and each mapped source
   * repository must have a table mapping (direct SQL replication needs one per repository).
   */
  public void validateRepositoryTableMappings() throws DeploymentException {
    Map destinations = getDestinations();
    // Only destinations needs the empty-map default, because the table-mapping getter never
    // returns null.
    Map tableMappings = getRepositoryTableMappings();
    if (destinations == null)
      destinations = new HashMap();
    // First pass: a table mapping keyed by a source that has no destination entry is reported
    // through ResourceUtil.exception.
    for (Iterator iter = tableMappings.keySet().iterator(); iter.hasNext();) {
      Object source = iter.next();
      if (!destinations.containsKey(source))
        ResourceUtil.exception("NO_SRC_FOUND_IN_MAPPING", source, null);
    }
    // Second pass: a mapped source whose table mapping is absent or null is reported along with
    // the target's display name.
    for (Iterator iter = destinations.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      if (tableMappings.get(entry.getKey()) == null)
        ResourceUtil.exception("INFO_NO_MAPPING_DEFINED", entry.getKey(), getDisplayName());
    }
  }

  /**
   * The database name of the target's destination store: that of the first destination
   * repository that is a SQL repository, or null.
   */
  public String getDatabaseName() throws DeploymentException {
    // Destinations are walked in the map's iteration order, so with several SQL destinations that
    // order picks the result. Unresolvable destinations, non-SQL destinations, and SQL
    // destinations with no database name are skipped.
    Map destinations = getDestinations();
    if (destinations == null)
      return null;
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    for (Iterator iter = destinations.values().iterator(); iter.hasNext();) {
      Object dest = resolve(nucleus, iter.next());
      if (dest instanceof GSARepository) {
        String name = ((GSARepository) dest).getDatabaseName();
        if (name != null)
          return name;
      }
    }
    return null;
  }

  public void prepareInstanceForWrite() throws DeploymentException {
    try {
      mWrapped.prepareInstanceForWrite();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  public void writeInstance() throws DeploymentException {
    try {
      mWrapped.writeInstance();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    }
  }

  /**
   * The checked RemoveException is converted as well as EJBException, so callers handle only
   * DeploymentException.
   */
  public void remove() throws DeploymentException {
    try {
      mWrapped.remove();
    } catch (EJBException e) {
      throw new DeploymentException(e);
    } catch (RemoveException e) {
      throw new DeploymentException(e);
    }
  }

  /** Two wrappers are equal when they wrap equal entities. */
  public boolean equals(Object pObj) {
    // equals and hashCode both go to the wrapped entity, so they agree with each other;
    // functionallyEquals uses this as its shortcut.
    if (pObj instanceof TargetDef)
      return mWrapped.equals(((TargetDef) pObj).mWrapped);
    return false;
  }

  public int hashCode() {
    return mWrapped.hashCode();
  }

  public String toString() {
    // A DeploymentException while reading is swallowed, so toString never throws it; the text then
    // ends with whatever was appended before the failure.
    StringBuffer buf = new StringBuffer(getClass().getName()).append("(");
    try {
      buf.append("targetName: ").append(getDisplayName());
      buf.append("  agents: ").append(getAgents());
    } catch (DeploymentException e) {
    }
    return buf.append(")").toString();
  }
}
