// Stand-in for the host platform's ServiceMap: a table of named components.
package atg.nucleus;

import java.util.Hashtable;

public class ServiceMap extends Hashtable {
}
