// Stand-in for the host platform's DeferredClient: a tool whose client is made on first use, from
// the server agent named here.
package atg.ui.common.model;

import java.rmi.Remote;

public abstract class DeferredClient {
  private final DevClient mDevClient;
  private final String mAgentName;
  private Object mClient;

  public DeferredClient(DevClient pDevClient, String pAgentName) {
    mDevClient = pDevClient;
    mAgentName = pAgentName;
  }

  public String getAgentName() { return mAgentName; }

  /** Wraps the agent in its client-side class. */
  protected abstract Object realize(Remote pAgent);

  /** The client, made from the agent on the first call; null if the agent can't be reached. */
  public synchronized Object getClient() {
    if (mClient == null) {
      try {
        mClient = realize(mDevClient.getAgent(mAgentName));
      } catch (Exception e) {
        System.err.println("Can't reach agent " + mAgentName + ": " + e);
        return null;
      }
    }
    return mClient;
  }
}
