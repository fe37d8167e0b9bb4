// Stand-in for the host platform's SecurityConfiguration: the user authority, the security policy
// and the rights understood when parsing ACLs.
package atg.security;

import java.util.HashMap;
import java.util.Map;

import atg.nucleus.GenericService;
import atg.userdirectory.UserDirectoryUserAuthority;

public class SecurityConfiguration extends GenericService {
  private UserDirectoryUserAuthority mUserAuthority;
  private SecurityPolicy mSecurityPolicy;
  private Map mAccessRightsMap;

  public SecurityConfiguration() {}

  /** A configuration like the given one that understands the given rights. */
  public SecurityConfiguration(SecurityConfiguration pBase, AccessRight[] pRights, Map pRightsByName) {
    if (pBase != null) {
      mUserAuthority = pBase.getUserAuthority();
      mSecurityPolicy = pBase.getSecurityPolicy();
    }
    Map m = new HashMap();
    for (int i = 0; pRights != null && i < pRights.length; i++)
      m.put(pRights[i].getName(), pRights[i]);
    if (pRights == null && pRightsByName != null)
      m.putAll(pRightsByName);
    mAccessRightsMap = m;
  }

  public UserDirectoryUserAuthority getUserAuthority() { return mUserAuthority; }
  public void setUserAuthority(UserDirectoryUserAuthority pUserAuthority) { mUserAuthority = pUserAuthority; }

  public SecurityPolicy getSecurityPolicy() { return mSecurityPolicy; }
  public void setSecurityPolicy(SecurityPolicy pPolicy) { mSecurityPolicy = pPolicy; }

  public Map getAccessRightsMap() { return mAccessRightsMap; }
  public void setAccessRightsMap(Map pMap) { mAccessRightsMap = pMap; }
  public void setAccessRightsMap(HashMap pMap) { mAccessRightsMap = pMap; }
}
