package atg.epub.project;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.query.Builder;
import atg.adapter.version.VersionUtils;
import atg.core.util.StringUtils;
import atg.datamodel.DataModelException;
import atg.deployment.common.Constants;
import atg.deployment.common.Utils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.pv.ProjectHome_PV;
import atg.process.action.ActionException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecurityConfiguration;
import atg.security.StandardAccessRights;
import atg.service.util.CurrentDate;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.TaskDescriptor;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Implementation of the project home methods for the property view pattern.
 */
public class ProjectHomeMethods {

    public static String CLASS_VERSION =
            "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/ProjectHomeMethods.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // Constants
    //-------------------------------------

    // the following flags are used as project status values in queries.
    private static final Integer PROJECT_STATUS_ACTIVE = new Integer(0);
    private static final Integer PROJECT_STATUS_COMPLETED = new Integer(1);

    // Rights understood when parsing the additional project ACLs.
    static final AccessRight[] sProjectRights =
        {
        StandardAccessRights.READ, StandardAccessRights.LIST, StandardAccessRights.WRITE, StandardAccessRights.CREATE, StandardAccessRights.DELETE,
            StandardAccessRights.DESTROY, };

    
    /**
     * Cached passthrough SQL for findLastestCheckedIn. It is null until that method first runs.
     */
    private String mMaxCheckinDateSQL;
    
    /**
     * create a new Project.
     */
    protected Project createProject(Process pProcess, String pProjectName, String pWorkflowName, ProjectHome_PV projectHome,
    		EPubService pServices)
        throws ActionException, CreateException, VersionException, WorkflowException, InvalidStateException, TransactionDemarcationException {
        // The segment defaults to "main".
        return createProject(pProcess, pProjectName, pWorkflowName, "main", projectHome, pServices);
    }

    /**
     * create a new Project.
     */
    protected Project createProject(Process pProcess, String pProjectName, String pWorkflowName, String pSegmentName,
            ProjectHome_PV projectHome, EPubService pServices)
        throws ActionException, CreateException, VersionException, WorkflowException, InvalidStateException, TransactionDemarcationException {
        // Whitespace-only names count as missing and fall through to the CreateException at the
        // end.
        if ((pProjectName != null) && (pProjectName.trim().length() != 0)) {
            ProjectHome beanProjectHome = ProjectConstants.getBeanHomes().getProjectHome();
            ProjectHome persistentProjectHome = ProjectConstants.getPersistentHomes().getProjectHome();

            Project project = null;
            // The bean home supplies a transient project that holds the initial fields. The
            // persistent home then creates the stored project from it.
            project = beanProjectHome.create();
            project.setDisplayName(pProjectName);

            // initialize the new project. 
            if (pServices.isLoggingDebug())
                pServices.logDebug("Initializing project");

            // The persistent project returned here replaces the transient bean.
            project = persistentProjectHome.initializeProject(pProcess, project, pWorkflowName, pSegmentName);

            if (pServices.isLoggingDebug())
                pServices.logDebug("Done initializing project");

            if (pServices.isLoggingDebug())
                pServices.logDebug("created project: " + project.getDisplayName());

            return project;
        }
        // A blank name creates nothing.
        throw new CreateException(pServices.getResource("ProjectNameIsNull"));

    }


    /**
     * Creates a project for import using the global workflow. Only a blank name throws. Any
     * failure listed below is logged and turns into a null return.
     */
    protected Project createProjectForImport(Process pProcess, String pProjectName, String pWorkflowName, String pUser, ProjectHome_PV projectHome,
        Repository pProfileRepository, EPubService pServices) throws CreateException, FinderException, RemoveException, EJBException 
    {

        if ((pProjectName != null) && (pProjectName.trim().length() != 0)) {

            ProjectHome beanProjectHome = ProjectConstants.getBeanHomes().getProjectHome();

            Project project = null;

            // look up the profile whose login matches the given user
            RepositoryItem[] results = null;
            // With no user, no profile lookup is made and no creator is set here.
            if (pUser != null)
            {
                // A failed lookup leaves results null, so the creator is simply not set.
                try {
                    RepositoryView rv = pProfileRepository.getView("user");
                    QueryBuilder qb = rv.getQueryBuilder();
                    QueryExpression qe1 = qb.createPropertyQueryExpression("login");
                    QueryExpression qe2 = qb.createConstantQueryExpression(pUser);
                    Query q = qb.createComparisonQuery(qe1, qe2, 4);
                    results = rv.executeQuery(q);
                }
                catch (RepositoryException e) {}
            }
            try
            {
                project = beanProjectHome.create();
                project.setDisplayName(pProjectName);

                // The creator is set only when exactly one profile has this login. Zero or several
                // matches leave it unset.
                if (results != null && results.length == 1)
                {
                    project.setCreator(results[0]);
                }

                // initialize the new project
                if (pServices.isLoggingDebug())
                    pServices.logDebug("Initializing project");

                // Initialization goes through the project home passed in, not through the static
                // bean homes.
                project = projectHome.initializeProjectWithGlobalWorkflow(pProcess, project, pWorkflowName);

                if (pServices.isLoggingDebug())
                    pServices.logDebug("Done initializing project");

                if (pServices.isLoggingDebug())
                    pServices.logDebug("created project: " + project.getDisplayName());

                return project;
            }
            catch (CreateException e) {
                if (pServices.isLoggingError())
                    pServices.logError(e);
                // Callers must handle null, which stands for any of these initialization failures.
                return null;
            }
            catch (ActionException e) {
                if (pServices.isLoggingError())
                    pServices.logError(e);
                return null;
            }
            catch (WorkflowException e)
            {
                if (pServices.isLoggingError())
                    pServices.logError(e);
                return null;
            }
            catch (InvalidStateException e)
            {
                if (pServices.isLoggingError())
                    pServices.logError(e);
                return null;
            }
            catch (VersionException e)
            {
                if (pServices.isLoggingError())
                    pServices.logError(e);
                return null;
            }
            catch (TransactionDemarcationException e)
            {
                if (pServices.isLoggingError())
                    pServices.logError(e);
                return null;
            }
            catch (EJBException e)
            {
                if (pServices.isLoggingError())
                    pServices.logError(e);
                return null;
            }
        }
        throw new CreateException(pServices.getResource("ProjectNameIsNull"));
    }
    
    
    /**
     * initialize a project with the global workflow definition.
     */
    public Project initializeProjectWithGlobalWorkflow(Process pProcess, Project pBeanProject, String pWorkflowName, ProjectHome_PV projectHome,
        WorkflowManager pWorkflowManager, VersionManager pVersionManager, TransactionManager pTransactionManager, CurrentDate pCurrentDate,
        EPubService pServices) throws ActionException, WorkflowException, CreateException, VersionException, InvalidStateException,
        TransactionDemarcationException 
    {
        // The workflow access check and workflow start both go through the global workflow view.
        Project project = initializeProject(pProcess, pBeanProject, pWorkflowName, projectHome, pWorkflowManager.getGlobalWorkflowView(),
            pWorkflowManager, pVersionManager, pTransactionManager, pCurrentDate, pServices);
        return project;
    }


    /**
     * initialize a project without starting a workflow or setting its ACL. Workflow and action
     * errors are swallowed and yield null.
     */
    public Project initializeProjectWithoutWorkflow(Process pProcess, Project pBeanProject, ProjectHome_PV projectHome,
        VersionManager pVersionManager, TransactionManager pTransactionManager, CurrentDate pCurrentDate, EPubService pServices)
        throws CreateException, VersionException, InvalidStateException, TransactionDemarcationException 
    {
        Project project;
        try {
            // A null workflow manager skips the ACL step, and a null view and name reuse the
            // process's existing workflow instance.
            project = initializeProject(pProcess, pBeanProject, null, projectHome, null, null, pVersionManager, pTransactionManager,
                pCurrentDate, pServices);
        }
        catch (ActionException e) {
            // Action and workflow failures are reported only as a null project. Other exceptions
            // still propagate.
            project = null;
        }
        catch (WorkflowException e) {
            project = null;
        }
        return project;
    }


    /**
     * used to initialize a project with a workflow definition.
     */
    public Project initializeProject(Process pProcess, Project pBeanProject, String pWorkflowName, ProjectHome_PV projectHome,
        WorkflowView pWorkflowView, WorkflowManager pWorkflowManager, VersionManager pVersionManager, TransactionManager pTransactionManager,
        CurrentDate pCurrentDate, EPubService pServices) throws ActionException, WorkflowException, CreateException, VersionException,
        InvalidStateException, TransactionDemarcationException 
    {

        // The segment defaults to "main".
        return initializeProject(pProcess, pBeanProject, pWorkflowName, "main", projectHome, pWorkflowView, pWorkflowManager,
            pVersionManager, pTransactionManager, pCurrentDate, pServices);
    }


    /**
     * Used to initialize Projects with a Workflow Definition
     */
    public Project initializeProject(Process pProcess, Project pBeanProject, String pWorkflowName, String pSegmentName, ProjectHome_PV projectHome, 
        WorkflowView pWorkflowView, WorkflowManager pWorkflowManager, VersionManager pVersionManager, TransactionManager pTransactionManager, 
        CurrentDate pCurrentDate, EPubService pServices) throws ActionException, WorkflowException, CreateException, VersionException,
        InvalidStateException, TransactionDemarcationException 
    {

        if (pServices.isLoggingDebug()) {
            pServices.logDebug("Initializing Project using " + projectHome.getClass().getName());
        }

        // A blank workflow name is treated as null, meaning the process's existing workflow
        // instance is reused instead of a new one being started.
        if ((pWorkflowName != null) && (pWorkflowName.trim().length() == 0))
            pWorkflowName = null;

        // Validate state of Process

        if (((pProcess.getStatus().equals(ProcessEnumStatus.getEdit())) && (pProcess.getProject() != null))
            || (pProcess.getStatus().equals(ProcessEnumStatus.getEditRunning()))) {
            // A process that is being edited with a project, or is edit-running, already has an
            // active project. The check runs before the transaction begins, so nothing is written.
            throw new InvalidStateException(pServices.getResource("ProcessHasActiveProject"));
        }
        if (pProcess.getStatus().equals(ProcessEnumStatus.getCompleted())) 
        {
            // Completed processes cannot receive a new project.
            throw new InvalidStateException(pServices.getResource("ProcessIsComplete"));
        }

        // Demarcate the transaction
        TransactionDemarcation td = new TransactionDemarcation();

        Project persistentProject = null;

        boolean rollback = true;
        boolean exceptionThrown = false;

        // From here on, every path ends in td.end(rollback) in the finally block. The old-project
        // handling below runs inside this transaction.
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
        
        // Clear outstanding project id from Process so that Workflow is allowed to start.
        Project oldProject = pProcess.getProject();
        RepositoryItem oldProjectCreator = null;
        // The old project is retired only when it can still be found. Its id is appended to the
        // process's previous project ids and the link is cleared. Its creator is kept as a
        // fallback for the new project.
        if (oldProject != null)
        {
            String oldId = oldProject.getId();
            if (oldId != null)
            {
                try {
                    projectHome.findById(oldId); // reload old project to verify that it still exists.
                    List oldProjects = pProcess.getPreviousProjectIds();
                    oldProjects.add(oldId);
                    pProcess.setProject(null);
                    oldProjectCreator = oldProject.getCreator();
                }
                catch (FinderException e) {
                    // can safely ignore this exception. the old project has already been deleted.
                }
            }
        }


        // rollback starts true and is cleared only at the very end, so any exit before that rolls
        // back.
        try {

            // first create a persistent bean to get the ID
            persistentProject = projectHome.create();

            // initialize the state of the project
            String workspaceName = "epub-" + (persistentProject.getId());
            // The workspace name comes from the persistent id, so an id of "100" gives "epub-100".
            // The same name is used for createWorkspace below, and findProjectByWorkspaceId
            // resolves projects through it.
            pBeanProject.setWorkspace(workspaceName);
            pBeanProject.setStatus(ProjectEnumStatus.getActive());
            pBeanProject.setEditable(true);
            pBeanProject.setCreationDate(pCurrentDate.getTimeAsTimestamp());

            // set the creator
            RepositoryItem profile = ServletUtil.getCurrentUserProfile();
            // Without a current user profile, the new project inherits the retired project's
            // creator, if one was captured above.
            if(profile == null && oldProjectCreator != null)
            {
                profile = oldProjectCreator; // without a current user, keep the creator of the previous project.
            }
            // Otherwise keep any creator already set on the bean project.
            if (profile == null)
                profile = pBeanProject.getCreator();
            // The stored creator is the Profile's data source rather than the Profile wrapper
            // itself.
            if (profile instanceof Profile)
                profile = ((Profile)profile).getDataSource();
            pBeanProject.setCreator(profile);
            // All bean fields must be set before this copy. Everything after it, such as the ACL,
            // workflow id and history, is written on persistentProject directly.
            pBeanProject.copyTo(persistentProject);


            // set the ACL on our project.
            if (pWorkflowManager != null)
                setProjectAcl(persistentProject, pProcess, pWorkflowName, pSegmentName, pWorkflowManager, pServices);

            // link new project to process
            pProcess.setProject(persistentProject);

            // Update Process/Editor with correct status
            ProcessEnumStatus status = pProcess.getStatus();
            // A running process becomes edit-running and any other status becomes edit. Completed
            // and edit-running processes never reach this point because of the checks above.
            if (status.equals(ProcessEnumStatus.getRunning()))
            {
                pProcess.setStatus(ProcessEnumStatus.getEditRunning());
            }
            else
            {
                pProcess.setStatus(ProcessEnumStatus.getEdit());
            }

            // make sure that user can access the workflow
            if ((pWorkflowView != null) && (pWorkflowName != null)) 
            {
                // The access check runs before history is added or the workflow is started. A
                // refused user gets a CreateException and everything written so far is rolled
                // back.
                if (!pWorkflowView.canStartWorkflow(pWorkflowName, pSegmentName))
                {
                    throw new CreateException(pServices.getResource("NoAccessToStartWorkflow"));
                }

                if (pServices.isLoggingDebug())
                {
                    pServices.logDebug("Starting workflow process for Project " + persistentProject.getDisplayName());
                }
            }

            // add a history message for the initial project creation
            persistentProject.addHistory("create", "system", null,
                Collections.EMPTY_LIST);

            // The process history message names both the new project and the process.
            pProcess.addHistory("create", "system",
                pServices.getResource("CreateNewProcessHistoryMessage", new String[] {
                    persistentProject.getDisplayName(), pProcess.getDisplayName() }), Collections.EMPTY_LIST);

            // start the workflow for the process
            if ((pWorkflowView != null) && (pWorkflowName != null)) 
            {
                if (pServices.isLoggingDebug()) 
                {
                    pServices.logDebug("Initializing Project using workflow: " + pWorkflowName);
                }

                // Instances are snapshotted before the start, so the set difference afterwards
                // isolates the instance this call created.
                Set prevInst = new HashSet(pProcess.getWorkflowInstances());

                pWorkflowView.startWorkflow(pWorkflowName, pSegmentName, pProcess.getId(), 2);

                // the instances added by starting the workflow
                Set postInst = new HashSet(pProcess.getWorkflowInstances());
                postInst.removeAll(prevInst);

                // Zero or more than one new instance means the project's workflow cannot be
                // identified. The transaction is marked rollback-only, and rollback is still true,
                // so td.end also rolls back.
                if (postInst.size() != 1) 
                {
                    // exactly one new workflow instance is expected; otherwise mark the
                    // current transaction for rollback and fail.
                    rollbackCurrentTransaction(pTransactionManager, pServices);

                    throw new CreateException(pServices.getResource("UnableToDetermineProjectWorkflow",
                        new String[] {pWorkflowName, persistentProject.getId()}));

                }
                else {
                    // postInst holds exactly one element here.
                    RepositoryItem wkfl = (RepositoryItem)postInst.iterator().next();

                    // update the Project with it's Workflow ID so that it can find it.
                    persistentProject.setWorkflowId(wkfl.getRepositoryId());
                }
            }
            else if (pWorkflowName == null) {
                // RATHER THAN CREATE A NEW WORKFLOW INSTANCE, ASSIGN THE
                // EXISTING ONE TO THE PROJECT.
                Iterator iter = pProcess.getWorkflowInstances().iterator();
                // This runs only with a null workflow name. The process must already hold a
                // workflow instance, and the first one the iterator yields is used. A non-null
                // name with a null view sets no workflow id at all.
                RepositoryItem inst = (RepositoryItem)iter.next();
                persistentProject.setWorkflowId(inst.getRepositoryId());
            }

            // Create workspace for activities or tasks that might work off
            // the Project.
            pVersionManager.createWorkspace(workspaceName, pVersionManager.getMainBranch());

            persistentProject.writeInstance();
            pProcess.writeInstance();

            // Cleared only after both writeInstance calls succeed. Any earlier exit leaves
            // rollback true, so td.end rolls the whole unit back.
            rollback = false;
        }
        catch (ActionException e) {
            // exceptionThrown tells the finally block that an exception is already propagating. A
            // failure from td.end is then logged instead of replacing it.
            exceptionThrown = true;
            throw e;
        }
        catch (WorkflowException e) {
            exceptionThrown = true;
            // propagate up
            throw e;
        }
        catch (CreateException e) {
            exceptionThrown = true;
            // propagate up
            throw e;
        }
        catch (VersionException e) {
            exceptionThrown = true;
            // propagate up
            throw e;
        }
        catch (atg.security.SecurityException e) {
            exceptionThrown = true;
            if (pServices.isLoggingError())
                pServices.logError(e);
            // Failures while building or parsing the ACL surface to callers as a CreateException.
            throw new CreateException(pServices.getResource("InvalidAdditionalACLs"));
        }
        finally {
            // A TransactionDemarcationException from td.end() is only thrown if no other
            // exception is already propagating; otherwise it is logged.
            try {
                // Commits when rollback is false and rolls back otherwise. This runs for both the
                // success path and every caught exception.
                td.end(rollback);
            }
            catch (TransactionDemarcationException tde)
            {
                if (!exceptionThrown)
                    throw tde;
                if (pServices.isLoggingError())
                    pServices.logError(tde);
                // don't throw this exception here because the current one is more important.
            }
        }
        return persistentProject;
    }


    /**
     * This only marks the current transaction rollback-only and does nothing when there is no
     * transaction. A SystemException is logged, not rethrown, so the caller's own exception is
     * what propagates.
     */
    protected void rollbackCurrentTransaction(TransactionManager pTransactionManager, EPubService pServices)
    {
        try
        {
            Transaction transaction = pTransactionManager.getTransaction();
            if (transaction != null)
            {
                transaction.setRollbackOnly();
            }
        }
        catch (SystemException e)
        {
            if (pServices.isLoggingError())
            {
                pServices.logError(pServices.getResource("UnableToMarkCurrentTransactionForRollback"));
            }
        }
    }


    /*
     * Builds the project ACL from the workflow definition's ACL, the ACLs of
     * its tasks and the configured additional project ACLs.
     */
    private void setProjectAcl(Project pPersistentProject, Process pProcess, String pWorkflowName, String pSegmentName, WorkflowManager pWorkflowManager, EPubService pServices)
        throws atg.security.SecurityException {
        // With no workflow name, the definition is taken from the processName property of the
        // process's first workflow instance. This is the same instance that initializeProject
        // later assigns to the project.
        if (pWorkflowName == null) {
            Iterator iter = pProcess.getWorkflowInstances().iterator();
            RepositoryItem inst = (RepositoryItem)iter.next();
            pWorkflowName = (String)inst.getPropertyValue("processName");
        }

        WorkflowDescriptor wd = pWorkflowManager.getWorkflowDescriptor(pWorkflowName, pSegmentName);

        PublishingConfiguration conf = PublishingConfiguration.getPublishingConfiguration();
        List tasks = wd.getTasks();
        Iterator iter = tasks.iterator();
        String additionalAclString = conf.getAdditionalProjectAcls();

        // The array holds one slot for the workflow ACL, one per task, and one more only when
        // additional ACLs are configured. For example, 3 tasks plus additional ACLs give 5 slots:
        // [0] workflow, [1..3] tasks, [4] additional.
        int count = tasks.size() + 1;

        if (!StringUtils.isBlank(additionalAclString))
            count++;

        AccessControlList[] acls = new AccessControlList[count];

        // Grab the workflow's top-level access control
        acls[0] = translateAcl(wd.getAccessControlList());

        int i = 1;
        while (iter.hasNext()) {
            TaskDescriptor td = (TaskDescriptor)iter.next();
            acls[i] = translateAcl(td.getAccessControlList());
            i++;
        }

        // This uses the same blank test as the slot count above, so the last slot is filled
        // exactly when it was reserved.
        if (!StringUtils.isBlank(additionalAclString))
        {
            // Then add the configured additional acls.
            SecurityConfiguration sc = (SecurityConfiguration)conf.resolveName("/atg/dynamo/security/SecurityConfiguration");

            // Parse with the project rights rather than the default ones.
            AccessControlList additionalAcls = AccessControlList.parse(additionalAclString, new SecurityConfiguration(sc, sProjectRights,
                StandardAccessRights.MAP));

            // The additional ACL always takes the last slot, count - 1, which comes right after
            // the final task slot.
            acls[count - 1] = additionalAcls;
        }

        // The workflow, task and additional ACLs are merged, optimized, and stored as a string in
        // the project's acl property.
        AccessControlList acl = new AccessControlList(acls);
        acl.optimize();

        ((RepositoryItemWrapper)pPersistentProject).setPropertyValue("acl", acl.toString());

    }


    /**
     * Copies the personas and types of the given ACL, granting the project access rights.
     **/
    private AccessControlList translateAcl(AccessControlList pAcl) {
        // Each entry keeps its persona and type, but its rights are replaced by
        // ProjectConstants.ACCESS_RIGHTS. A null ACL yields an empty list rather than null.
        AccessControlList newAcl = new AccessControlList();

        if (pAcl != null) {
            AccessControlEntry[] ace = pAcl.getAccessControlEntries();

            for (int i = 0; i < ace.length; i++) {
                newAcl.add(new AccessControlEntry(ace[i].getPersona(), ProjectConstants.ACCESS_RIGHTS, ace[i].getType()));
            }

            newAcl.optimize();
        }

        return newAcl;
    }


    /**
     * Given a workspace id, this method will determine the workspace name and return the associated Project.
     */
    public Project findProjectByWorkspaceId(String pWorkspaceId, ProjectHome_PV projectHome, VersionManager pVersionManager, EPubService pServices)
        throws FinderException, VersionException, EJBException {
        // The workspace id is resolved to its name, and the project is then found by that
        // workspace name.
        Workspace wksp = pVersionManager.getWorkspaceByID(pWorkspaceId);
        return projectHome.findProjectByWorkspaceName(wksp.getName());
    }


    /**
     * Finds the checked in, completed projects that have neither a deployment snapshot
     * nor a deployment status for the given target.
     * 
     * @param pTargetId
     * @throws EJBException
     * @returns a Collection of Projects that are checked in, completed Projects that can be
     * deployed to the given target id.
     * @throws FinderException
     */
    public Collection findOrphanedForTarget(String pTargetId, int pStartIndex, int pCount, ProjectHome_PV projectHome) throws EJBException,
        FinderException {
        // try to load the query, and parse the RQL statement
        RqlStatement findOrphanedRQL = null;
        try {
            // The target id becomes part of the map property path, so target "t1" yields
            // deploymentSnapshots.t1 IS NULL. The constant status is spliced in as a literal.
            findOrphanedRQL =
                    RJSupport.parseRqlStatement("checkedIn = true AND " + "status = " + PROJECT_STATUS_COMPLETED + " AND "
                        + "deploymentSnapshots." + pTargetId + " IS NULL AND " + "deploymentStatuses." + pTargetId + " IS NULL " + "RANGE ?0+?1",
                        "findOrphanedForTarget", "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        // The two values bind to ?0 and ?1 in the RANGE clause, as start index and count.
        Object[] args = { new Integer(pStartIndex), new Integer(pCount) };
        return RJSupport.executeRqlStatement(findOrphanedRQL, args, _ProjectHome_ReposImpl.sItemDescriptor,
            _ProjectHome_ReposImpl.sFactory);
    }


    /**
     * Finds the checked in Project that holds the given deployment snapshot for the target.
     * @param pTargetId the target for which we must find the snapshot.
     * @param pSnapshotID the ID for which we are looking in the deploymentSnapshot
     * @throws EJBException
     * @returns the Project pertaining to the DeploymentSnapshot.
     * @throws FinderException
     */
    public Project findByDeploymentSnapshot(String pTargetId, String pSnapshotID, ProjectHome_PV projectHome) throws EJBException, FinderException {
        // try to load the query, and parse the RQL statement
        RqlStatement findOrphanedRQL = null;
        try {
            // The snapshot id is spliced in as a literal. The result is read as a single project.
            findOrphanedRQL =
                    RJSupport.parseRqlStatement("checkedIn = true AND " + "deploymentSnapshots." + pTargetId + " = " + pSnapshotID,
                        "findByDeploymentSnapshot", "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        return (Project)RJSupport.executeRqlStatementForOne(findOrphanedRQL, null, _ProjectHome_ReposImpl.sItemDescriptor,
            _ProjectHome_ReposImpl.sFactory);
    }


    /**
     * Finds the checked in projects that have no deployment status for the given target,
     * or a status other than deployed.
     * 
     * @param pTargetId
     * @throws EJBException
     * @returns a Collection of checked in Projects not deployed to the given target id.
     * @throws FinderException
     */
    public Collection findCheckedInNotDeployedToTarget(String pTargetId, int pStartIndex, int pCount, ProjectHome_PV projectHome)
        throws EJBException, FinderException {
        // try to load the query, and parse the RQL statement
        RqlStatement findOrphanedRQL1 = null;
        RqlStatement findOrphanedRQL2 = null;
        try {
            findOrphanedRQL1 =
                    RJSupport.parseRqlStatement("checkedIn = true AND " + " deploymentStatuses." + pTargetId + " IS NULL "
                        + "RANGE ?0+?1", "findOrphanedForTarget1", "project", "/atg/epub/SecuredPublishingRepository");
            findOrphanedRQL2 =
                    RJSupport.parseRqlStatement("checkedIn = true AND " + "deploymentStatuses." + pTargetId + " != "
                        + Constants.DEPLOYED_TO_TARGET + " RANGE ?0+?1", "findOrphanedForTarget2", "project",
                        "/atg/epub/SecuredPublishingRepository");

        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        // Both queries are fetched in full, start 0 and count -1, and paging is applied only after
        // the results are concatenated. Projects with no status for the target come first, then
        // those whose status is not the deployed value.
        Object[] args = { new Integer(0), new Integer(-1) };
        Collection result1 =
                RJSupport.executeRqlStatement(findOrphanedRQL1, args, _ProjectHome_ReposImpl.sItemDescriptor,
                    _ProjectHome_ReposImpl.sFactory);
        Collection result2 =
                RJSupport.executeRqlStatement(findOrphanedRQL2, args, _ProjectHome_ReposImpl.sItemDescriptor,
                    _ProjectHome_ReposImpl.sFactory);
        List list = new ArrayList();
        list.addAll(result1);
        list.addAll(result2);

        // A count of -1 means everything from pStartIndex on. Otherwise the slice is [start, start
        // + count). For example, 15 merged projects with start 3 and count 4 give positions 3 to
        // 6.
        int endIndex = pCount == -1 ? list.size() : Math.min(list.size(), pStartIndex + pCount);
        return list.subList(pStartIndex, endIndex);
    }


    /**
     * Finds all projects that were deployed to the given target, sorted reverse chronologically per target.
     * @param pTargetID
     * @param pStartIndex
     * @param pCount
     * @param projectHome
     * @return
     * @throws EJBException
     * @throws FinderException
     */
    public Collection findDeployedToTarget(String pTargetID, int pStartIndex, int pCount, ProjectHome_PV projectHome) throws EJBException,
        FinderException {
        // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;
        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("deploymentStatuses." + pTargetID + " = " + Constants.DEPLOYED_TO_TARGET
                        + " ORDER BY deploymentTimes." + pTargetID + " DESC" + " RANGE ?0+?1", "findDeployedToTarget",
                        "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        Object[] args = { new Integer(pStartIndex), new Integer(pCount) };
        return RJSupport.executeRqlStatement(findByRQLStatement, args, _ProjectHome_ReposImpl.sItemDescriptor,
            _ProjectHome_ReposImpl.sFactory);
    }


    /**
     * Counts all projects that were deployed to the given target, regardless of whether 
     * the Projects are checked in.
     * @param pTargetID
     * @return The number of matching Projects.
     * @throws EJBException
     */
    public int findCountOfDeployedToTarget(String pTargetID, ProjectHome_PV projectHome) throws EJBException {
        // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;
        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("deploymentStatuses." + pTargetID + " = " + Constants.DEPLOYED_TO_TARGET,
                        "findDeployedToTarget", "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        // The count statement has no placeholders, so no arguments are passed.
        return RJSupport.executeRqlCountStatement(findByRQLStatement, null, _ProjectHome_ReposImpl.sItemDescriptor);
    }


    /**
     * Count all projects that were checkedin, and that were deployed to the given target.
     * @param pTargetID
     * @return The number of matching Projects.
     * @throws EJBException
     */
    public int findCountOfCheckedinDeployedToTarget(String pTargetID, ProjectHome_PV projectHome) throws EJBException {
        // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;
        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("checkedIn = true AND " + "deploymentStatuses." + pTargetID + " = "
                        + Constants.DEPLOYED_TO_TARGET, "findDeployedToTarget", "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        return RJSupport.executeRqlCountStatement(findByRQLStatement, null, _ProjectHome_ReposImpl.sItemDescriptor);
    }


    /**
     * Finds all projects that are checkedin, and that were deployed to the given target, sorted by checkin date, newest first.
     * @param pTargetID
     * @param pStartIndex
     * @param pCount
     * @param projectHome
     * @return
     * @throws EJBException
     * @throws FinderException
     */
    public Collection findCheckedInDeployedToTarget(String pTargetID, int pStartIndex, int pCount, ProjectHome_PV projectHome) throws EJBException,
        FinderException {
        // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;
        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("checkedIn = true AND " + " deploymentStatuses." + pTargetID + " = "
                        + Constants.DEPLOYED_TO_TARGET + " ORDER BY checkinDate DESC" + " RANGE ?0+?1", "findCheckedInDeployedToTarget",
                        "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        Object[] args = { new Integer(pStartIndex), new Integer(pCount) };
        return RJSupport.executeRqlStatement(findByRQLStatement, args, _ProjectHome_ReposImpl.sItemDescriptor,
            _ProjectHome_ReposImpl.sFactory);
    }

    /**
     * Finds the most recently checked in project that was deployed to the given target.
     * @param pTargetID
     * @param projectHome
     * @return a checked in Project deployed to the given Target.
     * @throws EJBException
     * @throws FinderException
     */
    public Project findLatestCheckedInDeployedToTarget(String pTargetID, ProjectHome_PV projectHome) throws EJBException, FinderException {
        // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;
        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("checkedIn = true AND " + " deploymentStatuses." + pTargetID + " = "
                        + Constants.DEPLOYED_TO_TARGET + " ORDER BY checkinDate DESC" + " RANGE ?0+?1", "findLatestCheckedInDeployedToTarget",
                        "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        // Range 0+1 on the newest-first order returns only the most recent checkin.
        Object[] args = { new Integer(0), new Integer(1) };
        return (Project)RJSupport.executeRqlStatementForOne(findByRQLStatement, args,
            _ProjectHome_ReposImpl.sItemDescriptor, _ProjectHome_ReposImpl.sFactory);
    }


    /**
     * Counts all projects that are not checked in and that were deployed to the given target.
     * @param pTargetID
     * @param projectHome
     * @return the number of matching Projects.
     * @throws EJBException
     */
    public int findCountOfActiveDeployedToTarget(String pTargetID, ProjectHome_PV projectHome) throws EJBException {
        // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;
        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("checkedIn = false AND " + "deploymentStatuses." + pTargetID + " = "
                        + Constants.DEPLOYED_TO_TARGET, "findDeployedToTarget", "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        return RJSupport.executeRqlCountStatement(findByRQLStatement, null, _ProjectHome_ReposImpl.sItemDescriptor);
    }


    /**
     * Finds all projects that are active, and that were deployed to the given target, sorted reverse chronologically per target.
     * @param pTargetID
     * @param pStartIndex
     * @param pCount
     * @param projectHome
     * @return a Collection of Project instances that have checkedIn = false.
     * @throws EJBException
     * @throws FinderException
     */
    public Collection findActiveDeployedToTarget(String pTargetID, int pStartIndex, int pCount, ProjectHome_PV projectHome) throws EJBException,
        FinderException {
        // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;
        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("checkedIn = false AND " + " deploymentStatuses." + pTargetID + " = "
                        + Constants.DEPLOYED_TO_TARGET + " ORDER BY deploymentTimes." + pTargetID + " DESC" + " RANGE ?0+?1",
                        "findActiveDeployedToTarget", "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        Object[] args = { new Integer(pStartIndex), new Integer(pCount) };
        return RJSupport.executeRqlStatement(findByRQLStatement, args, _ProjectHome_ReposImpl.sItemDescriptor,
            _ProjectHome_ReposImpl.sFactory);
    }

    /**
     * Find all Projects that are active (checkedIn = false), and return them as a Collection.
     * @param pStartIndex
     * @param pCount
     * @param projectHome
     * @return a Collection of Project instances that have checkedIn = false.
     * @throws EJBException
     * @throws FinderException
     */
    public Collection findActive(int pStartIndex, int pCount, ProjectHome_PV projectHome) throws EJBException, FinderException {
        // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;
        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("checkedIn = false RANGE ?0+?1", "findActive", "project",
                        "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }
        Object[] args = { new Integer(pStartIndex), new Integer(pCount) };
        return RJSupport.executeRqlStatement(findByRQLStatement, args, _ProjectHome_ReposImpl.sItemDescriptor,
            _ProjectHome_ReposImpl.sFactory);
    }

    /**
     * Return a checked in project with the latest checkin date. If more than one project
     * shares that date, only the first one found is returned.
     * @param projectHome
     * @return - a project with the latest checkin date, or null if the query returns no items.
     * @throws EJBException
     * @throws FinderException
     */
    public Project findLastestCheckedIn(ProjectHome_PV projectHome) throws EJBException, FinderException 
    {
        try {
            // The secured descriptor is unwrapped to reach the GSA descriptor, whose primary table
            // and column names build the passthrough SQL.
            GSAItemDescriptor descriptor = (GSAItemDescriptor)VersionUtils.unwrapSecuredItemDescriptor(_ProjectHome_ReposImpl.sItemDescriptor);
            GSARepository repository = descriptor.getGSARepository();

                // build the passthrough SQL once and cache it
                if (mMaxCheckinDateSQL == null)
                {
                // The SQL is built on the first call and reused afterwards. It depends only on the
                // descriptor's table and column names. Its shape is SELECT ids FROM table WHERE
                // checkinCol = (SELECT MAX(checkinCol) FROM table WHERE checkedInCol = 1).
                Table primaryTable = descriptor.getPrimaryTable();
                StringBuffer sql = new StringBuffer("SELECT ");
                String[] idcols = primaryTable.getIdColumnNames();
                // Composite ids are listed comma-separated, for example "a, b" for two id columns.
                for (int i = 0; i < idcols.length; i++)
                {
                    if (i > 0)
                    {
                        sql.append(", ");
                    }
                    sql.append(idcols[i]);
                }
                sql.append("\n  FROM ");
                sql.append(primaryTable.getName());
                sql.append("\n WHERE ");
                sql.append((((GSAPropertyDescriptor) descriptor.getPropertyDescriptor("checkinDate"))
                            .getColumnNames())[0]);
                sql.append(" = ");
                sql.append("( \n    SELECT ");
                // The repository supplies the database-specific name of the max aggregate.
                sql.append(repository.getSQLMaxFunction());
                sql.append("(");
                sql.append((((GSAPropertyDescriptor) descriptor.getPropertyDescriptor("checkinDate"))
                            .getColumnNames())[0]);
                sql.append(")");
                sql.append("\n      FROM ");
                sql.append(primaryTable.getName());
                sql.append("\n    WHERE ");
                sql.append((((GSAPropertyDescriptor) descriptor.getPropertyDescriptor("checkedIn"))
                            .getColumnNames())[0]);
                // The checked-in flag column is compared with the literal 1.
                sql.append(" = 1");                

                    sql.append(" )");
                    mMaxCheckinDateSQL = sql.toString();
                }

            RepositoryView rv = descriptor.getRepositoryView();
                // The passthrough query takes no parameters, so the argument array is null.
                RepositoryItem[] items = rv.executeQuery(((Builder) rv.getQueryBuilder()).
                                 createSqlPassthroughQuery(mMaxCheckinDateSQL, null));
                if (items == null) 
                return null;

            // Only the first returned row is wrapped. When several projects share the latest
            // checkin date, the row order decides which one is returned.
            return projectHome.wrapRepositoryItem(items[0]);
            }
        catch (RepositoryException e) {
            throw new EJBException(e);
        }
    }



    /**
     * Return all projects with deployment status for the passed target as passed argument
     * 
     * @param target identifier
     * @param deployment status
     * @return
     * @throws EJBException
     * @throws FinderException
     */
    public Collection findByDeploymentStatus(String pTargetID, Integer pDeploymentStatus, int pStartIndex, int pCount,
            ProjectHome_PV projectHome) throws EJBException, FinderException
     {
  // try to load the query, and parse the RQL statement
        RqlStatement findByRQLStatement = null;

        try {
            findByRQLStatement =
                    RJSupport.parseRqlStatement("deploymentStatuses." + pTargetID + " = " + pDeploymentStatus + " RANGE ?0+?1",
                        "findByDeploymentStatus", "project", "/atg/epub/SecuredPublishingRepository");
        }
        catch (DataModelException e) {
            throw new EJBException(e);
        }

        Object[] args = { new Integer(pStartIndex), new Integer(pCount) };
        return RJSupport.executeRqlStatement(findByRQLStatement, args, _ProjectHome_ReposImpl.sItemDescriptor,
            _ProjectHome_ReposImpl.sFactory);
    }

    public Project[] findDeploymentPrerequisites(String pTargetID, Project[] pDeploymentProjects, boolean pFullDeployment, ProjectHome_PV projectHome, EPubService pEPubService)
            throws FinderException {
        return Utils.findDeploymentPrerequisites(pTargetID, pDeploymentProjects, pFullDeployment, pEPubService);
    }
}
