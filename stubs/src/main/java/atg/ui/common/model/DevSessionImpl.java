// Stand-in for the host platform's DevSessionImpl: the server-side session of a desktop client, known
// by its id (a setting; a new unique id if unset).
package atg.ui.common.model;

import atg.nucleus.GenericService;

import java.util.UUID;

public class DevSessionImpl extends GenericService {
  private String mId = UUID.randomUUID().toString();

  public String getId() { return mId; }
  public void setId(String pId) { mId = pId; }
}
