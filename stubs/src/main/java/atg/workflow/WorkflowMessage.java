// Stand-in for the host platform's WorkflowMessage: the message an outcome's actions run with,
// naming the directory user who fired it.
package atg.workflow;

import java.io.Serializable;

import atg.userdirectory.User;

public class WorkflowMessage implements Serializable {
  private final transient User mDirectoryUser;
  private final String mSubjectId;
  private final String mOutcomeElementId;

  public WorkflowMessage(User pDirectoryUser, String pSubjectId, String pOutcomeElementId) {
    mDirectoryUser = pDirectoryUser;
    mSubjectId = pSubjectId;
    mOutcomeElementId = pOutcomeElementId;
  }

  public User getDirectoryUser() { return mDirectoryUser; }

  public String getSubjectId() { return mSubjectId; }

  public String getOutcomeElementId() { return mOutcomeElementId; }
}
