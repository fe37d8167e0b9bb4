// Stand-in for the host platform's TransactionDemarcation over the real JTA transaction manager:
// begin(tm[, mode]) joins or starts a transaction (REQUIRED, the default), or suspends the current one
// and starts a new one (REQUIRES_NEW); end() commits only what it began, or rolls it back when it was
// marked for rollback, and resumes a suspended transaction.
package atg.dtm;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class TransactionDemarcation {
  public static final int REQUIRED = 3;
  public static final int REQUIRES_NEW = 4;

  private TransactionManager mTransactionManager;
  private boolean mBegan;
  private Transaction mSuspended;

  public void begin(TransactionManager pTransactionManager) throws TransactionDemarcationException {
    begin(pTransactionManager, REQUIRED);
  }

  public void begin(TransactionManager pTransactionManager, int pMode) throws TransactionDemarcationException {
    mTransactionManager = pTransactionManager;
    mBegan = false;
    mSuspended = null;
    if (pTransactionManager == null)
      throw new TransactionDemarcationException("No transaction manager");
    try {
      if (pMode == REQUIRES_NEW && pTransactionManager.getTransaction() != null)
        mSuspended = pTransactionManager.suspend();
      if (pTransactionManager.getTransaction() == null) {
        pTransactionManager.begin();
        mBegan = true;
      }
    }
    catch (Exception exc) {
      throw new TransactionDemarcationException("Can't begin a transaction", exc);
    }
  }

  public int end() throws TransactionDemarcationException {
    return end(false);
  }

  public int end(boolean pRollback) throws TransactionDemarcationException {
    if (mTransactionManager == null)
      return 0;
    try {
      if (mBegan) {
        if (pRollback || mTransactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK)
          mTransactionManager.rollback();
        else
          mTransactionManager.commit();
      }
      else if (pRollback && mTransactionManager.getTransaction() != null)
        mTransactionManager.setRollbackOnly();
    }
    catch (Exception exc) {
      throw new TransactionDemarcationException("Can't end the transaction", exc);
    }
    finally {
      mBegan = false;
      if (mSuspended != null) {
        try {
          mTransactionManager.resume(mSuspended);
        }
        catch (Exception exc) {
          throw new TransactionDemarcationException("Can't resume the suspended transaction", exc);
        }
        finally {
          mSuspended = null;
        }
      }
    }
    return 0;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }
}
