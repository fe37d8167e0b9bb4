/*
 * Implements the work behind the Process home: creating a named process, initializing it with a
 * workflow, and deploying an imported project. createProcess and createProcessForImport build a
 * transient bean through the bean home, then hand it to an initializeProcess overload. That
 * overload copies the bean into a new persistent process, sets status, date, creator, activity and
 * an ACL merged from the workflow and its tasks, starts the workflow and records the process's
 * workflow id. Each transactional method begins a REQUIRED transaction, clears a rollback flag
 * only after its last step, and ends the transaction in a finally block. Homes, managers and the
 * service are passed in on every call, so the class keeps no instance state.
 */
package atg.epub.project;

import atg.core.util.StringUtils;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.epub.project.pv.ProcessHome_PV;
import atg.epub.servlet.VersioningLayerTools;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.SecurityConfiguration;
import atg.security.StandardAccessRights;
import atg.service.lockmanager.LockManagerException;
import atg.service.util.CurrentDate;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.TaskDescriptor;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;
import atg.workflow.process.action.VersionConflictException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;

public class ProcessHomeMethods
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/ProcessHomeMethods.java#3 $$Change: 1174377 $";
  
  /**
   * Builds the process in two homes: the bean home supplies a transient object to fill in, the
   * persistent home turns it into a stored, workflow-started process.
   */
  public Process createProcess(String pProcessName, String pWorkflowName,  ProcessHome_PV processHome,EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    // A name of only spaces counts as missing, so "  " fails here before any object is created.
    if ((pProcessName == null) || (pProcessName.trim().length() == 0)) {
      throw new CreateException(pServices.getResource("ProcessNameIsNull"));
    }
    ProcessHome beanProcessHome = ProjectConstants.getBeanHomes().getProcessHome();
    ProcessHome persistentProcessHome = ProjectConstants.getPersistentHomes().getProcessHome();
    Process process = beanProcessHome.create();
    process.setDisplayName(pProcessName);
    if (pServices.isLoggingDebug()) {
      pServices.logDebug("Initializing process");
    }
    // The result replaces the bean reference because initialization returns a new persistent
    // process rather than changing the bean.
    process = persistentProcessHome.initializeProcess(process, pWorkflowName);
    if (pServices.isLoggingDebug()) {
      pServices.logDebug("Done initializing process");
    }
    if (pServices.isLoggingDebug()) {
      pServices.logDebug("created process: " + process.getDisplayName());
    }
    return process;
  }
  
  public Process createProcessForImport(String pProcessName, String pWorkflowName, ProcessHome_PV processHome, TransactionManager pTransactionManager, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    // The null activity id selects the String overload, and initializeProcess later fills the
    // activity from the current request's session.
    return processHome.createProcessForImport(pProcessName, pWorkflowName, null);
  }
  
  public Process createProcessForImport(String pProcessName, String pWorkflowName, String pActivityId, ProcessHome_PV processHome, TransactionManager pTransactionManager, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    if ((pProcessName == null) || (pProcessName.trim().length() == 0)) {
      throw new CreateException(pServices.getResource("ProcessNameIsNull"));
    }
    ProcessHome beanProcessHome = ProjectConstants.getBeanHomes().getProcessHome();
    Process process = null;
    

    // REQUIRED joins a transaction already running on the thread or starts one, so create,
    // initialize and the final end form one unit.
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    
    try {
      process = beanProcessHome.create();
      process.setDisplayName(pProcessName);
      process.setActivity(pActivityId);
      if (pServices.isLoggingDebug()) {
        pServices.logDebug("Initializing process");
      }
      process = processHome.initializeProcessWithGlobalWorkflow(process, pWorkflowName);
      if (pServices.isLoggingDebug()) {
        pServices.logDebug("Done initializing process");
      }
      if (pServices.isLoggingDebug()) {
        pServices.logDebug("created process: " + process.getDisplayName());
      }
      // Reached only if every step above succeeded; any exception leaves rollback true and the
      // finally block rolls back.
      rollback = false;
    }
    catch (EJBException ejbe)
    {
      // Marks that an exception is already leaving the method, so a failure while ending the
      // transaction is logged instead of replacing it.
      exceptionThrown = true;
      throw ejbe;
    } finally {
      try {
        // Commits when rollback is false, otherwise rolls back the work done so far.
        td.end(rollback);
      }
      catch (TransactionDemarcationException tde) {
        // With no earlier exception the end failure is the only error, so it is thrown to the
        // caller.
        if (!exceptionThrown) {
          throw tde;
        }
        if (pServices.isLoggingError()) {
          pServices.logError(tde);
        }
      }
    }
    
    return process;
  }
  
  public Process createProcessForImport(String pProcessName, String pWorkflowName, boolean pAutoDeploy, ProcessHome_PV processHome, TransactionManager pTransactionManager, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    // The call has two Strings, so it resolves to the overload that passes a null activity.
    return processHome.createProcessForImport(pProcessName, pWorkflowName);
  }
  
  public void deployProcessForImport(String pWorkspaceName, String pUsername, String pComment, String[] pTargets, ProcessHome_PV processHome, DeploymentServer pDeploymentServer, TransactionManager pTransactionManager, EPubService pServices)
    throws FinderException, VersionException, VersionConflictException, AssetLockException, LockManagerException, PublishingException, TransactionDemarcationException, WorkflowException, JMSException, EJBException
  {
    // A blank workspace name is rejected as an EJBException before the transaction begins.
    if ((pWorkspaceName == null) || (pWorkspaceName.trim().length() == 0)) {
      throw new EJBException(pServices.getResource("WorkspaceNameIsNull"));
    }
    
    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
    Project project = null;
    
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    
    try
    {
      // The project is looked up by workspace, so the workspace name is the only link between the
      // import and its project.
      project = projectHome.findProjectByWorkspaceName(pWorkspaceName);
      project.checkin(pUsername, pComment);
      
      // Without target names deployment is approved once with no target; otherwise each name is
      // resolved through the deployment server.
      if ((pTargets == null) || (pTargets.length == 0)) {
        project.approveDeployment();
      } else {
        for (int i = 0; i < pTargets.length; i++) {
          Target t = pDeploymentServer.getTargetByName(pTargets[i]);
          // A name that resolves to no target is skipped with a warning, so a list of only bad
          // names approves nothing but still completes the project.
          if (t != null) {
            project.approveDeployment(t);
          } else if (pServices.isLoggingWarning()) {
            pServices.logWarning(pServices.getResource("InvalidTargetName", new String[] { pTargets[i] }));
          }
        }
      }
      // complete runs after all approvals, and rollback is cleared only after it succeeds.
      project.complete();
      rollback = false;
    }
    catch (FinderException fe)
    {
      // Each checked exception is flagged and rethrown unchanged so the finally block does not
      // hide it behind a transaction end failure.
      exceptionThrown = true;
      throw fe;
    } catch (JMSException jmse) {
      exceptionThrown = true;
      throw jmse;
    } catch (WorkflowException we) {
      exceptionThrown = true;
      throw we;
    } catch (VersionException ve) {
      exceptionThrown = true;
      throw ve;
    } catch (VersionConflictException vce) {
      exceptionThrown = true;
      throw vce;
    } catch (LockManagerException lme) {
      exceptionThrown = true;
      throw lme;
    } catch (AssetLockException ale) {
      exceptionThrown = true;
      throw ale;
    } catch (PublishingException pe) {
      exceptionThrown = true;
      throw pe;
    } catch (EJBException ejbe) {
      exceptionThrown = true;
      throw ejbe;
    } finally {
      try {
        td.end(rollback);
      }
      catch (TransactionDemarcationException tde) {
        if (!exceptionThrown) {
          throw tde;
        }
        if (pServices.isLoggingError()) {
          pServices.logError(tde);
        }
      }
    }
  }
  
  public Process initializeProcessWithGlobalWorkflow(Process pBeanProcess, String pWorkflowName, ProcessHome_PV processHome, WorkflowManager pWorkflowManager, VersionManager pVersionManager, VersioningLayerTools pVersioningLayerTools, TransactionManager pTransactionManager, CurrentDate pCurrentDate, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    // Uses the workflow manager's global view as the view that checks and starts the workflow.
    return initializeProcess(pBeanProcess, pWorkflowName, processHome, pWorkflowManager.getGlobalWorkflowView(), pWorkflowManager, pVersionManager, pVersioningLayerTools, pTransactionManager, pCurrentDate, pServices);
  }
  
  public Process initializeProcess(Process pBeanProcess, String pWorkflowName, ProcessHome_PV processHome, WorkflowView pWorkflowView, WorkflowManager pWorkflowManager, VersionManager pVersionManager, VersioningLayerTools pVersioningLayerTools, TransactionManager pTransactionManager, CurrentDate pCurrentDate, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    // Fixes the workflow segment to "main", the same segment setProcessAcl reads its descriptor
    // from.
    return initializeProcess(pBeanProcess, pWorkflowName, "main", processHome, pWorkflowView, pWorkflowManager, pVersionManager, pVersioningLayerTools, pTransactionManager, pCurrentDate, pServices);
  }
  
  /**
   * Initializes a Process bean with the required workflow information.
   * The bean is copied into a new persistent process, which is written before and after
   * the workflow is started.
   * @param pBeanProcess the Process bean to workflow-enable
   * @param pWorkflowName the name of the workflow to initialize the process with
   * @return a persistent Process bean representing the workflow enabled Process
   */
  public Process initializeProcess(Process pBeanProcess, String pWorkflowName, String pSegmentName, ProcessHome_PV processHome, WorkflowView pWorkflowView, WorkflowManager pWorkflowManager, VersionManager pVersionManager, VersioningLayerTools pVersioningLayerTools, TransactionManager pTransactionManager, CurrentDate pCurrentDate, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    if (pServices.isLoggingDebug()) {
      pServices.logDebug("Initializing Process using " + processHome.getClass().getName());
    }
    
    // Everything up to the second writeInstance runs in one transaction, so a failed access check
    // or missing project also undoes the first write.
    TransactionDemarcation td = new TransactionDemarcation();
    


    Process persistentProcess = null;
    
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      // A fresh persistent process receives the bean's values; the bean itself is never stored.
      persistentProcess = processHome.create();
      
      // Every new process starts in edit status, whatever status the bean carried.
      pBeanProcess.setStatus(ProcessEnumStatus.getEdit());
      pBeanProcess.setCreationDate(pCurrentDate.getTimeAsTimestamp());
      RepositoryItem profile = ServletUtil.getCurrentUserProfile();
      // A Profile wrapper is replaced by its underlying data source item, so the creator stored is
      // the repository item itself.
      if ((profile instanceof Profile)) {
        profile = ((Profile)profile).getDataSource();
      }
      pBeanProcess.setCreator(profile);
      // An activity set by the caller, as in the import path, is kept; only a missing one is taken
      // from the session.
      if (pBeanProcess.getActivity() == null) {
        pBeanProcess.setActivity(pVersioningLayerTools.getActivityInSession(ServletUtil.getCurrentRequest()));
      }
      

      pBeanProcess.copyTo(persistentProcess);
      // The ACL is set before the first write, so the stored process is never written without one.
      setProcessAcl(persistentProcess, pWorkflowName, pWorkflowManager, pServices);
      

      // Stored before the workflow starts, because startWorkflow is given this process's id.
      persistentProcess.writeInstance();
      

      // The permission check comes after the write, so denial throws CreateException and the
      // transaction rolls the write back.
      if (!pWorkflowView.canStartWorkflow(pWorkflowName, pSegmentName)) {
        throw new CreateException(pServices.getResource("NoAccessToStartWorkflow"));
      }
      if (pServices.isLoggingDebug()) {
        pServices.logDebug("Starting workflow process for Process " + persistentProcess.getDisplayName());
      }
      persistentProcess.addHistory("create", "system", null, Collections.EMPTY_LIST);
      pWorkflowView.startWorkflow(pWorkflowName, pSegmentName, persistentProcess.getId(), 2);
      


      // Starting the workflow is expected to produce the project; its absence is treated as a
      // workflow failure.
      Project project = persistentProcess.getProject();
      if (project == null) {
        throw new WorkflowException(pServices.getResource("ProjectNotCreated"));
      }
      
      // Picks the process's workflow id: the first workflow instance when the project has none;
      // the one differing from the project's when the process has another count; otherwise the
      // project's own id.
      if (project.getWorkflowId() == null)
      {

        RepositoryItem inst = (RepositoryItem)persistentProcess.getWorkflowInstances().iterator().next();
        persistentProcess.setWorkflowId(inst.getRepositoryId());
      }
      else if (persistentProcess.getWorkflowInstances().size() != 1)
      {
        // Example: project workflow W1 with instances W1 and W2 gives W2, the first whose id
        // differs from the project's.
        String projectWorkflowId = project.getWorkflowId();
        Iterator iter = persistentProcess.getWorkflowInstances().iterator();
        RepositoryItem inst = null;
        while (iter.hasNext()) {
          inst = (RepositoryItem)iter.next();
          if (!projectWorkflowId.equals(inst.getRepositoryId()))
          {
            persistentProcess.setWorkflowId(inst.getRepositoryId());
            break;
          }
        }
      }
      else
      {
        // With exactly one instance the process shares the project's workflow id.
        persistentProcess.setWorkflowId(persistentProcess.getProject().getWorkflowId());
      }
      
      // If no instance differed from the project's id, none was chosen, and the process is refused
      // rather than stored without a workflow id.
      if (persistentProcess.getWorkflowId() == null) {
        throw new CreateException(pServices.getResource("UnableToDetermineProcessWorkflow", new String[] { persistentProcess.getId() }));
      }
      

      // Second write saves the workflow id and anything the workflow start changed.
      persistentProcess.writeInstance();
      rollback = false;
    }
    catch (ActionException ae)
    {
      exceptionThrown = true;
      throw ae;
    } catch (WorkflowException we) {
      exceptionThrown = true;
      throw we;
    } catch (CreateException ce) {
      exceptionThrown = true;
      throw ce;
    }
    catch (atg.security.SecurityException se) {
      exceptionThrown = true;
      if (pServices.isLoggingError()) {
        pServices.logError(se);
      }
      throw new CreateException(pServices.getResource("InvalidAdditionalACLs"));
    } finally {
      try {
        td.end(rollback);
      }
      catch (TransactionDemarcationException tde) {
        if (!exceptionThrown) {
          throw tde;
        }
        if (pServices.isLoggingError()) {
          pServices.logError(tde);
        }
      }
    }
    // The persistent process is returned, not the bean that was passed in.
    return persistentProcess;
  }
  
  /**
   * Sets the key ACL values of a Process
   * @throws WorkflowException if the workflow descriptor is not found
   */
  private void setProcessAcl(Process pPersistentProcess, String pWorkflowName, WorkflowManager pWorkflowManager, EPubService pServices) throws WorkflowException, atg.security.SecurityException {
    // The descriptor is read from segment "main", whatever segment initializeProcess starts.
    WorkflowDescriptor wd = pWorkflowManager.getWorkflowDescriptor(pWorkflowName, "main");
    if (wd == null) {
      throw new WorkflowException(pServices.getResource("InvalidWorkflowName", new String[] { pWorkflowName }));
    }
    PublishingConfiguration conf = PublishingConfiguration.getPublishingConfiguration();
    

    List tasks = wd.getTasks();
    Iterator iter = tasks.iterator();
    String additionalAclString = conf.getAdditionalProjectAcls();
    

    // One slot for the workflow ACL, one per task and one more for configured extra ACLs; for
    // example 3 tasks plus extras gives 5 slots.
    int count = tasks.size() + 1;
    if (!StringUtils.isBlank(additionalAclString)) {
      count++;
    }
    


    AccessControlList[] acls = new AccessControlList[count];
    

    // Slot 0 holds the workflow ACL; tasks fill slots 1 to the task count in descriptor order.
    acls[0] = translateAcl(wd.getAccessControlList());
    for (int i = 1; iter.hasNext(); i++) {
      TaskDescriptor td = (TaskDescriptor)iter.next();
      acls[i] = translateAcl(td.getAccessControlList());
    }
    

    if (!StringUtils.isBlank(additionalAclString)) {
      SecurityConfiguration sc = (SecurityConfiguration)conf.resolveName("/atg/dynamo/security/SecurityConfiguration");
      // Extras are parsed against project access rights and go in the last slot, index count minus
      // 1.
      AccessControlList additionalAcls = AccessControlList.parse(additionalAclString, new SecurityConfiguration(sc, ProjectHomeMethods.sProjectRights, StandardAccessRights.MAP));
      acls[(count - 1)] = additionalAcls;
    }
    

    // The parts are combined into one ACL and optimized before being stored as a string in the acl
    // property.
    AccessControlList acl = new AccessControlList(acls);
    acl.optimize();
    ((RepositoryItemWrapper)pPersistentProcess).setPropertyValue("acl", acl.toString());
  }
  
  /**
   * Translates the passed acl into a new acl that uses the access rights for Process rather than 
   * workflow or tasks.
   * @param pAcl the acl to be translated
   * @return the new acl that uses access rights for Process
   */
  private AccessControlList translateAcl(AccessControlList pAcl) {
    AccessControlList newAcl = new AccessControlList();
    // A null ACL yields an empty one, so a workflow or task without an ACL adds no entries.
    if (pAcl != null) {
    AccessControlEntry[] ace = pAcl.getAccessControlEntries();
    for (int i = 0; i < ace.length; i++) {
      // Each entry keeps its persona and entry type, but its rights are replaced by the process
      // access rights.
      newAcl.add(new AccessControlEntry(ace[i].getPersona(), ProjectConstants.ACCESS_RIGHTS, ace[i].getType()));
    }
    newAcl.optimize();
    
    }
   
    return newAcl;
  }
}
