/*
 * Runs the recurring deployment service's scheduled task directly, outside any scheduler. The
 * first test checks that only a project approved for Production gets deployed. The second test
 * sets the transaction manager to null and checks that the run still ends instead of retrying
 * forever. Each test restores the service settings it changes, in finally or right after the run.
 */
package atg.deployment.server.queue;

import static org.junit.Assert.*;

import atg.deployment.common.Constants;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import org.junit.Test;

/** The recurring deployment deploys the projects approved for its targets, as its user. */
public class RecurringDeploymentServiceTest {
  @Test
  public void approvedProjectsAreDeployedOnTheSchedulesTask() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    DeploymentServer server = (DeploymentServer) nucleus.resolveName("/atg/epub/DeploymentServer");
    RecurringDeploymentService service =
      (RecurringDeploymentService) nucleus.resolveName("/atg/epub/deployment/RecurringDeploymentService");
    Target target = server.getTargetByName("Production");
    Project approved = DeploymentServerTestSupport.checkedInProject("Approved article");
    String article = DeploymentServerTestSupport.sLastArticleId;
    // Marks only this project approved for Production; the next project stays unapproved and must
    // not be deployed.
    approved.updateDeploymentStatuses(target.getID(), Constants.APPROVED_FOR_TARGET);
    Project notApproved = DeploymentServerTestSupport.checkedInProject("Waiting article");

    boolean forceFull = service.isForceFull();
    // The previous forceFull value is saved above and restored in finally, so other users of the
    // shared service keep their setting.
    service.setForceFull(true); // whatever the target holds already
    try {
      service.performScheduledTask(null, null);
    }
    finally {
      service.setForceFull(forceFull);
    }
    // awaitLive returns non-null once the article can be read from the live repository.
    assertNotNull("the approved project was not deployed", DeploymentServerTestSupport.awaitLive(article));
    assertEquals(0, server.getPendingDeploymentsForProject(notApproved.getId()).length);
  }

  @Test
  public void aTransactionThatCannotBeginSkipsItsTarget() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    RecurringDeploymentService service =
      (RecurringDeploymentService) nucleus.resolveName("/atg/epub/deployment/RecurringDeploymentService");
    javax.transaction.TransactionManager tm = service.getTransactionManager();
    // Without a transaction manager every begin fails, which is the case under test.
    service.setTransactionManager(null);
    service.setLoggingError(false); // each failed begin is logged
    // Run on its own thread so a run that never ends cannot block the test; join gives it 30 s.
    Thread run = new Thread(() -> service.performScheduledTask(null, null));
    run.start();
    run.join(30000);
    // Captured before the manager is restored, since restoring it lets a retrying run finish and
    // would hide the hang.
    boolean running = run.isAlive();
    service.setTransactionManager(tm); // a run still retrying the begin then goes on
    service.setLoggingError(true);
    assertFalse("the run did not end", running);
  }
}
