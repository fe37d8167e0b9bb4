// Stand-in for the host platform's profile PropertyManager: the names of the profile properties.
package atg.userprofiling;

import atg.nucleus.GenericService;

public class PropertyManager extends GenericService {
  private String mLoginPropertyName = "login";

  public String getLoginPropertyName() { return mLoginPropertyName; }
  public void setLoginPropertyName(String pName) { mLoginPropertyName = pName; }
}
