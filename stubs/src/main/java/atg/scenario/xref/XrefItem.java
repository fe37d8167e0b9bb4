// Stand-in for the host platform's XrefItem: an item that refers to a scenario, as the desktop
// client lists them over RMI.
package atg.scenario.xref;

import java.io.Serializable;

public class XrefItem implements Serializable {
}
