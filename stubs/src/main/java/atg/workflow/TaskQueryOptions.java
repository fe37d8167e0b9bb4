// Stand-in for the host platform's TaskQueryOptions: limits a task query to a workflow (and segment).
package atg.workflow;

public class TaskQueryOptions {
  private final String mProcessName;
  private final String mSegmentName;
  private final String mTaskElementId;

  public TaskQueryOptions(String pProcessName) { this(pProcessName, null); }

  public TaskQueryOptions(String pProcessName, String pSegmentName) {
    this(pProcessName, pSegmentName, null);
  }

  /** Limited also to one task (by element id). */
  public TaskQueryOptions(String pProcessName, String pSegmentName, String pTaskElementId) {
    mProcessName = pProcessName;
    mSegmentName = pSegmentName;
    mTaskElementId = pTaskElementId;
  }

  public String getTaskElementId() { return mTaskElementId; }

  public String getProcessName() { return mProcessName; }

  public String getSegmentName() { return mSegmentName; }

  boolean matches(WorkflowDescriptor pWorkflow) {
    return (mProcessName == null || mProcessName.equals(pWorkflow.getProcessName()))
      && (mSegmentName == null || mSegmentName.equals(pWorkflow.getSegmentName()));
  }
}
