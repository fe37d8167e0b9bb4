// Stand-in for the host platform's ProcessExecutionContext: what an action or condition runs on:
// the process subject (a repository item), the message that triggered it and its JMS type, and
// the request when one is current. The workflow engine builds one for each step it runs.
package atg.process;

import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;

public class ProcessExecutionContext {
  private final String mProcessName;
  private final RepositoryItem mSubject;
  private final Object mMessage;
  private final String mMessageType;
  private final DynamoHttpServletRequest mRequest;

  public ProcessExecutionContext(String pProcessName, RepositoryItem pSubject, Object pMessage,
                                 String pMessageType, DynamoHttpServletRequest pRequest) {
    mProcessName = pProcessName;
    mSubject = pSubject;
    mMessage = pMessage;
    mMessageType = pMessageType;
    mRequest = pRequest;
  }

  /** The name of the process (workflow) being run. */
  public String getProcessName() {
    return mProcessName;
  }

  /** The item the process runs on. */
  public RepositoryItem getSubject() {
    return mSubject;
  }

  /** The message that triggered this step, or null. */
  public Object getMessage() {
    return mMessage;
  }

  /** The JMS type of that message, or null. */
  public String getMessageType() {
    return mMessageType;
  }

  /** The current request, or null when the step runs outside a request. */
  public DynamoHttpServletRequest getRequest() {
    return mRequest;
  }
}
