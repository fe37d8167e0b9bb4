// Stand-in for the host platform's DeploymentCommand: one command that a file deployment sends to a destination.
package atg.deployment.file;

public interface DeploymentCommand {
}
