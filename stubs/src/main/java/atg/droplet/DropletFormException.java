// Stand-in for the host platform's DropletFormException: a form error tied to a property path
// (e.g. "/atg/x/MyFormHandler.fileName"); its property name is the part after the last dot.
package atg.droplet;

public class DropletFormException extends DropletException {
  private static final long serialVersionUID = 1L;
  private final String mPropertyPath;

  public DropletFormException(String pMessage, String pPropertyPath) {
    super(pMessage);
    mPropertyPath = pPropertyPath;
  }
  public DropletFormException(String pMessage, String pPropertyPath, String pErrorCode) {
    super(pMessage, pErrorCode);
    mPropertyPath = pPropertyPath;
  }
  public DropletFormException(String pMessage, Throwable pRootCause, String pPropertyPath) {
    super(pMessage, pRootCause);
    mPropertyPath = pPropertyPath;
  }
  public DropletFormException(String pMessage, Throwable pRootCause, String pPropertyPath, String pErrorCode) {
    super(pMessage, pRootCause, pErrorCode);
    mPropertyPath = pPropertyPath;
  }

  public String getPropertyPath() { return mPropertyPath; }

  public String getPropertyName() {
    if (mPropertyPath == null)
      return null;
    int dot = mPropertyPath.lastIndexOf('.');
    return dot < 0 ? mPropertyPath : mPropertyPath.substring(dot + 1);
  }
}
