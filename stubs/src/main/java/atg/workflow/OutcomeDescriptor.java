// Stand-in for the host platform's OutcomeDescriptor: one outcome of a task, read from a workflow
// definition: its actions and the tasks it leads to.
package atg.workflow;

import java.util.List;

public class OutcomeDescriptor {
  private final String mName, mDisplayName, mDescription;
  private final List mActionNames;
  private final List mNextTaskNames;
  private String mEvent;
  private List mConditionNames = java.util.Collections.EMPTY_LIST;

  OutcomeDescriptor(String pName, String pDisplayName, String pDescription, List pActionNames, List pNextTaskNames) {
    mName = pName;
    mDisplayName = pDisplayName;
    mDescription = pDescription;
    mActionNames = pActionNames;
    mNextTaskNames = pNextTaskNames;
  }

  public String getName() { return mName; }

  /** Outcome ids are their names, unique within a workflow. */
  public String getOutcomeElementId() { return mName; }

  public String getDisplayName() { return mDisplayName; }

  public String getDescription() { return mDescription; }

  public List getActionNames() { return mActionNames; }

  /** The tasks this outcome activates; none ends the workflow. */
  public List getNextTaskNames() { return mNextTaskNames; }

  /** The JMS type of the messages that fire this outcome (null: fired by users only). */
  public String getEvent() { return mEvent; }
  void setEvent(String pEvent) { mEvent = pEvent; }

  /** The conditions a message must pass to fire this outcome. */
  public List getConditionNames() { return mConditionNames; }
  void setConditionNames(List pNames) { mConditionNames = pNames; }

  public String toString() { return mName; }
}
