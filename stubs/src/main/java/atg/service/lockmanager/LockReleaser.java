// Stand-in for the host platform's LockReleaser: releases the locks added to it when the transaction ends.
package atg.service.lockmanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

public class LockReleaser implements Synchronization {
  private final ClientLockManager mLockManager;
  private final Thread mOwner = Thread.currentThread();
  private final List mWriteLocks = new ArrayList();
  private final List mReadLocks = new ArrayList();

  public LockReleaser(ClientLockManager pLockManager, Transaction pTransaction) throws LockManagerException {
    mLockManager = pLockManager;
    if (pTransaction == null)
      throw new LockManagerException("No transaction to release the locks at");
    try {
      pTransaction.registerSynchronization(this);
    }
    catch (Exception exc) {
      throw new LockManagerException(exc);
    }
  }

  public synchronized void addWriteLock(Serializable pName) { mWriteLocks.add(pName); }

  public synchronized void addReadLock(Serializable pName) { mReadLocks.add(pName); }

  public void beforeCompletion() {}

  public synchronized void afterCompletion(int pStatus) {
    for (Object name : mWriteLocks)
      try { mLockManager.releaseWriteLock((Serializable)name, mOwner, false); } catch (LockManagerException exc) {}
    for (Object name : mReadLocks)
      try { mLockManager.releaseReadLock((Serializable)name, mOwner, false); } catch (LockManagerException exc) {}
    mWriteLocks.clear();
    mReadLocks.clear();
  }
}
