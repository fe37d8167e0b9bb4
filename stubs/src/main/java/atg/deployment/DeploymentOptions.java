// Stand-in for the host platform's DeploymentOptions: named options and repository mappings handed to the engine with a deployment.
package atg.deployment;

import java.util.HashMap;
import java.util.Map;

public class DeploymentOptions implements java.io.Serializable {
  /** Option: fail a file operation whose destination state does not match (add of an existing file ...). */
  public static final String CODE_STRICT_FILE_OPERATIONS = "strictFileOperations";
  /** Option: fail a repository operation whose destination state does not match. */
  public static final String CODE_STRICT_REPOSITORY_OPERATIONS = "strictRepositoryOperations";

  private final Map<String, String> mOptions = new HashMap<String, String>();
  private Map mRepositoryMappings;

  public void addOption(String pName, String pValue) { mOptions.put(pName, pValue); }
  public String getOption(String pName) { return mOptions.get(pName); }
  public boolean isOptionTrue(String pName) { return "true".equals(mOptions.get(pName)); }
  public Map getRepositoryMappings() { return mRepositoryMappings; }
  public void setRepositoryMappings(Map pRepositoryMappings) { mRepositoryMappings = pRepositoryMappings; }
  public String toString() { return mOptions.toString(); }
}
