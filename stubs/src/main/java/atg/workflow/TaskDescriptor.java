// Stand-in for the host platform's TaskDescriptor: one task (step) of a workflow definition.
package atg.workflow;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import atg.process.ProcessWaitState;
import atg.security.AccessControlList;

public class TaskDescriptor {
  private WorkflowDescriptor mWorkflow;
  private final String mName, mDisplayName, mDescription;
  private final AccessControlList mAcl;
  private final List mOutcomes;
  private final int mOrdinal;
  private final int mPriority;
  private final boolean mAssignable;

  TaskDescriptor(String pName, String pDisplayName, String pDescription, AccessControlList pAcl, List pOutcomes,
                 int pOrdinal, int pPriority, boolean pAssignable) {
    mName = pName;
    mDisplayName = pDisplayName;
    mDescription = pDescription;
    mAcl = pAcl;
    mOutcomes = pOutcomes;
    mOrdinal = pOrdinal;
    mPriority = pPriority;
    mAssignable = pAssignable;
  }

  void setWorkflow(WorkflowDescriptor pWorkflow) { mWorkflow = pWorkflow; }

  public WorkflowDescriptor getWorkflow() { return mWorkflow; }

  public String getName() { return mName; }

  /** Task ids are their names, unique within a workflow. */
  public String getTaskElementId() { return mName; }

  public String getDisplayName() { return mDisplayName; }

  /**
   * In this stub pLocale is ignored, so every locale gets the same display name from the
   * definition.
   */
  public String getDisplayName(Locale pLocale) { return mDisplayName; }

  public String getDescription() { return mDescription; }

  /**
   * As with the display name, pLocale is ignored here and every locale gets the one description.
   */
  public String getDescription(Locale pLocale) { return mDescription; }

  public AccessControlList getAccessControlList() { return mAcl; }

  public List getOutcomes() { return mOutcomes; }

  public OutcomeDescriptor getOutcomeByElementId(String pId) { return getOutcomeByName(pId); }

  public OutcomeDescriptor getOutcomeByName(String pName) {
    for (Iterator i = mOutcomes.iterator(); i.hasNext();) {
      OutcomeDescriptor o = (OutcomeDescriptor)i.next();
      if (o.getName().equals(pName))
        return o;
    }
    return null;
  }

  public int getPresentationOrdinal() { return mOrdinal; }

  public int getPriority() { return mPriority; }

  public boolean isAssignable() { return mAssignable; }

  /** The element ids the task waits on: its outcomes. */
  public List getWaitElementIds() {
    List ids = new java.util.ArrayList();
    for (Iterator i = mOutcomes.iterator(); i.hasNext();)
      ids.add(((OutcomeDescriptor)i.next()).getOutcomeElementId());
    return Collections.unmodifiableList(ids);
  }

  /** Tasks here wait for an outcome to be fired, with no timer state. */
  public ProcessWaitState getWaitState() { return null; }

  public String toString() { return mName; }
}
