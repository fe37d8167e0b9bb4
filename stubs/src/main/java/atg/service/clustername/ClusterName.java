// Stand-in for the host platform's ClusterName: the name of the cluster this server belongs to (a setting).
package atg.service.clustername;

import atg.nucleus.GenericService;

public class ClusterName extends GenericService {
  private String mClusterName;
  public String getClusterName() { return mClusterName; }
  public void setClusterName(String pClusterName) { mClusterName = pClusterName; }
}
