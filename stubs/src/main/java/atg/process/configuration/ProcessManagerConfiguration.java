// Stand-in for the host platform's ProcessManagerConfiguration: the settings of a process manager
// that the desktop client reads over RMI.
package atg.process.configuration;

import java.io.Serializable;

public class ProcessManagerConfiguration implements Serializable {
}
