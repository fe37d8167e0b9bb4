// Stand-in for the host platform's FormHashtable: a hashtable forms expose as a property.
package atg.droplet;

import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public class FormHashtable extends Hashtable {
  private static final long serialVersionUID = 1L;
}
