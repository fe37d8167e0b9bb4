// Stand-in for the host platform's workflow engine. Workflow definitions are data: one properties
// file per workflow in the folder named by definitionFolder (relative to the config folder):
//   processName=/Content Administration/editAssets.wdl   segmentName=main   displayName=...
//   acl=persona:right,right;...           startActions=a1,a2      firstTasks=author
//   tasks=author,deploy
//   task.<t>.displayName= / .description= / .acl= / .outcomes=o1,o2 / .priority= / .assignable=
//   outcome.<o>.displayName= / .description= / .actions=a3 / .next=deploy   (no next: workflow ends)
//   action.<a>.class=<ActionImpl class>  action.<a>.configuration=<component path>  action.<a>.param.<p>=<value>
//   outcome.<o>.event=<JMS type>  outcome.<o>.conditions=c1,c2   (an outcome fired by a message)
//   condition.<c>.class=<Filter class>  condition.<c>.operator=<op>  condition.<c>.operands=v1,v2 (constants)
// Starting a workflow records its instance (an item of instanceItemType in the subject access's
// repository, added to the subject's instances) and runs the start actions through
// ActionImpl.execute; firing an outcome runs that outcome's actions and moves to its next tasks.
// As a message listener, a message of an outcome's event type fires that outcome of each running
// instance whose task is active, when all its conditions accept the message on the subject.
package atg.workflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionException;
import atg.process.action.ActionImpl;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.SecurityConfiguration;
import atg.security.User;
import atg.servlet.ServletUtil;
import atg.userdirectory.DirectoryPrincipal;

public class WorkflowManager extends GenericService implements javax.jms.MessageListener {
  private String mDefinitionFolder = "atg/epub/workflow/definitions";
  private WorkflowSubjectAccess mSubjectAccess;
  private SecurityConfiguration mSecurityConfiguration;
  private final Map mDefinitions = new LinkedHashMap();   // "process|segment" -> WorkflowDescriptor
  /**
   * Running instances are held only in this map, and doStartService never reads them back from the
   * repository, so none survive a restart of this stub even though startWorkflow records an
   * instance item for each; the platform keeps workflow instance state in its repository across
   * restarts.
   */
  private final Map mInstances = new LinkedHashMap();     // instance id -> Instance
  private WorkflowView mGlobalView;

  public String getDefinitionFolder() { return mDefinitionFolder; }
  public void setDefinitionFolder(String pFolder) { mDefinitionFolder = pFolder; }

  public WorkflowSubjectAccess getSubjectAccess() { return mSubjectAccess; }
  public void setSubjectAccess(WorkflowSubjectAccess pAccess) { mSubjectAccess = pAccess; }

  public SecurityConfiguration getSecurityConfiguration() { return mSecurityConfiguration; }
  public void setSecurityConfiguration(SecurityConfiguration pConfiguration) { mSecurityConfiguration = pConfiguration; }

  /**
   * Definitions come only from the .properties files found in this folder when the service starts,
   * each read by addDefinition, unlike the platform, whose workflow definitions are .wdl files.
   */
  public void doStartService() throws ServiceException {
    File folder = getNucleus() == null ? new File(mDefinitionFolder)
      : new File(getNucleus().getConfigDirectory(), mDefinitionFolder);
    File[] files = folder.listFiles();
    if (files == null)
      return;
    java.util.Arrays.sort(files);
    for (int i = 0; i < files.length; i++) {
      if (!files[i].getName().endsWith(".properties"))
        continue;
      try {
        addDefinition(files[i]);
      }
      catch (IOException exc) {
        throw new ServiceException("Can't read workflow definition " + files[i], exc);
      }
    }
  }

  /** Reads one definition file. */
  public synchronized WorkflowDescriptor addDefinition(File pFile) throws IOException {
    Properties p = new Properties();
    InputStream in = new FileInputStream(pFile);
    try {
      p.load(in);
    }
    finally {
      in.close();
    }
    List tasks = new ArrayList();
    List taskNames = list(p.getProperty("tasks"));
    for (int i = 0; i < taskNames.size(); i++) {
      String t = (String)taskNames.get(i);
      List outcomes = new ArrayList();
      for (Iterator o = list(p.getProperty("task." + t + ".outcomes")).iterator(); o.hasNext();) {
        String name = (String)o.next();
        OutcomeDescriptor od = new OutcomeDescriptor(name, p.getProperty("outcome." + name + ".displayName", name),
                                                     p.getProperty("outcome." + name + ".description", ""),
                                                     list(p.getProperty("outcome." + name + ".actions")),
                                                     list(p.getProperty("outcome." + name + ".next")));
        od.setEvent(p.getProperty("outcome." + name + ".event") == null ? null : p.getProperty("outcome." + name + ".event").trim());
        od.setConditionNames(list(p.getProperty("outcome." + name + ".conditions")));
        outcomes.add(od);
      }
      tasks.add(new TaskDescriptor(t, p.getProperty("task." + t + ".displayName", t),
                                   p.getProperty("task." + t + ".description", ""),
                                   parseAcl(p.getProperty("task." + t + ".acl")), outcomes, i,
                                   Integer.parseInt(p.getProperty("task." + t + ".priority", "0").trim()),
                                   Boolean.valueOf(p.getProperty("task." + t + ".assignable", "true").trim()).booleanValue()));
    }
    Map actions = new LinkedHashMap();
    for (Iterator k = p.stringPropertyNames().iterator(); k.hasNext();) {
      String key = (String)k.next();
      if (!key.startsWith("action.") || !key.endsWith(".class"))
        continue;
      String name = key.substring(7, key.length() - 6);
      Map params = new LinkedHashMap();
      String prefix = "action." + name + ".param.";
      for (Iterator k2 = p.stringPropertyNames().iterator(); k2.hasNext();) {
        String key2 = (String)k2.next();
        if (key2.startsWith(prefix))
          params.put(key2.substring(prefix.length()), p.getProperty(key2).trim());
      }
      actions.put(name, new Object[] {p.getProperty(key).trim(), p.getProperty("action." + name + ".configuration"), params});
    }
    WorkflowDescriptor wd = new WorkflowDescriptor(p.getProperty("processName").trim(),
                                                   p.getProperty("segmentName", "main").trim(),
                                                   p.getProperty("displayName", p.getProperty("processName")),
                                                   parseAcl(p.getProperty("acl")), tasks,
                                                   list(p.getProperty("startActions")),
                                                   list(p.getProperty("firstTasks")), actions, p);
    mDefinitions.put(wd.getProcessName() + "|" + wd.getSegmentName(), wd);
    return wd;
  }

  private AccessControlList parseAcl(String pAcl) {
    return pAcl == null ? null : AccessControlList.parse(pAcl, mSecurityConfiguration);
  }

  private static List list(String pValue) {
    List l = new ArrayList();
    if (pValue != null)
      for (String s : pValue.split(","))
        if (s.trim().length() > 0)
          l.add(s.trim());
    return l;
  }

  // ---- definitions

  /** The definition of the workflow and segment (null: "main"), or null. */
  public synchronized WorkflowDescriptor getWorkflowDescriptor(String pProcessName, String pSegmentName) {
    return (WorkflowDescriptor)mDefinitions.get(pProcessName + "|" + (pSegmentName == null ? "main" : pSegmentName));
  }

  WorkflowDescriptor requireDescriptor(String pProcessName, String pSegmentName) throws MissingWorkflowDescriptionException {
    WorkflowDescriptor wd = getWorkflowDescriptor(pProcessName, pSegmentName);
    if (wd == null)
      throw new MissingWorkflowDescriptionException("No workflow definition " + pProcessName + " (" + pSegmentName + ")");
    return wd;
  }

  public synchronized Collection getWorkflowDescriptors() { return new ArrayList(mDefinitions.values()); }

  // ---- views

  /** The view of a user: what it may start and do follows the definitions' ACLs. */
  public WorkflowView getWorkflowView(User pUser) {
    WorkflowView view = new WorkflowView();
    view.setWorkflowManager(this);
    view.setUser(pUser);
    return view;
  }

  /** The view that may do everything. */
  public synchronized WorkflowView getGlobalWorkflowView() {
    if (mGlobalView == null) {
      mGlobalView = new WorkflowView();
      mGlobalView.setWorkflowManager(this);
      mGlobalView.setGlobal(true);
    }
    return mGlobalView;
  }

  // ---- instances

  class Instance {
    final String mId;
    final WorkflowDescriptor mWorkflow;
    final String mSubjectId;
    final Map mTasks = new LinkedHashMap();   // task name -> TaskInfo
    boolean mComplete;

    Instance(String pId, WorkflowDescriptor pWorkflow, String pSubjectId) {
      mId = pId;
      mWorkflow = pWorkflow;
      mSubjectId = pSubjectId;
      for (Iterator i = pWorkflow.getTasks().iterator(); i.hasNext();) {
        TaskDescriptor td = (TaskDescriptor)i.next();
        mTasks.put(td.getName(), new TaskInfo(pSubjectId, pId, td, mSubjectAccess));
      }
    }
  }

  synchronized Instance findInstance(String pProcessName, String pSegmentName, String pSubjectId) {
    for (Iterator i = mInstances.values().iterator(); i.hasNext();) {
      Instance inst = (Instance)i.next();
      if (!inst.mComplete && inst.mSubjectId.equals(pSubjectId) && inst.mWorkflow.getProcessName().equals(pProcessName)
          && (pSegmentName == null || inst.mWorkflow.getSegmentName().equals(pSegmentName)))
        return inst;
    }
    return null;
  }

  /** Records an instance of the workflow for the subject and runs its start actions. Returns its id. */
  String startWorkflow(WorkflowDescriptor pWorkflow, String pSubjectId, DirectoryPrincipal pActor)
    throws WorkflowException, ActionException {
    if (mSubjectAccess == null)
      throw new WorkflowException("No subject access configured for " + getAbsoluteName());
    RepositoryItem subject = mSubjectAccess.getSubject(pSubjectId);
    if (subject == null)
      throw new WorkflowException("No workflow subject " + pSubjectId);
    String id = mSubjectAccess.recordInstance(pSubjectId, pWorkflow.getProcessName(), pWorkflow.getSegmentName());
    Instance inst = new Instance(id, pWorkflow, pSubjectId);
    synchronized (this) {
      mInstances.put(id, inst);
    }
    for (Iterator i = inst.mTasks.values().iterator(); i.hasNext();)
      ((TaskInfo)i.next()).store();
    if (isLoggingDebug())
      logDebug("Started workflow " + pWorkflow + " instance " + id + " for subject " + pSubjectId);
    runActions(pWorkflow, pWorkflow.getStartActionNames(), pSubjectId, pActor, null);
    activate(inst, pWorkflow.getFirstTaskNames().isEmpty() && !pWorkflow.getTasks().isEmpty()
             ? java.util.Collections.singletonList(((TaskDescriptor)pWorkflow.getTasks().get(0)).getName())
             : pWorkflow.getFirstTaskNames());
    return id;
  }

  /** Fires an outcome of an active task: runs its actions, then activates the tasks it leads to. */
  void fireOutcome(Instance pInstance, TaskInfo pTask, OutcomeDescriptor pOutcome, DirectoryPrincipal pActor)
    throws WorkflowException, ActionException {
    pTask.recordAction(pActor, pOutcome.getOutcomeElementId());
    pTask.setActive(false);
    runActions(pInstance.mWorkflow, pOutcome.getActionNames(), pInstance.mSubjectId, pActor, pOutcome.getOutcomeElementId());
    activate(pInstance, pOutcome.getNextTaskNames());
  }

  private void activate(Instance pInstance, List pTaskNames) {
    synchronized (this) {
      for (Iterator i = pTaskNames.iterator(); i.hasNext();) {
        TaskInfo ti = (TaskInfo)pInstance.mTasks.get(i.next());
        if (ti != null)
          ti.setActive(true);
      }
      boolean anyActive = false;
      for (Iterator i = pInstance.mTasks.values().iterator(); i.hasNext();)
        anyActive |= ((TaskInfo)i.next()).isActive();
      if (!anyActive)
        pInstance.mComplete = true;
    }
  }

  private void runActions(WorkflowDescriptor pWorkflow, List pActionNames, String pSubjectId,
                          DirectoryPrincipal pActor, String pOutcomeId) throws WorkflowException, ActionException {
    for (Iterator i = pActionNames.iterator(); i.hasNext();) {
      String name = (String)i.next();
      Object[] spec = pWorkflow.getAction(name);
      if (spec == null)
        throw new WorkflowException("Workflow " + pWorkflow + " lists no action " + name);
      ActionImpl action;
      try {
        action = (ActionImpl)Class.forName((String)spec[0]).newInstance();
        if (spec[1] != null)
          action.configure(resolveName(((String)spec[1]).trim()));
        action.initialize((Map)spec[2]);
      }
      catch (atg.process.ProcessException exc) {
        throw new WorkflowException("Can't set up action " + name + " of " + pWorkflow, exc);
      }
      catch (ReflectiveOperationException exc) {
        throw new WorkflowException("Can't create action " + name + " of " + pWorkflow, exc);
      }
      // the subject is read again for each action: earlier actions may have changed it
      RepositoryItem subject = mSubjectAccess.getSubject(pSubjectId);
      WorkflowMessage message = new WorkflowMessage(pActor instanceof atg.userdirectory.User
                                                    ? (atg.userdirectory.User)pActor : null, pSubjectId, pOutcomeId);
      ProcessExecutionContext ctx = new ProcessExecutionContext(pWorkflow.getProcessName(), subject, message, null,
                                                                ServletUtil.getCurrentRequest());
      if (isLoggingDebug())
        logDebug("Running action " + name + " (" + spec[0] + ") for subject " + pSubjectId);
      action.execute(ctx);
    }
  }

  // ---- messages

  /** Fires the outcomes waiting for this message's type whose conditions accept it. */
  public void onMessage(javax.jms.Message pMessage) {
    try {
      String type = pMessage.getJMSType();
      Object body = pMessage instanceof javax.jms.ObjectMessage ? ((javax.jms.ObjectMessage)pMessage).getObject() : pMessage;
      List instances;
      synchronized (this) {
        instances = new ArrayList(mInstances.values());
      }
      for (Iterator i = instances.iterator(); i.hasNext();) {
        Instance inst = (Instance)i.next();
        if (inst.mComplete)
          continue;
        for (Iterator t = new ArrayList(inst.mTasks.values()).iterator(); t.hasNext();) {
          TaskInfo ti = (TaskInfo)t.next();
          if (!ti.isActive())
            continue;
          for (Iterator o = ti.getTaskDescriptor().getOutcomes().iterator(); o.hasNext();) {
            OutcomeDescriptor od = (OutcomeDescriptor)o.next();
            if (type == null || !type.equals(od.getEvent()))
              continue;
            if (accepts(inst, od, body, type)) {
              fireOutcome(inst, ti, od, null);
              break;
            }
          }
        }
      }
    }
    catch (Exception exc) {
      if (isLoggingError())
        logError("Can't handle workflow message " + pMessage, exc);
    }
  }

  private boolean accepts(Instance pInstance, OutcomeDescriptor pOutcome, Object pMessage, String pType) throws Exception {
    RepositoryItem subject = mSubjectAccess.getSubject(pInstance.mSubjectId);
    if (subject == null)
      return false;
    ProcessExecutionContext ctx = new ProcessExecutionContext(pInstance.mWorkflow.getProcessName(), subject, pMessage,
                                                              pType, null);
    for (Iterator c = pOutcome.getConditionNames().iterator(); c.hasNext();) {
      String name = (String)c.next();
      Object[] spec = pInstance.mWorkflow.getCondition(name);
      if (spec == null)
        throw new WorkflowException("Workflow " + pInstance.mWorkflow + " lists no condition " + name);
      atg.process.filter.Filter filter = (atg.process.filter.Filter)Class.forName((String)spec[0]).newInstance();
      if (filter instanceof atg.process.filter.ExpressionFilter) {
        List values = (List)spec[2];
        atg.process.expression.Expression[] operands = new atg.process.expression.Expression[values.size()];
        for (int k = 0; k < operands.length; k++) {
          final Object value = values.get(k);
          operands[k] = new atg.process.expression.Expression() {
            public Object getValue(ProcessExecutionContext pContext) { return value; }
            public String toString() { return String.valueOf(value); }
          };
        }
        ((atg.process.filter.ExpressionFilter)filter).initialize((String)spec[1], operands);
      }
      if (!filter.accepts(ctx))
        return false;
    }
    return true;
  }

  // ---- tasks

  synchronized List tasks(String pSubjectId, TaskQueryOptions pOptions, boolean pActiveOnly) {
    List result = new ArrayList();
    for (Iterator i = mInstances.values().iterator(); i.hasNext();) {
      Instance inst = (Instance)i.next();
      if (pSubjectId != null && !inst.mSubjectId.equals(pSubjectId))
        continue;
      if (pOptions != null && !pOptions.matches(inst.mWorkflow))
        continue;
      for (Iterator t = inst.mTasks.values().iterator(); t.hasNext();) {
        TaskInfo ti = (TaskInfo)t.next();
        if ((!pActiveOnly || ti.isActive()) && (pOptions == null || pOptions.getTaskElementId() == null
                                                  || pOptions.getTaskElementId().equals(ti.getTaskDescriptor().getTaskElementId())))
          result.add(ti);
      }
    }
    return result;
  }

  public Collection getActiveTasks(String pSubjectId, TaskQueryOptions pOptions) throws WorkflowException {
    return tasks(pSubjectId, pOptions, true);
  }

  public Collection getAllTasks(String pSubjectId, TaskQueryOptions pOptions) throws WorkflowException {
    return tasks(pSubjectId, pOptions, false);
  }

  /** The task of the subject's running workflow; null when the subject runs no such workflow. */
  synchronized TaskInfo findTask(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId)
    throws MissingWorkflowDescriptionException {
    WorkflowDescriptor wd = requireDescriptor(pProcessName, pSegmentName);
    if (wd.getTaskByElementId(pTaskElementId) == null)
      throw new MissingWorkflowDescriptionException("Workflow " + pProcessName + " has no task " + pTaskElementId);
    Instance inst = findInstance(pProcessName, pSegmentName, pSubjectId);
    return inst == null ? null : (TaskInfo)inst.mTasks.get(pTaskElementId);
  }

  TaskInfo requireTask(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId)
    throws MissingWorkflowDescriptionException {
    TaskInfo ti = findTask(pProcessName, pSegmentName, pSubjectId, pTaskElementId);
    if (ti == null)
      throw new IllegalStateException("No running workflow " + pProcessName + " for subject " + pSubjectId);
    return ti;
  }

  synchronized Instance instanceOf(TaskInfo pTask) { return (Instance)mInstances.get(pTask.getWorkflowInstanceId()); }

  /** Whether the workflow instance with this id has ended. */
  public synchronized boolean isComplete(String pInstanceId) {
    Instance inst = (Instance)mInstances.get(pInstanceId);
    return inst != null && inst.mComplete;
  }
}
