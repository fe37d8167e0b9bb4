// Stand-in for the host platform's DropletException: an error of a form or droplet, with an error code.
package atg.droplet;

import javax.servlet.ServletException;

public class DropletException extends ServletException {
  private static final long serialVersionUID = 1L;
  private String mErrorCode;

  public DropletException(String pMessage) { super(pMessage); }
  public DropletException(String pMessage, String pErrorCode) { super(pMessage); mErrorCode = pErrorCode; }
  public DropletException(String pMessage, Throwable pRootCause) { super(pMessage, pRootCause); }
  public DropletException(String pMessage, Throwable pRootCause, String pErrorCode) {
    super(pMessage, pRootCause);
    mErrorCode = pErrorCode;
  }

  public String getErrorCode() { return mErrorCode; }
  public void setErrorCode(String pErrorCode) { mErrorCode = pErrorCode; }
}
