/*
 * Tests the scheduled task-info purger and the derived workflow property of process and project
 * items. Processes are made through the process home on the common workflow and then read back as
 * publishing repository items by processItem, so their persisted properties can be inspected. The
 * purger's scheduled task is called directly instead of waiting for the scheduler, and its enabled
 * flag is restored in a finally block so later tests find it enabled.
 */
package atg.epub.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.epub.PublishingTestNucleus;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.RepositoryItem;
import atg.service.scheduler.Scheduler;

import java.util.Set;

import org.junit.Test;

/** The task-info purger and the derived workflow property. */
public class TaskInfoPurgerTest {
  static final String COMMON = "/Common/commonWorkflow.wdl";

  /**
   * Reads the persisted item for the process by its id under the item type process.
   */
  private static RepositoryItem processItem(MutableRepository pRepository, atg.epub.project.Process pProcess)
    throws Exception {
    return pRepository.getItem(pProcess.getId(), "process");
  }

  @Test
  public void purgerClearsTheTaskInfosOfCompletedProcessesOnly() throws Exception {
    // The shared test Nucleus, which already started the purger and its schedule from the
    // configuration.
    Nucleus nucleus = PublishingTestNucleus.nucleus();
    MutableRepository repository = (MutableRepository)nucleus.resolveName("/atg/epub/PublishingRepository");
    TaskInfoPurger purger = (TaskInfoPurger)nucleus.resolveName("/atg/epub/workflow/TaskInfoPurger");
    // started from config/ on its schedule
    assertNotNull(((Scheduler)nucleus.resolveName("/atg/dynamo/service/Scheduler")).findScheduledJob("Task info purger"));

    atg.epub.project.Process done =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Done", COMMON);
    atg.epub.project.Process open =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Open", COMMON);
    // the workflow engine wrote the task infos of their workflows
    assertFalse(((Set)processItem(repository, done).getPropertyValue("taskInfos")).isEmpty());
    // Only done is completed; open stays running, so the purge below has to tell the two apart.
    done.complete();

    // A direct call with null scheduler and job, as if the schedule had fired.
    purger.doScheduledTask(null, null);
    assertTrue(((Set)processItem(repository, done).getPropertyValue("taskInfos")).isEmpty());
    assertFalse(((Set)processItem(repository, open).getPropertyValue("taskInfos")).isEmpty());

    // a disabled purger leaves them
    atg.epub.project.Process kept =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Kept", COMMON);
    kept.complete();
    // Disabled only around this one call; the finally block turns it back on even if the call
    // throws.
    purger.setEnabled(false);
    try {
      purger.doScheduledTask(null, null);
    }
    finally {
      purger.setEnabled(true);
    }
    // Kept was completed, yet its task infos survive, so the disabled run purged nothing.
    assertFalse(((Set)processItem(repository, kept).getPropertyValue("taskInfos")).isEmpty());
  }

  @Test
  public void workflowPropertyIsTheCurrentWorkflowInstance() throws Exception {
    Nucleus nucleus = PublishingTestNucleus.nucleus();
    MutableRepository repository = (MutableRepository)nucleus.resolveName("/atg/epub/PublishingRepository");
    atg.epub.project.Process process =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Derived", COMMON);
    RepositoryItem workflow = (RepositoryItem)processItem(repository, process).getPropertyValue("workflow");
    // The derived item is the workflow instance whose id the process records.
    assertEquals(process.getWorkflowId(), workflow.getRepositoryId());
    assertEquals(COMMON, workflow.getPropertyValue("processName"));
    // a project finds it through its process
    RepositoryItem project = repository.getItem(process.getProject().getId(), "project");
    // The project item resolves the same workflow instance through its process.
    assertEquals(process.getWorkflowId(), ((RepositoryItem)project.getPropertyValue("workflow")).getRepositoryId());
    // the property is derived, not stored
    WorkflowPropertyDescriptor descriptor = new WorkflowPropertyDescriptor("workflow");
    assertFalse(descriptor.isWritable());
    assertFalse(descriptor.isQueryable());
    // A derived property that is neither writable nor queryable.
    assertEquals(RepositoryItem.class, descriptor.getPropertyType());
    // a process without a workflow id has no workflow
    assertNull(descriptor.getPropertyValue((atg.repository.RepositoryItemImpl)repository.createItem("process"), null));
  }
}
