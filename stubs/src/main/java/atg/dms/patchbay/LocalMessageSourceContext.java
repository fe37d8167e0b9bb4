// Stand-in for the host platform's message bus as seen by a message source: messages are delivered
// in this process to the listeners registered here (the workflow engine and other listeners),
// after the sender's transaction commits (dropped if it rolls back), at once when none is active.
// Settings: transactionManager, messageListeners (listener components), sources (message sources
// that get this context and are started).
package atg.dms.patchbay;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class LocalMessageSourceContext extends GenericService implements MessageSourceContext {
  private final List<MessageListener> mListeners = new CopyOnWriteArrayList<MessageListener>();
  private TransactionManager mTransactionManager;
  private MessageSource[] mSources;

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  public MessageSource[] getSources() { return mSources; }
  public void setSources(MessageSource[] pSources) { mSources = pSources; }

  public void addMessageListener(MessageListener pListener) {
    if (pListener != null && !mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  public void removeMessageListener(MessageListener pListener) {
    mListeners.remove(pListener);
  }

  public void doStartService() throws ServiceException {
    if (mSources != null) {
      for (MessageSource source : mSources) {
        if (source != null) {
          source.setMessageSourceContext(this);
          source.startMessageSource();
        }
      }
    }
  }

  public ObjectMessage createObjectMessage(String pPortName) throws JMSException {
    return new LocalObjectMessage();
  }

  public void sendMessage(String pPortName, final Message pMessage) throws JMSException {
    Transaction transaction = null;
    try {
      if (mTransactionManager != null && mTransactionManager.getStatus() == Status.STATUS_ACTIVE)
        transaction = mTransactionManager.getTransaction();
      if (transaction != null) {
        transaction.registerSynchronization(new Synchronization() {
            public void beforeCompletion() {
            }

            public void afterCompletion(int pStatus) {
              if (pStatus == Status.STATUS_COMMITTED)
                deliver(pMessage);
            }
          });
        return;
      }
    }
    catch (Exception exc) {
      JMSException jmsExc = new JMSException("Can't send the message: " + exc);
      jmsExc.setLinkedException(exc);
      throw jmsExc;
    }
    deliver(pMessage);
  }

  private void deliver(Message pMessage) {
    for (MessageListener listener : mListeners) {
      try {
        listener.onMessage(pMessage);
      }
      catch (RuntimeException exc) {
        logError("Listener " + listener + " failed on a message", exc);
      }
    }
  }
}
