/*
 * Runs the paged and counted pending-deployment queries as RQL against the pendingDeployment item
 * descriptor of the secured publishing repository. Each public method picks one of six query
 * templates, chosen by status filter and by whether it pages. It also picks the ID property:
 * targetID for the target variants and the multi-valued projectIDs for the project variants.
 * Single-ID variants wrap their ID in a one-element array, so every path ends in executeQuery or
 * executeCountQuery. Those two replace the placeholder with an OR list of ID conditions, parse the
 * text and run it; the paging query binds start index and count to its two parameters.
 */
package atg.epub.project;

import atg.core.util.StringUtils;
import atg.datamodel.DataModelException;
import atg.epub.project.pv.PendingDeploymentHome_PV;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;

import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class PendingDeploymentHomeMethods {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/PendingDeploymentHomeMethods.java#3 $$Change: 1174377 $";
  
  /**
   * Placeholder that each template carries inside its leading parentheses; both execute methods
   * replace it with the ID conditions, so it must not appear anywhere else in a template.
   */
  static String includeStub = "<TARGET_ID_STRINGS>";
  
  private static final String TARGET_ID_PROPERTY_NAME = "targetID";

  /**
   * Also acts as a switch: when this is the ID property, constructIncludesString emits INCLUDES
   * instead of =.
   */
  private static final String PROJECT_IDS_PROPERTY_NAME = "projectIDs";
  
  /**
   * Matches status 151 or 152; RANGE ?0 + ?1 takes the start index and the count that executeQuery
   * binds as parameters 0 and 1, so a start of 20 and a count of 10 ask for at most ten items
   * beginning at index 20.
   */
  static String findAllPendingDeploymentsRQL = "( " + includeStub + " ) AND (status = " + 151 + " OR status = " + 152 + ") RANGE ?0 + ?1";
  
  /**
   * Same filter without RANGE, so executeCountQuery counts every match of the paging query above;
   * keep the two filters identical or the total and the pages disagree.
   */
  static String findCountAllPendingDeploymentsRQL = "( " + includeStub + " ) AND (status = " + 151 + " OR status = " + 152 + ")";
  
  /**
   * Queued variant: status 151 only, with no ORDER BY, so the order of the page is left to the
   * repository.
   */
  static String findQueuedDeploymentsRQL = "( " + includeStub + " ) AND (status = " + 151 + ") RANGE ?0 + ?1";

  static String findCountQueuedDeploymentsRQL = "( " + includeStub + " ) AND (status = " + 151 + ")";

  /**
   * Scheduled variant: status 152, ordered by deployTime so that pages follow deploy order.
   */
  static String findScheduledDeploymentsRQL = "( " + includeStub + " ) AND (status = " + 152 + ") ORDER BY deployTime RANGE ?0 + ?1";

  static String findCountScheduledDeploymentsRQL = "( " + includeStub + " ) AND (status = " + 152 + ")";
  
  public Collection findAllPendingDeployments(String[] pTargetIDs, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeQuery(pTargetIDs, findAllPendingDeploymentsRQL, pStartIndex, pCount,TARGET_ID_PROPERTY_NAME);
  }
  
  /**
   * Example: target "t1" becomes {"t1"}, which gives the clause targetID = "t1" inside the
   * all-pending template.
   */
  public Collection findAllPendingDeployments(String pTargetID, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pTargetID};
    return executeQuery(ids, findAllPendingDeploymentsRQL, pStartIndex, pCount,TARGET_ID_PROPERTY_NAME);
  }
  
  public int countOfAllPendingDeployments(String[]  pTargetIDs, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeCountQuery(pTargetIDs, findCountAllPendingDeploymentsRQL,TARGET_ID_PROPERTY_NAME);
  }
  
  public int countOfAllPendingDeployments(String  pTargetID, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pTargetID};
    return executeCountQuery(ids, findCountAllPendingDeploymentsRQL,TARGET_ID_PROPERTY_NAME);
  }
    
  public Collection findQueuedDeployments(String[] pTargetIDs, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeQuery(pTargetIDs, findQueuedDeploymentsRQL, pStartIndex, pCount, TARGET_ID_PROPERTY_NAME);
  }
  
  public Collection findQueuedDeployments(String pTargetID, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pTargetID};
    return executeQuery(ids, findQueuedDeploymentsRQL, pStartIndex, pCount, TARGET_ID_PROPERTY_NAME);
  }
  
  public int countOfQueuedDeployments(String[] pTargetIDs, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeCountQuery(pTargetIDs, findCountQueuedDeploymentsRQL, TARGET_ID_PROPERTY_NAME);
  }

  public int countOfQueuedDeployments(String pTargetID, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pTargetID};
    return executeCountQuery(ids, findCountQueuedDeploymentsRQL, TARGET_ID_PROPERTY_NAME);
  }
  
  public Collection findScheduledDeployments(String[] pTargetIDs, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeQuery(pTargetIDs, findScheduledDeploymentsRQL,  pStartIndex, pCount, TARGET_ID_PROPERTY_NAME);
  }

  public Collection findScheduledDeployments(String pTargetID, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pTargetID};
    return executeQuery(ids, findScheduledDeploymentsRQL,  pStartIndex, pCount, TARGET_ID_PROPERTY_NAME);
  }

  public int countOfScheduledDeployments(String[] pTargetIDs, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeCountQuery(pTargetIDs, findCountScheduledDeploymentsRQL, TARGET_ID_PROPERTY_NAME);
  }
  
  public int countOfScheduledDeployments(String pTargetID, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pTargetID};
    return executeCountQuery(ids, findCountScheduledDeploymentsRQL, TARGET_ID_PROPERTY_NAME);
  }
  
  /**
   * Reuses the target templates and changes only the ID property, so each project ID becomes a
   * projectIDs INCLUDES condition and a deployment matches if its projectIDs hold any listed
   * project.
   */
  public Collection findAllPendingDeploymentsForProjects(String[] pProjectIDs, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeQuery(pProjectIDs, findAllPendingDeploymentsRQL, pStartIndex, pCount, PROJECT_IDS_PROPERTY_NAME);
  }

  public Collection findAllPendingDeploymentsForProject(String pProjectID, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pProjectID};
    return executeQuery(ids, findAllPendingDeploymentsRQL, pStartIndex, pCount, PROJECT_IDS_PROPERTY_NAME);
  }

  public int countOfAllPendingDeploymentsForProjects(String[] pProjectIDs, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeCountQuery(pProjectIDs, findCountAllPendingDeploymentsRQL, PROJECT_IDS_PROPERTY_NAME);
  }
  
  public int countOfAllPendingDeploymentsForProject(String pProjectID, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pProjectID};
    return executeCountQuery(ids, findCountAllPendingDeploymentsRQL, PROJECT_IDS_PROPERTY_NAME);
  }

  public Collection findQueuedDeploymentsForProjects(String[] pProjectIDs, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeQuery(pProjectIDs, findQueuedDeploymentsRQL, pStartIndex, pCount, PROJECT_IDS_PROPERTY_NAME);
  }

  public Collection findQueuedDeploymentsForProject(String pProjectID, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pProjectID};
    return executeQuery(ids, findQueuedDeploymentsRQL, pStartIndex, pCount, PROJECT_IDS_PROPERTY_NAME);
  }
  
  public int countOfQueuedDeploymentsForProjects(String[] pProjectIDs, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeCountQuery(pProjectIDs, findCountQueuedDeploymentsRQL, PROJECT_IDS_PROPERTY_NAME);
  }
  
  public int countOfQueuedDeploymentsForProject(String pProjectID, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pProjectID};
    return executeCountQuery(ids, findCountQueuedDeploymentsRQL, PROJECT_IDS_PROPERTY_NAME);
  }
  
  public Collection findScheduledDeploymentsForProjects(String[] pProjectIDs, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeQuery(pProjectIDs, findScheduledDeploymentsRQL,  pStartIndex, pCount, PROJECT_IDS_PROPERTY_NAME);
  }

  public Collection findScheduledDeploymentsForProject(String pProjectID, int pStartIndex, int pCount, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pProjectID};
    return executeQuery(ids, findScheduledDeploymentsRQL,  pStartIndex, pCount, PROJECT_IDS_PROPERTY_NAME);
  }
  
  public int countOfScheduledDeploymentsForProjects(String[] pProjectIDs, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    return executeCountQuery(pProjectIDs, findCountScheduledDeploymentsRQL, PROJECT_IDS_PROPERTY_NAME);
  }

  public int countOfScheduledDeploymentsForProject(String pProjectID, PendingDeploymentHome_PV pendingDeploymentHome) throws FinderException, EJBException {
    String[] ids = {pProjectID};
    return executeCountQuery(ids, findCountScheduledDeploymentsRQL, PROJECT_IDS_PROPERTY_NAME);
  }
  
  /**
   * The ID clause must be spliced in before parsing because the parser sees only the finished
   * text; a DataModelException from parsing is rethrown wrapped in the unchecked EJBException.
   */
  Collection executeQuery(String[] pIDs, String pRQLRaw,  int pStartIndex, int pCount, String pIDProperty) throws EJBException, FinderException {
    String includeString = constructIncludesString(pIDs,pIDProperty);

    String rqlStr = StringUtils.replace(pRQLRaw,includeStub,includeString);

    RqlStatement rql = null;
    try {
      rql = RJSupport.parseRqlStatement(rqlStr,rqlStr,"pendingDeployment","/atg/epub/SecuredPublishingRepository");
    } catch (DataModelException e) {
      throw new EJBException(e);
    }

    // Boxed in template order: ?0 receives the start index and ?1 the count; swapping them changes
    // which slice is returned.
    Object[] _args = { new Integer(pStartIndex), new Integer(pCount) };
    // The result items are produced with the item descriptor and factory held in static fields of
    // _PendingDeploymentHome_ReposImpl.
    return RJSupport.executeRqlStatement(rql,_args,_PendingDeploymentHome_ReposImpl.sItemDescriptor,_PendingDeploymentHome_ReposImpl.sFactory);
  }

  /**
   * Counting twin of executeQuery: it builds and parses the query the same way, but its templates
   * carry no RANGE parameters, so it passes null arguments and returns the number of matches
   * instead of items.
   */
  int executeCountQuery(String[] pIDs, String pRQLRaw,  String pIDProperty) {
    String includeString = constructIncludesString(pIDs,pIDProperty);

    String rqlStr = StringUtils.replace(pRQLRaw,includeStub,includeString);

    RqlStatement rql = null;
    try {
      rql = RJSupport.parseRqlStatement(rqlStr,rqlStr,"pendingDeployment","/atg/epub/SecuredPublishingRepository");
    } catch (DataModelException e) {
      throw new EJBException(e);
    }

    return RJSupport.executeRqlCountStatement(rql,null,_PendingDeploymentHome_ReposImpl.sItemDescriptor);
  }

  /**
   * For the single ID "t1" this builds targetID = "t1" (for the multi-valued projectIDs: projectIDs
   * INCLUDES "t1"); each further ID is appended after "OR ". A
   * null or empty array yields an empty string.
   */
  private String constructIncludesString(String pIDs[], String pIDProperty) {
    if(pIDs==null||pIDs.length==0)
      return "";

    StringBuffer buf = new StringBuffer();
    // build the where portion of the query
    for(int i=0;i<pIDs.length;i++) {
      if(i==0) {
        buf.append(pIDProperty);
        // Every property other than projectIDs, targetID included, gets an equality test; only
        // projectIDs uses INCLUDES.
        buf.append(PROJECT_IDS_PROPERTY_NAME.equals(pIDProperty) ? " INCLUDES \"" : " = \"");
        // Each ID is escaped before it goes between the quotes, so an ID such as a"b appears in
        // the query as "a\"b".
        buf.append(escapeRqlString(pIDs[i]));
        buf.append("\"");
      }
      else {
        buf.append("OR ");
        buf.append(pIDProperty);
        buf.append(PROJECT_IDS_PROPERTY_NAME.equals(pIDProperty) ? " INCLUDES \"" : " = \"");
        buf.append(escapeRqlString(pIDs[i]));
        buf.append("\"");
      }
    }

    return buf.toString();
  }

  // escapes backslashes and double quotes so an ID cannot close the quoted RQL literal
  private static String escapeRqlString(String pValue) {
    // A null ID passes through unchanged, and StringBuffer.append then writes it as the four
    // letters null.
    if(pValue==null)
      return pValue;
    // Backslashes are doubled first and quotes escaped second; in the other order, the backslash
    // added before each quote would itself be doubled. Example: a\"b becomes a\\\"b.
    return StringUtils.replace(StringUtils.replace(pValue,"\\","\\\\"),"\"","\\\"");
  }
}
