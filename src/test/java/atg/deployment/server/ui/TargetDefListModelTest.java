/*
 * Sets up an in-memory repository holding four targets and two topologies, one of them primary. It
 * then reads the target list through a TargetDefListModel built on a RepositoryClient over an
 * agent that holds the repository. The test checks the count, the listed names and a windowed
 * refresh.
 */
package atg.deployment.server.ui;

import static org.junit.Assert.assertEquals;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryImpl;
import atg.ui.repository.QueryExpressionPanel;
import atg.ui.repository.model.RepositoryAgentImpl;
import atg.ui.repository.model.RepositoryClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** The target picker's list offers only the primary topology's targets that are not one-off. */
public class TargetDefListModelTest {
  /**
   * Assigned at the start of the test method; both helpers below use it, so they can only be
   * called after it is set and started.
   */
  private RepositoryImpl mRepository;

  /**
   * Creates a targetDef item with a display name and a target type, adds it, and returns it so it
   * can be placed in a topology.
   */
  private MutableRepositoryItem target(String pName, String pType) throws Exception {
    MutableRepositoryItem t = mRepository.createItem("targetDef");
    t.setPropertyValue("displayName", pName);
    t.setPropertyValue("targetType", pType);
    mRepository.addItem(t);
    return t;
  }

  private void topology(boolean pPrimary, MutableRepositoryItem... pTargets) throws Exception {
    MutableRepositoryItem t = mRepository.createItem("topologyDef");
    t.setPropertyValue("primary", Boolean.valueOf(pPrimary));
    // The varargs array is stored as a list, which matches the list:targetDef type declared for
    // topologyDef.targets.
    t.setPropertyValue("targets", Arrays.asList(pTargets));
    mRepository.addItem(t);
  }

  @Test
  public void listsNonOneOffTargetsOfPrimaryTopology() throws Exception {
    mRepository = new RepositoryImpl();
    mRepository.setRepositoryName("topology");
    mRepository.setItemTypes(new String[] { "targetDef", "topologyDef" });
    Map types = new HashMap();
    types.put("targetDef.displayName", "string");
    types.put("targetDef.targetType", "string");
    types.put("topologyDef.primary", "boolean");
    types.put("topologyDef.targets", "list:targetDef");
    mRepository.setPropertyTypes(types);
    // Items can only be created once the item types and property types above are set and the
    // service is started.
    mRepository.startService();

    MutableRepositoryItem production = target("Production", "workflow");
    MutableRepositoryItem staging = target("Staging", "workflow");
    MutableRepositoryItem oneOff = target("Preview", "one-off");
    MutableRepositoryItem other = target("Elsewhere", "workflow");
    // Elsewhere is a workflow target but sits only in the non-primary topology, and Preview is
    // primary but one-off; both are left out, so 2 of the 4 targets should remain.
    topology(false, other);
    topology(true, production, staging, oneOff);

    RepositoryAgentImpl agent = new RepositoryAgentImpl();
    agent.setRepositories(new Repository[] { mRepository });
    // The second argument matches the name given to the repository above.
    TargetDefListModel model = new TargetDefListModel(new RepositoryClient(agent), "topology");
    QueryExpressionPanel query = new QueryExpressionPanel();
    query.setViewNames(new String[] { "targetDef" });

    assertEquals(2, model.getTotalItemCount(query));
    assertEquals(2, model.refresh(query));
    Set names = new HashSet();
    for (int i = 0; i < model.getSize(); i++)
      names.add(model.getElementAt(i).toString());
    assertEquals(new HashSet(Arrays.asList("Production", "Staging")), names);

    // Refreshing with the arguments 1 and 5 returns 1 of the 2 matching targets rather than both.
    assertEquals(1, model.refresh(query, 1, 5));
  }
}
