// Stand-in for the host platform's expression editor strings.
package atg.ui.expreditor;

import java.util.ListResourceBundle;

public class ExpressionResources extends ListResourceBundle {
  protected Object[][] getContents() {
    return new Object[][] {
      { "noMatchingItem", "(no matching item)" },
      { "chooseRepositoryItems", "Choose items of {0}" },
    };
  }
}
