// Stand-in for the host platform's DeploymentSourceException: a file deployment failure on the sending side.
package atg.deployment.file;

public class DeploymentSourceException extends Exception {
  private String mKey;

  public DeploymentSourceException(String pMessage) { super(pMessage); }
  public DeploymentSourceException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
  public DeploymentSourceException(String pKey, String pMessage) { super(pMessage); mKey = pKey; }
  public DeploymentSourceException(String pKey, String pMessage, Throwable pCause) { super(pMessage, pCause); mKey = pKey; }

  private int mErrorLevel = FileDeploymentError.LEVEL_ERROR;
  public DeploymentSourceException(String pKey, String pMessage, int pErrorLevel) { super(pMessage); mKey = pKey; mErrorLevel = pErrorLevel; }
  public DeploymentSourceException(String pKey, String pMessage, int pErrorLevel, Throwable pCause) { super(pMessage, pCause); mKey = pKey; mErrorLevel = pErrorLevel; }
  /** The failure a peer reported. */
  public DeploymentSourceException(FileDeploymentError pError) {
    super(pError.getErrorMessage(), pError.getException());
    mKey = pError.getKey();
    mErrorLevel = pError.getErrorLevel();
  }
  /** How grave the failure is (3 warning, 4 error, 5 fatal). */
  public int getErrorLevel() { return mErrorLevel; }

  /** The resource key of the message, or null. */
  public String getKey() { return mKey; }
}
