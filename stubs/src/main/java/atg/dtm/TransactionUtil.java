// Stand-in for the host platform's TransactionUtil: helpers on JTA transaction states.
package atg.dtm;

import javax.transaction.Status;

/**
 * Treats marked, rolled-back and rolling-back states as rollback, and runs an action in a REQUIRED
 * transaction that ends with a rollback if the action threw.
 */
public class TransactionUtil {
  public static boolean isRollbackStatus(int pStatus) {
    return pStatus == Status.STATUS_MARKED_ROLLBACK || pStatus == Status.STATUS_ROLLEDBACK
      || pStatus == Status.STATUS_ROLLING_BACK;
  }

  /** Work run in a transaction (REQUIRED) on a manager: rolled back when it throws, committed otherwise. */
  public static abstract class TypedTransactionAction<E extends Exception, T> {
    public abstract T doInTransaction() throws E;

    protected abstract void handleBeginTransactionDemarcationException(TransactionDemarcationException pException) throws E;

    protected abstract void handleEndTransactionDemarcationException(TransactionDemarcationException pException) throws E;

    public T doWithTransaction(javax.transaction.TransactionManager pTransactionManager) throws E {
      TransactionDemarcation td = new TransactionDemarcation();
      boolean rollback = true;
      try {
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
      }
      catch (TransactionDemarcationException exc) {
        handleBeginTransactionDemarcationException(exc);
        return null;
      }
      try {
        T result = doInTransaction();
        rollback = false;
        return result;
      }
      finally {
        try {
          td.end(rollback);
        }
        catch (TransactionDemarcationException exc) {
          handleEndTransactionDemarcationException(exc);
        }
      }
    }
  }
}
