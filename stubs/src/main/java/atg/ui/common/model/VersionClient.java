// Stand-in for the host platform's versioning client: sets the layer of the client's session.
package atg.ui.common.model;

public interface VersionClient {
  void setSessionLayer(String pLayer);
}
