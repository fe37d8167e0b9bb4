// Stand-in for the host platform's ReplicationStatus: the state, commit flag and errors of a
// replication.
package atg.versionmanager;

import java.util.ArrayList;
import java.util.Collection;

public class ReplicationStatus {
  private volatile int mState = ReplicationState.RUNNING;
  private volatile boolean mCommitted;
  private final Collection mErrors = new ArrayList();

  public int getState() { return mState; }

  void setState(int pState) { mState = pState; }

  public boolean isCommitted() { return mCommitted; }

  void setCommitted(boolean pCommitted) { mCommitted = pCommitted; }

  public synchronized Collection getErrors() { return new ArrayList(mErrors); }

  synchronized void addError(Throwable pError) { mErrors.add(pError); }

  public boolean isComplete() { return mState != ReplicationState.RUNNING; }
}
