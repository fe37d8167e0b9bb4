package atg.epub.servlet;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.cache.Cache;
import atg.service.cache.CacheAdapter;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.preview.PreviewContext;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.TaskQueryOptions;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowView;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the tools class which contains all necessary miscellaneous methods,
 * functions to manage context-related JSP tags.<br>
 * The main functionality is to manage ProjectContext: setup, cleanup, setting
 * and bookkeeping.
 */
public class VersioningLayerTools extends GenericService {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/VersioningLayerTools.java#3 $$Change: 1174377 $";
 
    //-------------------------------------
    // constants
    
    /**
     * Resource bundle name for licensing resources
     */
    static final String LICENSE_RESOURCE_NAME = "atg.epub.PublishingLicenseResources";

    /**
     * Resource bundle
     */
    protected static ResourceBundle sLicenseResourceBundle = ResourceBundle.getBundle(
        LICENSE_RESOURCE_NAME, LangLicense.getLicensedDefault());

    /**
     * Resource bundle name
     */
    static final String RESOURCE_BUNDLE_NAME = "atg.epub.servlet.Resources";

    /**
     * Resource bundle
     */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

    /**
     * String key for ProjectContext component
     */
    static final String PROJECT_CONTEXT = "/atg/epub/servlet/ProjectContext";

    /**
     * String key for PreviewContext component
     */
    static final String PREVIEW_CONTEXT = "/atg/userprofiling/preview/PreviewContext";

    /**
     * Project parameter request param name
     */
    public static final String PROJECT_PARAMETER = "project";

    /**
     * Task identifier parameter request param name
     */
    public static final String TASK_PARAMETER = "taskId";

    /**
     * Workflow parameter request param name 
     */
    public static final String WORKFLOW_PARAMETER = "workflowId";

    /**
     * Activity parameter request param name 
     */
    public static final String ACTIVITY_PARAMETER = "activity";
    
    /**
     * Special string to clear project from session 
     */
    public static final String CLEAR_PROJECT_VALUE = "-1";

    /**
     * Special string to clear workflow from session 
     */
    public static final String CLEAR_WORKFLOW_VALUE = "-1";

    /**
     * Special string to clear task from session 
     */
    public static final String CLEAR_TASK_VALUE = "-1";

    /**
     * Special string to clear activity from session 
     */
    public static final String CLEAR_ACTIVITY_VALUE = "-1";

    //-----------------------------------------------------------------------------------
    // member variables

    /**
     * Cache of workspaces keyed by project id
     */
    private Cache mWorkspaceCache = null;
    /**
     * Cache of projects keyed by project id
     */
    private Cache mProjectCache = null;

    /**
     * Helper to find persistent homes
     */
    private ProcessHome mProcessHome = null;
    /**
     * @return the ProcessHome as obtained from the EJB representing the
     * persistent representation of the epub Process type of entity
     */
    public ProcessHome getProcessHome() {
        // Looked up on first use and then kept.
        if (mProcessHome == null) {
                mProcessHome = ProjectConstants.getPersistentHomes().getProcessHome();
        }
        return mProcessHome;
    }

    /**
     * Publishing Configuration
     */
    private PublishingConfiguration mConfiguration = null;

    /**
     * @return the publishing configuration component
     * @beaninfo description: The default configuration component
     */
    public PublishingConfiguration getConfiguration () { return mConfiguration; }

    /**
     * @param pConfiguration - the configuration component
     */
    public void setConfiguration (final PublishingConfiguration pConfiguration) {
        mConfiguration  = pConfiguration;
    }

    /**
     * Version Manager
     */
    private VersionManager mVersionManager = null;

    /**
     * @return the version manager component
     * @beaninfo description: The version manager component
     */
    public VersionManager getVersionManager () { return mVersionManager; }
    
    /**
     * @param pVersionManager - the version manager component
     */
    public void setVersionManager (final VersionManager pVersionManager) {
        mVersionManager  = pVersionManager;
    }

    /**
     * The default is 50. It is applied to both caches only in doStartService, so a change made
     * after start does not affect existing caches.
     */
    private int mProjectCacheSize = 50;

    /**
     * @return number of projects with workspaces kept in the project cache
     * @beaninfo description: number of projects with workspaces kept in the project cache
     */
    public int getProjectCacheSize () { 
        return mProjectCacheSize; 
    }

    /**
     * @param pProjectCacheSize - number of projects with workspaces kept in the project cache
     */
    public void setProjectCacheSize (int pProjectCacheSize) {
        mProjectCacheSize  = pProjectCacheSize;
    }    
    // end of member variables
    
    //-----------------------------------------------------------------------------------
    // member functions

    /*
     *  (non-Javadoc)
     * @see atg.nucleus.GenericService#doStartService()
     */
    @Override
    public void doStartService() throws ServiceException {
        // Both caches are created only when the service starts. Before that, the cache fields are
        // null and the workspace and project lookups cannot work.
        mProjectCache = new Cache();
        mProjectCache.setCacheAdapter(new ProjectCacheAdapter());
        mProjectCache.setMaximumCacheEntries(getProjectCacheSize());
        mWorkspaceCache = new Cache();
        mWorkspaceCache.setCacheAdapter(new WorkspaceCacheAdapter());
        mWorkspaceCache.setMaximumCacheEntries(getProjectCacheSize());
    }
    
    /**
     * @param request -  servlet request
     * @return the ProjectContext component
     */
    public atg.epub.servlet.ProjectContext getProjectContext(DynamoHttpServletRequest request) {
        // A null request gives null. The get and clear helpers treat that as having no context.
        if (request == null)
            return null;
        return (atg.epub.servlet.ProjectContext) request.resolveName(PROJECT_CONTEXT);
    }

    /**
     * Implementation of processing based on "project" request parameter. Called by
     * ProjectContextFilter for all JSP requests.
     *
     * @param request -  servlet request
     * @param response -  servlet response
     * @return true if a development line was pushed onto the workingcontext
     */
    public boolean setProjectContext(
        HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException {
        // The project is resolved first because both the workspace push and the task check depend
        // on it. The return value tells the caller whether a line must be popped afterwards.
        boolean ret = false;
        DynamoHttpServletRequest dynRequest = ServletUtil.getDynamoRequest(request);
        if (isLoggingDebug()) {
            logDebug("******* Start: " + request.getRequestURI() + " *******");
        }
        
        // A missing "project" parameter keeps the session project, and "-1" clears it.
        Project sessionProject = ensureProjectInSession(request.getParameter(PROJECT_PARAMETER),
                                                       getProjectInSession(dynRequest));

        // use the session project to do a push if necessary, and set the workspace
        // of the working context to the right place.
        ret = pushProjectWorkspace(sessionProject, request, response);
        // do the same thing for workflow/tasks as above for project
        ensureTaskInSession(sessionProject,
                            request.getParameter(WORKFLOW_PARAMETER),
                            request.getParameter(TASK_PARAMETER));
        
        ensureActivityInSession(request.getParameter(ACTIVITY_PARAMETER));
        
        return ret;
    }

    /**
     * Implementation of processing based on an explicit projectId passed as
     * a String.
     *
     * @param pProjectId project Id to set in session or "-1" to clear
     */
    public void setProjectContext(String pProjectId)
        throws ServletException {
        // The cast picks the String overload; a bare null would be ambiguous with the
        // RepositoryItem overload.
        setProjectContext(pProjectId, (String) null, null);
    }
    
    /**
     * Implementation of processing based on an explicit projectId and task passed as
     * a String. Task might be "-1" to clear task.
     * 
     * @param pProjectId project Id to set in session or "-1" to clear
     * @param pWorkflow workflow item to set in session
     * @param pTaskId task id to set in session or "-1" to clear
     */
    public void setProjectContext(String pProjectId, RepositoryItem pWorkflow, String pTaskId)
        throws ServletException {
        setProjectContext(pProjectId, pWorkflow.getRepositoryId(), pTaskId);
    }

    /**
     * Implementation of processing based on an explicit projectId and task passed as
     * a String. Task might be "-1" to clear task.
     * 
     * @param pProjectId project Id to set in session or "-1" to clear
     * @param pWorkflowId workflow id to set in session or "-1" to clear
     * @param pTaskId task id to set in session or "-1" to clear
     */
    public void setProjectContext(String pProjectId, String pWorkflowId, String pTaskId)
        throws ServletException {
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        if (req == null) {
            throw new ServletException (getResource("nullRequest"));
        }

        // A null id is turned into "-1" here, so on this path null clears the session project. On
        // the request path a missing parameter keeps it.
        Project sessionProject = ensureProjectInSession(
                    (pProjectId == null) ? CLEAR_PROJECT_VALUE : pProjectId,
                    getProjectInSession(req));

        // use the session project to do a push if necessary, and set the workspace
        // of the working context to the right place.
        pushProjectWorkspace(sessionProject, null, null);
        // do the same thing for workflow/tasks as above for project
        ensureTaskInSession(sessionProject, pWorkflowId, pTaskId);
        
        // Even on this explicit path, the activity still comes from the current request's
        // parameter.
        ensureActivityInSession(req.getParameter(ACTIVITY_PARAMETER));
    }
    
    /**
     * Set the currently set project id aside prior to cleaning up the persistent project 
     * context (such as the workspace and development line).
     * 
     * @throws ServletException
     */
    public void suspendProjectContext () throws ServletException {
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        if (req == null) {
            throw new ServletException (getResource("nullRequest"));
        }

        // The id must be read before the project is cleared, or it would be lost.
        Project project = getProjectInSession(req);
        // clear out the current project.
        setProjectContext(null);
        // now save off the old id.
        setSuspendedProjectInSession(req, project == null ? null : project.getId());
    }
    
    /**
     * Restore a project id that was suspended using <code>suspendProjectContext()</code>. 
     * 
     * @throws ServletException
     */
    public void resumeProjectContext () throws ServletException {
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        if (req == null) {
            throw new ServletException (getResource("nullRequest"));
        }

        // With no suspended id, the current line is popped and the context reset. The suspended id
        // is then cleared, so a second resume takes this branch.
        String projectId = getSuspendedProjectInSession(req);
        if (projectId == null) {
            unsetProjectContext();
        } else {
            setProjectContext(projectId);
        }
        // This is not reached if setProjectContext throws, so the suspended id stays stored in
        // that case.
        clearSuspendedProjectInSession(req);
    }
    
    /**
     * Now manage the session project - set as necessary.
     * @param projectId project id to set into session or null
     * @param sessionProject project that is currently in session or null
     */
    Project ensureProjectInSession(
        String projectId, 
        Project sessionProject)
        throws ServletException {
        // Returns the project that is current after this call, or null when none is.
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        if (req == null) {
            throw new ServletException (getResource("nullRequest"));
        }
       
        if (isLoggingDebug()) {
            logDebug("******* Request: " + req.getRequestURI() + " projectId: " + projectId + 
                " project in session: " + (sessionProject == null ? "null" : sessionProject.getId()) + " *******");
        }
        
        // handle the case where the session project is no longer accessible:
        // first check the sessionProject, if it fails that check clear it from the session.
        // this needs to be done before the checks below or it'll throw off the NPE conditions.
        if (sessionProject!=null && !isProjectAccessible(sessionProject)) {
            if (isLoggingDebug()) {
                logDebug("******* Request: " + req.getRequestURI() + 
                    " session project has been deleted, clearing it out from session *******");
            }
            clearProjectInSession(req);            
            sessionProject = null;
        }

        // also check the projectId from the request to see if it exists
        if (projectId == null && sessionProject != null) {
            // With no id in the request, the session project's own id goes through the same
            // lookup. If its process cannot be found, projectId ends up null and the session
            // project is still returned unchanged below.
            projectId = sessionProject.getId();
        }
        if (projectId != null && !projectId.equals(CLEAR_PROJECT_VALUE)) {
            atg.epub.project.Process process = null;
            try {
                // The id is first looked up as a current project id. Failing that, it is looked up
                // as the previous project id of some process.
                process = getProcessHome().findProcessByProjectId(projectId);
            } catch (FinderException e) {
                try {
                    process = getProcessHome().findProcessByPreviousProjectId(projectId);
                    // An old project id is swapped for the current project of the same process, so
                    // the session follows the process forward.
                    projectId = process.getProject().getId();
                } catch (FinderException ee) {
                    // An id that matches neither lookup becomes null and is then treated like an
                    // absent parameter: the session project is kept, or nothing is set.
                    projectId = null;
                }
            }
        }
        
        if (sessionProject ==  null){                                
            if (projectId == null) {
                if (isLoggingDebug()) {
                    logDebug("******* Request: " + req.getRequestURI() + 
                        " no project session and no projectId *******");
                }
                return null;
            } else if (projectId.equals(CLEAR_PROJECT_VALUE)) {
                if (isLoggingDebug()) {
                    logDebug("******* Request: " + req.getRequestURI() + 
                        " no project in session to clear *******");
                }
                // Even with nothing in session, the preview URL is still reset and the working
                // context is discarded.
                clearProjectInSession(req);
                WorkingContext.reset();
                return null;
            } else {
                if (isLoggingDebug()) {
                    logDebug("******* Request: " + req.getRequestURI() + 
                        " setting project into session: " + projectId + " *******");
                }
                return setProjectInSession(req, projectId);
            }
        } else { 
            // A request id equal to the session project's id changes nothing.
            if (projectId != null && !projectId.equals(sessionProject.getId())) {
                if (projectId.equals(CLEAR_PROJECT_VALUE)) {
                    if (isLoggingDebug()) {
                        logDebug("******* Request: " + req.getRequestURI() + 
                            " clearing project in session *******");
                    }
                    // The project being left is recorded in the user's history before the switch.
                    updateProjectHistoryInUserProfile(sessionProject.getId());
                    clearProjectInSession(req);
                    return null;
                } else {
                    if (isLoggingDebug()) {
                        logDebug("******* Request: " + req.getRequestURI() + 
                            " setting project into session: " + projectId + " *******");
                    }
                    // The project being left is recorded in the user's history before the switch.
                    updateProjectHistoryInUserProfile(sessionProject.getId());
                    return setProjectInSession(req, projectId);
                }
            } else { 
                if (isLoggingDebug() && projectId == null) {
                    logDebug("******* Request: " + req.getRequestURI() + 
                        " projectId is null and session project is set: " + sessionProject.getId() + " no set into session *******");
                } else if (isLoggingDebug()) {
                    logDebug("******* Request: " + req.getRequestURI() + 
                        " session project and projectId are equal: " + projectId + " no set into session *******");
                }
                return sessionProject;
            }
        }
    }
    
    /**
     * Now manage the tasks/workflows. The task/workflow parameters are assumed to
     * be pairs and so must be passed in pairs. This checks the supplied task
     * parameters against the session variables and corrects them if they differ.
     *
     * @param pProject project to operate on
     * @param pWorkflowId workflow to set in session or "-1" to clear
     * @param pTaskId task to set in session or "-1" to clear
     */
    void ensureTaskInSession(
        Project pProject,
        String pWorkflowId,
        String pTaskId) throws ServletException {
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        if (req == null) {
            throw new ServletException (getResource("nullRequest"));
        }
        
        getTaskInSession(req);
        getWorkflowInSession(req);

        // Workflow and task are handled as a pair. If either is missing, or no project is set, the
        // session task and workflow are left unchanged.
        if (pProject == null || pWorkflowId == null || pTaskId == null) {
            if (isLoggingDebug()) {
                if (pProject == null) {
                    logDebug("******* Request: " + req.getRequestURI() + 
                        " project parameter is " + (pProject == null ? "null" : pProject.getId()) + " *******");
                }
                if (pWorkflowId == null) {
                    logDebug("******* Request: " + req.getRequestURI() + 
                        " workflow parameter is " + pWorkflowId + " *******");
                }
                if (pTaskId == null) {
                    logDebug("******* Request: " + req.getRequestURI() + 
                        " task parameter is " + pTaskId + " *******");
                }
            }
            return;
        } else if (pWorkflowId.equals(CLEAR_WORKFLOW_VALUE) ||
                   pTaskId.equals(CLEAR_TASK_VALUE)) {
            if (isLoggingDebug()) {
                logDebug("******* Request: " + req.getRequestURI() + 
                    " clearing task and workflow from session, -1 supplied in request params *******");
            }
            // "-1" in either parameter clears both the task and the workflow.
            clearTaskInSession(req);
            return;
        }
        // first check if the sessionProject is still accessible, if not cleanup task and repeat
        // this needs to be done before the checks below or it'll throw off the NPE condtions.
        if (pProject!=null && !isProjectAccessible(pProject)) {
            if (isLoggingDebug()) {
                logDebug("******* Request: " + req.getRequestURI() + 
                    " session project has been deleted, clearing task from session *******");
            }      
            clearTaskInSession(req);                  
            return;
        }
        atg.epub.project.Process process = null;        
        try {
            // Unlike project resolution, there is no fallback to a previous project id here.
            process = getProcessHome().findProcessByProjectId(pProject.getId());
        } catch (FinderException e) {
            if (isLoggingError())
                logError(getResource("cannotFindProcessForProject", new String[] {pProject.getId()}), e);
            // If no process is found, the session task and workflow are left unchanged.
            return;
        }
        RepositoryItem workflow = setWorkflowInSession(req, process, pWorkflowId);
        if (workflow == null) {
            // An id that is not among the process's workflows clears both the task and the
            // workflow.
            clearTaskInSession(req);
            return;
        }
        setTaskInSession(req, process, workflow, pTaskId);
    }
    
    /**
     * @param pActivity activity param value to set in session or "-1" to clear
     */
    void ensureActivityInSession(String pActivity) throws ServletException {
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        if (req == null) {
            throw new ServletException (getResource("nullRequest"));
        }

        // A missing or blank activity leaves the session activity untouched.
        if (pActivity == null || pActivity.trim().length() == 0) {
            if (isLoggingDebug()) {
                logDebug("******* Request: " + req.getRequestURI() + 
                    " activity parameter is " + (pActivity == null ? "null" : pActivity) + " *******");
            }
        } else if (pActivity.equals(CLEAR_ACTIVITY_VALUE)) {
            if (isLoggingDebug()) {
                logDebug("******* Request: " + req.getRequestURI() + 
                    " clearing activity from session, -1 supplied in request params *******");
            }
            clearActivityInSession(req);
            return;
        } else {
            setActivityInSession(req, pActivity);
        }
    }
    
    /**
     * Makes the session project's workspace the current development line. Returns true only when a
     * line was pushed, so the caller pops exactly once to balance it. With no project, every line
     * is popped and false is returned. A different current line is not popped first; the new line
     * is pushed on top of it.
     */
    boolean pushProjectWorkspace(
        Project pSessionProject,
        HttpServletRequest pRequest,
        HttpServletResponse pResponse) throws ServletException {
        DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
        if (pSessionProject == null) {
            if (isLoggingDebug() && pRequest != null) {
                logDebug("******* Request: " + pRequest.getRequestURI() + " popping all lines (if any) *******");
            }
            // Project is not in session, pop all workspaces and carry on.
            for (; line != null;line = WorkingContext.getCurrentDevelopmentLine()) {
                // The loop re-reads the current line after each pop and stops once none is left.
                WorkingContext.popDevelopmentLine();
            }
            return false;
        } else if (line != null) {
            String workspaceName = pSessionProject.getWorkspace();
            // Lines are matched by workspace name. A project whose workspace is null never
            // matches, so it always goes to the cache lookup and fails there.
            if (workspaceName != null && workspaceName.equals(line.getName())) {
                if (isLoggingDebug() && pRequest != null) {
                    logDebug("******* Request: " + pRequest.getRequestURI() + " session project and projectId are equal: " + pSessionProject.getId() + " no push *******");
                }
                return false;
            }
        }
        // there is no currently linked development line or the current workspace needs to 
        // be changed.
        Workspace workspaceLine = null;
        try {
            // get the workspace by project id
            workspaceLine =
                (Workspace) mWorkspaceCache.get(pSessionProject.getId());
            // This exception is caught just below and wrapped again. A null result and a failed
            // lookup therefore both reach the caller as one invalidWorkspace error.
            if (workspaceLine == null)
                throw new ServletException(getResource("invalidWorkspace", new String[] {pSessionProject.getWorkspace()}));
        } catch (Exception e) {
            throw new ServletException(getResource("invalidWorkspace", new String[] {pSessionProject.getWorkspace()}), e);
        }

        // now push the new line on ...
        WorkingContext.pushDevelopmentLine(workspaceLine);
        if (isLoggingDebug() && pRequest != null) {
            logDebug("******* Request: " + pRequest.getRequestURI() + " pushed workspace: " + workspaceLine.getName() + " *******");
        }
        return true;
    }
    
    /**
     * pop the development line and change the working context to the parent level.
     */
    public void unsetProjectContext() {
        // Always pops one line and resets the working context, whether or not anything was pushed
        // for this request.
        unsetProjectContext(true, null, null);
    }

    /**
     * pop the development line and change the working context to the parent level if
     * indicated by the pPushed boolean
     * @param pPushed a boolean value indicating whether or not to pop the development line
     *                and change the working context to the parent level.
     */
    void unsetProjectContext(boolean pPushed, HttpServletRequest request, HttpServletResponse response) {
        // pPushed should be the value pushProjectWorkspace returned, so pushes and pops stay
        // balanced.
        if (pPushed) {
            DevelopmentLine line = WorkingContext.popDevelopmentLine();
            WorkingContext.reset();
            if (isLoggingDebug()) {
                if (line != null && request != null)
                    logDebug("******* Request: " + request.getRequestURI() + " Popped " + line.getName() + " *******");
                if (line == null && request != null)
                    logDebug("******* Request: " + request.getRequestURI() + " Popped a development line *******");
                else if (line != null)
                    logDebug("******* Request: unknown request  Popped " + line.getName() + " *******");
                else
                    logDebug("******* Request: unknown request  Popped a development line *******");
            }
        }

        if (isLoggingDebug()) {
            if (request != null)
                logDebug("******* End: " + request.getRequestURI() + " *******");
            else
                logDebug("******* End: unknown request *******");
        }
    }
    //-----------------------------------------------------------------------------------
    // project in session related methods
    
    /**
     * Set the specified project into the servlet local variable
     *
     * @param request -  servlet request
     * @param pProjectId project id to set
     * @return the specified project
     */
    public Project setProjectInSession(
        DynamoHttpServletRequest request,
        String pProjectId) throws ServletException {
        Project project = null;
        // The request must resolve a ProjectContext; the result is dereferenced without a null
        // check.
        atg.epub.servlet.ProjectContext projectContext = getProjectContext(request);
        project = projectContext.getProject();
        // A project already held under the same id is returned as is, without checking again
        // whether it is accessible.
        if (project == null || !project.getId().equals(pProjectId)) {
            try {
                project = (Project)mProjectCache.get(pProjectId);
                // An empty Exception is thrown so that a null cache result and a failed lookup
                // both end up as the same invalidProjectId error.
                if (project == null)
                    throw new Exception();
            } catch (Exception e) {
                throw new ServletException(getResource("invalidProjectId", new String[] {pProjectId}), e);
            }
            // A project that has been removed or can no longer be found clears the session and
            // yields null, which callers treat as no project.
            if (project != null && !isProjectAccessible(project)) {
                clearProjectInSession(request);
                return null;
            }
            projectContext.setProject(project);
            // The preview URL is rewritten only when the project actually changes.
            updatePreviewUrlInSession(project.getId(), request);
          }
        return project;        
    }
    
    /**
     * Get the project set in the servlet local variable
     *
     * @param request -  servlet request
     * @return the project set in the servlet local variable
     */
    public Project getProjectInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext == null)
            return null;
        else
            return projectContext.getProject();
    }
    
    /**
     * Clear the project in the servlet local variable
     *
     * @param request -  servlet request
     */
    void clearProjectInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext != null) {
            // Task and workflow belong to the project, so they are cleared with it. Activity and
            // the previous and suspended ids are kept.
            projectContext.setProject(null);
            projectContext.setTask(null);
            projectContext.setWorkflow(null);
        }
        // "-1" is written into the preview URL in place of a project id.
        updatePreviewUrlInSession(CLEAR_PROJECT_VALUE, request);
    }
    
    /**
     * Sets the id of the most recently used project 
     *
     */
    public void setPrevProjectInSession(DynamoHttpServletRequest request, String pProjectId) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext != null) {
            projectContext.setPreviousProjectId(pProjectId);
        }
    }
    
    /**
     * Gets the id of the most recently used project 
     *
     * @param request -  servlet request
     */
    public String getPrevProjectInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext == null)
            return null;
        else
            return projectContext.getPreviousProjectId();
    }

    /**
     * Clears the id of the most recently used project
     *
     */
    public void clearPrevProjectInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext != null) {
            projectContext.setPreviousProjectId(null);
        }
    }

    /**
     * Sets the id of most recently suspended project
     * @param request servlet request
     * @param pProjectId id of the suspended project
     */
    public void setSuspendedProjectInSession(
        DynamoHttpServletRequest request,
        String pProjectId) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext != null) {
            projectContext.setSuspendedProjectId(pProjectId);
        } 
    }

    /**
     * Gets the id of the project that was most recently suspended.
     * @param request servlet request
     * @return the suspended project id, or null
     */
    public String getSuspendedProjectInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext == null)
            return null;
        else 
            return projectContext.getSuspendedProjectId();
    }

    /**
     * Clears the id of the project that was most recently suspended.
     * @param request servlet request
     */
    public void clearSuspendedProjectInSession(
        DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext != null) {
            projectContext.setSuspendedProjectId(null);
        }         
    }

    //-----------------------------------------------------------------------------------
    // task in session related methods
    
    /**
     * @param request -  servlet request
     * @param pProcess process to find task in
     * @param pTaskId task id to set
     * @param pWorkflow current workflow
     * @return the specified task
     */
    TaskInfo setTaskInSession(
        DynamoHttpServletRequest request,
        atg.epub.project.Process pProcess,
        RepositoryItem pWorkflow,
        String pTaskId) throws ServletException {
        ProjectContext projectContext = getProjectContext(request);                
        TaskInfo task = projectContext.getTask(); 
        RepositoryItem workflow = projectContext.getWorkflow();
        RepositoryItem subject = (RepositoryItem) pWorkflow.getPropertyValue("subject"); 
        Collection tasks = null;
        // The task list is fetched again when no task is held, when the task element id differs,
        // when the held workflow differs from pWorkflow, or when the task's subject is not the
        // workflow's subject.
        if (task == null || !task.getTaskDescriptor().getTaskElementId().equals(pTaskId) || 
                (workflow!=null 
                    && !workflow.getRepositoryId().equals(
                        pWorkflow.getRepositoryId())) || !task.getSubjectId().equals(subject.getRepositoryId())) {
            WorkflowView wv = (WorkflowView) request.resolveName(PublishingConfiguration.getPublishingConfiguration().getWorkflowViewPath());
            try {
                TaskQueryOptions opts = new TaskQueryOptions((String) pWorkflow.getPropertyValue("processName"));
                // Only tasks the current user may execute are considered.
                tasks = wv.getAllTasks(pProcess.getId(), opts, TaskAccessRights.EXECUTE, 0);
            } catch (WorkflowException e) {
                if (isLoggingError())
                    logError(getResource("cannotGetTasksForWorkflow", new String[] {pWorkflow.getRepositoryId()}), e);
                return null;
            }
            Iterator iter = tasks.iterator();
            boolean found = false;
            while (iter.hasNext()) {
                task = (TaskInfo) iter.next();
                // The first task with a matching element id decides. If it is inactive, the
                // session task is cleared and the search stops.
                if (pTaskId.equals(task.getTaskDescriptor().getTaskElementId())) {
                    // make sure the task is still active before adding it to the session.  
                    // we don't want to add in dead session objects that will cause an exception.
                    if (task.isActive()){
                        projectContext.setTask(task);
                        found = true;
                    }
                    else {
                        clearTaskInSession(request);
                    }
                    break;
                }
            }
            
            // A task that is not found or not active leaves no task or workflow in the session,
            // and null is returned.
            if ( found == false ) {
                // if we did not find the task just clear the session data.
                task = null;
                clearTaskInSession(request);
            }            
        }
        return task;                
    }
    
    /**
     * @param request -  servlet request
     * @return the task set in the servlet local variable
     */
    public TaskInfo getTaskInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext == null)
            return null;
        else
            return projectContext.getTask();
    }
    
    /**
     * Clear the task in the servlet local variable
     *
     * @param request -  servlet request
     */
    void clearTaskInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext != null) {
            // Task and workflow are always cleared together; the project is kept.
            projectContext.setTask(null);
            projectContext.setWorkflow(null);
        }
    }
    
    /**
     * @param request -  servlet request
     * @return the workflow item set in the servlet local variable
     */
    public RepositoryItem getWorkflowInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext == null)
            return null;
        else
            return projectContext.getWorkflow();
    }
    
    /**
     * @param request -  servlet request
     * @param pProcess process to find workflow in
     * @param pWorkflowId workflow id of workflow item to set
     * @return the workflow with the specified id
     */
    RepositoryItem setWorkflowInSession(
        DynamoHttpServletRequest request,
        atg.epub.project.Process pProcess,
        String pWorkflowId) throws ServletException {
        ProjectContext projectContext = getProjectContext(request);
        RepositoryItem workflow = projectContext.getWorkflow(); 
        boolean found = false;
        // The held workflow is reused when the id matches. Otherwise the process's workflow
        // instances are searched for an exact id match.
        if (workflow == null || !workflow.getRepositoryId().equals(pWorkflowId)) {
            Iterator iter = pProcess.getWorkflowInstances().iterator();
            while (iter.hasNext()) {
                workflow = (RepositoryItem)iter.next();
                if (pWorkflowId.equals(workflow.getRepositoryId())) {
                    projectContext.setWorkflow(workflow);
                    found = true;
                    break;
                }
            }
            // If nothing matches, null is returned and the held workflow is left in place; the
            // caller clears it.
            if (!found)
                workflow = null;
        }
        return workflow;                
    }

    //-----------------------------------------------------------------------------------
    // activity in session related methods
    
    /**
     * @param request -  servlet request
     * @param pActivity activity name to set
     * @return the specified activity
     */
    String setActivityInSession(
        DynamoHttpServletRequest request, 
        String pActivity)
        throws ServletException {
        ProjectContext projectContext = getProjectContext(request);                
        if (projectContext == null)
            return null;
        String activity = projectContext.getActivity();
        // Returns the activity that is now set.
        if (activity == null || !activity.equals(pActivity)) {
            activity = pActivity;
            projectContext.setActivity(pActivity);
        }
        return activity;
    }
    
    /**
     * @param request -  servlet request
     * @return the activity set in the servlet local variable
     */
    public String getActivityInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext == null) {
            return null;
        }
        return projectContext.getActivity();
    }
    
    /**
     * Clear the activity in the servlet local variable
     *
     * @param request -  servlet request
     */
    void clearActivityInSession(DynamoHttpServletRequest request) {
        ProjectContext projectContext = getProjectContext(request);
        if (projectContext != null) {
            projectContext.setActivity(null);
        }
    }

    //-----------------------------------------------------------------------------------
    // user profile related methods

    /**
     * Adds the specified projectId to the top of the current user's projectHistory property
     * Also keeps the history working set size to a reasonable limit
     *
     * @param pProjectId project id to set
     */
    public void updateProjectHistoryInUserProfile(String pProjectId) {
        ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
        try {
            // Ids with no project record are ignored and never reach the history.
            projectHome.findById(pProjectId);
        } catch (FinderException e) {
            return;
        }

        // if already in the history pull it up/out and add to the top

        MutableRepository pr = (MutableRepository)getConfiguration().getProfileRepository();
        MutableRepositoryItem user = (MutableRepositoryItem)ServletUtil.getCurrentUserProfile();

        boolean rollback = true;
        TransactionDemarcation td = new TransactionDemarcation();
        try {
            td.begin(getConfiguration().getTransactionManager());
        } catch (TransactionDemarcationException e) {
            if (isLoggingWarning()) {
                logWarning("Unable to begin transaction to update profile " + user.getRepositoryId() + " with recent project info." + e.toString());
            }
            return;
        }
        try {
            try {
                // The profile is fetched again for update inside the transaction, using the "user"
                // item descriptor. The session profile object itself is not written.
                user = pr.getItemForUpdate(user.getRepositoryId(), "user");
            } catch (RepositoryException e) {
                if (isLoggingWarning()) {
                    logWarning("Unable to update profile " + user.getRepositoryId() + " with recent project info." + e.toString());
                }
                return;
            }
            if (user == null) {
                return;
            }            
            List hist = (List) user.getPropertyValue("projectHistory");
            // clear out any prior reference to the pass in project id
            Iterator iter = hist.iterator();
            while (iter.hasNext()) {
                String id = (String) iter.next();
                if (pProjectId.equals(id)) {
                    iter.remove();
                }
            }        
            // The history is trimmed by one before the insert. For example, with a limit of 5 and
            // five other ids stored, the oldest is dropped and the new id goes to the front,
            // leaving 5 entries.
            if (hist.size() >= getConfiguration().getProjectHistorySize()) {
                hist.remove(hist.size()-1);
            }
            hist.add(0, pProjectId);
            try {
                pr.updateItem(user);
                // The update commits only when this line is reached. Every other exit, including
                // the early returns above, ends the transaction with rollback in the finally
                // block.
                rollback = false;
            } catch (RepositoryException e) {
                if (isLoggingWarning()) {
                    logWarning("Unable to update profile " + user.getRepositoryId() + " with recent project info." + e.toString());
                }
                try {
                    td.end(true);
                } catch (TransactionDemarcationException ee) {
                    // do nothing, not much we can do
                }
                return;
            }
        } finally {
            try {
                td.end(rollback);
            } catch (TransactionDemarcationException e) {
                if (isLoggingWarning()) {
                    logWarning("Unable to update profile " + user.getRepositoryId() + " with recent project info." + e.toString());
                }
            }
        }
    }
    
    /**
     * Replace the value of the "project" parameter in the preview URL held by the
     * PreviewContext with the specified project id.
     * 
     * @param pProjectId project id to put into the preview URL
     * @param pReq servlet request used to resolve the PreviewContext
     */
    public void updatePreviewUrlInSession(String pProjectId, DynamoHttpServletRequest pReq) {
        PreviewContext previewContext = (PreviewContext)pReq.resolveName(PREVIEW_CONTEXT);
        if (previewContext == null) {
            return;
        }
        String previewUrl = previewContext.getPreviewURL();
        // This matches PROJECT_PARAMETER, so the preview URL carries the same parameter as
        // requests.
        String token = "project";
        if (StringUtils.isBlank(previewUrl)) {
            return;
        }
        // Only the first occurrence of "project=" is replaced.
        int index = previewUrl.indexOf(token+"=");
        if (index == -1) {
            return;
        }
        // was something other than -1, which means it starts with 'token' so
        // continue.  the req string contains "project" as a request param
        StringBuffer buf = new StringBuffer();
        buf.append(previewUrl.substring(0, index));
        buf.append(token);
        buf.append("=");
        buf.append(pProjectId);
        // The rest of the URL after "project=". For example, "p.jsp?x=1&project=9&y=2" with id
        // "12" becomes "p.jsp?x=1&project=12&y=2".
        String endString = previewUrl.substring(index + token.length() + 1);
        int ampIndex = endString.indexOf('&');
        // With no later '&', everything after the old value is dropped. For example,
        // "p.jsp?project=9" becomes "p.jsp?project=12".
        if (ampIndex != -1) {
            buf.append(endString.substring(ampIndex));
        }
        previewContext.setPreviewURL(buf.toString());
    }
    
    /**
     * @param pName the name of the msg to obtain from the resource bundle
     * @return String - the message
     */ 
    protected String getResource (String pName) {
        return ResourceUtils.getMsgResource (pName, RESOURCE_BUNDLE_NAME, sResourceBundle);
    }

    /**
     * @param pName the name of the msg to obtain from the resource bundle
     * @param pArgs the list of args to use in String.format substitution on the message
     * @return String - the message
     */
    protected String getResource (String pName, Object [] pArgs) {
        return ResourceUtils.getMsgResource (pName, RESOURCE_BUNDLE_NAME, sResourceBundle, pArgs);
    }

    //--------------------------------------------------------------------------------------
    // inner classes
    private class ProjectCacheAdapter implements CacheAdapter {
        /**
         * Looked up on first use. It is shared with WorkspaceCacheAdapter, which inherits this
         * field.
         */
        ProjectHome mProjectHome = null;
        /**
         * @param key the project id to get the project record for
         * @return Object the project associated with the key
         */
        public Object getCacheElement(Object key) throws Exception {
            if (mProjectHome == null) {
                mProjectHome = ProjectConstants.getPersistentHomes().getProjectHome();
            }
            return mProjectHome.findById((String)key);
        }

        /**
         * @param keys the list of project id's to get the cache elements for
         * @return Object[] the list of cache elements associated with the keys
         */
        public Object[] getCacheElements(Object[] keys) throws Exception {
            int length = keys.length;
            Object[] result = new Object[length];
            for (int i = 0; i < length; i++) {
                result[i] = getCacheElement(keys[i]);
            }
            return result;
        }

        /**
         * Sizes are reported as 0. The caches are bounded by the entry count set in
         * doStartService.
         */
        public int getCacheKeySize(Object key) {
            return 0;
        }

        public int getCacheElementSize(Object element, Object key) {
            return 0;
        }

        /**
         * Eviction needs no cleanup.
         */
        public void removeCacheElement(Object element, Object key) {

        }
    } 

    /**
     * Keyed by project id like the project cache, but the stored value is that project's
     * workspace, looked up by workspace name.
     */
    private class WorkspaceCacheAdapter extends ProjectCacheAdapter {
        /**
         * @param key the project id to get the workspace record for in order to set up
         *        the correct workspace
         * @return Object the workspace associated with the key
         */
        @Override
        public Object getCacheElement(Object key) throws Exception {
            if (mProjectHome == null) {
                mProjectHome = ProjectConstants.getPersistentHomes().getProjectHome();
            }
            Project project = mProjectHome.findById((String) key);
            // Needs the versionManager property to be set.
            return getVersionManager().getWorkspaceByName(project.getWorkspace());
        }
    }

    /**
     * Method to check if a particular project is still accessible, that is it
     * has not been removed and can still be found by its id.
     * @param pProject the project to check
     * @return true if the project is accessible
     * @throws EJBException 
     */
    public boolean isProjectAccessible(Project pProject) throws EJBException  {
        // check if removed ... if so, then we are invalid
        if (pProject.isRemoved()) {
            // A removed project is rejected without querying the store.
            return false;
        }
                
        ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
        try {
            // A project counts as accessible only while it can still be found by its id.
            return (projectHome.findById(pProject.getId()) != null);
        } catch (FinderException ex) {
            return false;
        }                
    }
}
