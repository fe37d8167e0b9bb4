package atg.deployment.server;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.epub.project.ProjectEnumStatus;
import atg.servlet.ServletUtil;

import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;

/**
 * This class listens for deployment events, advances the workflows of the
 * projects in a deployment and records deployment state changes in the
 * project history.
 *
 */
public class WorkflowAdvancer
implements DeploymentEventListener
{
    //==================================================
    //
    // CONSTANTS
    //
    //==================================================

    //-------------------------------------
    /** Class version string **/
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/WorkflowAdvancer.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // Messages
    //-------------------------------------
    private static final String ERROR_TARGET_NOT_FOUND           = "errorTargetNotFoundInServer";
    private static final String ERROR_ADVANCING_WORKFLOW         = "errorAdvancingWorkflow";
    private static final String ERROR_ADVANCING_WORKFLOW_2       = "errorAdvancingWorkflow2";
    private static final String ERROR_GENERIC_MESSAGE            = "errorGenericMessage";

    private static final String ERROR_WRITING_TO_HISTORY         = "errorWritingToHistory";

    private static final String MSG_DEPLOYMENT_SUCCESSFUL        = "deploymentSuccessful";
    private static final String MSG_DEPLOYMENT_DELETED           = "deploymentDeleted";


    //==================================================
    //
    // MEMBER VARIABLES
    //
    //==================================================

    private PublishingConfiguration mConfiguration = null;

    /** The parent deployment server */
    DeploymentServer mDeploymentServer;

    /** The name of the resource bundle to be used for any user directed messages. */
    private String mResourceBundleName;

    //==================================================
    //
    // METHODS
    //
    //==================================================

    //-------------------------------------
    // Accessors
    //-------------------------------------
    /**
     * Set the WorkflowAdvancer configuration.
     * @param pConfiguration Publishing Configuration.
     */
    public void setConfiguration(PublishingConfiguration pConfiguration)
    {
        mConfiguration = pConfiguration;
    }

    /**
     * Returns the PublishingConfiguration associated with this WorkflowAdvancer.
     * @return PublishingConfiguration Publishing configuration object
     */
    public PublishingConfiguration getConfiguration()
    {
        return mConfiguration;
    }

    /**
     * Sets the deployment server.
     * @param pDeploymentServer The deployment server object
     */
    public void setDeploymentServer( DeploymentServer pDeploymentServer )
    {
        mDeploymentServer = pDeploymentServer;
    }

    /**
     * Returns the deployment server.
     * @return DeploymentServer The deployment server object
     */
    public DeploymentServer getDeploymentServer()
    {
        return mDeploymentServer;
    }

    /**
     * Returns the resource bundle name used for user directed messages.
     * @return String The resource bundle name.
     */
    public String getResourceBundleName()
    {
        return mResourceBundleName;
    }

    /**
     * Sets the resource bundle name used for user directed messages.
     * @param pResourceBundleName The resource bundle name.
     */
    public void setResourceBundleName( String pResourceBundleName )
    {
        mResourceBundleName = pResourceBundleName;
    }

    //-------------------------------------
    // All
    //-------------------------------------
    /**
     * Advance the work-flow for the given projects for the named target
     * in case of successful deploy.
     * @param pProjectIDs array of project ids
     * @param pTarget      target in work-flow
     * @exception JMSException thrown if a failure occurs sending the JMS message
     * @exception TransactionDemarcationException thrown if a transaction error occurs
     */
    public void advanceWorkflowSuccess( String[] pProjectIDs, Target pTarget )
    throws JMSException,TransactionDemarcationException
    {
        advanceWorkflow( pProjectIDs, pTarget, 1 );
    }

    /**
     * Advance the work-flow for the given projects for the named target
     * in case of failed deploy.
     * @param pProjectIDs array of Project ids
     * @param pTarget target in workflow
     * @exception JMSException thrown if a failure occurs sending the JMS message
     * @exception TransactionDemarcationException thrown if a transaction error occurs
     */
    public void advanceWorkflowFailure( String[] pProjectIDs, Target pTarget )
    throws JMSException,TransactionDemarcationException
    {
        advanceWorkflow( pProjectIDs, pTarget, 0 );
    }

  /**
   * Handles a deployment state change: advances the work-flows of the
   * deployment's projects when the new state is 7, and writes the
   * matching history entry to the projects.
   *
   * @param pEvent is the deployment event
   */
  @Override
  public void deploymentEvent( DeploymentEvent pEvent )
  {
    // Workflows are advanced only when the new state is 7. The history write after this block runs
    // for every event that gets past the early returns.
    if( pEvent.getNewState() == DeploymentEvent.DEPLOYMENT_DELETED ) 
    {
      
      String[] projectIDs = pEvent.getDeploymentProjectIDs();
      // Returning here leaves the whole method, so an event with a null or empty project list also
      // gets no history entry.
      if( projectIDs == null || projectIDs.length <= 0 )
      {
        if( getDeploymentServer().isLoggingDebug() )
        {
          getDeploymentServer().logDebug( "Deployment " + pEvent.getDeploymentID() + " has a null set of Project IDs and so is not advancing any work-flows." );
        }
        return;
      }

      // get the target
      Target target = getDeploymentServer().getTargetByName(pEvent.getTarget());
      // An unknown target also returns before the history write, so no project records this event.
      if (target == null)
      {
        if (getDeploymentServer().isLoggingError())
        {
          String msg = atg.deployment.common.ResourceUtil.format(getBundle().getString(ERROR_TARGET_NOT_FOUND), pEvent.getDeploymentID(),
                                                                 pEvent.getTarget());
          getDeploymentServer().logError(msg);
        }
        return;
      }
      
      

      // are we moving the workflow backwards to a deliver state 0 or foward to a completed state ?
      int outcome = ((pEvent.getOldState() == DeploymentEvent.DEPLOYMENT_COMPLETE) && (pEvent.isDeploymentRollback() == false)) ? 1 : 0;

      // for all of the project ids
      for( int i=0; i < projectIDs.length; i++ )
      {
        // fetch the project
        Project project = null;
        try
        {
          project = getDeploymentServer().fetchProject( projectIDs[i] );
        } catch( DeploymentException de ) {
          if( getDeploymentServer().isLoggingError() )
          {
            String msg = atg.deployment.common.ResourceUtil.format( getBundle().getString( ERROR_ADVANCING_WORKFLOW ), projectIDs[i], pEvent.getDeploymentID(),
                pEvent.getTarget() );
            getDeploymentServer().logError( msg, de );
          }
        }

        // the project could not be fetched, so there is no workflow to advance
        if( project == null )
        {
          // A project that fails to fetch is logged and skipped. The remaining projects are still
          // processed.
          continue;
        }

        boolean skipWorkflowAdvancement = false;
        // outcome is 1 (success) only when the old state was 2 and the event is not a rollback.
        // Every other case is sent as a failure and may move the workflow backwards.
        if( outcome == 0 )
        {
          //
          // for a reverse, check if the project referenced by this deployment
          // has some other pending deployment to the same target. if so, skip
          // advancing the workflow. if we move it backwards, the project
          // will not show up in a list of projects to deploy since the workflow
          // will be pointed at task 0.
          //
          try
          {
            // If the pending-deployment lookup fails, the error is logged and the skip flag stays
            // false. The workflow is then moved back anyway.
            Deployment[] pendingDeployments = getDeploymentServer().getPendingDeploymentsForProject( projectIDs[i] );
            for (int j=0; ( pendingDeployments != null ) && ( j < pendingDeployments.length ); j++)
            {
              // get the target
              Target deploymentTarget = pendingDeployments[j].getTarget();
              // Targets are compared by ID. Any pending deployment of this project to the same
              // target causes the skip.
              if( deploymentTarget.getID().equals( target.getID() ) )
              {
                skipWorkflowAdvancement = true;
              }
            }
          }
          catch( DeploymentException de )
          {     
            if( getDeploymentServer().isLoggingError() )
            {
              String msg = atg.deployment.common.ResourceUtil.format( getBundle().getString( ERROR_ADVANCING_WORKFLOW_2 ), 
                                                                       project.getDisplayName(), project.getId(), pEvent.getDeploymentID(), pEvent.getTarget() );
              getDeploymentServer().logError( msg , de );
            }
          }
        }

        // A completed project never gets a workflow message, whatever the outcome.
        if( project.getStatus() == atg.epub.project.ProjectEnumStatus.getCompleted() )
        {
          skipWorkflowAdvancement = true;
        }

        if( skipWorkflowAdvancement )
        {
          if( getDeploymentServer().isLoggingDebug() )
          {
            getDeploymentServer().logDebug( "Skipping work-flow message for project " + project.getId() + ":" + project.getDisplayName() + 
                                            " in deployment " + pEvent.getDeploymentID() + " to target " + pEvent.getTarget() );
          }
        } else {
          if( getDeploymentServer().isLoggingDebug() )
          {
            if( outcome == 1 )
            {
              getDeploymentServer().logDebug( "Firing SUCCESS work-flow message for project " + project.getId() + ":" + project.getDisplayName() + 
                                              " in deployment : " + pEvent.getDeploymentID() );
            } else {
              getDeploymentServer().logDebug( "Firing FAILURE work-flow message for project " + project.getId() + ":" + project.getDisplayName() + 
                                              " in deployment : " + pEvent.getDeploymentID() );
            }
          }

          try
          {
            if( outcome == 1 ) 
            {
            // One message is sent per project. A JMS or transaction failure for one project is
            // logged and does not stop the rest.
            this.advanceWorkflowSuccess( new String[]{ project.getId() }, target );
            } else {
            this.advanceWorkflowFailure( new String[]{ project.getId() }, target );
            }
          } catch( JMSException jmse ) {
            if( getDeploymentServer().isLoggingError() )
            {
              String msg = atg.deployment.common.ResourceUtil.format( getBundle().getString( ERROR_ADVANCING_WORKFLOW_2 ), 
                                                                       project.getDisplayName(), project.getId(), pEvent.getDeploymentID(), pEvent.getTarget() );
              getDeploymentServer().logError( msg , jmse );
            }
          } catch( TransactionDemarcationException tde ) {
            if( getDeploymentServer().isLoggingError() )
            {
              String msg = atg.deployment.common.ResourceUtil.format( getBundle().getString( ERROR_ADVANCING_WORKFLOW_2 ),
                       project.getDisplayName(), project.getId(), pEvent.getDeploymentID(), pEvent.getTarget() );
              getDeploymentServer().logError( msg , tde );
            }
          }
        }
      } // end, for all project ids
    }

    // 
    // build the message and write the history in a transaction
    //
    TransactionDemarcation td = new TransactionDemarcation();
    // History entries for every project of the event are written inside a single transaction
    // demarcation.
    TransactionManager tm = getDeploymentServer().getTransactionManager();

    boolean success = false;

    try
    {
      try
      {
        td.begin( tm, TransactionDemarcation.REQUIRED );

        // determine the message to use
        if( pEvent.getNewState() == DeploymentEvent.DEPLOYMENT_COMPLETE ) 
        {
          String msg = getBundle().getString( MSG_DEPLOYMENT_SUCCESSFUL );
          // write the history
          addHistory( pEvent.getDeploymentProjectIDs(), pEvent.getDeploymentID(), pEvent.getTarget(), "system", msg, null, null );
        } else if( DeploymentEvent.stateToString( pEvent.getNewState() ).startsWith( "ERROR" ) ) {
          String msg = getBundle().getString( ERROR_GENERIC_MESSAGE );

          // write the history
          addHistory( pEvent.getDeploymentProjectIDs(), pEvent.getDeploymentID(), pEvent.getTarget(), "system", msg, pEvent.getErrorMessage(), null );
        } else if( pEvent.getNewState() == DeploymentEvent.DEPLOYMENT_DELETED && pEvent.getOldState() != DeploymentEvent.DEPLOYMENT_COMPLETE ) {
          String msg = getBundle().getString( MSG_DEPLOYMENT_DELETED );

          // write the history
          addHistory( pEvent.getDeploymentProjectIDs(), pEvent.getDeploymentID(), pEvent.getTarget(), "system", msg, null, pEvent.getDeploymentDeleteInitiator() );
        }
        // success becomes true only if begin and the history branch finish without exception.
        // addHistory catches its own checked errors per project, so those do not clear this flag.
        success = true;
      }
      catch( TransactionDemarcationException e )
      {
        // Error starting transaction!
        if( getDeploymentServer().isLoggingError() )
        {
          getDeploymentServer().logError( e );
        }
      }
    }
    finally
    {
      try
      {
        // end() runs in every case. It is passed true, asking for rollback, whenever the body
        // above did not reach success = true.
        td.end(!success);
      }
      catch( TransactionDemarcationException exp )
      {
        // Error ending transaction! so we give up!
        if( getDeploymentServer().isLoggingError() )
        {
          getDeploymentServer().logError( exp );
        }
        // don't bother rethrowing exception, can't do anything about it here.
      }
    }
  } // end, deploymentEvent()


  /**
    * Get the resource bundle from which to look up localized user directed messages. 
    */
  public ResourceBundle getBundle()
  {
    Locale loc = ServletUtil.getUserLocale();
    // The locale comes from ServletUtil.getUserLocale(). When no bundle name is configured this
    // returns null.
    if( getResourceBundleName() != null )
    {
      return ResourceUtils.getBundle( getResourceBundleName(), loc );
    } else {
      return null;
    }
  } // end, getBundle()


  /**
   * Advance phases in the work-flow
   * @param pProjectIDs array of Project ids
   * @param pTarget target in workflow
   * @param pOutcome success or failure of the deployment 1=success 0=failure
   * @exception JMSException thrown if a failure occurs sending the JMS message
   * @exception TransactionDemarcationException thrown if a transaction error occurs
   */
  void advanceWorkflow(String[] pProjectIDs, Target pTarget, int pOutcome)
  throws JMSException,TransactionDemarcationException
  {
    // The target is identified by ID or by name depending on the configuration. mConfiguration
    // must be set before any workflow is advanced.
    DeploymentStatusMessage.sendMessage(pOutcome, (mConfiguration.getQueryWorkflowTargetByID() ? pTarget.getID() :
                                                   pTarget.getName()), pProjectIDs);
  }
  
  

    //-------------------------------------
    // Helpers
    //-------------------------------------
  /**
   * Add the appropriate history entry to the projects
   *
   * @param pDeploymentID is the deployment id
   * @param pTargetName is the target name
   * @param pAction is the action to create
   * @param pComment is the localized message to use in the history
   */
  void addHistory( String[] pProjectIDs, String pDeploymentID, String pTargetName, String pAction, 
                          String pComment, String pErrorMsg, String pInitiatorID )
  {
    // A null project array writes nothing.
    for( int i=0; ( pProjectIDs != null ) && ( i < pProjectIDs.length ); i++ )
    {
      try
      {
        Project project = getDeploymentServer().fetchProject( pProjectIDs[i] );

        // An error message takes precedence over an initiator as the third format argument. For
        // example, a pattern with three placeholders gets the deployment ID, the target name and
        // then the error text. A pattern given neither gets only the first two.
        String comment;
        if( pErrorMsg != null )
        {
          comment = atg.deployment.common.ResourceUtil.format( pComment, pDeploymentID, pTargetName, pErrorMsg );
        } else if( pInitiatorID != null )
        {
          comment = atg.deployment.common.ResourceUtil.format( pComment, pDeploymentID, pTargetName, pInitiatorID );
        } else {
          comment = atg.deployment.common.ResourceUtil.format( pComment, pDeploymentID, pTargetName );
        }

        // The history entry is recorded under the "workflow" type with an empty list as its final
        // argument.
        project.addHistory( pAction, "workflow", comment, Collections.EMPTY_LIST );
      } catch( DeploymentException de ) {
        // A failure for one project is logged and does not stop history being written to the
        // others.
        if( getDeploymentServer().isLoggingError() )
        {
          String msg = atg.deployment.common.ResourceUtil.format( getBundle().getString( ERROR_WRITING_TO_HISTORY ), pProjectIDs[i], pDeploymentID, pTargetName );
          getDeploymentServer().logError( msg, de );
        }
      } catch( TransactionDemarcationException tde ) {
        if( getDeploymentServer().isLoggingError() )
        {
          String msg = atg.deployment.common.ResourceUtil.format( getBundle().getString( ERROR_WRITING_TO_HISTORY ), pProjectIDs[i], pDeploymentID, pTargetName );
          getDeploymentServer().logError( msg, tde );
        }
      } catch( CreateException ce ) {
        if( getDeploymentServer().isLoggingError() )
        {
          String msg = atg.deployment.common.ResourceUtil.format( getBundle().getString( ERROR_WRITING_TO_HISTORY ), pProjectIDs[i], pDeploymentID, pTargetName );
          getDeploymentServer().logError( msg, ce );
        }
      } catch( EJBException ejbe ) {
        if( getDeploymentServer().isLoggingError() )
        {
          String msg = atg.deployment.common.ResourceUtil.format( getBundle().getString( ERROR_WRITING_TO_HISTORY ), pProjectIDs[i], pDeploymentID, pTargetName );
          getDeploymentServer().logError( msg, ejbe );
        }
      }
    }
  } // end, addHistory()


} // end, WorkflowAdvancer()
