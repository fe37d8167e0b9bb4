package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.History;
import atg.epub.project.ProcessEnumStatus;
import atg.epub.project.Project;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;
import atg.repository.RemovedItemException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.workflow.ActorAccessException;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.OutcomeDescriptor;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowException;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * This form handler handles firing workflow outcomes.
 *
 * 
 * @see atg.workflow
 */

public class FireWorkflowOutcomeFormHandler extends PublishingPortletFormHandler
{

  //==========================================================================
  // INSTANCE VARIABLES

  /**
   * The version number for this class
   **/
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/FireWorkflowOutcomeFormHandler.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // property: TaskElementId

  /**
   * The workflow task element Id
   **/
  private String mTaskElementId = null;

  /**
   * Set the task element id to fire
   **/
  public String getTaskElementId() { return mTaskElementId; }
  public void setTaskElementId( String pTaskElementId )
  { mTaskElementId = pTaskElementId; }


  //-------------------------------------
  // property: OutcomeElementId

  /**
   * The workflow outcome element Id of the form
   **/
  private String mOutcomeElementId = null;

  /**
   * Set the outcome element id to fire
   **/
  public String getOutcomeElementId() { return mOutcomeElementId; }
  public void setOutcomeElementId( String pOutcomeElementId )
  { mOutcomeElementId = pOutcomeElementId; }

  //-------------------------------------
  // property: FireWorkflowOutcome

  /**
   * The outcome element id for the workflow to fire.  If this is set, but the
   * outcomeElementId is NOT set, then this value is used as the
   * outcomeElementId.
   */
  private String mFireWorkflowOutcome = null;

  /**
   * Set the workflow outcome element id to fire
   */
  public String getFireWorkflowOutcome() { return mFireWorkflowOutcome; }
  public void setFireWorkflowOutcome( String pFireWorkflowOutcome )
  { mFireWorkflowOutcome = pFireWorkflowOutcome; }

  /**
   * Sets property actionNote
   */
  private String mActionNote = null;

  /**
   * Gets property actionNote
   */
  public String getActionNote() { return mActionNote; }
  public void setActionNote( String pActionNote ) 
  { mActionNote = pActionNote; }
  
    /*
     * Returns the message describing the outcome of a workflow task
     *          fired in the handle method.
     */
    public String getOutcomeInfoMessage() {
      return mOutcomeInfoMessage;
    }
    public void setOutcomeInfoMessage(String pOutcomeInfoMessage) {
      mOutcomeInfoMessage = pOutcomeInfoMessage;
    } 

  private String mOutcomeInfoMessage = null;

  //==========================================================================
  // METHODS

  /**
   * Hook called before the workflow outcome is fired.
   */
  
  public void preFireWorkflowOutcome( DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse)
    {
    } // end preFireWorkflowOutcome
  
  public void postFireWorkflowOutcome( DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse)
    {
    } // end postFireWorkflowOutcome
  
    
    /**
     * Portlet entry point. The portlet arguments are not used; it delegates to the Dynamo request
     * and response bound to the current thread.
     */
    public void handleFireWorkflowOutcome( PortletRequest pRequest,
                                           PortletResponse pResponse )
      throws ServletException
      {
        DynamoHttpServletRequest dynRequest =  ServletUtil.getCurrentRequest();
        DynamoHttpServletResponse dynResponse = ServletUtil.getCurrentResponse();

        handleFireWorkflowOutcome(dynRequest, dynResponse);
      }
      
    
    /**
     * Checks the outcome, task and process ids, fires the outcome through the workflow view, then
     * adjusts the session's project context and records history. Only the first missing id is
     * reported, in that order, and preFireWorkflowOutcome is not reached.
     */
    public void handleFireWorkflowOutcome( DynamoHttpServletRequest pRequest,
                                           DynamoHttpServletResponse pResponse )
    throws ServletException
    {
      // Fall back to fireWorkflowOutcome when no outcome element id is given.
      if (!StringUtils.isBlank(getFireWorkflowOutcome()) &&
          StringUtils.isBlank(getOutcomeElementId()))
        setOutcomeElementId(getFireWorkflowOutcome());
  
      // This check comes after the fallback above, so a request that sets only fireWorkflowOutcome
      // passes.
      if( StringUtils.isBlank( getOutcomeElementId()) )
      {
        addFormException( new ServletException( getResource( "missingOutcomeElementId")));
        return;
      }
      
      if( StringUtils.isBlank( getTaskElementId()) )
      {
        addFormException( new ServletException( getResource( "missingTaskElementId")));
        return;
      }
  
      if( StringUtils.isBlank( getProcessId()) )
      {
        addFormException( new ServletException( getResource( "missingProcess")));
        return;
      }
  
      if( isLoggingDebug())
        logDebug( getTaskElementId() + "   " + getOutcomeElementId() +
                  "   " + getProcessId());

      // The pre hook runs only once all three ids are present.
      preFireWorkflowOutcome( pRequest, pResponse);
      
      atg.epub.project.Process process = null;
      Project project = null;
      
      // retrieve the process
      try
      {
        // A FinderException here is reported on the form and ends the method.
        process = getProcess();
      }
      catch( FinderException e)
      {
        addFormException( 
          new ServletException( getResource( "unableToFindProcess",
                                             new String[] { 
                                               getProcessId() 
                                             }),
                                e));
        if( isLoggingError())
          logError( e);
        return;
      }
      try {
        // Without a project id the lookup is skipped and project stays null, which also skips the
        // history scan below.
        if( getProjectId() != null ) {
      
          project = getProject();
  }
  }
      catch( FinderException e)
      {
        addFormException( 
          new ServletException( getResource( "unableToFindProject",
                                             new String[] { 
                                               getProcessId() 
                                             }),
                                e));
        if( isLoggingError())
          logError( e);
      }

      // get the task info for the task identified by the element id
      TaskInfo ti = getTaskInfo( getProcessId(), getTaskElementId());

      // Unlike the missing-id checks, an unmatched task throws instead of adding a form exception.
      // getTaskInfo also returns null when the active tasks could not be read.
      if( ti == null)
      {
        throw new ServletException( getResource( "unableToFindTask",
                                                 new String[] {
                                                   getTaskElementId(),
                                                   getProcessId()
                                                 }));
      }
      
      // If we made it here then we have a process to complete and the
      // task descriptor to pass to the fire task method
      WorkflowDescriptor wd = ti.getTaskDescriptor().getWorkflow();

      // we found the task so fire the outcome
      if( isLoggingDebug())
        logDebug( "Firing: " + 
                  wd.getProcessName() + " " +
                  wd.getSegmentName() + " " +
                  process.getId() + " " +
                  getOutcomeElementId());
          
      // This is captured before firing so that a change of project caused by the outcome can be
      // detected afterwards.
      String processProjectId = process.getProject()==null ? null :
                                process.getProject().getId();
      try
      {
        getWorkflowView().fireTaskOutcome( wd.getProcessName(), 
                                           wd.getSegmentName(), 
                                           process.getId(), 
                                           getOutcomeElementId(),
                                           0);
      }
      catch( ActionException e)
      {
        // Proceed only if the transaction has not been rolled back
        try
          {
            // When the transaction is marked for rollback or rolled back, the deletion shortcut is
            // skipped and the failure is reported from the failed action infos below.
            if ( !isCurrentTransactionRolledBack( sTransactionManager ) )
            {
              // Check if the project has been deleted
              if ( checkForProjectDeletion() || (e.getErrorResponse() == 4) )
              {
                // A deleted project, or an error response of 4, is handled as a completed outcome.
                // The post hook runs and the project context is switched or cleared instead of an
                // error being reported.
                postFireWorkflowOutcome( pRequest, pResponse);
                String postProjectId = process.getProject()==null ? null :
                  process.getProject().getId();
                // The context switches only to a project different from the one held before
                // firing. The same project, or no project at all, clears the context.
                if(postProjectId != null && !postProjectId.equals(processProjectId)) {
                  setProjectContext(process, pRequest, pResponse);
                }
                else {
                  unsetProjectContext(pRequest, pResponse);
                }
                return;
              }
            }
          }
        catch (SystemException ex)
          {
            addFormException( e );
            return;
          }
        
        // Each failed action's own exception is reported. The ActionException itself is added only
        // when it carries none.
        FailedActionInfo[] fai = e.getFailedActionInfos();

        // any info available should give the user a clue to the reason
        // the error occurred
        for( int i = 0; i < fai.length; i++)
          addFormException( fai[i].getException());

        if( fai.length == 0) 
          addFormException( e);
          
        return;
      }
      catch( ActorAccessException e)
      {
        // Access failures get a localized message; the other failures below are added to the form
        // unchanged.
        addFormException( new ServletException( getResource( 
                                                  "noAccessToExecuteOutcome"), e));
        return;
      }
      catch( MissingWorkflowDescriptionException e)
      {
        addFormException( e);
        return;
      }
      catch( EJBException e)
      {
        addFormException( e);
        return;
      }
      
      // switch out of task context if the process is complete
      if( process.getStatus() == ProcessEnumStatus.getCompleted())
      {
        // switch out of task context
        unsetProjectContext( pRequest, pResponse);
      }

      // switch project context if the process belongs to a new project
      if( (processProjectId == null && process.getProject() != null) ||
          (processProjectId != null && process.getProject() != null &&
           !processProjectId.equals( process.getProject().getId())))
      {
        // switch to the project context for the new process
        setProjectContext( process, pRequest, pResponse);
      }
      
      
      // Pick up any user message recorded in the project history
      if (project != null && project.getHistory() != null)
        {
          // Every history entry whose action is "userMessage", ignoring case, is copied into
          // outcomeInfoMessage and relabelled. If several match, the last one iterated wins.
          for (Iterator histItr = project.getHistory().iterator(); histItr.hasNext();)
            {
              History historyItem = (History)histItr.next();
              if (historyItem.getAction() != null && 
                  historyItem.getAction().equalsIgnoreCase("userMessage"))
                {
                  // Place the message in a property for retrieval later
                  setOutcomeInfoMessage(historyItem.getDescription());
                  
                  // Change the user message action label to a 
                  // processed user message label so that it won't be picked up 
                  // again later.
                  historyItem.setAction("processedUserMessage");
                  // Each matching item is written back on its own as soon as it is relabelled.
                  historyItem.writeInstance();
                } // end if the user message label exists
            } // end for all history items
        } // end if the history list is not null
      

      // append a note to the project for this process for this action
      addHistory( ti, process);
      
      // The post hook also runs on the deletion path of the ActionException handler. It never runs
      // after a validation failure or any other reported error.
      postFireWorkflowOutcome( pRequest, pResponse);
    } // end handleFireWorkflowOutcome( DynamoHttpServletRequest, DynamoHttpServletResponse)
      
    
     /**
      * Returns true when a project id is set but the project can no longer be found. Without a
      * project id it always returns false.
      */
     private boolean checkForProjectDeletion()
  {
    try
      {
        if(getProjectId() != null)
        {
          getProjectHome().findById(getProjectId());
        }
        return false;
      }
    catch ( ObjectNotFoundException ee )
      {
        return true;
      }
    catch (FinderException ee)
      {
        return true;
      }
  }  
  
  /**
   * Re-reads the process by id so the note is attached to its state after the outcome fired.
   * Lookup failures return quietly and no note is added.
   */
  private void addHistory( TaskInfo ti, atg.epub.project.Process process)
  {
    // If we get the task info back then we're golden
    if( ti == null)
    {
      return;
    }
    try
    {
      // get the latest process and the correct outcome
      process = getProcessHome().findById(getProcessId());
    }
    catch ( RemovedItemException re )
    {
      return;
    }
    catch ( FinderException e )
    {
      return;
    }

    // append a note to the project for this process for this action
    String note = getActionNote();
    OutcomeDescriptor outcome = 
      ti.getTaskDescriptor().getOutcomeByElementId( getOutcomeElementId());
      
    // A blank action note falls back to the outcome's description. With no matching outcome the
    // note stays as given.
    if(StringUtils.isBlank(note) && outcome != null) {
      note = outcome.getDescription();
    } 
    try
    {
      // With no project id the note goes on the process itself; otherwise it goes on the process's
      // project. Write failures are only logged.
      if( getProjectId() == null) {
        process.addHistory( outcome.getDisplayName(), "workflow", note, null);
        process.writeInstance();
      }
      else {
        process.getProject().addHistory( outcome.getDisplayName(), "workflow", note, null);
        process.getProject().writeInstance();
      }

      
    }
    catch( CreateException p)
    {
      // log the exception
      if( isLoggingError())
        logError( getResource( "unableToAddNote"), p);
    }
    catch( TransactionDemarcationException p)
    {
      // log the exception
      if( isLoggingError())
        logError( getResource( "unableToAddNote"), p);
    }
    

    return;
  }
  
  private void setProjectContext( atg.epub.project.Process pProcess, 
                                  DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse)
  {
    try
    {
      // Stores the process's project id in the session. A failure is reported on the form without
      // stopping the handler.
      getConfiguration().getVersioningLayerTools().setProjectInSession( 
        pRequest, pProcess.getProject().getId());
    }
    catch( ServletException e)
    {
      // report the error on the form
      addFormException( new ServletException( getResource(
                          "unableToSetNewProjectContext"), e));
    }
  }
  
  /**
   * Clears the current project context and the session entries for previous and suspended
   * projects. A failure clearing the context is ignored so the session cleanup still runs.
   */
  private void unsetProjectContext( DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse)
    {
      VersioningLayerTools vlt = getConfiguration().getVersioningLayerTools();

      // no new project context so switch out of current context
      try
      {
        vlt.setProjectContext( null);
      }
      catch( ServletException e)
      {
        // we shouldn't be here so do nothing
      }
      
      // Clear out the session variables set to track prev project id
      //  and prev project stack.
      vlt.clearPrevProjectInSession( pRequest );
      vlt.clearSuspendedProjectInSession( pRequest );
    }


  /**
   * Returns the active task of the process whose task element id equals pTaskElementId. Only tasks
   * the current user may execute are considered. Returns null when none match or the lookup fails.
   */
  private TaskInfo getTaskInfo( String pProcessId, String pTaskElementId)
    {
      // variable to hold the task info which will be the return value
      TaskInfo info = null;

      Collection tasks = null;

      // get the active tasks associated with the process id
      try
        {
          tasks = getWorkflowView().getActiveTasks( pProcessId, null, 
                                                    TaskAccessRights.EXECUTE, 0);
        }
      catch( WorkflowException e)
        {
          if( isLoggingError())
            logError( e);

          return info;
        }

      // iterate to find a matching element id
      for (Iterator iter = tasks.iterator(); iter.hasNext();)
        {
          info = (TaskInfo) iter.next();

          // return the task info matching the element id
          if( pTaskElementId.equals( info.getTaskDescriptor().getTaskElementId()))
            return info;
        }
      // no matching task found
      return null;
    }
  
  /**
   * Marked-for-rollback, rolling back and rolled back all count as rolled back. Every other status
   * returns false, including when there is no transaction.
   */
  protected boolean isCurrentTransactionRolledBack( TransactionManager pTransactionManager )
    throws SystemException
  {
    int transactionStatus = pTransactionManager.getStatus();
    switch (transactionStatus)
      {
        case Status.STATUS_MARKED_ROLLBACK:
        case Status.STATUS_ROLLEDBACK:
        case Status.STATUS_ROLLING_BACK:
          return true;
        default:
          return false;
      }
  }
}
