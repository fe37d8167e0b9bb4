// Stand-in for the host platform's ClientLockManager: in-process named read/write locks held by
// threads (re-entrant; a write lock holder may also read). No lock server: every lock is local.
package atg.service.lockmanager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import atg.nucleus.GenericService;

public class ClientLockManager extends GenericService {
  /**
   * The flag is only stored and returned, and no acquire or release method reads it, whereas the
   * platform's class sends lock requests to its lock server when it is true.
   */
  private boolean mUseLockServer;
  private long mDefaultTimeout = 60000;
  private final Map mLocks = new HashMap();   // name -> Lock

  public boolean getUseLockServer() { return mUseLockServer; }
  public void setUseLockServer(boolean pUse) { mUseLockServer = pUse; }

  public long getDefaultTimeout() { return mDefaultTimeout; }
  public void setDefaultTimeout(long pTimeout) { mDefaultTimeout = pTimeout; }

  static class Lock {
    Thread mWriter;
    int mWriteCount;
    final Map mReaders = new HashMap();   // Thread -> Integer
  }

  private Lock lock(Serializable pName) {
    Lock l = (Lock)mLocks.get(pName);
    if (l == null)
      mLocks.put(pName, l = new Lock());
    return l;
  }

  private void await(long pDeadline, Serializable pName) throws TimeExceededException {
    long left = pDeadline - System.currentTimeMillis();
    if (left <= 0)
      throw new TimeExceededException("Timed out waiting for lock " + pName);
    try {
      wait(left);
    }
    catch (InterruptedException exc) {
      Thread.currentThread().interrupt();
      throw new TimeExceededException("Interrupted waiting for lock " + pName);
    }
  }

  /** Takes the write lock for the thread, waiting up to the timeout (ms; 0 or less: the default). True once held. */
  public synchronized boolean acquireWriteLock(Serializable pName, Thread pOwner, long pTimeout)
    throws DeadlockException, TimeExceededException {
    long deadline = System.currentTimeMillis() + (pTimeout > 0 ? pTimeout : mDefaultTimeout);
    Lock l;
    while (true) {
      l = lock(pName); // again after each wait: the last holder's release drops the old entry
      boolean othersRead = false;
      for (Object t : l.mReaders.keySet())
        othersRead |= t != pOwner;
      if ((l.mWriter == null || l.mWriter == pOwner) && !othersRead)
        break;
      await(deadline, pName);
    }
    l.mWriter = pOwner;
    l.mWriteCount++;
    return true;
  }

  public boolean acquireWriteLock(Serializable pName) throws DeadlockException, TimeExceededException {
    return acquireWriteLock(pName, Thread.currentThread(), 0);
  }

  public synchronized boolean acquireReadLock(Serializable pName, Thread pOwner, long pTimeout)
    throws DeadlockException, TimeExceededException {
    long deadline = System.currentTimeMillis() + (pTimeout > 0 ? pTimeout : mDefaultTimeout);
    Lock l;
    while ((l = lock(pName)).mWriter != null && l.mWriter != pOwner)
      await(deadline, pName);
    Integer n = (Integer)l.mReaders.get(pOwner);
    l.mReaders.put(pOwner, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
    return true;
  }

  public boolean acquireReadLock(Serializable pName) throws DeadlockException, TimeExceededException {
    return acquireReadLock(pName, Thread.currentThread(), 0);
  }

  /** Releases one hold of the write lock (all holds with pReleaseAll). */
  public synchronized void releaseWriteLock(Serializable pName, Thread pOwner, boolean pReleaseAll) throws LockManagerException {
    Lock l = (Lock)mLocks.get(pName);
    if (l == null || l.mWriter != pOwner)
      throw new LockManagerException("Thread " + pOwner.getName() + " holds no write lock " + pName);
    l.mWriteCount = pReleaseAll ? 0 : l.mWriteCount - 1;
    if (l.mWriteCount <= 0)
      l.mWriter = null;
    cleanup(pName, l);
  }

  public void releaseWriteLock(Serializable pName) throws LockManagerException {
    releaseWriteLock(pName, Thread.currentThread(), false);
  }

  public synchronized void releaseReadLock(Serializable pName, Thread pOwner, boolean pReleaseAll) throws LockManagerException {
    Lock l = (Lock)mLocks.get(pName);
    Integer n = l == null ? null : (Integer)l.mReaders.get(pOwner);
    if (n == null)
      throw new LockManagerException("Thread " + pOwner.getName() + " holds no read lock " + pName);
    if (pReleaseAll || n.intValue() <= 1)
      l.mReaders.remove(pOwner);
    else
      l.mReaders.put(pOwner, Integer.valueOf(n.intValue() - 1));
    cleanup(pName, l);
  }

  public void releaseReadLock(Serializable pName) throws LockManagerException {
    releaseReadLock(pName, Thread.currentThread(), false);
  }

  private void cleanup(Serializable pName, Lock pLock) {
    if (pLock.mWriter == null && pLock.mReaders.isEmpty())
      mLocks.remove(pName);
    notifyAll();
  }

  public synchronized boolean hasWriteLock(Serializable pName, Thread pOwner) {
    Lock l = (Lock)mLocks.get(pName);
    return l != null && l.mWriter == pOwner;
  }

  public synchronized boolean hasReadLock(Serializable pName, Thread pOwner) {
    Lock l = (Lock)mLocks.get(pName);
    return l != null && l.mReaders.containsKey(pOwner);
  }
}
