// Stand-in for the host platform's DeploymentTargetException: a file deployment failure on the receiving side.
package atg.deployment.file;

public class DeploymentTargetException extends Exception {
  private final String mKey;

  public DeploymentTargetException(String pKey, String pMessage) {
    super(pMessage);
    mKey = pKey;
  }

  public DeploymentTargetException(String pKey, String pMessage, Throwable pCause) {
    super(pMessage, pCause);
    mKey = pKey;
  }

  /** The resource key of the message. */
  public String getKey() {
    return mKey;
  }
}
