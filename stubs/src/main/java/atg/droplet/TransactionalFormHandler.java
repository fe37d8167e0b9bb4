// Stand-in for the host platform's TransactionalFormHandler: a form handler whose property setting and
// handle method run in one transaction, begun in beforeSet and ended in afterSet (rolled back when the
// form has errors or setRollbackTransaction(true) was called).
package atg.droplet;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import javax.transaction.TransactionManager;

public class TransactionalFormHandler extends GenericFormHandler {
  private TransactionManager mTransactionManager;
  private boolean mRollbackTransaction;
  private final ThreadLocal<TransactionDemarcation> mDemarcation = new ThreadLocal<TransactionDemarcation>();

  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  public TransactionManager getTransactionManager() {
    if (mTransactionManager == null && Nucleus.getGlobalNucleus() != null)
      mTransactionManager = (TransactionManager) Nucleus.getGlobalNucleus()
        .resolveName("/atg/dynamo/transaction/TransactionManager");
    return mTransactionManager;
  }

  public void setRollbackTransaction(boolean pRollback) { mRollbackTransaction = pRollback; }
  public boolean isRollbackTransaction() { return mRollbackTransaction; }

  /** Whether the current transaction can only be rolled back. */
  public boolean isTransactionMarkedAsRollBack() {
    try {
      return getTransactionManager() != null
        && getTransactionManager().getStatus() == javax.transaction.Status.STATUS_MARKED_ROLLBACK;
    }
    catch (javax.transaction.SystemException exc) {
      return false;
    }
  }

  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      mDemarcation.set(td);
    }
    catch (TransactionDemarcationException exc) {
      throw new DropletFormException(exc.getMessage(), exc, getAbsoluteName());
    }
    return super.beforeSet(pRequest, pResponse);
  }

  /** Ends the form's transaction now: commits it (rolls it back when marked so); afterSet then has none to end. */
  public void commitTransaction() {
    TransactionDemarcation td = mDemarcation.get();
    mDemarcation.remove();
    if (td == null)
      return;
    try {
      td.end(mRollbackTransaction || isTransactionMarkedAsRollBack());
    }
    catch (TransactionDemarcationException exc) {
      if (isLoggingError())
        logError(exc);
    }
  }

  public boolean afterSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    TransactionDemarcation td = mDemarcation.get();
    mDemarcation.remove();
    try {
      if (td != null)
        td.end(mRollbackTransaction || getFormError());
    }
    catch (TransactionDemarcationException exc) {
      throw new DropletFormException(exc.getMessage(), exc, getAbsoluteName());
    }
    finally {
      mRollbackTransaction = false;
    }
    return super.afterSet(pRequest, pResponse);
  }
}
