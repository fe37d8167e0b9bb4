// Stand-in for the host platform's TransactionUtil: helpers on JTA transaction states.
package atg.dtm;

import javax.transaction.Status;

public class TransactionUtil {
  public static boolean isRollbackStatus(int pStatus) {
    return pStatus == Status.STATUS_MARKED_ROLLBACK || pStatus == Status.STATUS_ROLLEDBACK
      || pStatus == Status.STATUS_ROLLING_BACK;
  }
}
