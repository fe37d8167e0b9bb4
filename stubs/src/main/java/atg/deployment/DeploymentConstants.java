// Stand-in for the host platform's DeploymentConstants: the constants that the deployment engine shares with its callers.
package atg.deployment;

public interface DeploymentConstants {
}
