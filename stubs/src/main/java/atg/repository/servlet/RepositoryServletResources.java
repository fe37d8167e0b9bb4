// Stand-in for the host platform's RepositoryServletResources: the messages of the repository form handlers.
package atg.repository.servlet;

import java.util.ListResourceBundle;

public class RepositoryServletResources extends ListResourceBundle {
  protected Object[][] getContents() {
    return new Object[][] {
      { "invalidItemType", "The item type \"{0}\" is not in the repository {1}." },
      { "queryFailed", "The search for items of type {0} failed." },
      { "multItemTypeDisallow", "A count query can search only one item type." },
      { "emptySearchValuesDisallow", "Please enter something to search for." },
    };
  }
}
