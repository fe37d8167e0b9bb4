// Stand-in for the host platform's FileDeploymentError: a failure one end of the file deployment
// protocol reports to the other (key, message, level: 3 warning, 4 error, 5 fatal).
package atg.deployment.file;

public class FileDeploymentError {
  public static final int LEVEL_WARNING = 3;
  public static final int LEVEL_ERROR = 4;
  public static final int LEVEL_FATAL = 5;

  private final String mKey;
  private final String mErrorMessage;
  private final Exception mException;
  private int mErrorLevel = LEVEL_ERROR;

  public FileDeploymentError(Exception pException) {
    mException = pException;
    mErrorMessage = pException.getMessage();
    mKey = pException instanceof DeploymentTargetException ? ((DeploymentTargetException) pException).getKey() : null;
  }

  public FileDeploymentError(String pKey, String pErrorMessage, int pErrorLevel) {
    mKey = pKey;
    mErrorMessage = pErrorMessage;
    mErrorLevel = pErrorLevel;
    mException = null;
  }

  public String getKey() { return mKey; }
  public String getErrorMessage() { return mErrorMessage; }
  public Exception getException() { return mException; }
  public int getErrorLevel() { return mErrorLevel; }
  public void setErrorLevel(int pErrorLevel) { mErrorLevel = pErrorLevel; }

  public String toString() {
    return "FileDeploymentError(" + mErrorLevel + ", " + mKey + ": " + mErrorMessage + ")";
  }
}
