// Stand-in for the host platform's Manifest: the list of assets a deployment carries (only named here; nothing fills it).
package atg.deployment.manifest;

public class Manifest implements java.io.Serializable {
}
