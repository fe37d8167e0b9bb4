/*
 * Exercises the repository-backed homes directly, without workflows. The tests create and write
 * beans, find them by key and through RQL finders, wrap repository items, and remove beans. Beans
 * come from create, are filled through setters and stored by writeInstance; finders return beans
 * over the stored items. Names, workspaces, targets and ids carry a nanoTime suffix so data left
 * by other tests or earlier runs doesn't match. Counts are compared with a count taken before the
 * test's own inserts.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The repository homes create, find, wrap and remove their beans, and run their RQL finders. */
public class RepositoryHomesTest {
  /**
   * The persistent home set, fetched once after EPubServices is started.
   */
  static EPubHomes sHomes;

  @BeforeClass
  public static void start() {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    nucleus.resolveName("/atg/epub/project/EPubServices");
    sHomes = ProjectConstants.getPersistentHomes();
  }

  /**
   * Appends the current nanoTime, e.g. epub-ws-123456789, to keep test values apart from data
   * already stored.
   */
  private static String unique(String pName) {
    return pName + "-" + System.nanoTime();
  }

  /**
   * create gives an unsaved bean; the setters fill it and writeInstance stores it, so finders can
   * see the project once this returns.
   */
  private static Project newProject(String pWorkspace, ProjectEnumStatus pStatus, String pName) throws Exception {
    Project project = sHomes.getProjectHome().create();
    project.setDisplayName(pName);
    project.setWorkspace(pWorkspace);
    project.setStatus(pStatus);
    project.writeInstance();
    return project;
  }

  @Test
  public void createFindWrapAndRemove() throws Exception {
    ProjectHome home = sHomes.getProjectHome();
    String workspace = unique("epub-ws");
    Project project = newProject(workspace, ProjectEnumStatus.getActive(), "Spring sale");
    String id = project.getId();

    // The bean is read back by key and must show the values written by newProject.
    Project found = home.findByPrimaryKey(id);
    assertEquals("Spring sale", found.getDisplayName());
    assertTrue(found.isEditable());        // the repository's default
    assertFalse(found.isCheckedIn());
    assertSame(ProjectEnumStatus.getActive(), found.getStatus());
    // The workspace name is unique, so the workspace finder must return this project.
    assertEquals(id, home.findProjectByWorkspaceName(workspace).getId());

    // The wrapper exposes its repository item; wrapping that item again, alone or in a list, must
    // give a bean with the same id.
    RepositoryItem item = ((RepositoryItemWrapper)found)._getRepositoryItem();
    assertEquals(id, home.wrapRepositoryItem(item).getId());
    List items = new ArrayList();
    items.add(item);
    assertEquals(id, ((Project)home.wrapRepositoryItems(items).iterator().next()).getId());

    // a change through one bean is seen through a bean found later
    found.setDescription("updated");
    // writeInstance is what carries the change to the item a later finder reads.
    found.writeInstance();
    assertEquals("updated", home.findById(id).getDescription());

    // After remove, findByPrimaryKey must throw ObjectNotFoundException rather than return null.
    home.remove(id);
    try {
      home.findByPrimaryKey(id);
      fail("removed project still found");
    }
    catch (ObjectNotFoundException expected) {
    }
  }

  @Test
  public void findForOneThrowsObjectNotFound() throws Exception {
    try {
      // Single-result finders throw ObjectNotFoundException when nothing matches.
      sHomes.getProjectHome().findProjectByWorkspaceName(unique("no-such-workspace"));
      fail("expected ObjectNotFoundException");
    }
    catch (ObjectNotFoundException expected) {
    }
    String id = unique("no-such-project");
    try {
      sHomes.getProcessHome().findProcessByPreviousProjectId(id);
      fail("expected ObjectNotFoundException");
    }
    catch (ObjectNotFoundException expected) {
      // The message names the property and the INCLUDES condition with the searched id.
      assertEquals("No process matches previousProjectIds INCLUDES " + id, expected.getMessage());
    }
  }

  @Test
  public void statusFindersTakeTagsRangeAndSortParameters() throws Exception {
    ProjectHome home = sHomes.getProjectHome();
    // read-only projects are the same items, seen through their own home
    int editable = sHomes.getReadOnlyProjectHome().countOfNonApprovedProjects();
    newProject(unique("ws"), ProjectEnumStatus.getActive(), "editable");
    assertEquals(editable + 1, sHomes.getReadOnlyProjectHome().countOfNonApprovedProjects());

    // Counting first keeps the checks true whatever Suspended projects already exist.
    int before = home.countProjectsByStatus("Suspended");
    String prefix = unique("sort");
    newProject(unique("ws"), ProjectEnumStatus.getSuspended(), prefix + "-b");
    newProject(unique("ws"), ProjectEnumStatus.getSuspended(), prefix + "-A");
    newProject(unique("ws"), ProjectEnumStatus.getSuspended(), prefix + "-c");
    // This project shares the prefix but not the status, so it must be absent from the Suspended
    // results.
    newProject(unique("ws"), ProjectEnumStatus.getError(), prefix + "-d");
    assertEquals(before + 3, home.countProjectsByStatus("Suspended"));

    List names = new ArrayList();
    // Only this run's prefixed names are kept, since other Suspended projects are sorted among
    // them.
    for (Iterator i = home.findProjectsByStatusSort("Suspended", 0, -1, "displayName").iterator(); i.hasNext();) {
      String name = ((Project)i.next()).getDisplayName();
      if (name.startsWith(prefix))
        names.add(name);
    }
    // ORDER BY ?3 CASE IGNORECASE
    assertEquals("[" + prefix + "-A, " + prefix + "-b, " + prefix + "-c]", names.toString());
    // RANGE ?1+?2
    assertEquals(2, home.findProjectsByStatus("Suspended", 1, 2).size());
    // Start 1 with count -1 returns every match but the first, e.g. 5 existing plus 3 new gives 7.
    assertEquals(before + 3 - 1, home.findProjectsByStatus("Suspended", 1, -1).size());
  }

  @Test
  public void processFindersUseLiveCollectionsAndIncludes() throws Exception {
    ProcessHome home = sHomes.getProcessHome();
    // A bare process from create; display name and status are set before writeInstance stores it.
    Process process = home.create();
    process.setDisplayName(unique("process"));
    process.setStatus(ProcessEnumStatus.getEdit());
    process.writeInstance();
    String oldProjectId = unique("prj");
    // previousProjectIds is the item's own list: adding to it is stored
    process.getPreviousProjectIds().add(oldProjectId);
    // No writeInstance follows the add, yet the INCLUDES finder must still match the added id.
    assertEquals(process.getId(), home.findProcessByPreviousProjectId(oldProjectId).getId());

    Project project = newProject(unique("ws"), ProjectEnumStatus.getActive(), "for process");
    // The project link is written before the finder by project id is queried.
    process.setProject(project);
    process.writeInstance();
    assertEquals(process.getId(), home.findProcessByProjectId(project.getId()).getId());

    // the task infos of a process, found by process name and segment
    ProcessTaskInfo info = sHomes.getProcessTaskInfoHome().create();
    info.setProcess(process);
    info.setProcessName(process.getDisplayName());
    info.setSegmentName("main");
    info.writeInstance();
    // The info is added to the process's own list and read back through a process found again by
    // key.
    process.getTaskInfos().add(info);
    assertEquals(info.getId(), sHomes.getProcessTaskInfoHome().findByProcessAndSegment(process.getDisplayName(), "main").getId());
    assertEquals(info.getId(), ((ProcessTaskInfo)home.findByPrimaryKey(process.getId()).getTaskInfos().iterator().next()).getId());

    // history is a list of History beans over the item's live list
    History history = sHomes.getHistoryHome().create();
    history.setAction("create");
    history.writeInstance();
    // The new process had no history, so index 0 holds this entry.
    process.getHistory().add(history);
    assertEquals("create", ((History)home.findByPrimaryKey(process.getId()).getHistory().get(0)).getAction());
  }

  @Test
  public void deploymentQueueAndLogFinders() throws Exception {
    // Both pending deployments share a unique target, so the queue finders see only these two.
    PendingDeploymentHome pending = sHomes.getPendingDeploymentHome();
    String target = unique("target");
    String projectId = unique("prj");
    PendingDeployment queued = pending.create();
    queued.setTargetID(target);
    // The finders tell the two apart by status: the item with 151 must come from
    // findFirstDeploymentInQueue and the one with 100 from findCurrentDeployment.
    queued.setStatus(151);
    queued.setProjectIDs(new String[] { unique("other"), projectId });
    queued.writeInstance();
    PendingDeployment running = pending.create();
    running.setTargetID(target);
    running.setStatus(100);
    running.writeInstance();

    assertEquals(queued.getId(), pending.findFirstDeploymentInQueue(target).getId());
    assertEquals(running.getId(), pending.findCurrentDeployment(target).getId());
    // projectIDs is multi-valued: the project queries match one of its values
    Collection forProject = pending.findAllPendingDeploymentsForProjects(new String[] { projectId }, 0, -1);
    assertEquals(1, forProject.size());
    // An id that matches nothing adds nothing, so the count stays 1.
    assertEquals(1, pending.countOfAllPendingDeploymentsForProjects(new String[] { projectId, unique("none") }));

    DeploymentLogHome logs = sHomes.getDeploymentLogHome();
    long now = System.currentTimeMillis();
    // The three logs end 0, 1 and 2 minutes before now.
    for (int i = 0; i < 3; i++) {
      DeploymentLog log = logs.create();
      log.setTargetName(target);
      log.setEndTime(new Timestamp(now - i * 60000L));
      log.writeInstance();
    }
    // The cutoff is 90 seconds back, so only the logs ending 0 and 60 seconds ago fall after it,
    // giving a count of 2.
    java.util.Date since = new Timestamp(now - 90000L);
    assertEquals(2, logs.countByTargetSinceDate(target, since));
    Collection recent = logs.findByTargetSinceDate(target, since, 0, 10);
    Iterator i = recent.iterator();
    // ORDER BY endTime: the older first
    assertTrue(((DeploymentLog)i.next()).getEndTime().getTime() < ((DeploymentLog)i.next()).getEndTime().getTime());
  }

  @Test
  public void mapKeyPathFinders() throws Exception {
    String target = unique("t");
    Project deployed = newProject(unique("ws"), ProjectEnumStatus.getCompleted(), "deployed");
    // The maps are changed in place and stored by writeInstance; the other project has a different
    // value under the same target, so the status finder must return only deployed.
    deployed.getDeploymentStatuses().put(target, Integer.valueOf(4));
    deployed.getDeploymentSnapshots().put(target, unique("snap"));
    deployed.writeInstance();
    Project other = newProject(unique("ws"), ProjectEnumStatus.getCompleted(), "approved");
    other.getDeploymentStatuses().put(target, Integer.valueOf(2));
    other.writeInstance();

    ProjectHome home = sHomes.getProjectHome();
    Collection found = home.findByDeploymentStatus(target, Integer.valueOf(4), 0, -1);
    assertEquals(1, found.size());
    assertEquals(deployed.getId(), ((Project)found.iterator().next()).getId());
    String snapshot = (String)deployed.getDeploymentSnapshots().get(target);
    // This finder takes only the snapshot id, without a target.
    assertEquals(deployed.getId(), home.findProjectByDeploymentSnapshot(snapshot).getId());
  }

  @Test
  public void writingAFoundBeanByPropertyName() throws Exception {
    Project project = newProject(unique("ws"), ProjectEnumStatus.getActive(), "found");
    Project found = sHomes.getProjectHome().findByPrimaryKey(project.getId());
    // setPropertyValue prepares the bean for writing first, as the typed setters do
    ((RepositoryItemWrapper)found).setPropertyValue("description", "x");
    found.writeInstance();
    // A bean found again must read the description written by property name.
    assertEquals("x", sHomes.getProjectHome().findById(project.getId()).getDescription());
  }
}
