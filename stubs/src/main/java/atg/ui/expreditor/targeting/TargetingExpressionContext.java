// Stand-in for the host platform's TargetingExpressionContext: the expression context of targeting
// rules, with the client's project model.
package atg.ui.expreditor.targeting;

import atg.ui.common.model.ProjectModel;
import atg.ui.expreditor.ExpressionContext;

public class TargetingExpressionContext extends ExpressionContext {
  private final ProjectModel mProjectModel;

  public TargetingExpressionContext(ProjectModel pModel) {
    mProjectModel = pModel;
  }

  public ProjectModel getProjectModel() { return mProjectModel; }
}
