// Stand-in for the host platform's ContributePreferencePages: a module's pages for the Preferences
// dialog.
package atg.ui.common.model;

import java.util.List;

public interface ContributePreferencePages {
  /** The DefaultPreferencesPage instances of this module. */
  List getPreferencePages();
}
