// Stand-in for the host platform's VersionException: the version manager's checked failure.
package atg.versionmanager.exceptions;

public class VersionException extends Exception {
  public VersionException() { super(); }
  public VersionException(String pMessage) { super(pMessage); }
  public VersionException(Throwable pCause) { super(pCause); }
  public VersionException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
