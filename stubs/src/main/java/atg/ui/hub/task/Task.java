// Stand-in for the host platform's hub Task: a view of the hub, chosen by its key.
package atg.ui.hub.task;

import atg.xcl.XclContext;
import javax.swing.JComponent;

public interface Task {
  String getKey();
  /** Called each time the hub shows the task. */
  void startTask();
  JComponent getComponent();
  /** The task's menus and actions (may be null). */
  XclContext getMenuDefinition();
  void destroy();
}
