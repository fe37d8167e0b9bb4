// Stand-in for the host platform's TransactionDemarcationException: a transaction could not be begun or ended.
package atg.dtm;

public class TransactionDemarcationException extends Exception {
  public TransactionDemarcationException(String pMessage) {
    super(pMessage);
  }

  public TransactionDemarcationException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }

  public TransactionDemarcationException(Throwable pSource) {
    super(pSource);
  }
}
