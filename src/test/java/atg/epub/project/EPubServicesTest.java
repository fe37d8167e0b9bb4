/*
 * Checks that the EPubServices component registers the repository-backed and bean-backed home sets
 * under their Homes names, and that the project and process services are reachable from it.
 * Components come from the global Nucleus and are compared by identity, so each must be one shared
 * instance.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.datamodel.Homes;
import atg.nucleus.Nucleus;


import org.junit.BeforeClass;
import org.junit.Test;

/** The start builds the data model; the project and process services bind themselves. */
public class EPubServicesTest {
  static Nucleus sNucleus;

  @BeforeClass
  public static void start() {
    sNucleus = Nucleus.getGlobalNucleus();
  }

  @Test
  public void startBuildsAndRegistersTheHomes() {
    // The Nucleus component and the static getServices result must be the same instance.
    EPubServices services = (EPubServices)sNucleus.resolveName("/atg/epub/project/EPubServices");
    assertNotNull(services);
    assertSame(services, EPubServices.getServices());

    EPubHomes persistent = ProjectConstants.getPersistentHomes();
    EPubHomes beans = ProjectConstants.getBeanHomes();
    // Lookup by registered name must return the same home sets that ProjectConstants gives.
    assertSame(persistent, Homes.getHomes("EPublishing/repository"));
    assertSame(beans, Homes.getHomes("EPublishing/bean"));
    // The persistent set holds repository implementations, the bean set holds bean
    // implementations.
    assertTrue(persistent.getProjectHome() instanceof _ProjectHome_ReposImpl);
    assertTrue(beans.getProjectHome() instanceof _ProjectHome_BeanImpl);
    // A typed getter and getHome with the full name must return the same home.
    assertSame(persistent.getTopologyDefHome(), persistent.getHome("EPublishing/repository/TopologyDefHome"));
    assertSame(beans.getSwitchTableMappingHome(), beans.getHome("EPublishing/bean/SwitchTableMappingHome"));
    // the enumerations are initialized with their stored codes
    assertEquals(Integer.valueOf(4), ProcessEnumStatus.getCompleted().mValue);
    assertEquals("Active", ProjectEnumStatus.getActive().toString());
  }

  @Test
  public void servicesBindThemselvesAndGiveTheirMessages() {
    EPubService projects = (EPubService)sNucleus.resolveName("/atg/epub/project/ProjectServices");
    EPubService processes = (EPubService)sNucleus.resolveName("/atg/epub/project/ProcessServices");
    assertSame(projects, EPubServices.getServices().getProjectService());
    assertSame(processes, EPubServices.getServices().getProcessService());
    // The argument is substituted into the InvalidWorkflowName message, so the formatted text must
    // contain it.
    String message = processes.getResource("InvalidWorkflowName", new String[] { "noSuchWorkflow" });
    assertTrue(message, message.contains("noSuchWorkflow"));
    assertNotNull(projects.getResource("ProjectNameIsNull"));
  }
}
