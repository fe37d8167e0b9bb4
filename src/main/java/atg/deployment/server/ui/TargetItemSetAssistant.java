package atg.deployment.server.ui;

import atg.ui.common.UIUtilities;
import atg.ui.expreditor.ExpressionUtils;
import atg.ui.expreditor.MutableTerminalExpression;
import atg.ui.expreditor.targeting.RepositoryItemSetAssistant;
import atg.ui.expreditor.targeting.RepositoryItemSetExpression;
import atg.ui.expreditor.targeting.TargetingExpressionContext;
import atg.ui.repository.RepositoryItemPicker;

import java.text.MessageFormat;

/**
 * Item set assistant whose picker offers only targets from the primary topology that are not
 * one-off.
 */
public class TargetItemSetAssistant extends RepositoryItemSetAssistant
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/ui/TargetItemSetAssistant.java#3 $$Change: 1174377 $";
  
  /**
   * Lets the user pick targetDef items and stores the chosen items in
   * the expression.
   * @param pExpression The instance of the Expression subclass that is
   * to be edited.
   */
  public void editExpression(MutableTerminalExpression pExpression)
  {
    // pExpression must be a RepositoryItemSetExpression, or this cast throws ClassCastException.
    RepositoryItemSetExpression rise =
      (RepositoryItemSetExpression) pExpression;
    String repositoryName = rise.getItemRepository();
    String[] itemTypes = rise.getItemTypes();
    
    // Starts with no option bits set, and only the multiple-selection bit may be added.
    int options = 0;


    // multiple selection
    if (rise.getAllowMultipleIds())
      options |= 4;
    
    // the list only offers targets of the primary topology that are not one-off
    RepositoryItemPicker picker =
        TargetDefRepositoryItemPicker.pickItem
        (UIUtilities.getEligibleDialogParent(this),
         MessageFormat.format(
             ExpressionUtils.getExpressionResourceBundle().getString(
                 "chooseRepositoryItems"),
                 new String[] {repositoryName}),
                 ((TargetingExpressionContext)rise.getContext()).getProjectModel(),
                 repositoryName, itemTypes,
                 options,
                 0,
                 null,
                 null,
                 rise.getRepositoryItemNodes());

    // A null picker means the user did not confirm, so the expression keeps its current items.
    if (picker != null)
      rise.setRepositoryItemNodes(
                                  picker.getRepositoryItems());
  }
}
