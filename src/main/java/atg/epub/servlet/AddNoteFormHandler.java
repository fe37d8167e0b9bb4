package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcationException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.util.Collections;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * Form handler that can be used to add a note to a process or project.
 */
public class AddNoteFormHandler
  extends PublishingPortletFormHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/AddNoteFormHandler.java#3 $$Change: 1174377 $";

  //---------------------------------------
  // property: note
  //---------------------------------------
  private String mNote = null;
  //---------------------------------------

  /**
   * Returns the note property
   * @return The note property
   */
  public String getNote() {
    return mNote;
  }

  /**
   * Sets the note property
   * @param pNote The note property
   */
  public void setNote(String pNote) {
    mNote = pNote;
  }

  //-------------------------------------------------------------------
  /**
   * Empty method so that pre- and post-addNote methods are available
   * in subclasses for performing cleanup on the transaction/request.
   * @param pRequest The servlet request
   * @param pResponse The servlet response
   */
  public void preAddNote(DynamoHttpServletRequest pRequest,
                         DynamoHttpServletResponse pResponse) {
  }
  //-------------------------------------------------------------------
  /**
   * Empty method so that pre- and post-addNote methods are available
   * in subclasses for performing cleanup on the transaction/request.
   * @param pRequest The servlet request
   * @param pResponse The servlet response
   */
  public void postAddNote(DynamoHttpServletRequest pRequest,
                         DynamoHttpServletResponse pResponse) {
  }
  //-------------------------------------------------------------------
  /**
   * This method adds a note to the process or project. This method requires no parameters.
   * @param pRequest The servlet request
   * @param pResponse The servlet response
   */
  public void handleAddNote(PortletRequest pRequest,
                          PortletResponse pResponse) throws ServletException
  {
    // This is the portlet entry point. The portlet request and response are not used; the handler
    // runs against the current Dynamo request and response taken from ServletUtil.
    DynamoHttpServletRequest dynRequest = ServletUtil.getCurrentRequest();
    DynamoHttpServletResponse dynResponse = ServletUtil.getCurrentResponse();
    handleAddNote(dynRequest, dynResponse);
  }


  /**
   * This method adds a note to the process or project. This method requires no parameters.
   * @param pRequest The servlet request
   * @param pResponse The servlet response
   */
  public void handleAddNote(DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse) throws ServletException
  {
    if ( isLoggingDebug() ) {
      logDebug("in handleAddNote");
    }

    // Validation failures are recorded as form exceptions and return before preAddNote runs, so
    // the hooks see only valid input.
    if (StringUtils.isBlank(getNote())) {
      addFormException(new ServletException(getResource("missingNote")));
      return;
    }

    // At least one of processId or projectId must be non-blank.
    if (StringUtils.isBlank(getProcessId()) && StringUtils.isBlank(getProjectId())) {
      addFormException(new ServletException(getResource("missingProcessOrProjectAddNote")));
      return;
    }

    try {
      preAddNote(pRequest, pResponse);
      // When both IDs are set, the note goes only to the process. The project receives it only
      // when processId is blank.
      if (!StringUtils.isBlank(getProcessId())) {
        // Add history entry to selected process
        getProcess().addHistory(
          getResource("noteAction"),
          getResource("noteActionType"),
          getNote(), Collections.EMPTY_LIST);

      }
      else {
        // Add history entry to selected project
        getProject().addHistory(
          getResource("noteAction"),
          getResource("noteActionType"),
          getNote(), Collections.EMPTY_LIST);
      }
      // postAddNote runs only when the history entry was added without an exception. Any caught
      // failure skips it.
      postAddNote(pRequest, pResponse);
    }
    catch (CreateException e) {
      // Failures are not rethrown. They are reported as form exceptions with the unableToAddNote
      // message, so callers learn of them through the form's error list.
      addFormException(
        new ServletException(getResource("unableToAddNote"), e));
    }
    catch (FinderException e) {
      addFormException(
        new ServletException(getResource("unableToAddNote"), e));
    }
    catch (TransactionDemarcationException e) {
      addFormException(
        new ServletException(getResource("unableToAddNote"), e));
    }
    catch (EJBException e) {
      // The EJBException is unwrapped so that the form exception carries the underlying cause
      // rather than the wrapper.
      addFormException(
        new ServletException(getResource("unableToAddNote"),
                             e.getCausedByException()));
    }
  }
  //---------------------------------------------------------------------
}
