// Stand-in for the host platform's IdGeneratorException: an id could not be generated.
package atg.service.idgen;

public class IdGeneratorException extends Exception {
  public IdGeneratorException() { super(); }
  public IdGeneratorException(String pMessage) { super(pMessage); }
  public IdGeneratorException(Throwable pCause) { super(pCause); }
  public IdGeneratorException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
