/*
 * Renders an HTML admin page for a TopologyManager service, showing the primary and surrogate
 * topologies with their targets, table mappings, agents and transports, and then the base service
 * admin output. A request that carries non-blank "download" and "topologyType" parameters gets an
 * XML export of the chosen topology as a file attachment instead of the page. service() raises the
 * caller's privilege through SecurityManager for the whole request and lowers it in a finally
 * block, so both the export and the page rendering run elevated. Each topology that has targets
 * gets a download form that posts back to the same service path with the two parameters doDownload
 * reads.
 */
package atg.deployment.server.topology;

import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class TopologyManagerAdminServlet extends ServiceAdminServlet {
  //-------------------------------------
  static final String CONTENT_DISPOSITION = "Content-Disposition";
  /**
   * Joined with DOWNLOAD_FILE_NAME, this gives the header value "attachment;
   * filename=deploymentTopology.xml", so browsers save the export rather than display it.
   */
  static final String FILENAME = "attachment; filename=";
  static final String DOWNLOAD_FILE_NAME = "deploymentTopology.xml";

  //-------------------------------------
  public TopologyManagerAdminServlet(TopologyManager pService, Nucleus pNucleus) {
    super(pService, pNucleus);
  } // end of constructor


  //-------------------------------------
  /**
   * print out info for the primary and surrogate topologies, then call super.printAdmin()
   **/
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException
  {
    try {
      // Both topologies are fetched before any output is written, so a DeploymentException from
      // either lookup aborts the page before any topology markup is emitted.
      TopologyManager manager = (TopologyManager)mService;
      TopologyDef primary = manager.getPrimaryTopology();
      TopologyDef surrogate = manager.getSurrogateTopology();

      TopologyManager service = (TopologyManager)mService;


      // Each topology is wrapped in its own single-item list so the two sections indent alike.
      pOut.println("<ul><li>");
      if (primary == null) {
        pOut.println("<b><br>No Primary Topology<br></b>");	
      } else {
        pOut.println("<b>Primary Topology</b><br>");	
        printTopology(pRequest, pOut, primary);
      }
      pOut.println("</li></ul>");

      pOut.println("<ul><li>");
      if (surrogate == null) {
        pOut.println("<b><br>No Surrogate Topology<br></b><ul>");
      } else {
        pOut.println("<b>Surrogate Topology</b><br>");	
        printTopology(pRequest, pOut, surrogate);
      }
      pOut.println("</li></ul>");
    }
    catch (DeploymentException exp) {
      // Wrapping the exception means super.printAdmin is skipped when the topology section fails.
      throw new ServletException(exp);
    }
			
    // now print the basic info.
    super.printAdmin(pRequest, pResponse, pOut);
  } // end of printAdmin()


  //-------------------------------------
  public void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    try {
      // The elevated privilege is dropped in the finally block below, so it is restored whether
      // the download, the normal page or an exception ends the request.
      atg.deployment.server.SecurityManager.becomeTheSuperDood();

      TopologyManager manager = (TopologyManager)mService;
      // A true result means the export has been written and the stream closed, so the base servlet
      // must not write to the response again.
      boolean b = doDownload(pRequest, pResponse, pResponse.getOutputStream(), manager);
      if(b)
        return;

      super.service(pRequest,pResponse);
    }
    finally {
      atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
    }
  } // end of service()
  

  //-----------------------------------
  protected synchronized boolean doDownload(HttpServletRequest pRequest,
                                            HttpServletResponse pResponse,
                                            ServletOutputStream pOut,
                                            TopologyManager pService)
       throws ServletException, IOException
  {
    // The method is synchronized on the servlet instance, so concurrent download requests are
    // exported one at a time.
    try {
      String download = pRequest.getParameter("download");
      String type = pRequest.getParameter("topologyType");
      // If either parameter is missing or blank, the request falls through to the normal admin
      // page.
      if(StringUtils.isBlank(download) || StringUtils.isBlank(type))
        return(false);
      
      pResponse.setContentType("text/xml");
      pResponse.setHeader("Pragma", "no-cache");
      pResponse.setHeader("Expires", "Tue, 04 Dec 1993 21:29:02 GMT");
      pResponse.setHeader(CONTENT_DISPOSITION, FILENAME + DOWNLOAD_FILE_NAME);

      TopologyDef toDownload = null;
      // The type values must match exactly and case-sensitively the strings printDownloadButton
      // puts in its hidden field.
      if(type.equals("PRIMARY"))
        toDownload = pService.getPrimaryTopology();
      else if(type.equals("SURROGATE"))
        toDownload = pService.getSurrogateTopology();
      // exportTopology writes the XML to the servlet stream in UTF-8, and its int return value is
      // used as the Content-Length.
      pResponse.setContentLength(TopologyManager.exportTopology(toDownload, pOut,"UTF-8"));
      // Closing the stream finishes the response before service() returns.
      pOut.close();
    }
    catch(DeploymentException e) {
      throw new ServletException(e);
    }
    
    return(true);
  }
  

  //-----------------------------------
  /**
   * print out info for a single topology of type PRIMARY or SURROGATE
   **/
  private void printTopology(HttpServletRequest pRequest, ServletOutputStream pOut, TopologyDef pTopology)
    throws DeploymentException, IOException
  {
    Collection targets = pTopology.getTargets();
    Iterator iter = targets.iterator();
    // The download button is offered only for a topology that has at least one target.
    if(targets.size() > 0) {
      // The topology's own primary flag picks the type string that doDownload later maps back to
      // the same topology.
      printDownloadButton(pRequest,
                          pOut,
                          pTopology.isPrimary() ? "PRIMARY" : "SURROGATE");
      pOut.println("<b>Targets :<br></b><ul>");
    } 
    else {
      pOut.println("NO Targets");	
    }
					
    while(iter.hasNext()) {
      TargetDef target = (TargetDef)iter.next();
      pOut.println("<li type=square>");
      printTarget(pOut, target);			
      pOut.println("</li>");
    }
    pOut.println("</ul>");
  } // end of printTopology()

  //---------------------------------------
  private void printDownloadButton(HttpServletRequest pRequest,
                                   ServletOutputStream pOut,
                                   String pTopologyType)
    throws IOException
  {
    pOut.print("<form action=\"");
    // The form posts to this servlet's own formatted path, so the submission comes back through
    // service() and reaches doDownload.
    pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
    pOut.println("\" method=POST>");
    // The hidden field names match the parameters doDownload checks; the "download" value only
    // needs to be non-blank.
    pOut.println("<input type='HIDDEN' name='download' value='Download XML'>");
    pOut.println("<input type='HIDDEN' name='topologyType' value='"+pTopologyType+"'>");
    pOut.println("<input type='submit' name='submitDownload' value='Download XML'>");
    pOut.println("</form>");
  }

  
  //-----------------------------------
  private void printTarget(ServletOutputStream pOut, TargetDef pTarget)
    throws DeploymentException, IOException
  {
    pOut.println("<b>ID: </b>" + pTarget.getID());
    pOut.println("Display Name: " + pTarget.getDisplayName());
    pOut.println("Target Type: " + pTarget.getType());
    pOut.println("Description: " + pTarget.getDescription());
    pOut.println("Halted ?: " + pTarget.isHalted());
    pOut.println("Repository Mappings: " + pTarget.getDestinations());
    pOut.println("Repository Table Mappings: " + "{");
    
    // Keys are source repository names, and each value is cast to TableMapping and printed by
    // type.
    Map repositoryTableMappings = pTarget.getRepositoryTableMappings();
    Set keySet = repositoryTableMappings.keySet();
    Iterator it = keySet.iterator();
    while(it.hasNext()) {
      Object key = it.next();
      TableMapping tableMapping = (TableMapping)repositoryTableMappings.get(key);
      pOut.println("Source Repository='" + key + "' := ");
      printTableMapping(pOut, tableMapping);
    }
    
    pOut.println(" } ");
    pOut.println ("Initial Snapshot's Name: " + pTarget.getInitialSnapshotName());

    // A primary target reports the ID of its surrogate, and a surrogate target reports the ID of
    // the primary it stands in for.
    if(pTarget.isPrimary()){
      if (pTarget.getSurrogate() != null)
        pOut.println("Surrogate's ID: " + pTarget.getSurrogate().getID());
      else
        pOut.println("No Surrogate Found");
    }
    else {
      if(pTarget.getSurrogateFor() != null)
        pOut.println("Surrogate For: " + pTarget.getSurrogateFor().getID());
      else
        pOut.println("Surrogate For : NA");
    }
    
    Collection agents = pTarget.getAgents();
    Iterator iter = agents.iterator();
    // As with targets, the agent list header appears only when there is at least one agent.
    if(agents.size() > 0) {
      pOut.println("<b><br>Agents :<br></b><ul>");
    } 
    else {
      pOut.println("NO Agents");	
    }
    
    while(iter.hasNext()) {
      AgentDef agent = (AgentDef)iter.next();
      pOut.println("<li type=square>");
      printAgent(pOut, agent);			
      pOut.println("</li>");
    }//end while
    pOut.println("</ul>");
  } // end of printTarget()
  
  
  //---------------------------------------
  private void printTableMapping(ServletOutputStream pOut, TableMapping pTableMapping)
    throws IOException
    {
      // The instanceof tests also screen out null, so a null mapping, or a mapping of neither
      // kind, prints nothing after its repository line.
      if (pTableMapping instanceof SwitchTableMapping) {
        SwitchTableMapping switchTableMapping = (SwitchTableMapping)pTableMapping;
        if (switchTableMapping != null) {
          pOut.println("Switch Table Mapping: " + "{" +
                       "firstDataSourceName='" + switchTableMapping.getFirstDatasourceName() + "', " +
                       "firstPrefix='" + switchTableMapping.getFirstPrefix() + "', " +
                       "firstSuffix='" + switchTableMapping.getFirstSuffix() + "', " +
                       "secondDataSourceName='" + switchTableMapping.getSecondDatasourceName() + "', " +
                       "secondPrefix='" + switchTableMapping.getSecondPrefix() + "', " +
                       "secondSuffix='" + switchTableMapping.getSecondSuffix() + "'}");
        } else {
          pOut.println("Switch Table Mapping: " + "{null}");
        }
      } else if (pTableMapping instanceof OnlineTableMapping) {
        OnlineTableMapping onlineTableMapping = (OnlineTableMapping)pTableMapping;
        if (onlineTableMapping != null) {
          // Prefix and suffix are quoted so that null or empty values can be told apart in the
          // output.
          pOut.println("Online Table Mapping: " + "{" +
                       "prefix='" + onlineTableMapping.getPrefix() + "', " +
                       "suffix='" + onlineTableMapping.getSuffix() + "'}");
        } else {
          pOut.println("Online Table Mapping: " + "{null}");
        }
      }
    }


  //---------------------------------------
  private void printAgent(ServletOutputStream pOut, AgentDef pAgent)
    throws DeploymentException, IOException
  {
    pOut.println("<b>ID: </b>" + pAgent.getID());
    pOut.println("Display Name: " + pAgent.getDisplayName());
    pOut.println("Description: " + pAgent.getDescription() );
    // Copying the principal assets into an ArrayList makes the line use the list's bracketed,
    // comma-separated toString.
    pOut.println("Principal Assets: " +  new ArrayList(pAgent.getPrincipalAssets()));
    pOut.println("Exclude Asset Destinations: " +  pAgent.getExcludeAssetDestinations());
    pOut.println("Include Asset Destinations: " +  pAgent.getIncludeAssetDestinations());

    // The same primary/surrogate rule used for targets applies to agents.
    if(pAgent.isPrimary()){
      if (pAgent.getSurrogate() != null)
        pOut.println("Surrogate's ID: " + pAgent.getSurrogate().getID());
      else
        pOut.println("NO Surrogate found");
    }
    else{
      if(pAgent.getSurrogateFor() != null)
        pOut.println("Surrogate For: " + pAgent.getSurrogateFor().getID());
      else
        pOut.println("Surrogate For : NA");
    }

    pOut.println("<b><br>Transport: <br></b>");  
    pOut.println("<ul><li>");
    // The transport may be null; printTransport prints a placeholder for that case.
    printTransport(pOut, pAgent.getTransport());
    pOut.println("</li></ul>");    
  }
  
  //---------------------------------------
  private void printTransport(ServletOutputStream pOut, TransportDef pTransport)
    throws DeploymentException, IOException
  {
    // A null transport prints "NO Transport" instead of its ID, type, JNDI name and RMI URI.
    if(pTransport == null)
      pOut.println("NO Transport");
    else {
      pOut.println("<b>ID: </b>" + pTransport.getID());
      pOut.println("Transport Type: " + pTransport.getTransportType());
      pOut.println("JNDI Name: " + pTransport.getJndiName());
      pOut.println("RMI URI: " + pTransport.getRmiURI());
    }
  } // end of printTransport() 

} // end of class
