/*
 * Renders the HTML admin page for a purging service and turns its form posts into actions.
 * printAdmin first lets requestPurge schedule a purge job when the request carries submitPurge and
 * maxAgeDays. It then asks printSummary to print a summary metrics report, and only when none was
 * printed draws the purge form with its status box and cached-report links. Reports are built on a
 * separate thread tracked in static fields and coordinated through the service's shared summary
 * mutex, so that state is shared by every instance of this servlet. The service's running flag,
 * last message, last summary and admin job id are read and written directly by these methods.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.deployment.common.Constants;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.service.cache.Cache;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.TimeExceededException;
import atg.service.scheduler.RelativeSchedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for the UI of the PurgingService.
 */
class PurgingServiceAdminServlet extends ServiceAdminServlet
  implements Constants {

  private static final long serialVersionUID = -2402634760520554649L;
  
  /**
   * Constructor.
   */
  public PurgingServiceAdminServlet (PurgingService pService, Nucleus pNucleus) {
    // The PurgingService parameter type is what lets printAdmin cast the inherited mService back
    // to PurgingService.
    super (pService, pNucleus);
  }
  
  /**
   * Prints the admin page for the PurgingService, including a form
   * to request a purge.
   */
  protected void printAdmin (HttpServletRequest pRequest, 
                             HttpServletResponse pResponse, 
                             ServletOutputStream pOut) 
      throws ServletException, IOException {
    // Every helper below receives the service as a parameter rather than reading the inherited
    // field again.
    PurgingService service = (PurgingService)mService;
    
    // Request a purge if necessary.
    requestPurge (pRequest, pOut, service);
    
    // Now print a summary if necessary.
    boolean b = printSummary (pRequest, pOut, service);
    
    // Finally, print the purge form, which depends on several things,
    // but <em>always</em> contains few text-oriented tips to the user.
    if (!b) {
      // The form is drawn only when printSummary returned false, so a page that shows a report
      // offers only that report's Submit, Cancel or Back buttons, never a second purge form.
      printPurgeForm (pRequest, pOut, service);
    }
    
    // Have the superclass provide the other information for the standard 
    // page.
    super.printAdmin (pRequest, pResponse, pOut);
  }
    
  /**
   * Output the HTML form for starting a purge. The details of the form
   * depend strongly on the state of the PurgingService calling this.
   */
  protected void printPurgeForm (HttpServletRequest pRequest, 
                                 ServletOutputStream pOut, 
                                 PurgingService pService) 
      throws ServletException, IOException {
    // Only decides whether the lockManagerConfigurationError message is set; the finally block
    // releases the lock whether or not it was obtained.
    boolean gotLock = false;
    try {
      // A live generator thread means a report is still being built, and the busy message reuses
      // the day count from the static runnable recorded when that thread started.
      if ((sCurrentSummaryThread != null) && sCurrentSummaryThread.isAlive ()) {
	// A summary is already being generated.
        pService.mLastMessage = 
          ResourceUtils.getMsgResource ("summaryReportIsBeingGenerated", 
                                        "atg.epub.purge.PurgingResources", 
                                        PurgingService.sResourceBundle, 
                                        new String [] {sCurrentSummaryRunnable.getMaxAgeDays () + ""});
      }
      else if (!pService.mRunning) {
	// When no purge is running, a short attempt on the service lock probes whether it is free: a
	// false result sets lockManagerConfigurationError, and a TimeExceededException sets the
	// runningRemotely message below.
	gotLock = pService.acquireLock (1000l, 
                                        pService.getPurgingServiceLockName (),
                                        Boolean.FALSE);
	if (!gotLock) {
          pService.mLastMessage = 
            ResourceUtils.getMsgResource ("lockManagerConfigurationError", 
                                          "atg.epub.purge.PurgingResources", 
                                          PurgingService.sResourceBundle);
	}
      }
    }
    catch (DeadlockException de) {
      // Ignored.
    }
    catch (TimeExceededException te) {
      // The message set here is what outputPurgeStatus later prints in the status box of the form.
      pService.mLastMessage = 
          ResourceUtils.getMsgResource ("runningRemotely", 
                                        "atg.epub.purge.PurgingResources", 
                                        PurgingService.sResourceBundle);
    }
    finally {
      // Runs in every case, including after a DeadlockException, which leaves the last message as
      // it was.
      pService.releaseLock (pService.getPurgingServiceLockName (), 
                            Boolean.FALSE,
                            Boolean.TRUE);
    }
    
    // The form is written after the lock probe so that any message set above appears in the status
    // section it contains.
    outputPurgeForm (pRequest, pOut, pService);
  }

  /**
   * Outputs the form for the purge, flagging a bad value for the number
   * of days.
   */
  void outputPurgeForm (HttpServletRequest pRequest, 
                                ServletOutputStream pOut, 
                                PurgingService pService) 
      throws IOException {
    // Validation runs only when the parameter is present; a non-null result from validateAgeDays
    // is an error text that later colors the field red and fills the error box.
    String inputError = null; // Start out with no error.
    String maxAgeDays = pRequest.getParameter ("maxAgeDays");
    if (maxAgeDays!=null) {
      inputError = pService.validateAgeDays (maxAgeDays);
    }
    
    pOut.println ("<fieldset style=\"width: 800px; border: 1px solid #000000;\">");
    pOut.println ("<legend><font name=\"arial\" size=\"+0\" color=\"black\"><b>Purging  Service</b></font></legend>");
    pOut.println ("<table cellpadding=\"20\"><tr><td>");
    pOut.println ("<form action=\"");
    // The form posts to the address formatServiceName builds from the request's path info, so the
    // next request comes back through printAdmin.
    pOut.print (formatServiceName (pRequest.getPathInfo(), pRequest));
    pOut.println ("\" method=POST>");
    pOut.println ("<font name=\"arial\" size=\"+0\"><b>Purge projects and unused versions of assets older than </b></font>");
    pOut.println ("<input type='text' name='maxAgeDays' size=\"5\" maxlength=\"5\"");
    if (pRequest.getParameter ("maxAgeDays") != null) {
	pOut.println (" value='");
	// The submitted value is echoed escaped, so input such as 5'> cannot close the single-quoted
	// attribute; an invalid value is still shown so the user can correct it.
	pOut.println (escapeHtml (pRequest.getParameter ("maxAgeDays")) + "'");
        // Can make the input field red, if there's style required.
        if (inputError != null) {
          // The inline color only marks the field; the error text itself is printed below the
          // submit button.
          pOut.println (" style='color:red'");
        }
    }
    pOut.println (" >");
    pOut.println ("<font name=\"arial\" size=\"+0\"><b> days.&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b></font>");

    // The hidden doSummary field makes this submit a summary request, so requestPurge returns
    // early and ouputSummaryHTML builds the metrics report instead of a purge being scheduled.
    pOut.println ("<input type='HIDDEN' name='doSummary' value='GO'>");
    pOut.println ("<input type='submit' name='submit' value='Show Metrics'>");
    pOut.println ("<br/>");
    // The error box appears only for a value that is present but invalid; the first view of the
    // page, with no parameter, shows none.
    if ((pRequest.getParameter ("maxAgeDays")!=null) && (inputError!=null)) {
      // There was a parameter, but it wasn't valid.
      pOut.println ("<table cellpadding=\"0\" cellspacing=\"0\" style=\"margin-top: 10px; background:#cc0000; padding:5px;\"><tbody><tr><td>\n" +
    	            "<font name=\"arial\" size=\"-1\" color=\"#ffffff\"><b>");
      pOut.println (inputError);
      pOut.println ("</b></font>\n" +
                    "</td></tr></tbody></table>\n");
    }
    pOut.println ("<br/>");
    pOut.println ("<font color=\"#CC0000\" name=\"arial\" size=\"-1\"><b>Caution:</b> Always back up all CA related databases and file systems before starting a purge.</font>");
    pOut.println ("</form>");
    pOut.println ("<p/><p/>");
    pOut.println ("<font color=\"#666666\" name=\"arial\" size=\"+0\"><b>Note:</b> During the purge, no assets can be checked out. The length of time");
    pOut.println (" required by the purge depends on the number of asset versions that are");
    pOut.println (" subject to removal. Until the purge is complete, users should not work");
    pOut.println (" within the ATG Business Control Center.");
    pOut.println (" <p/>");
    pOut.println ("Before the purge begins, a summary metrics report runs that estimates how many asset versions are likely to be removed.");
	pOut.println (" <p/>");
	pOut.println ("You can also schedule purges to occur at regular intervals by setting the PurgingService schedule property.");
    pOut.println ("</font>");
    pOut.println ("</td></tr>");
    pOut.println ("<tr><td>");
    // The status row stays empty unless the service holds a last message.
    outputPurgeStatus (pRequest, pOut, pService);
    pOut.println ("</td></tr>");

    // Adds a row of links to cached reports, or nothing when no cache is configured or the display
    // count is not positive.
    outputCachedSummaryLinks (pRequest, pOut, pService);

    pOut.println ("</table>");
    pOut.println ("</fieldset>");
  }

  /**
   * Escapes the characters that have a special meaning in HTML.
   */
  static String escapeHtml (String pValue) {
    // Escapes both quote kinds, so the result fits in single- or double-quoted attributes. For
    // example, 5<'a'> becomes 5&lt;&#39;a&#39;&gt;. A null value throws NullPointerException.
    StringBuilder sb = new StringBuilder ();
    for (char c : pValue.toCharArray ()) {
      switch (c) {
        case '&': sb.append ("&amp;"); break;
        case '<': sb.append ("&lt;"); break;
        case '>': sb.append ("&gt;"); break;
        case '"': sb.append ("&quot;"); break;
        case '\'': sb.append ("&#39;"); break;
        // Every other character, including non-ASCII ones, is copied unchanged, and an empty input
        // gives an empty result.
        default: sb.append (c);
      }
    }
    return sb.toString ();
  }

  /**
   * Lists up to getCachedReportDisplayCount cached reports as links that request doSummary for
   * each key's day count, so following one sends ouputSummaryHTML through its cache lookup for
   * that day count. Keys are taken in the order getValidKeysOrdered returns them, and the whole
   * walk holds the cache's monitor.
   */
  void outputCachedSummaryLinks (HttpServletRequest pRequest, 
                                 ServletOutputStream pOut, 
                                 PurgingService pService)
      throws IOException {
    Cache summaryReportCache = pService.getSummaryReportCache ();
    // No cache configured means there is nothing to list and no row is written.
    if (summaryReportCache==null) {
      return;
    }
    // Holding the cache's monitor keeps this key iteration from interleaving with other code that
    // synchronizes on the same cache object.
    synchronized (summaryReportCache) {
      // A display count of zero or less turns the links off entirely, including the row's label.
      if (pService.getCachedReportDisplayCount () > 0) {
        // count is one-based and counts links already written, so the loop stops once the limit is
        // passed; with a limit of 3 and five valid keys, exactly three links are written.
        int count = 1;
        // Set together with the opening tags, so the closing days text and row tags are written
        // only when at least one link was.
        boolean doEndTags = false;
        Iterator allKeys = summaryReportCache.getValidKeysOrdered (true);
        while (allKeys.hasNext () && (count <= pService.getCachedReportDisplayCount ())) {
          Object key = allKeys.next ();
          try {
            // Null keys are skipped without using up a display slot, because count advances only
            // after a link is written.
            if (key==null) {
              continue;
            }
            if (count == 1) {
              pOut.println ("<tr><td>");
              pOut.println ("Cached Summary Metrics Reports: ");
              doEndTags = true;
            }
            pOut.println ("<a style=\"cursor:pointer;\"");
            pOut.println (" href=\"");
            pOut.println (formatServiceName (pRequest.getPathInfo(), pRequest));
            // The key's string form becomes the maxAgeDays value, so a key of 30 yields
            // ?doSummary=GO&maxAgeDays=30, which ouputSummaryHTML validates exactly like typed
            // input.
            pOut.println ("?doSummary=GO&maxAgeDays=" + key + "".trim () + "\">");
            pOut.println (key + "".trim ());
            pOut.println ("</a>"); 
            pOut.println ("&nbsp;");
            count++;
          }
          catch (Exception ex) {
            // A failure while writing one link is logged and the loop moves on; count is not
            // advanced, so a later key can take that slot.
            if (pService.isLoggingError ()) {
              pService.logError (ex);
            }
          }
        }
        if (doEndTags) {
          pOut.println ("days");
          pOut.println ("</td></tr>");
        }
      }
    }
  }

  /**
   * Draws the status box only when the service holds a last message, with a refresh form and, if a
   * previous summary is stored, a button that asks for it again.
   */
  void outputPurgeStatus (HttpServletRequest pRequest, 
                          ServletOutputStream pOut, 
                          PurgingService pService) 
      throws IOException {
    if (pService.mLastMessage != null) {
      pOut.println ("<table bgcolor=\"#F0F09D\" cellpadding=\"10\" style=\"width: 760px; border: 1px solid #CCCC66\"");
      pOut.println ("<tr width=\"600\" align=\"left\" bgcolor=\"#F0F09D\"><td><font name=\"arial\" size=\"+0\"><b>Purging Status</b></font></td></tr>");
      pOut.println ("<tr bgcolor=\"#FFFFB5\"><td>");
      pOut.println ("<font name=\"arial\" size=\"+0\" color=\"#333333\">");
      // The message is written as it is, without escaping.
      pOut.println (pService.mLastMessage);
      pOut.println ("</font>");
      pOut.println ("<p/>");
      // Then put up a button to update the status.
      pOut.println ("<form action=\"");
      pOut.print (formatServiceName (pRequest.getPathInfo(), pRequest));
      pOut.println ("\" method=POST>");
      // The refresh parameter makes requestPurge return at once and carries no doSummary, so this
      // button only redraws the page with the service's current message.
      pOut.println ("<input type='HIDDEN' name='refresh' value='GO'>");
      pOut.println ("<input type='submit' name='submit' value='Refresh PurgingService Message'>");
      pOut.println ("</form>");
      // Now show the link to the previous summary.
      if (pService.mLastSummary != null) {
        // The extra cell with the Last Purge Summary button is opened only when a previous summary
        // is stored; its showLastSummary post makes ouputSummaryHTML show that summary with a Back
        // button.
        pOut.println ("</td><td>");
        pOut.println ("<form action=\"");
        pOut.print (formatServiceName (pRequest.getPathInfo(), pRequest));
        pOut.println ("\" method=POST>");
        pOut.println ("<input type='HIDDEN' name='showLastSummary' value='GO'>");
        pOut.println ("<input type='submit' name='submit' value='Last Purge Summary'>");
        pOut.println ("</form>");
      }
      pOut.println ("</td></tr>");
      pOut.println ("</table>");
    }
  }
  
  /**
   * The generator most recently started; printPurgeForm reads its day count for the busy message,
   * and being static it is shared by every servlet instance.
   */
  static SummaryReportGeneratorRunnable sCurrentSummaryRunnable = null;
  /**
   * Thread running that generator; readers test isAlive rather than null, since the field keeps
   * the finished thread after generation ends.
   */
  static Thread sCurrentSummaryThread = null;
  /**
   * Holds the service message captured just before a generator starts, and is reset to null once
   * the report has been collected.
   */
  static String sPreSummaryGenerationMessage = null;

  /**
   * Prints the HTML summary for a given value of maximum days. Will
   * only print if there's a parameter in the request asking it to do it.
   * @return <code>true</code> if a summary was printed, <code>false</code>
   * otherwise.
   */
  protected boolean printSummary (HttpServletRequest pRequest, 
                                  ServletOutputStream pOut, 
                                  PurgingService pService) 
      throws ServletException, IOException {
    // A true result makes printAdmin skip the purge form.
    return ouputSummaryHTML (pRequest, pOut, pService);
  }

  /**
   * Decides whether a report is wanted, takes it from mLastSummary, the cache or a freshly started
   * generator thread, fills the template through populateSummaryTemplate and prints it. Only a
   * printed report returns true; every early exit and every failure other than IOException return
   * false so the caller falls back to the purge form.
   */
  boolean ouputSummaryHTML (HttpServletRequest pRequest, 
                            ServletOutputStream pOut, 
                            PurgingService pService) 
      throws IOException {
		
    // While a purge runs no report is shown, so printAdmin draws the form with its status box
    // instead.
    if (pService.mRunning) {
      // We don't show summaries once there's a job running.
      return false;
    }
		
    // See if there's a request to do a summary or to show the last one.
    String doSummary = pRequest.getParameter ("doSummary");
    String showLastSummary = pRequest.getParameter ("showLastSummary");
    // A request with neither doSummary nor showLastSummary is a plain page view, a refresh or a
    // purge submission, none of which needs a report.
    if (StringUtils.isBlank (doSummary) && StringUtils.isBlank (showLastSummary)) {
      return false;
    }

    // If we're supposed to show a summary, then we need to make sure
    // we don't have a bad input. If we do, then return false.
    String maxAgeDays = pRequest.getParameter ("maxAgeDays");
    // An invalid value returns false so the purge form redraws it in red with its error; a missing
    // value passes this check.
    if ((maxAgeDays != null) && (pService.validateAgeDays (maxAgeDays) != null)) {
      // There's a problem. Don't return a summary.
      return false;
    }

    try {
      PurgeResultSummary summary = null;
      // showLastSummary wins when both parameters are sent, and reuses the stored summary without
      // any generation or cache lookup.
      if (!StringUtils.isBlank (showLastSummary)) {
        // Get the previous summary.
        summary = pService.mLastSummary;
      }
      else  {
	// OK, now see if we're still generating another summary report
	if ((sCurrentSummaryThread != null) && sCurrentSummaryThread.isAlive ()) {
	  // A summary is already being generated.
	  pService.mLastMessage = 
		  ResourceUtils.getMsgResource ("summaryReportIsBeingGenerated", 
									    "atg.epub.purge.PurgingResources", 
									    PurgingService.sResourceBundle, 
									    new String [] {maxAgeDays});
	  // Only one report is built at a time; this request ends with the busy message, which the
	  // purge form then shows in its status box.
	  return false;
	}
	else {
          // Look in the cache first.
          summary = pService.getCachedSummaryReport (new Long (maxAgeDays));
          // A cache hit skips straight to rendering; only a miss starts a generator.
          if (summary == null) {
            // We have to generate a new one in a separate thread and wait
            // for it to signal completion.
            synchronized (PurgingService.sSummaryGenerationMutex) {
              // Another request may have started a generator since the check above.
              if ((sCurrentSummaryThread != null) && sCurrentSummaryThread.isAlive ()) {
                pService.mLastMessage = 
                  ResourceUtils.getMsgResource ("summaryReportIsBeingGenerated", 
                                                "atg.epub.purge.PurgingResources", 
                                                PurgingService.sResourceBundle, 
                                                new String [] {maxAgeDays});
                return false;
              }
              // The runnable and thread are published in the static fields before start, so other
              // requests and printPurgeForm see the busy state while this one waits.
              SummaryReportGeneratorRunnable runnable = new SummaryReportGeneratorRunnable (pService, new Long (maxAgeDays));
              sCurrentSummaryRunnable = runnable;
              sCurrentSummaryThread = new Thread (runnable, 
                                                  "Purging summary report generator thread.");
              // The message from before generation is kept so that, once the report is in hand, it
              // replaces whatever message was set in the meantime.
              String preMessage = pService.mLastMessage;
              sPreSummaryGenerationMessage = preMessage;
              // The thread starts while this request holds the mutex; the wait that follows
              // releases the mutex and returns only after a notify on
              // PurgingService.sSummaryGenerationMutex, with the mutex held again.
              sCurrentSummaryThread.start ();
              // Now wait till it gives us a summary.
              PurgingService.sSummaryGenerationMutex.wait ();
              // An error recorded by the runnable is rethrown so the Throwable handler below logs
              // it and sets lowerLevelError.
              if (runnable.getLastExecutionError () != null) {
                throw runnable.getLastExecutionError ();
              }
              // The result of the summary should be in the cache.
              summary = pService.getCachedSummaryReport (new Long (maxAgeDays));
              // If neither the cache nor the runnable yields a summary, summary stays null and the
              // later summary calls throw into the same Throwable handler.
              if (summary == null) {
                // Not in the cache. Fall back by getting it from the runnable.
                summary = runnable.getLastSummary ();
              }
              // Restore the message from before the summary generation.
              pService.mLastMessage = preMessage;
              // Cleared while still inside the mutex, right after the earlier message is restored.
              sPreSummaryGenerationMessage = null;
            }
          }
	}
      }

      // Found a summary.
	  final String VALIDATION_CHECK_FAILURE_LINK = "  <a style=\"cursor:pointer;\" onclick=\"this.nextSibling.style.display = (this.nextSibling.style.display == 'none')? 'block' : 'none'\"><font size=\"-2\">[?]</font></a><p style=\"display:none;font-size:9pt;color:#666;margin:6px\">" +
	                                  "{{VALIDATION_CHECK_ERROR_MESSAGE}}";
      // Start by getting the buttons for the bottom. It depends on whether
      // this is a current summary or a previous summary.
	  String buttonsHTML = 
		  "<table cellpadding=\"20\">\n" + 
		  "<tr align=\"right\"><td align=\"right\">\n" +
		  "<td width=\"80%\">\n" +
		  "</td>\n" +
		  "<td>\n" +
		  "<form action=\"" +
		  formatServiceName (pRequest.getPathInfo (), pRequest) + 
		  "\" method=POST>\n" +
		  "<input type='HIDDEN' name='cancelPurge' value='GO'>" +
		  "<input type='submit' name='submit' value='Cancel Purge'>\n" +
		  "</form>\n" +
		  "</td>\n" +
		  "<td>\n" +
		  "<form action=\"" + 
		  formatServiceName (pRequest.getPathInfo (), pRequest) + 
		  "\" method=POST>\n" +
		  "<input type='HIDDEN' name='maxAgeDays' value='" + maxAgeDays + "'>" + 
		  "<input type='HIDDEN' name='submitPurge' value='GO'>" + 
		  "<input type='submit' name='submit' value='Submit Purge'" +
          (summary.wasValidationsSuccessful ()?
            ((summary.getVersionPurgeSummary ().getCountOfPurgedAssetVersions () == 0) &&
             (summary.getProjectPurgeSummary ().getCountOfPurgedProjects () == 0)? " disabled='true'" : ""): 
            " disabled='true'") + 
		  ">\n" + 
		  "</form>\n" +
		  "</td>\n" +
		  "</tr>\n" +
		  "</table>\n";
	  // The Submit Purge button built just above posts submitPurge with the same maxAgeDays to
	  // requestPurge, and is disabled when validation failed or when the report purges zero asset
	  // versions and zero projects; for example 0 versions and 2 projects leave it enabled.
	  String promptHTML = "Review the Summary Metrics Report below, then choose " + 
	                      "Submit Purge or Cancel Purge.";
      // A previous summary gets a Back button instead of Submit and Cancel; its post carries
      // neither doSummary nor submitPurge, so the next page shows the purge form.
      if (!StringUtils.isBlank (showLastSummary)) {
    	// If it's a link to the previous summary, the table needs a
    	// different layout to line up properly with only a back button.
        buttonsHTML = 
      	  "<table cellpadding=\"20\">\n" + 
          "<tr align=\"right\"><td align=\"right\">\n" +
          "<td>\n" +
          "<td width=\"90%\">\n" +
          "</td>\n" +
          "</td>\n" +
          "<td>\n" +
          "<form action=\"" +
          formatServiceName (pRequest.getPathInfo (), pRequest) + 
          "\" method=POST>\n" +
          "<input type='HIDDEN' name='cancelPurge' value='GO'>" +
          "<input type='submit' name='submit' value='Back'>\n" +
          "</form>\n" +
          "</td>\n" +
          "</tr>\n" +
          "</table>\n";
        promptHTML = "Review the Summary Metrics Report below.";
      }

      // The {{...}} placeholders are filled by populateSummaryTemplate, which also receives the
      // embedded failure-link text and a <br> separator as separate arguments.
      final String summaryHTML = "" + 
        "<style>\n" + 
		" <!--\n" + 
		" /* Style Definitions */\n" + 
		" p.PurgeNormal, li.PurgeNormal, div.PurgeNormal\n" + 
		"  {mso-style-parent:\"\";\n" + 
		"  margin:0in;\n" + 
		"  margin-bottom:.0001pt;\n" + 
		"  mso-pagination:widow-orphan;\n" + 
		"  font-size:12.0pt;\n" + 
		"  font-family:\"Times New Roman\";\n" + 
		"  mso-fareast-font-family:\"Times New Roman\";}\n" + 
		"table.PurgeTableGrid\n" + 
		"  {mso-style-name:\"Table Grid\";\n" + 
		"  mso-tstyle-rowband-size:0;\n" + 
		"  mso-tstyle-colband-size:0;\n" + 
		"  border:solid windowtext 1.0pt;\n" + 
		"  mso-border-alt:solid windowtext .5pt;\n" + 
		"  mso-padding-alt:0in 5.4pt 0in 5.4pt;\n" + 
		"  mso-border-insideh:.5pt solid windowtext;\n" + 
		"  mso-border-insidev:.5pt solid windowtext;\n" + 
		"  mso-para-margin:0in;\n" + 
		"  mso-para-margin-bottom:.0001pt;\n" + 
		"  mso-pagination:widow-orphan;\n" + 
		"  font-size:10.0pt;\n" + 
		"  font-family:\"Times New Roman\";\n" + 
		"  mso-ansi-language:#0400;\n" + 
		"  mso-fareast-language:#0400;\n" + 
		"  mso-bidi-language:#0400;}\n" + 
		"  \n" + 
		"-->\n" + 
		"</style><fieldset style=\"width: 700px; border: 1px solid #000000;\">\n" + 
		"<legend><font name=\"arial\" size=\"+0\" color=\"black\"><b>Summary Metrics Report</b></font></legend>\n" + 
		"<table class=\"PurgeTableGrid\" style=\"border: medium none ; background: white none repeat scroll 0% 0%; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial; border-collapse: collapse;\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" + 
		"<tbody>\n" + 
		"<font color=\"#666666\" name=\"arial\" size=\"+0\">" + promptHTML + "</font>" +
	    "<p/><p/>" + 
		"<tr>  <td style=\"border: 1pt solid windowtext; padding: 0in 5.4pt; background: #FFFFB5 none repeat scroll 0% 0%; width: 0.2in; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"19\">\n" + 
		"  <p class=\"PurgeNormal\"><b style=\"\"><span style=\" font-size: 10pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></b></p>\n" + 
		"  </td>\n" +
		"  <td style=\"border-style: solid solid solid none; border-color: windowtext windowtext windowtext -moz-use-text-color; border-width: 1pt 1pt 1pt medium; padding: 0in 5.4pt; background: #F0F09D none repeat scroll 0% 0%; width: 192.2pt; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"256\">\n" + 
		"  <p class=\"PurgeNormal\"><b style=\"\"><span style=\" font-size: 10pt; font-family: Arial;\">Metric<o:p></o:p></span></b></p>\n" + 
		"  </td>\n" +
		"  <td style=\"border-style: solid solid solid none; border-color: windowtext windowtext windowtext -moz-use-text-color; border-width: 1pt 1pt 1pt medium; padding: 0in 5.4pt; background: #F0F09D none repeat scroll 0% 0%; width: 236.2pt; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"315\">\n" + 
		"  <p class=\"PurgeNormal\"><b style=\"\"><span style=\" font-size: 10pt; font-family: Arial;\">Value<o:p></o:p></span></b></p>\n" + 
		"\n" + 
		"  </td>\n" + 
		"</tr>\n" + 
		"\n" + 
		"<tr style=\"\">\n" + 
		"  <td style=\"border-style: none solid solid; border-color: -moz-use-text-color windowtext windowtext; border-width: medium 1pt 1pt; padding: 0in 5.4pt; background: #FFFFB5 none repeat scroll 0% 0%; width: 0.2in; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"19\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt;font-size: 8pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 192.2pt;\" valign=\"top\" width=\"256\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">Purge Cutoff Time (Inclusive)<o:p></o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 236.2pt;\" valign=\"top\" width=\"315\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{PURGE_CUTOFF}} (Older than {{PURGE_AGE}} day(s))<o:p></o:p></span></p>\n" + 
		"  </td>\n" + 
		" </tr>\n" +
        "\n" + 
		"<tr style=\"\">\n" + 
		"  <td style=\"border-style: none solid solid; border-color: -moz-use-text-color windowtext windowtext; border-width: medium 1pt 1pt; padding: 0in 5.4pt; background: #FFFFB5 none repeat scroll 0% 0%; width: 0.2in; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"19\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt;font-size: 8pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 192.2pt;\" valign=\"top\" width=\"256\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">Repositories Affected<o:p></o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 236.2pt;\" valign=\"top\" width=\"315\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{AFFECTED_REPS}}\n" +
		"                                                    <BR/>{{AFFECTED_REPS_NEW_LINE}}\n" +
		"<o:p></o:p></span></p>\n" + 
		"  </td>\n" + 
		" </tr>\n" +
        "<tr style=\"\">\n" + 
		"  <td style=\"border-style: none solid solid; border-color: -moz-use-text-color windowtext windowtext; border-width: medium 1pt 1pt; padding: 0in 5.4pt; background: #FFFFB5 none repeat scroll 0% 0%; width: 0.2in; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"19\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt;font-size: 8pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 192.2pt;\" valign=\"top\" width=\"256\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">File Systems Affected<o:p></o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 236.2pt;\" valign=\"top\" width=\"315\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{AFFECTED_FILE_SYSTEMS}}\n" +
		"                                                    <BR/>{{AFFECTED_FILE_SYSTEMS_NEW_LINE}}\n" +
		"<o:p></o:p></span></p>\n" + 
		"  </td>\n" + 
		" </tr>\n" +
        " <tr style=\"\">\n" + 
		"  <td style=\"border-style: none solid solid; border-color: -moz-use-text-color windowtext windowtext; border-width: medium 1pt 1pt; padding: 0in 5.4pt; background: #FFFFB5 none repeat scroll 0% 0%; width: 0.2in; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"19\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt;font-size: 8pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 192.2pt;\" valign=\"top\" width=\"256\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">Project\n" + 
		"  summary<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\">Total number projects<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\">Purged Projects<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\">Remaining Projects<o:p></o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 236.2pt;\" valign=\"top\" width=\"315\">\n" + 
        "  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">&nbsp;<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{TOTAL_PROJECTS}}<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{PURGED_PROJECTS}}</span></p>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{REMAINING_PROJECTS}}</span></p>\n" + 
		"  </td>\n" + 
		" </tr>\n" +
        " <tr style=\"\">\n" + 
		"  <td style=\"border-style: none solid solid; border-color: -moz-use-text-color windowtext windowtext; border-width: medium 1pt 1pt; padding: 0in 5.4pt; background: #FFFFB5 none repeat scroll 0% 0%; width: 0.2in; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"19\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt;font-size: 8pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 192.2pt;\" valign=\"top\" width=\"256\">\n" + 
        "  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">Asset\n" + 
		"  summary<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\">Total number assets<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\">Total number asset-versions<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\">Purged Repository Asset Versions<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\">Purged File Asset Versions<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\">Remaining Asset Versions<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 236.2pt;\" valign=\"top\" width=\"315\">\n" +
        "  <p class=\"PurgeNormal\" style=\"margin-left: 0.5in;\"><span style=\" font-size: 10pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" +                                      
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{TOTAL_NUMBER_ASSETS}}<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{TOTAL_NUMBER_ASSET_VERSIONS}}<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{PURGED_ASSET_VERSIONS_REPS}} ({{PURGED_ASSET_VERSIONS_REPS_PERCENT}}%)<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{PURGED_ASSET_VERSIONS_FILES}} ({{PURGED_ASSET_VERSIONS_FILES_PERCENT}}%)<o:p></o:p></span></p>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt; font-family: Arial;\">{{REMAINING_ASSET_VERSIONS}}  ({{REMAINING_ASSET_VERSIONS_PERCENT}}%)<o:p></o:p></span></p>\n" + 
		"  </td>\n" + 
		" </tr>\n" +
        " <tr style=\"\">\n" + 
		"  <td style=\"border-style: none solid solid; border-color: -moz-use-text-color windowtext windowtext; border-width: medium 1pt 1pt; padding: 0in 5.4pt; background: #FFFFB5 none repeat scroll 0% 0%; width: 0.2in; -moz-background-clip: -moz-initial; -moz-background-origin: -moz-initial; -moz-background-inline-policy: -moz-initial;\" valign=\"top\" width=\"19\">\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt;font-size: 8pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" + 
		"  </td>\n" + 
		"  <td colspan=\"2\" style=\"border-style: none solid solid none; border-color: -moz-use-text-color windowtext windowtext -moz-use-text-color; border-width: medium 1pt 1pt medium; padding: 0in 5.4pt; width: 192.2pt;\" valign=\"top\" width=\"256\">\n" + 
		"  <p><span style=\" font-size: 10pt; font-family: Arial;\">Validation Check<o:p></o:p></span></p>\n" + 
        "   <table width=\"660\" style=\"font-size: 10pt; font-family: Arial;\">\n" + 
		"      <tr>" + 
        "      <td width=\"46%\" valign=\"top\" style=\"padding-left:0.5in;\">" + 
		"{{VALIDATION_CHECK}}: " + 
		"<a style=\"cursor:pointer;\" onclick=\"this.nextSibling.style.display = (this.nextSibling.style.display == 'none')? 'block' : 'none'\"><font size=\"-2\">[?]</font></a>" +
		"<p style=\"display:none;font-size:9pt;color:#666;margin:6px\">" +
		" {{VALIDATION_CHECK_DESCRIPTION}}" +
        "      </p></td>" + 
		"    <td width=\"54%\" valign=\"top\" style=\"text-align:left;\">" +
		"<span style=\"font-weight:bold;color:{{VALIDATION_CHECK_RESULT_COLOR}};\">{{VALIDATION_CHECK_RESULT}}</span> " + 
	    VALIDATION_CHECK_FAILURE_LINK + 
		"    </p></td>" + 
        "  </tr>\n" +
        "</table>\n" + 
		"  <p class=\"PurgeNormal\"><span style=\" font-size: 10pt;font-size: 8pt; font-family: Arial;\"><o:p>&nbsp;</o:p></span></p>\n" + 
		"  </td>\n" + 
		" </tr>\n" + 
		"</tbody>\n" + 
		"</table>\n" +
        "</font>\n" +
        "</td></tr>\n" +
		"<tr>\n" + 
		buttonsHTML + 
		"</tr>\n" + 
		"</table>\n" + 
						// Finally, include the warning about backing up before a purge.
						"<font color=\"#CC0000\" name=\"arial\" size=\"-1\"><b>Caution:</b> Always back up all CA related " +
						"databases and file systems before starting a purge.</font>\n" +
						"</fieldset>";

        // Placeholder substitution is left to the service; this method only prints the populated
        // result.
        String summaryhtmlPopulated = pService.populateSummaryTemplate (summary, summaryHTML, VALIDATION_CHECK_FAILURE_LINK, "<br>");

        pOut.println (summaryhtmlPopulated);

        return true;
    }
    catch (IOException ex) {
    	// Do not catch, but pass up.
    	throw ex;
    }
    catch (Throwable ex) {
      // Any other failure, such as a rethrown generator error, an unparsable day count, a null
      // summary or an interrupted wait, becomes the lowerLevelError message plus a logged error,
      // while IOException is passed up unchanged by the handler above.
      pService.mLastMessage = 
        ResourceUtils.getMsgResource ("lowerLevelError", 
                                      "atg.epub.purge.PurgingResources", 
                                      PurgingService.sResourceBundle);
      if (pService.isLoggingError ()) {
        pService.logError (ex);
      }
      return false;
    }
  }

  /**
   * Whether it is required to start a job in response to the input parameters 
   * in the request. If so, then it will actually do the start-up and the
   * method will return <code>true</code>, otherwise it will return
   * <code>false</code>
   */
  protected synchronized boolean requestPurge (HttpServletRequest pRequest, 
                                               ServletOutputStream pOut, 
                                               PurgingService pService)
      throws ServletException, IOException {
    // The method is synchronized on this servlet, so two concurrent submissions to the same
    // instance cannot both pass the mAdminJobId check and each schedule a job.
    if (pService.mRunning) {
      // Cannot start another job while one is running.
      return false;
    }

    // See what parameters are available.
    String refresh = pRequest.getParameter ("refresh");
    // refresh and doSummary posts are never purge requests, even when they also carry maxAgeDays.
    if (!StringUtils.isBlank (refresh)) {
      // A request just to refresh the UI.
      return false;
    }

    String summary = pRequest.getParameter ("doSummary");
    if (!StringUtils.isBlank (summary)) {
      // This is a request to show a summary.
      return false;
    }

    // -1 means no admin job; once an id is stored below, further submissions are refused until the
    // field is set back to -1.
    if (pService.mAdminJobId != -1) {
      // There is a job running or at least scheduled
      return false;
    }

    // Past this point, we're potentially doing something. Get the parameter
    // without which we can't do anything.
    String submitPurge = pRequest.getParameter ("submitPurge");
    String maxAgeDays = pRequest.getParameter ("maxAgeDays");

    // submitPurge only needs to be present while maxAgeDays must be non-blank; the value is not
    // run through validateAgeDays here, and a non-numeric one makes new Integer throw
    // NumberFormatException before anything is scheduled.
    if ((submitPurge!=null) && !StringUtils.isBlank (maxAgeDays)) {
      // This is a request to purge. Keep the number of days for the job.
      pService.mAdminMaxAgeDays = new Integer (maxAgeDays);
      // Cleared first and replaced by the running message once the job has been added.
      pService.mLastMessage = null; // No message currently. 
      Scheduler scheduler = pService.getScheduler ();
      // The job's target is pService itself with a RelativeSchedule of 1000L, so the day count
      // reaches the run only through mAdminMaxAgeDays stored above, not through the job.
      ScheduledJob job = 
        new ScheduledJob 
          (ResourceUtils.getMsgResource 
             ("purgeJobName", 
              "atg.epub.purge.PurgingResources", 
              PurgingService.sResourceBundle),
           ResourceUtils.getMsgResource 
             ("purgeJobDesc", 
              "atg.epub.purge.PurgingResources", 
              PurgingService.sResourceBundle),
           pService.getAbsoluteName (),
           new RelativeSchedule (1000L),
           pService,
           2,
           true);
      // The returned id is stored so later requests see a scheduled job and refuse to add another.
      pService.mAdminJobId = scheduler.addScheduledJob (job);
      // Generate a message to display to tell the user that we've just
      // set a job.
      Timestamp now = new Timestamp (System.currentTimeMillis ());
      // FULL date and time styles in the server's default locale, not the browser's, format the
      // time quoted in the running message.
      DateFormat f = DateFormat.getDateTimeInstance (DateFormat.FULL, 
                                                     DateFormat.FULL, 
                                                     Locale.getDefault ());
      pService.mLastMessage = 
        ResourceUtils.getMsgResource ("running", 
                                      "atg.epub.purge.PurgingResources", 
                                      PurgingService.sResourceBundle,
                                      new String [] {f.format (now)});
      // printAdmin ignores this result and goes on to printSummary; a submit request carries no
      // doSummary, so no report is shown and the form that follows shows the status box.
      return true;
    }
    return false;
  }
}
