// Stand-in for the host platform's ExpressionUtils: the expression editor's resource bundle.
package atg.ui.expreditor;

import java.util.ResourceBundle;

public class ExpressionUtils {
  public static ResourceBundle getExpressionResourceBundle() {
    return ResourceBundle.getBundle("atg.ui.expreditor.ExpressionResources");
  }
}
