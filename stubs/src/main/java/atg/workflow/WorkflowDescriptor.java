// Stand-in for the host platform's WorkflowDescriptor: a workflow definition read from a properties
// file in config/ (see WorkflowManager): its tasks, outcomes, actions and ACL.
package atg.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import atg.security.AccessControlList;

public class WorkflowDescriptor {
  private final String mProcessName, mSegmentName, mDisplayName;
  private final AccessControlList mAcl;
  private final List mTasks;
  private final List mStartActionNames;
  private final List mFirstTaskNames;
  private final Map mActions;   // action name -> ActionSpec
  private final Properties mSource;

  WorkflowDescriptor(String pProcessName, String pSegmentName, String pDisplayName, AccessControlList pAcl,
                     List pTasks, List pStartActionNames, List pFirstTaskNames, Map pActions, Properties pSource) {
    mProcessName = pProcessName;
    mSegmentName = pSegmentName;
    mDisplayName = pDisplayName;
    mAcl = pAcl;
    mTasks = pTasks;
    mStartActionNames = pStartActionNames;
    mFirstTaskNames = pFirstTaskNames;
    mActions = pActions;
    mSource = pSource;
    for (Iterator i = pTasks.iterator(); i.hasNext();)
      ((TaskDescriptor)i.next()).setWorkflow(this);
  }

  public String getProcessName() { return mProcessName; }

  public String getSegmentName() { return mSegmentName; }

  public String getDisplayName() { return mDisplayName; }

  public AccessControlList getAccessControlList() { return mAcl; }

  public List getTasks() { return Collections.unmodifiableList(mTasks); }

  public TaskDescriptor getTaskByElementId(String pId) {
    for (Iterator i = mTasks.iterator(); i.hasNext();) {
      TaskDescriptor t = (TaskDescriptor)i.next();
      if (t.getTaskElementId().equals(pId))
        return t;
    }
    return null;
  }

  List getStartActionNames() { return mStartActionNames; }

  List getFirstTaskNames() { return mFirstTaskNames; }

  /** [class name, configuration component path or null, parameters] of a named action. */
  Object[] getAction(String pName) { return (Object[])mActions.get(pName); }

  /** [class name, operator, operand values] of a named condition. */
  Object[] getCondition(String pName) {
    String cls = mSource.getProperty("condition." + pName + ".class");
    if (cls == null)
      return null;
    java.util.List operands = new java.util.ArrayList();
    String list = mSource.getProperty("condition." + pName + ".operands");
    if (list != null)
      for (String s : list.split(","))
        operands.add(s.trim());
    return new Object[] {cls.trim(), mSource.getProperty("condition." + pName + ".operator"), operands};
  }

  public String toString() { return mProcessName + "/" + mSegmentName; }
}
