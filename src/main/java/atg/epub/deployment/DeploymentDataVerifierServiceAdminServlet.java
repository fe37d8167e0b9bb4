/*
 * Renders the admin page of a DeploymentDataVerifier and turns its form posts into actions on that
 * service. On each request, requestDataVerification reads the posted parameters first. It may set
 * the stop flag of a running verification, or check a chosen target and schedule a new
 * verification job. Then printVerifierAdmin shows the last status message and the error, warning
 * and info lists, followed by either a stop form or a target-selection form, before the base admin
 * page is appended. The servlet reads and writes the verifier's fields directly (mRunning,
 * mAdminJobId, mAdminTargetID, mLastMessage and the message lists), so it shares that state with
 * the scheduled job.
 */
package atg.epub.deployment;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.TimeExceededException;
import atg.service.scheduler.RelativeSchedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//==========================================================================
//class DeploymentDataVerifierServiceAdminServlet
//==========================================================================
class DeploymentDataVerifierServiceAdminServlet
  extends ServiceAdminServlet implements Constants
{
  // ------------------------------------
  // Class Members


  private static final long serialVersionUID = 6932551305515505323L;

  // ------------------------------------
  // Constructors
  // ------------------------------------

  public DeploymentDataVerifierServiceAdminServlet
    (DeploymentDataVerifier pService, Nucleus pNucleus) 
  {
    super (pService, pNucleus);
  }

  protected void printAdmin(HttpServletRequest pRequest, 
                            HttpServletResponse pResponse, 
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
    DeploymentDataVerifier service = 
      (DeploymentDataVerifier) mService;
    // The request is acted on before anything is printed, so a job scheduled by this post already
    // shows the 'running' message and empty message lists on the same page.
    requestDataVerification (pRequest, pOut, service);
    printVerifierAdmin (pRequest, pOut, service);
    super.printAdmin (pRequest, pResponse, pOut);
  }

  /**
   * Builds the verifier section of the page. Whether the target form appears depends on acquiring
   * the service's lock. The lock is held only while the form is printed and is released in the
   * finally block.
   */
  protected void printVerifierAdmin (HttpServletRequest pRequest, 
                                     ServletOutputStream    pOut,
                                     DeploymentDataVerifier pService)
    throws ServletException, IOException
  {
    boolean gotLock = false;
    try
    {
      // A lock is only attempted when no verification is running. While one runs, gotLock stays
      // false, so the stop form is shown and the target form is replaced by the
      // UIExpectedGlobalLock message.
      if (! pService.mRunning)
        gotLock = pService.acquireLock (1000, pService.getLockName ());

      // The status message, for example the 'running' text set when a job is scheduled, is shown
      // above the lists.
      if (pService.mLastMessage != null)
        pOut.println ("<p><b><i>" + pService.mLastMessage + 
                      "</i></b></p>");

      pOut.println ("<p><b>");
      // Errors are printed in red, warnings in orange and infos in green, always in that order; an
      // empty collection prints nothing, not even its header.
      printMessageList
        (pService.getErrors (), 
         pOut, 
         "RED", 
         ResourceUtils.getMsgResource
         ("UIErrorsStr", 
          "atg.epub.deployment.DeploymentDataVerifierResources", 
          DeploymentDataVerifier.sResourceBundle));

      printMessageList
        (pService.getWarnings (), 
         pOut, 
         "ORANGE", 
         ResourceUtils.getMsgResource
         ("UIWarningsStr", 
          "atg.epub.deployment.DeploymentDataVerifierResources", 
          DeploymentDataVerifier.sResourceBundle));

      printMessageList
        (pService.getInfos (), 
         pOut, 
         "GREEN", 
         ResourceUtils.getMsgResource
         ("UIInfoStr", 
          "atg.epub.deployment.DeploymentDataVerifierResources", 
          DeploymentDataVerifier.sResourceBundle));

      pOut.println ("</p></b>");

      // The stop form posts a hidden 'stop' field. The next request is handled by
      // requestDataVerification, which reads the parameter named by the UIStop resource and, while
      // the service runs, sets its stop flag.
      if (pService.mRunning)
      {

        // ---------------------------------------
        // Stop verification
        // 

        pOut.println ("<BR>");
        pOut.print ("<form action=\"");
        pOut.print (formatServiceName (pRequest.getPathInfo (), pRequest));
        pOut.println ("\" method=POST>");

        pOut.println ("<input type='HIDDEN' name='stop' value='GO'>");
        pOut.println ("<input type='submit' name='submitStop' " + 
                      "value='Stop'>");
        pOut.println ("</form>");

        printRefreshButton (pRequest, pOut);
      }

      // Reached only after acquireLock succeeded, which implies no verification was running when
      // the page was built.
      if (gotLock)
      {
        pOut.println ("<BR>");
        pOut.println ("<p>");
        pOut.println (ResourceUtils.getMsgResource
                      ("UISelectTarget", 
                       "atg.epub.deployment.DeploymentDataVerifierResources", 
                       DeploymentDataVerifier.sResourceBundle));
        pOut.println ("<p><b>" + 
                      ResourceUtils.getMsgResource
                      ("UIWarningNote", 
                       "atg.epub.deployment.DeploymentDataVerifierResources", 
                       DeploymentDataVerifier.sResourceBundle) + 
                      "</p></b>");
        pOut.println ("</p>");
  
        pOut.println ("<BR>");
        pOut.print ("<form action=\"");
        pOut.print (formatServiceName (pRequest.getPathInfo (), pRequest));
        pOut.println ("\" method=POST>");
        pOut.println ("<select name='targetID' ");
  
        // fill the last value to the select box again.
        if (pRequest.getParameter("targetID") != null)
        {
          pOut.println ("value='");
          pOut.println (escapeHtml (pRequest.getParameter("targetID")) + "'");
        }
        pOut.println (">");
  
        DeploymentServer server = 
          pService.getConfiguration().getDeploymentServer();
        Target [] targets = server.getTargets ();
        // A null targets array gives an empty select list.
        for (int i = 0; targets != null && i < targets.length; i++)
        {
          Target target = targets [i];
          try
          {
            // One-off targets and targets that are not initialized are listed as disabled, with a
            // suffix from the resources, so only initialized targets that are not one-off can be
            // chosen. If isOneOff or isInitialized throws DeploymentException, the catch below
            // lists that target as an enabled option with no suffix.
            if (target.isOneOff ())
            {
              pOut.println 
                ("<option value ='" + target.getID () + 
                 "' disabled='true'>" + 
                 target.getName () +  
                 ResourceUtils.getMsgResource
                 ("UIOneOff", 
                  "atg.epub.deployment.DeploymentDataVerifierResources", 
                  DeploymentDataVerifier.sResourceBundle) + 
                 "</option>");
            }
            else if (! target.isInitialized ())
            {
              pOut.println 
                ("<option value ='" + target.getID () + 
                 "' disabled='true'>" + 
                 target.getName () +  
                 ResourceUtils.getMsgResource
                 ("UINotInitialized", 
                  "atg.epub.deployment.DeploymentDataVerifierResources", 
                  DeploymentDataVerifier.sResourceBundle) + 
                 "</option>");
            }
            else
              pOut.println ("<option value ='" + target.getID () + 
                            "'>" + 
                            target.getName () + 
                            "</option>");
          }
          catch (DeploymentException e)
          {
            pOut.println ("<option value ='" + target.getID () + "'>" + 
                          target.getName () + "</option>");
          }
        }
        pOut.println ("</select>");
        // requestDataVerification checks the hidden performDataVerification field and the selected
        // targetID before it schedules a job.
        pOut.println ("<input type='HIDDEN' name='performDataVerification' " + 
                      "value='GO'/>");
        pOut.println ("<input type='submit' name='submit' " + 
                      "value='Perform Data Verification'/>");
        pOut.println ("</form>");
        printRefreshButton (pRequest, pOut);
        
        pOut.println ("<BR><p>");
        pOut.println
          (ResourceUtils.getMsgResource
           ("UILongTimeNote", 
            "atg.epub.deployment.DeploymentDataVerifierResources", 
            DeploymentDataVerifier.sResourceBundle));
        pOut.println ("</p>");
      }
      else
      {
        // Printed when no lock was taken, either because a verification is running or because
        // acquireLock returned false.
        pOut.println (ResourceUtils.getMsgResource
                      ("UIExpectedGlobalLock", 
                       "atg.epub.deployment.DeploymentDataVerifierResources", 
                       DeploymentDataVerifier.sResourceBundle));
      }
    }
    catch (DeadlockException de)
    {
      // The lock name is escaped before it is placed into the deadlockWaitingForLock message.
      pOut.println("<b>" + 
                   ResourceUtils.getMsgResource
                   ("deadlockWaitingForLock", 
                    "atg.epub.deployment.DeploymentDataVerifierResources", 
                    DeploymentDataVerifier.sResourceBundle,
                    new String [] {escapeHtml (String.valueOf (pService.getLockName ()))}) + 
                   "</b>");
    }
    catch (TimeExceededException te)
    {
      pOut.println("<b>" + 
                   ResourceUtils.getMsgResource
                   ("UIServiceRunningOnAnotherServer", 
                    "atg.epub.deployment.DeploymentDataVerifierResources", 
                    DeploymentDataVerifier.sResourceBundle) + 
                   "</b>");
    }
    finally 
    {
      // releaseLock is called only after a successful acquireLock, including when printing threw.
      if (gotLock)
        pService.releaseLock ();
    }
  }

  /**
   * Escapes HTML special characters so request values can be echoed safely.
   */
  private static String escapeHtml (String pValue)
  {
    // Escapes the five characters significant in HTML text and quoted attributes; for example
    // "a<b" becomes "a&lt;b". A null pValue throws NullPointerException.
    StringBuilder sb = new StringBuilder (pValue.length ());
    for (int i = 0; i < pValue.length (); i++)
    {
      char c = pValue.charAt (i);
      switch (c)
      {
        case '&':  sb.append ("&amp;");  break;
        case '<':  sb.append ("&lt;");   break;
        case '>':  sb.append ("&gt;");   break;
        case '"':  sb.append ("&quot;"); break;
        case '\'': sb.append ("&#39;");  break;
        default:   sb.append (c);
      }
    }
    return sb.toString ();
  }
  
  /**
   * Posts a hidden 'refresh' field. When the parameter named by the UIRefresh resource is
   * non-blank, requestDataVerification returns at once, so a refresh only redisplays the current
   * state.
   */
  private void printRefreshButton (HttpServletRequest pRequest, 
                                   ServletOutputStream pOut)
    throws IOException
  {
    // ---------------------------------------
    // Refresh form
    // 
     
    pOut.print ("<form action=\"");
    pOut.print (formatServiceName (pRequest.getPathInfo (), pRequest));
    pOut.println ("\" method=POST>");

    pOut.println ("<input type='HIDDEN' name='refresh' value='GO'>");
    pOut.println ("<input type='submit' name='submitRefresh' " + 
                  "value='Refresh Page'>");
    pOut.println ("</form>");
  }

  /**
   * The header and the ul wrapper are written only for a non-empty collection. Each element is
   * cast to String, so any other element type throws ClassCastException. A null element is printed
   * as the text "null" after escaping.
   */
  private void printMessageList
    (Collection errors, ServletOutputStream pOut, String fontColor, 
     String pListHeader)
    throws IOException
  {
    if (! errors.isEmpty ())
    {
      pOut.println ("<ul>");
      pOut.println ("<lh>");
      pOut.println (pListHeader);
      pOut.println ("</lh>");
    }

    Iterator iter = errors.iterator ();
    while (iter.hasNext ())
    {
      String errMsg = (String) iter.next ();
      pOut.println ("<li>");
      pOut.println ("<font color='" + fontColor + "'>");
      pOut.println (escapeHtml (String.valueOf (errMsg)));
      pOut.println ("</font>");
      pOut.println ("</li>");
    }

    if (! errors.isEmpty ())
      pOut.println ("</ul>");
  }

  /**
   * Synchronized on this servlet instance, so concurrent posts through it cannot both pass the
   * mAdminJobId check and schedule two jobs. The checks run in precedence order: refresh, then
   * stop, then an existing job, then a new start.
   */
  protected synchronized void requestDataVerification 
    (HttpServletRequest pRequest, ServletOutputStream    pOut, 
     DeploymentDataVerifier pService)
    throws ServletException, IOException
  {
    String refresh = 
      pRequest.getParameter (ResourceUtils.getMsgResource
                             ("UIRefresh", 
                              "atg.epub.deployment.DeploymentDataVerifierResources", 
                              DeploymentDataVerifier.sResourceBundle));
    if (! StringUtils.isBlank (refresh))
      return;
      
    String stop    = 
      pRequest.getParameter (ResourceUtils.getMsgResource
                             ("UIStop", 
                              "atg.epub.deployment.DeploymentDataVerifierResources", 
                              DeploymentDataVerifier.sResourceBundle));
    // A stop post is acted on only while the service runs. Otherwise it falls through and normally
    // ends at the missing performDataVerification parameter.
    if (! StringUtils.isBlank (stop) && pService.mRunning)
    {
      pService.setStop (true);
      return;
    }

    // -1 means no admin job is recorded. Any other id makes every later start request return here
    // until the field is set back to -1.
    if (pService.mAdminJobId != (-1))
      return;

    // ---------------------------------------
    // Start new data verification
    // 

    String perDataVerification = pRequest.getParameter ("performDataVerification");
    String targetId = pRequest.getParameter ("targetID");

    // Starting requires the performDataVerification parameter to be present and targetID to be
    // non-blank; anything else is a plain page view.
    if (perDataVerification == null || StringUtils.isBlank (targetId))
      return;

    DeploymentServer deploymentServer = 
      pService.getConfiguration().getDeploymentServer();

    // An unknown id adds an invalidTargetId error and schedules nothing. The error stays listed
    // until the next successful start clears the lists.
    if (deploymentServer.getTargetByID (targetId) == null)
    {
      pService.mErrors.add 
        (ResourceUtils.getMsgResource
         ("invalidTargetId", 
          "atg.epub.deployment.DeploymentDataVerifierResources", 
          DeploymentDataVerifier.sResourceBundle, 
          new String [] { targetId }));
      return;
    }

    // The chosen target is recorded on the service before the job is added to the scheduler.
    pService.mAdminTargetID = targetId;

    Scheduler scheduler = pService.getScheduler ();
    // The job takes its name and description from the resources, uses the service's absolute name,
    // runs on a RelativeSchedule of 1000, and names the service itself as the object to run.
    ScheduledJob job = 
      new ScheduledJob 
      (ResourceUtils.getMsgResource
       ("dataVerifierJobName", 
        "atg.epub.deployment.DeploymentDataVerifierResources", 
        DeploymentDataVerifier.sResourceBundle),
       ResourceUtils.getMsgResource
       ("dataVerifierJobDesc", 
        "atg.epub.deployment.DeploymentDataVerifierResources", 
        DeploymentDataVerifier.sResourceBundle), 
       pService.getAbsoluteName (), new RelativeSchedule (1000), pService,
       2, true);
    // Storing the returned id is what makes the mAdminJobId check above reject further start
    // requests.
    pService.mAdminJobId = scheduler.addScheduledJob (job);
    pService.mLastMessage = 
      ResourceUtils.getMsgResource
      ("running", 
       "atg.epub.deployment.DeploymentDataVerifierResources", 
       DeploymentDataVerifier.sResourceBundle);
    // The lists are cleared after scheduling, so results from an earlier run or a rejected target
    // do not appear next to the new 'running' message.
    pService.mErrors.clear ();
    pService.mWarnings.clear ();
    pService.mInfos.clear ();
  }
}
