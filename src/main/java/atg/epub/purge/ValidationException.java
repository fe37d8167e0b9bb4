package atg.epub.purge;

/**
 * A purge prevalidation ended in an unexpected error; the cause is the error it met.
 */
public class ValidationException extends Exception {
  private static final long serialVersionUID = 1L;

  public ValidationException(Throwable pCause) {
    super(pCause);
  }
}
