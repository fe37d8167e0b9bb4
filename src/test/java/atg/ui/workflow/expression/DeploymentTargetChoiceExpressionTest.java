/*
 * Checks that DeploymentTargetChoiceExpression lists the server's deployment targets, reached over
 * RMI, with no display needed. A DevApp loaded with the PWS tools module gives the targets through
 * its PWS client. Once initialized, the choice must hold a blank entry and then one entry for each
 * target name.
 */
package atg.ui.workflow.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.ui.common.DevApp;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RmiDevClient;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionContext;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.TokenExpression;
import atg.ui.pws.model.ClientServerFixture;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** The deployment target choice lists the server's targets over RMI (no display needed). */
public class DeploymentTargetChoiceExpressionTest {
  @Test
  public void choicesAreBlankThenTheServersTargets() throws Exception {
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    DevApp app = new DevApp(new ProjectModel(new RmiDevClient("localhost", ClientServerFixture.port())));
    app.loadModule("atg.ui.pws.PWSTools");
    // The map's values are the target names that the choice must list.
    Map targets = ((atg.ui.pws.model.PWSClient)app.getProjectModel().getTool("pwsClient")).getDeploymentTargets();
    // At least one target is required; with none, the count check below would pass on the blank
    // entry alone.
    assertFalse(targets == null || targets.isEmpty());

    DeploymentTargetChoiceExpression choice = new DeploymentTargetChoiceExpression();
    choice.setContext(new ExpressionContext());
    choice.initialize();

    Expression[] elements = choice.getElements();
    // One element per target plus the leading blank; for example, 2 targets give 3 elements.
    assertEquals(targets.size() + 1, elements.length);
    assertEquals("", ((TokenExpression)elements[0]).getValue());
    Set names = new HashSet();
    // Names are gathered into a set, so the order of the targets is not checked.
    for (int i = 1; i < elements.length; i++)
      names.add(((TokenExpression)elements[i]).getValue());
    // queryWorkflowTargetByID is false in the configuration: targets are chosen by name.
    assertEquals(new HashSet(targets.values()), names);
    // The first target must be a valid token, not an InvalidTokenExpression.
    assertFalse(elements[1] instanceof InvalidTokenExpression);
  }
}
