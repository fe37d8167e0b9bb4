// Stand-in for the host platform's QueryDisplayComponent: the query a repository list shows: the item
// type (view) and, if any, a rule set (markup) the items must pass.
package atg.ui.repository;

public interface QueryDisplayComponent {
  String getViewName();
  /** Rule-set markup, or null to list every item of the view. */
  String getRuleSet();
}
