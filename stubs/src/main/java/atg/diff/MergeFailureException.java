// Stand-in for the host platform's MergeFailureException: a merge could not be done.
package atg.diff;

public class MergeFailureException extends atg.versionmanager.exceptions.VersionException {
  public MergeFailureException() { super(); }
  public MergeFailureException(String pMessage) { super(pMessage); }
  public MergeFailureException(Throwable pCause) { super(pCause); }
  public MergeFailureException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
