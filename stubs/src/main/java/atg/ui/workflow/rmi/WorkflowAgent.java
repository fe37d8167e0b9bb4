// Stand-in for the host platform's WorkflowAgent: the server's remote workflow agent (the desktop
// client's workflow editor is not part of this stand-in, so it declares no calls).
package atg.ui.workflow.rmi;

import java.rmi.Remote;

public interface WorkflowAgent extends Remote {
}
