/*
 * Fires publishing messages through the patchbay and offers an admin page for sending a deployment
 * status message by hand. sendMessage wraps a serializable bean in a JMS ObjectMessage with the
 * given type and sends it to a named port inside a REQUIRED transaction demarcation. It needs the
 * message source context set first; the transaction manager is fetched from the publishing
 * configuration on first use. startMessageSource and stopMessageSource toggle a flag that decides
 * whether sends go out or are dropped. The admin servlet lists processes and non-one-off
 * deployment targets in a form, and a submitted form sends a DeploymentStatusMessage for the
 * chosen process and target, all under elevated privileges.
 */
package atg.epub.messaging;

import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.project.ProcessEnumStatus;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

/**
 * A MessageSource for sending messages out of the publishing subsystem.
 *
 */
public class PublishingMessageSource
  extends GenericService
  implements MessageSource
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/messaging/PublishingMessageSource.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  //-------------------------------------
  // sendingMessages property

  private boolean mSendingMessages = true;

  //-------------------------------------
  // transactionManager property

  private TransactionManager mTransactionManager = null;

  //-------------------------------------
  // messageSourceContext property

  private MessageSourceContext mMessageSourceContext = null;

  /**
   * Sets the source context to use for firing messages.
   * See the MessageSource.setMessageSourceContext() method
   * for more information.
   * @beaninfo description: How to hook to the patchbay.
   */
  public void setMessageSourceContext(MessageSourceContext pContext){
    // Until this is set, sendMessage logs a warning and drops every message it is given.
    mMessageSourceContext = pContext;
  }// setMessageSourceContext()

  /**
   * Returns the source context used to fire messages.
   * @beaninfo description: How to hook to the patchbay.
   */
  public MessageSourceContext getMessageSourceContext(){
    return mMessageSourceContext;
  }// getMessageSourceContext()

  //-------------------------------------
  /**
   * Starts this message source.
   *
   * This component does not hold back messages fired before it is
   * advertised; it sends every message that it is asked to fire.
   */
  public void startMessageSource(){
    // The flag starts out true, so messages are sent even before the patchbay calls this.
    mSendingMessages = true;
  }// startMessageSource()

  //-------------------------------------
  /**
   * Stops this message source.
   */
  public void stopMessageSource(){
    // Messages sent while stopped are dropped with only a debug log; nothing is queued for a later
    // start.
    mSendingMessages = false;
  }// stopMessageSource()

  //-------------------------------------
  /**
   * Send a message.
   */
  public void sendMessage( Serializable pMessageBean, String pPortName, String pJMSType )
    throws JMSException, TransactionDemarcationException
  {
    // Checks run in order: context, transaction manager, then the stopped flag. Each failed check
    // returns without throwing, so a caller cannot tell a dropped message from a sent one. The
    // transaction manager is fetched even while the source is stopped.
    if( mMessageSourceContext == null ){
      if( isLoggingWarning() ) logWarning( "source context is null" );
      return;
    }
    if( mTransactionManager == null ){
      // The TransactionManager is looked up lazily when the first
      //  message is sent.
      mTransactionManager = PublishingConfiguration.getPublishingConfiguration().getTransactionManager();

      // A null lookup is not remembered, so the next call tries the configuration again.
      if( mTransactionManager == null ){
        if( isLoggingWarning() )
          logWarning( "transaction manager is null, message was not sent" );
        return;
      }// if no transaction manager
    }// if transaction manager is null

    if( !mSendingMessages ){
      if( isLoggingDebug() ) logDebug( "not sending messages" );
      return;
    }

    if( isLoggingDebug() )
      logDebug( "firing JMS message of type " + pJMSType + " to output port " + pPortName +
                ", message = " + pMessageBean );

    ObjectMessage message = null;
    TransactionDemarcation td = null;
    boolean success = false;
    try{ 
      // td is created inside the try so the finally block only ends a demarcation that exists.
      // success becomes true only after the send returns, so an exception while creating, filling
      // or sending the message makes end receive true.
      td = new TransactionDemarcation();
      // REQUIRED joins the caller's transaction if one is active, otherwise it starts one, so the
      // send takes part in the caller's commit or rollback.
      td.begin( mTransactionManager, TransactionDemarcation.REQUIRED );
      message = mMessageSourceContext.createObjectMessage(pPortName);
      message.setJMSType( pJMSType );
      message.setObject( pMessageBean );
      mMessageSourceContext.sendMessage( pPortName, message );
      success = true;
    }finally{
      try{ 
        // A failure to end the demarcation is logged, not rethrown, so it cannot hide an exception
        // already leaving the try block.
        if( td != null ) td.end( !success );
      }catch( TransactionDemarcationException exc ){
        if( isLoggingError() ) logError( exc );            
      }
    }// finally
  }// sendMessage()

  //-------------------------------------
  // Administration

  //-------------------------------------
  /**
   * Encodes text for output in HTML element content or quoted attributes.
   */
  private static String escapeHtml( String pText )
  {
    // Null input yields null, which string concatenation prints as null. For example a<b & 'c'
    // becomes a&lt;b &amp; &#39;c&#39;.
    if( pText == null ) return null;
    // Capacity starts at the input length, since escaping only ever lengthens the text.
    StringBuilder sb = new StringBuilder( pText.length() );
    for( int i = 0; i < pText.length(); i++ )
    {
      char c = pText.charAt( i );
      // These five characters cover element content and both quote styles; the option values below
      // are written in single quotes.
      switch( c )
      {
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '&': sb.append( "&amp;" ); break;
        case '"': sb.append( "&quot;" ); break;
        case '\'': sb.append( "&#39;" ); break;
        default: sb.append( c );
      }
    }
    return sb.toString();
  }

  //-------------------------------------
  /**
  * Creates an admin servlet with a form for sending a deployment
  * complete message.
  */
  protected Servlet createAdminServlet()
  {
    //-------------------------------------
    class AdminServlet extends ServiceAdminServlet
    {
      public AdminServlet(Object pService)
      {
        // The servlet resolves names through the Nucleus of the enclosing service.
        super( pService, PublishingMessageSource.this.getNucleus() );
      }

      protected void printAdmin( HttpServletRequest pRequest,
                                 HttpServletResponse pResponse,
                                 ServletOutputStream pOut )
        throws ServletException, IOException
      {
        try
        {
          // The finally block at the end of this method drops the elevated privileges on every
          // exit path, including exceptions.
          atg.deployment.server.SecurityManager.becomeTheSuperDood();

          ProcessHome processHome = 
            ProjectConstants.getPersistentHomes().getProcessHome();

          atg.epub.project.Process process = null;

          // The send happens before the form is drawn, so its result or error appears above the
          // form in the same response.
          String action = pRequest.getParameter( "action" );
          if( action != null )
          {
            // we have an action, we'll send a deployment complete
            String successOrFail = pRequest.getParameter( "successOrFail" );
            String processId = pRequest.getParameter( "processId" );
            String targetId = pRequest.getParameter( "targetId" );
            // 1 for success, 0 for failure
            int statusValue = 1;

            // Any value other than exactly Failure leaves the status at 1.
            if( successOrFail.equals( "Failure" ) )
            {
              statusValue = 0;
            }

            try {
              // A process that cannot be found is treated like no process: nothing is sent and
              // nothing is printed.
              process = processHome.findById( processId );
            } 
            catch (FinderException e) {
              process = null;
            }
            // The action must match this exact string, and a process without a project is also
            // skipped with no output.
            if( action.equals( "sendDeploymentCompleteMessage" ) && 
                 (process != null) )
            {
              Project project = process.getProject();
              
              if ( project != null )
              {
                try {
                  // Errors are both printed to the page and logged, so the operator sees them
                  // without reading the server log.
                  DeploymentStatusMessage.sendMessage( statusValue, 
                                                       targetId,
                                                       project.getId(), 
                                                       processId );
                  pOut.println("<div style='color: red'>Deployment message sent successfully</div>");
                }
                catch( TransactionDemarcationException e ) {
                  pOut.println( e.toString() );
                  if( PublishingMessageSource.this.isLoggingError() ) PublishingMessageSource.this.logError( e );
                }
                catch( JMSException e ) {
                  pOut.println( e.toString() );
                  if( PublishingMessageSource.this.isLoggingError() ) PublishingMessageSource.this.logError( e );
                }
              }// if
            }// if action is 'sendDeploymentCompleteMessage'
          }// if we have an action

          Collection processes = null;
           
          try {
            // If the lookup fails, an empty list is used so the project select still renders, only
            // with no options.
            processes = processHome.findProcessesByStatusSort( 
                            ProcessEnumStatus.getEdit().toString(), 
                            0, 
                            -1,
                            "displayName" );
          }
          catch (FinderException pe) {
            processes = new ArrayList();
            pOut.println( pe.toString() );
            if( PublishingMessageSource.this.isLoggingError() ) PublishingMessageSource.this.logError( pe );
          }

          // find out the workflow targets
          DeploymentServer ds = (DeploymentServer)PublishingMessageSource.this.resolveName("/atg/epub/DeploymentServer");
          List<Target> workflowTargets = null;
          // Only targets that are not one-off are offered in the form; if the server returns null,
          // the list stays null.
          Target[] targets = ds.getTargets();
          if( targets != null )
          {
            workflowTargets = new ArrayList<Target>( targets.length );
          
            for( Target t : targets )
            {
              if( !t.isOneOff() )
                workflowTargets.add( t );
            }
          }
          
          // This setting decides whether a target is identified by its ID or by its name in the
          // submitted form.
          PublishingConfiguration config = (PublishingConfiguration)PublishingMessageSource.this.resolveName( "/atg/epub/Configuration" );
          
          pOut.print("<form action=\"");
          pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
          pOut.println( "\" method=POST>" );
          pOut.println( "<br/><b>Use this form to send a deployment complete message in the case that a workflow is stuck in the wait state.</b><br/>" );
          pOut.println( "<b>Note that this is an administrative function and should only be used when directed by tech support.</b><br/>" );

          pOut.println( "<br/>Select Project<br/>" );
          pOut.println( "<select name=processId size=5>" );
          // The process ID becomes the option value and the display name the label, both escaped.
          Iterator iter = processes.iterator();
          while( iter.hasNext() )
          {
            atg.epub.project.Process p = (atg.epub.project.Process)iter.next();
            pOut.println( "<option value='" + escapeHtml( p.getId() ) + "'>"
                          + escapeHtml( p.getDisplayName() ) + "</option>" );
          }
          pOut.println( "</select><br/>" );

          pOut.println( "<br/>Select Target<br/>" );         
          pOut.println( "<select name=targetId size=5>" );
          if( workflowTargets != null )
          {
            iter = workflowTargets.iterator();
            while( iter.hasNext() )
            {
              Target t = (Target)iter.next();
              
              String target = null;
              // For example, with the setting on, a target whose ID differs from its name submits
              // the ID while still showing the name.
              if( config.getQueryWorkflowTargetByID() )
              {
                target = t.getID();
              }
              else
              {
                target = t.getName();
              }
              
              pOut.println( "<option value='" + escapeHtml( target ) + "'>"
                            + escapeHtml( t.getName() ) + "</option>" );
            }
            // The status choice, the hidden action and the submit button are written only inside
            // this branch, when a target list exists.
            pOut.println( "</select><br/>" );

            pOut.println( "<br/>Select Success or Failure Status<br/>" );
            pOut.println( "<input type=radio name=successOrFail value='Success' checked=true>Success</input>" );
            pOut.println( "<input type=radio name=successOrFail value='Failure'>Failure</input><br/>" );
            
  
            // This hidden field is what makes the next POST take the send branch above.
            pOut.println( "<input type=hidden name=action value=sendDeploymentCompleteMessage></input><br/>" );
            pOut.println( "<input type=submit name=submit value='Send Deployment Complete Message'></input>" );
            pOut.println( "</form>" );
          }// if there are workflow targets
        } 
        finally
        {
          atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
        }
       
      }// printAdmin()
    }// class AdminServlet

    // A new servlet instance is made each time this is called, bound to this service.
    return new AdminServlet( this );
    
  }// createAdminServlet()

}// PublishingMessageSource
