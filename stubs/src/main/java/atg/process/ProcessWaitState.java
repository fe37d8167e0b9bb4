// Stand-in for the host platform's ProcessWaitState: a named point where a process waits (for a
// task outcome or a message).
package atg.process;

import java.io.Serializable;

public class ProcessWaitState implements Serializable {
  private final String mName;

  public ProcessWaitState(String pName) {
    mName = pName;
  }

  public String getName() {
    return mName;
  }

  public String toString() {
    return mName;
  }
}
