// Stand-in for the host platform's OutcomeDescriptor: one outcome of a task, read from a workflow
// definition: its actions and the tasks it leads to.
package atg.workflow;

import java.util.List;

public class OutcomeDescriptor {
  private final String mName, mDisplayName, mDescription;
  private final List mActionNames;
  private final List mNextTaskNames;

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

  public String toString() { return mName; }
}
