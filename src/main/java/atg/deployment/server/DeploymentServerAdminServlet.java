/*
 * Renders a deployment server's HTML admin page and carries out the admin actions posted back from
 * it. printAdmin first applies a topology reinitialize request and prints its form, then, when
 * targets exist, applies transport reinit, agent stop and snapshot init requests before printing
 * each target's info, current and pending deployments, agent table and snapshot form. Every form
 * posts to the same service path with hidden or text fields (topologyInit, atrT/atrA, acT/acA,
 * iE/iT) that the request methods read on the next call. Because actions run before rendering, the
 * page shows state after the action. Rendering runs between becomeTheSuperDood and
 * becomeNOTTheSuperDood calls.
 */
package atg.deployment.server;

import atg.deployment.adapter.DataTransferAdapter;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.versionmanager.Snapshot;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin servlet for the deployment server that shows target, deployment
 * and agent information and handles the admin actions.
 *
 ***/
class DeploymentServerAdminServlet extends ServiceAdminServlet
  implements Constants
{
  /**
   * Creates the admin servlet for the given deployment server.
   **/
  public DeploymentServerAdminServlet(DeploymentServer pService, 
                                      Nucleus pNucleus)
  {
    // The service passed here is later cast back from mService to DeploymentServer in printAdmin
    // and printCurrentInfo; the parameter type keeps that cast valid.
    super(pService, pNucleus);
  }
 
  /** 
   * Prints page to response stream
   **/
  protected void printAdmin(HttpServletRequest pRequest, 
                            HttpServletResponse pResponse, 
                            ServletOutputStream pOut)
    throws javax.servlet.ServletException,
           IOException
  {
    // The finally block makes becomeNOTTheSuperDood run even on the early return below or if any
    // print or request method throws.
    try
    {
      SecurityManager.becomeTheSuperDood();

      DeploymentServer server = (DeploymentServer) mService;
      
      // When the server did not start cleanly, no posted action is processed and only the message
      // plus the base admin page is written.
      if (!server.mCleanStart) {
        pOut.println("The deployment server did not start-up properly.");
        pOut.println("Check the app server error log for details.");
        super.printAdmin(pRequest, pResponse, pOut);
        return;
      }

      /* Process and print topology (re) initialization */ 
      requestTopologyInit(pRequest, pOut, server);
      printTopologyInit(pRequest, pOut, server);

      // Targets are read after requestTopologyInit so that a reinitialized topology is what gets
      // listed.
      Target[] targets = server.getTargets();
      
      // With no targets, the transport, stop and snapshot requests are skipped as well, so such
      // posted actions are ignored.
      if (targets == null) {
        pOut.println("<P>Either you have no targets defined or there " +
                     "was an error with your topology XML file.");
        pOut.println("Check the app server error log for details.</P>");
      }
      else {
        /* Process and print agent browser */
        requestTransportReinit(pRequest, pOut, server);
        // Stop and snapshot actions run before any table is printed, so the agent states shown
        // already reflect them.
        requestAgentStop(pRequest, pOut, server);
        /* Process and print snapshot forcer */
        requestSnapshotInit(pRequest, pOut, server);
        
        // Each target gets the same sequence of sections, separated by the rule that
        // printTargetInfo prints first.
        for (int tIdx=0; tIdx<targets.length; tIdx++) {
          Target t = targets[tIdx];
          printTargetInfo(pRequest, pOut, t);
          printCurrentInfo(pRequest, pOut, t);
          printPendingInfo(pRequest, pOut, t);
          
            // print the table of agents
          printAgentTable(pRequest, pOut, t);
          // Prints nothing unless the owning server reports expert admin mode.
          printInitSnapshot(pRequest, pOut, t);
          
        } // end for over the targets        
      } // end if there were targets

      // The base admin content is appended after the deployment sections.
      super.printAdmin(pRequest, pResponse, pOut);
    } 
    finally 
    {
      // Pairs with becomeTheSuperDood at the top of the try block.
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  /**
   *
   * Prints a reinitialize the topology button
   **/
  protected void printTopologyInit(HttpServletRequest pRequest,
                                   ServletOutputStream pOut,
                                   DeploymentServer pServer)
    throws javax.servlet.ServletException,
           IOException
  {
    // The form posts back to this servlet's own path, so the next printAdmin call sees
    // topologyInit and reinitializes the topology.
    pOut.print("<form action=\"");
    pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
    pOut.println("\" method=POST>");
    pOut.println("The topology can be reinitialized to pick up changes " +
                 "via the TopologyManager without restarting the publishing server.");
    pOut.println("All Targets must be halted and current (running) deployment " +
                 "objects must be deleted before reinitialization.");
    pOut.println("<BR>");
    // requestTopologyInit only checks that topologyInit is present; the value GO itself is never
    // compared.
    pOut.println("<input type=HIDDEN name=topologyInit value=GO>");
    pOut.println("<input type=submit name=submit value=\"Reinitialize Topology\">");
    pOut.println("</form>");
  }
  
  /**
   *
   * Uses the request values to (if present), reinitialize the topology.
   **/
  protected void requestTopologyInit(HttpServletRequest pRequest,
                                     ServletOutputStream pOut,
                                     DeploymentServer pServer)
    throws javax.servlet.ServletException,
           IOException
  {
    String reinit = pRequest.getParameter("topologyInit");
    
    //if the param was passed to this servlet in the request,
    //then it goes out and refreshes the topology
    if (reinit != null) {
      try {
        pServer.reinitializeTopology();
      }
      catch (DeploymentException de) {
        // A failure is reported inline and rendering of the rest of the page continues.
        pOut.println("Failed to re-initialize the deployment topology : <B>" +
                     de + "</B>");
      }
    }
  }
  
  /**
   * Process a request to (re-)initialize the transport
   */
  protected void requestTransportReinit(HttpServletRequest pRequest, 
                                        ServletOutputStream pOut, 
                                        DeploymentServer pServer)
    throws javax.servlet.ServletException,
           IOException
  {
    // atrT and atrA come from the hidden fields of the InitTransport form printed by
    // printStatusButton; both must be present or nothing happens.
    String dtName   = pRequest.getParameter("atrT");
    if (dtName != null) {
      String ritaName = pRequest.getParameter("atrA");

      if (ritaName != null) {
        Target t = pServer.getTargetByName(dtName);
        AgentRef[] agents = t.getAgents();
        

        // Every agent whose name equals atrA is reinitialized, so duplicate names would each be
        // acted on.
        for (int aIdx=0; aIdx<agents.length; aIdx++) {
          AgentRef a = agents[aIdx];

          if (a.getName().equals(ritaName)) {
            a.initializeTransport();
          }
        }
      } // end if ritaName specified
    } // end if dtName specified
  } // end method
  
  /**
   * Process a request to stop a deployment
   */
  protected void requestAgentStop(HttpServletRequest pRequest, 
                                  ServletOutputStream pOut, 
                                  DeploymentServer pServer)
    throws javax.servlet.ServletException,
           IOException
  {
    // acT and acA come from the Stop form printed by printStatusButton; both must be present.
    String dtName   = pRequest.getParameter("acT");
    if (dtName != null) {
      String ritaName = pRequest.getParameter("acA");

      if (ritaName != null) {
        Target t = pServer.getTargetByName(dtName);
        AgentRef[] agents = t.getAgents();
        
        for (int aIdx=0; aIdx<agents.length; aIdx++) {
          AgentRef a = agents[aIdx];

          if (a.getName().equals(ritaName)) {
            // The deployment to stop is taken from the agent's own status, and the stop is
            // recorded with the initiator label ComponentBrowser.
            Status s = a.getStatus();
            a.stopDeployment(s.getDeploymentID(), "ComponentBrowser");
          }
        }
      } // end if ritaName specified
    } // end if dtName specified
  } // end method
  
  /**
   * Prints the general information about a target
   **/
  protected void printTargetInfo(HttpServletRequest pRequest, 
                                 ServletOutputStream pOut, 
                                 Target pTarget)
    throws javax.servlet.ServletException,
           IOException
  {
    Target t = pTarget;
    
    pOut.println("<HR>");
    pOut.println("<H2>Deployment Target '" + t.getName() + "'</H2>");

    Status s = t.getStatus();
   
    String m = null;
    Snapshot e = null;
    
    // The installed and effective snapshot lookups are caught separately, so one failing still
    // lets the other print; a failed lookup leaves null, shown as UNINITIALIZED.
    try {
      m = t.getInstalledSnapshot();
    }
    catch (DeploymentException de) {
      pOut.println("<B>Error getting target information : " +
                   de + "</B>");
    }

    try {
      e = t.getEffectiveDeployedSnapshot();
    }
    catch (DeploymentException de) {
      pOut.println("<B>Error getting target information : " +
                   de + "</B>");
    }
    
    pOut.println("<PRE>");
    pOut.println("Current installed agent snapshot         : " +
                 (m == null ? "UNINITIALIZED" : m));
    pOut.println("Current effective snapshot               : " +
                 (e == null ? "UNINITIALIZED" : e.getID()));
    // The status timestamp is used as epoch milliseconds for Date.
    pOut.println("Last deploy on                           : " +
                 new Date(s.getDeployedSnapshotTimestamp()).toString());
    pOut.println("Switch deployable                        : " +
                 s.isSwitchable());
    
    pOut.println("Current state                            : " +
                 s.getStateString());
    
    pOut.println("Currently accessible                     : " +
                 t.isAccessible());
    
    pOut.println("Accepting deployments                    : " +
                 t.isDeployable());
    
    pOut.println("One-off                                  : " +
                 t.isOneOff());

    // If the incremental check throws, the line still prints with "indiscernable" so the PRE block
    // stays complete.
    try {
      pOut.println("Incrementally deployable                 : " +
                   t.isIncrementallyDeployable());
    }
    catch (DeploymentException de) {
      pOut.println("Incrementally deployable                 : indiscernable");
    }
    
    pOut.println("</PRE>");
  }
                 
  /**
   * Prints information about the current deployment, handling remote deployments
   */  
  protected void printCurrentInfo(HttpServletRequest pRequest, 
                                  ServletOutputStream pOut, 
                                  Target pTarget)
    throws javax.servlet.ServletException,
           IOException
  {
    DeploymentServer server = (DeploymentServer) mService;

    Deployment d = null;
    
    // An error or a null current deployment prints a one-line message and ends this section early.
    try {
      d = pTarget.getCurrentDeployment();
    }
    catch (DeploymentException de) {
      pOut.println("<BR>Error exception while retrieving current deployment for Target '" +
                   pTarget.getName() + "'");
      pOut.println("<BR>" + de);
      return;
    }
    
    if (d == null) {
      pOut.println("<BR>No current deployment for this target.");
      return;
    }
    
    Status s = d.getStatus();


    pOut.println("<B>Current Deployment</B>");
    // A RemoteDeployment is noted as remotely controllable before its details are printed.
    if (d instanceof RemoteDeployment) {
      pOut.println("This deployment is NOT running " +
                   "on this server, but is remotely controllable");
    }
    pOut.println("<PRE>");
    
    pOut.println("Deployment ID          : " +
                 d.getDeploymentID());
    pOut.println("Deployed from (server) : " +
                 s.getDeploymentServer());
    pOut.println("Deployed by            : " +
                 d.getCreateInitiator());
    // A begin timestamp of zero or less is shown as "begin() not called" rather than as a date.
    pOut.println("Deployment began       : " +
                 (d.getBeginTimestamp() <= 0 ? "begin() not called" :
                  new Date(d.getBeginTimestamp()).toString()));

    String[] projectIds = d.getProjectIDs();

    StringBuffer buf = new StringBuffer();
    // Project IDs are joined with ", ", e.g. {"p1","p2"} gives "p1, p2"; when the array is null
    // the projects line is left out.
    if (projectIds != null) {
      for (int i = 0; i < projectIds.length; i++)
      {
        buf.append(projectIds[i]);
        if (i < projectIds.length -1)
          buf.append(", ");
      }
      pOut.println("Deployment projects    : " + buf.toString());
    }
    pOut.println("Deployment to snapshot ID : "+
                 s.getDeploymentToSnapshot());
    pOut.println("Deployment from snapshot ID : "+
                 s.getDeploymentFromSnapshot());
    
    // Type 1 is labelled FULL; every other value is labelled INCREMENTAL.
    pOut.println("Deployment type        : "+
                  (d.getType() == 1 ?
                   "FULL" : "INCREMENTAL"));

    // Mode 11 is labelled SWITCH; every other value is labelled ONLINE.
    pOut.println("Deployment mode        : "+
                  (d.getMode() == 11 ?
                   "SWITCH" : "ONLINE"));
    DataTransferAdapter[] dataTransferAdapters = d.mDataTransferAdapters;
    // The null check sits in the loop condition, so a null adapter array prints no transfer lines.
    for (int i = 0; dataTransferAdapters != null && i < dataTransferAdapters.length; i++)
    {
      pOut.println("Data transfer ID-" + i + "     : "+ "" + dataTransferAdapters[i].getTransferId());    
    }
    pOut.println("Last completed stage   : " +
                  s.getLastCompletedStage());

    pOut.println("Committed data         : " +
                 d.getStatus().isDeploymentCommitted());

    // 11 is the switch deployment mode
    if (d.getMode() == 11) {
      pOut.println("Start live datastore   : " +
                   d.getStatus().getDeploymentAgentInitialLiveDataStore());
      
      pOut.println("Switched datastores    : " +
                   d.getStatus().isDeploymentSwitched());

      pOut.println("Deployment First Pass  : " +
                   s.isDeploymentFirstPass());
      pOut.println("Deployment Target Switched : "+
                   s.isDeploymentTargetSwitched());
    }
    // The rollback line appears only when the flag is true.
    if (d.getStatus().isDeploymentRollback()) {
      pOut.println("Flagged for rollback   : " +
                   d.getStatus().isDeploymentRollback());
    }
    
    pOut.println("Current status         : " +
                 d.getStatus().getStateString());
    
    // The stop initiator is printed only for the three stopped states.
    if (d.getStatus().getState() == Status.DONE_STOP ||
        d.getStatus().getState() == Status.ACTIVE_STOP ||
        d.getStatus().getState() == Status.ERROR_STOP) {
      pOut.println("Stopped by             : " +
                   d.getStopInitiator());
    }
    
    pOut.println("Status last changed    : " +
                 new Date(d.getStatus().getStateTimestamp()).toString());
    
    // The error message line is printed only when the status holds one.
    if (d.getStatus().getErrorMessage() != null) {
      pOut.println("<B>Error                  : " +
                   d.getStatus().getErrorMessage() + "</B>");
    }
    
    pOut.println("</PRE>");
  }

  /**
   * Prints the table of pending deployments for a target
   **/
  protected void printPendingInfo(HttpServletRequest pRequest, 
                                  ServletOutputStream pOut, 
                                  Target pTarget)
    throws javax.servlet.ServletException,
           IOException
  {
    Deployment[] pendings = null;
    
    try {
      // Any exception while fetching pending deployments replaces the table with an error message.
      pendings = pTarget.getPendingDeployments(0, 
                                               -1);
    }
    catch (DeploymentException de) {
      pOut.println("<BR>Error exception while retrieving pending deployments for Target '" +
                   pTarget.getName() + "'");
      pOut.println("<BR>" + de);
      return;
    }
    
    // Null and empty results both print the same "No pending deployments" line.
    if (pendings == null || pendings.length <= 0 ) {
      pOut.println("<BR>No pending deployments for this target.");
      return;
    }
    
    pOut.println("<B>Pending Deployments</B>");
    pOut.println("<TABLE BORDER>");
    pOut.println("<TR><TD>Status</TD><TD>Deploy Time</TD><TD>Force Full</TD><TD>Revert</TD><TD>Projects</TD>" +
                 "<TD>Initiator</TD><TD>Action</TD></TR>");

    for (int dIdx=0; dIdx<pendings.length; dIdx++) {
      Deployment d = pendings[dIdx];
      
      String[] projectIDs = d.getProjectIDs();
      
      StringBuffer projectIDsString = new StringBuffer("");
      
      // Project IDs are joined with a bare comma here, e.g. {"p1","p2"} gives "p1,p2".
      for (int i = 0; projectIDs!= null && i < projectIDs.length; i++)
      {
        if ( i > 0)
          projectIDsString.append(",");
        projectIDsString.append(projectIDs[i]);
      }
      
      // A null deploy time prints "Soon!"; otherwise only the date part is shown, formatted for
      // the default locale.
      String deployTime =  d.getDeployTime() == null ? "Soon!" : 
                                    SimpleDateFormat.getDateInstance().
                                    format(d.getDeployTime().getTime());

      pOut.println("<TR>");
      pOut.println("<TD>" + d.getStatus().getStateString() + "</TD>");
      pOut.println("<TD>" + deployTime + "</TD>");
      pOut.println("<TD>" + d.getStatus().isDeploymentFull() + "</TD>");
      pOut.println("<TD>" + d.isRevertDeployment() + "</TD>");
      pOut.println("<TD>" + projectIDsString + "</TD>");
      pOut.println("<TD>" + d.getStatus().getDeploymentCreateInitiator() + "</TD>");
      // The Action cell for a pending deployment is left empty.
      pOut.println("<TD>");
      pOut.println("</TD>");
      pOut.println("</TR>");
    }
    pOut.println("</TABLE>");
  }
  
  /**
   * Prints the table of agents for a target
   **/
  protected void printAgentTable(HttpServletRequest pRequest, 
                                 ServletOutputStream pOut, 
                                 Target pTarget)
    throws javax.servlet.ServletException,
           IOException
  {
    AgentRef[] agents = pTarget.getAgents();
    
    pOut.println("<B>Deployment Agents</B>");
    pOut.println("<TABLE BORDER>");
    pOut.println("<TR><TD>Name</TD><TD>Responsible</TD><TD>Principal</TD><TD>Switchable</TD><TD>Installed Snapshot</TD>" +
                 "<TD>Status</TD><TD>Deployment Originator</TD><TD>Action</TD></TR>");
    
    for (int aIdx=0; aIdx<agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      
      String serverName = a.getStatus().getDeploymentServer();
      String createInitiatorName = a.getStatus().getDeploymentCreateInitiator();
      // Originator reads as initiator-server, e.g. initiator "init1" and server "srv1" give
      // "init1-srv1"; with no server name it is N/A.
      String originator = (serverName == null) ? "N/A": createInitiatorName + "-" + serverName;

      String principals = "";
      // Principal assets are concatenated with no separator, e.g. {"a","b"} gives "ab"; a null
      // array gives an empty cell.
      for (int i=0; a.getPrincipalAssets() != null &&
                    i < a.getPrincipalAssets().length; i++)
      {
        principals += a.getPrincipalAssets()[i];
      }
      
      pOut.println("<TR>");
      pOut.println("<TD>" + a.getName() + "</TD>");
      pOut.println("<TD>" + a.hasDeploymentResponsibilities() + "</TD>");
      pOut.println("<TD>" + principals + "</TD>");
      pOut.println("<TD>" + a.getStatus().isSwitchable() + "</TD>");
      pOut.println("<TD>" + a.getStatus().getDeployedSnapshot() + "</TD>");
      pOut.println("<TD>" + a.getStatus().getStateString() + "</TD>");
      pOut.println("<TD>" + originator + "</TD>");
      pOut.println("<TD>");
      
      // The Action cell holds an InitTransport or Stop form, or nothing, as decided by
      // printStatusButton.
      printStatusButton(pRequest, pOut, pTarget, a);
      
      pOut.println("</TD>");
      pOut.println("</TR>");
    } // end for over agents
    pOut.println("</TABLE>");
  }

  /**
   * Process a request to (re-)initialize the snapshot
   */
  protected void requestSnapshotInit(HttpServletRequest pRequest, 
                                     ServletOutputStream pOut, 
                                     DeploymentServer pServer)
    throws javax.servlet.ServletException,
           IOException
  {
    // iE comes from the text box and iT from the hidden field of the form printed by
    // printInitSnapshot; both must be present.
    String snapshotID = pRequest.getParameter("iE");
    String target     = pRequest.getParameter("iT");

    if (snapshotID != null && target != null) {
      Target t = pServer.getTargetByName(target);
      
      try {
        // The version manager lookup runs inside its own becomeTheSuperDood/becomeNOTTheSuperDood
        // pair.
        SecurityManager.becomeTheSuperDood();

        Snapshot ss = pServer.getVersionManager().getSnapshotByID(snapshotID);
        // An unknown ID is echoed back HTML-escaped, since it is free text typed by the user.
        if (ss == null) {
          pOut.println("<font color='red'>");
          pOut.println("No snapshot found for ID='" + escapeHtml(snapshotID) + "'");
          pOut.println("</font>");
          return;
        }
        else if (ss.getName().contains(t.getID()) == false) {
          pOut.println("<font color='red'>");
          pOut.println("Snapshot ID '" + escapeHtml(snapshotID) + "' is not valid for target '" + 
                       t.getName() + "'");
          pOut.println("</font>");
          return;
        }
      }
      catch (VersionException e) {
        // A version manager failure is rethrown as a ServletException, which ends printAdmin.
        throw new ServletException(e);
      }
      finally {
        SecurityManager.becomeNOTTheSuperDood();
      }
      
      AgentRef[] agents = t.getAgents();
      
      // The forced snapshot ID is applied to every agent of the target.
      for (int aIdx=0; aIdx<agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        a.initializeSnapshot(snapshotID);
      }
    }
  }

  /**
   * Print the button for the agent depending on the agent state and
   * if a deployment is in progress
   *
   *@param pOut the servlet output stream
   *@param pTarget The target which owns the agent
   *@param pAgent The agent to print the status button for
   *
   **/
  protected void printStatusButton(HttpServletRequest pRequest, 
                                   ServletOutputStream pOut, 
                                   Target pTarget, 
                                   AgentRef pAgent)
    throws javax.servlet.ServletException,
           IOException
  {
    // agent state 5 gets a button to re-initialize the transport
    if (pAgent.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED) {
      // Agents in the transport-uninstantiated state get an InitTransport form whose hidden
      // atrT/atrA fields drive requestTransportReinit.
      pOut.print("<form action=\"");
      pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
      pOut.println("\" method=POST>");
      pOut.println("<input type=hidden name=atrT value=\"" + 
                   pTarget.getName() + "\">");
      pOut.println("<input type=hidden name=atrA value=\"" + 
                   pAgent.getName() + "\">");
      pOut.println("<input type=submit name=submit value=InitTransport>");
      pOut.println("</form>");
    }
    else {
      try {
        Deployment d = pTarget.getCurrentDeployment();
        boolean showStop = false;
        Status deploymentStatus = (d == null) ? null : d.getStatus();
        Status agentStatus = pAgent.getStatus();
        // A state of -1 stands for no current deployment, so it never equals a real agent state.
        int deploymentState = (d == null) ? -1 : d.getStatus().getState();
        int agentState = pAgent.getStatus().getState();
        
        //if we have no deployment, the agent is not in state 1 and was last
        //deployed to from this server, display stop
        if (deploymentStatus == null && 
            agentState != Status.IDLE &&
            agentStatus.getDeploymentServer() != null &&
            agentStatus.getDeploymentServer().equals(pTarget.mServer.mServerNameService.serverName())) {
          showStop = true;
        }
                
        //if the agent has a deployment that is equal to ours, and the deployment
        //is non-stoppable, and the agent state is different, display stop
        if (deploymentStatus != null && 
            deploymentStatus.getDeploymentID().equals(agentStatus.getDeploymentID()) && 
            (!d.isStoppable()) &&
            deploymentState != agentState &&
            agentState != Status.IDLE) {
          showStop = true;
        }

        // With neither rule met, the Action cell is left empty.
        if (!showStop) return;
        
        pOut.print("<form action=\"");
        pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
        pOut.println("\" method=POST>");
        pOut.println("<input type=hidden name=acT value=\"" + 
                     pTarget.getName() + "\">");
        pOut.println("<input type=hidden name=acA value=\"" + 
                     pAgent.getName() + "\">");
        pOut.println("<input type=submit name=submit value=Stop>");
        pOut.println("</form>");
        
      }
      catch (DeploymentException de) {
        // The lookup error is printed inside the agent's Action cell.
        pOut.println("<B>Error getting current deployment : " +
                     de + "</B>");
      }
    }
  }
  
  /**
   *  Print forced init button 
   **/
  protected void printInitSnapshot(HttpServletRequest pRequest, 
                                   ServletOutputStream pOut, 
                                   Target pTarget)
    throws javax.servlet.ServletException,
           IOException
  {
    // Snapshot forcing is only offered when the server is in expert admin mode.
    if (pTarget.mServer.isExpertAdmin() == false) return;

    pOut.print("<form action=\"");
    pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
    pOut.println("\" method=POST>");
    pOut.println("Forcing a snapshot on a target is extremely dangerous and risks server/target data inconsistency.");
    pOut.println("The only time snapshot forcing should be done is when a new "+
                  "agent with no local data stores is being added to an existing "+
                  "target. At which time, installed agent snapshot should be forced."+
                  "<BR>");
    // The typed value is sent as iE and checked by requestSnapshotInit against the target named in
    // iT.
    pOut.println("Force snapshot ID <input type=TEXT name=iE>");
    pOut.println("to target " + pTarget.getName() + ".");
    pOut.println("<input type=hidden name=iT value=\"" + 
                 pTarget.getName() + "\">");
    pOut.println("<input type=submit name=submit value=Init>");
    pOut.println("</form>");
  }

  /**
   * Escapes request text before it is written into the page
   **/
  private static String escapeHtml(String pValue)
  {
    // Null is returned as null. Each of & < > " ' becomes its entity, e.g. a<b&c becomes
    // a&lt;b&amp;c. All other characters pass through unchanged.
    if (pValue == null) return null;
    // The buffer starts at the input length and grows when entities make the output longer.
    StringBuffer escaped = new StringBuffer(pValue.length());
    for (int i = 0; i < pValue.length(); i++) {
      char c = pValue.charAt(i);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
