/*
 * Builds the list of deployment targets offered by a workflow choice expression. initialize first
 * configures the fallback invalid token and then calls refreshTargetChoices. That method reads the
 * target map from the pwsClient tool and turns each entry into a token expression, after one blank
 * leading choice.
 */
package atg.ui.workflow.expression;

import atg.deployment.common.Constants;
import atg.ui.common.DevApp;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionUtils;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TokenExpression;
import atg.ui.pws.model.PWSClient;

import java.util.Iterator;
import java.util.Map;

public class DeploymentTargetChoiceExpression extends ChoiceExpression
implements Constants
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/workflow/expression/DeploymentTargetChoiceExpression.java#3 $$Change: 1174377 $";

  public static String DEPLOYMENT_SERVER_PATH = "/atg/epub/DeploymentServer";

  /**
   * Each instance has its own token, and initialize must set it up before refreshTargetChoices can
   * use it.
   */
  public TokenConstruct INVALID_TOKEN = new TokenConstruct();

  @Override
  public void initialize() {
    super.initialize();

    // setup invalid token construct
    INVALID_TOKEN.setDescription(ExpressionUtils.getExpressionResourceBundle().
                                 getString("noMatchingItem"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);

    // This call comes last because the empty-target case builds its only element from the
    // INVALID_TOKEN configured just above.
    refreshTargetChoices();
  }

  protected void refreshTargetChoices() {
    PWSClient pwsClient = (PWSClient)DevApp.getGlobalApp().getProjectModel().getTool("pwsClient");
    Map targets = pwsClient.getDeploymentTargets();

    // A null or empty map still yields one element, the invalid token, so the choice list is never
    // empty.
    if ((targets == null) || (targets.size() == 0)) {
      setElements(new Expression [] {INVALID_TOKEN.createExpression(getContext())});
      return;
    }

    // The array gets one extra slot for the blank entry. For example, 3 targets give 4 elements,
    // and the targets fill slots 1 to 3 through n+1.
    TokenExpression [] tokens = new TokenExpression[targets.size() + 1]; // leading "blank"
    TokenConstruct token = new TokenConstruct("");
    token.setDescription("              ");
    tokens[0] = token.createExpression(getContext());

    int n = 0;
    boolean queryWorkflowTargetByID = pwsClient.getQueryWorkflowTargetByID();
    // When querying by ID, the map key becomes the stored token value and the map value becomes
    // its label. Otherwise the map value serves as both.
    if(queryWorkflowTargetByID)
    {
      for ( Iterator i = targets.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry targetEntry = (Map.Entry)i.next();
          token = new TokenConstruct(targetEntry.getKey());
          token.setDescription((String)targetEntry.getValue());
          tokens[n+1] = token.createExpression(getContext());
          n++;
      }
    }
    else
    {
      for ( Iterator i = targets.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry target = (Map.Entry)i.next();
          token = new TokenConstruct(target.getValue());
          token.setDescription((String)target.getValue());
          tokens[n+1] = token.createExpression(getContext());
          n++;
      }
    }
    // Choices appear in the map's own iteration order.
    setElements((Expression [])tokens);
  }
}
