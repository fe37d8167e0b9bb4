// Stand-in for the host platform's BasicClientImpl: base of the client-side wrappers of agents;
// a failed remote call is reported to the user and kept as the last error.
package atg.ui.common.model;

import atg.ui.common.DevOptionPane;

import java.rmi.RemoteException;
import javax.swing.JOptionPane;

public class BasicClientImpl {
  private RemoteException mLastException;

  public RemoteException getLastRemoteException() { return mLastException; }

  protected void handleRemoteException(RemoteException pException) {
    mLastException = pException;
    pException.printStackTrace();
    DevOptionPane.showMessageDialog(null, String.valueOf(pException.getMessage()),
                                    "Server error", JOptionPane.ERROR_MESSAGE);
  }
}
