/*
 * Tests indexing driven by deployments and the reading of project properties for the index. The
 * first test adds its own listener after the configured ones and deploys a checked-in project
 * fully to Production. It then polls the recording invoker until it sees a new indexing job and
 * two recorded loader flags, and checks the job's contents and the order of the flags. The second
 * test creates a project holding an article and reads the project's display name through the
 * property accessor, first outside and then inside the project's workspace.
 */
package atg.epub.search.indexing;

import static org.junit.Assert.*;

import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.IncrementalLoader;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.search.core.RecordingSynchronizationInvoker;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;

/**
 * Deployments start indexing jobs on the search server (through the recording listener the server
 * registers, which switches change recording off during full deployments); project properties feed the index.
 */
public class IndexingDeploymentListenerTest {
  /**
   * The output config that the indexing job must list in both its bulk and its incremental sets.
   */
  static final String IOC = "/atg/search/ArticleIndexingOutputConfig";
  Nucleus mNucleus;
  VersionManager mVM;
  MutableRepository mContent;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mContent = (MutableRepository) mNucleus.resolveName("/atg/content/ContentRepository");
  }

  /**
   * Creates a process from the common workflow and adds a new article to its project. The article
   * is named after the project, and its version-manager URI, built from the manager's name, the
   * repository name, the item type and the new id, is added to the project as an asset.
   */
  Project projectWithArticle(String pName) throws Exception {
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess(pName, "/Common/commonWorkflow.wdl");
    Project project = process.getProject();
    MutableRepositoryItem item = mContent.createItem("article");
    item.setPropertyValue("name", pName);
    String id = mContent.addItem(item).getRepositoryId();
    project.addAsset(new String[] {VersionManagerURI.getURI(mVM.getName(), "ContentRepository", "article", id).getURIString()});
    return project;
  }

  @Test
  public void aFullDeploymentSwitchesRecordingOffAndBackOnAndStartsAnIndexingJob() throws Exception {
    RecordingSynchronizationInvoker invoker = (RecordingSynchronizationInvoker) mNucleus.resolveName("/atg/search/SynchronizationInvoker");
    // The job count before the deployment, so that the subList below scans only the jobs submitted
    // after it.
    int before = invoker.getJobs().size();
    final IncrementalLoader loader = ((IndexingOutputConfig) mNucleus.resolveName(IOC)).getIncrementalLoader();
    // The list is copy-on-write so the listener's adds and the polling loop's reads can happen on
    // different threads.
    final List<Boolean> recording = new CopyOnWriteArrayList<Boolean>(); // the loader's switch once the listeners heard 402, 2
    DeploymentEventListener watcher = new DeploymentEventListener() {
        public void deploymentEvent(DeploymentEvent pEvent) {
          // Records the loader's flag at each of the two states. The list's order is the order in
          // which the states were heard.
          if (pEvent.getNewState() == 402 || pEvent.getNewState() == 2)
            recording.add(loader.isRecordChangeEvents());
        }
      };
    Project project = DeploymentServerTestSupport.checkedInProject("indexed article");
    DeploymentServer server = (DeploymentServer) mNucleus.resolveName("/atg/epub/DeploymentServer");
    server.addDeploymentEventListener(watcher); // after the configured listeners
    try {
      server.getTargetByName("Production").deployProjects(new String[] {project.getId()}, true, null, "tester");
      Map<String, Object> job = null;
      // Polls for up to 30000 ms, sleeping 100 ms between scans, until an indexing job has
      // appeared and both flags are recorded. On timeout the loop simply ends and the assertions
      // below report what is missing.
      long deadline = System.currentTimeMillis() + 30000;
      while ((job == null || recording.size() < 2) && System.currentTimeMillis() < deadline) {
        // Keeps the last new job whose kind is "indexingJobs".
        for (Map<String, Object> j : invoker.getJobs().subList(before, invoker.getJobs().size()))
          if ("indexingJobs".equals(j.get("kind")))
            job = j;
        Thread.sleep(100);
      }
      assertNotNull("no indexing job was submitted", job);
      assertEquals("Production", job.get("name"));
      assertEquals("bulk", job.get("type")); // a full deployment
      assertTrue(((Set) job.get("bulk")).contains(IOC));
      assertTrue(((Set) job.get("incremental")).contains(IOC)); // the index loads incrementally
      assertFalse("the search server was not told of the changes", invoker.getChangeNotices().isEmpty());
      // The flag must be false at the first state heard and true at the second.
      assertEquals("recording is off during the full deployment and on after it", Arrays.asList(false, true), recording);
    }
    finally {
      // Unregisters the watcher even when an assertion fails, so it does not stay on the server
      // component.
      server.removeDeploymentEventListener(watcher);
    }
  }

  @Test
  public void projectPropertiesOfTheCurrentWorkspaceAreIndexed() throws Exception {
    ProjectPropertyAccessor accessor = (ProjectPropertyAccessor) mNucleus.resolveName("/atg/epub/search/ProjectPropertyAccessor");
    Project project = projectWithArticle("indexed project");
    // Takes the first article from an unconstrained query and reads it again by id. This needs at
    // least one article, which projectWithArticle has just added.
    RepositoryItem article = mContent.getItem(mContent.getView("article").executeQuery(
      mContent.getView("article").getQueryBuilder().createUnconstrainedQuery())[0].getRepositoryId(), "article");
    Context context = new Context();
    assertNull("outside a workspace there is no project", accessor.getTextPropertyValue(context, article, "project.$displayName"));
    // The project's workspace is pushed so the accessor can find the project. It is popped in the
    // finally block so the thread's working context does not carry it further.
    WorkingContext.pushDevelopmentLine(mVM.getWorkspaceByName(project.getWorkspace()));
    try {
      assertEquals("indexed project", accessor.getTextPropertyValue(context, article, "project.$displayName"));
      // The meta property value must agree with the text value.
      assertEquals("indexed project", accessor.getMetaPropertyValue(context, article, "project.$displayName", null));
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }
}
