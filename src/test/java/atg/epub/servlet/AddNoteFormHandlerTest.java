/*
 * Tests the note form handler, logged in as "author" on a started Nucleus. The submit helper runs
 * one full request in order: beforeSet, then handleAddNote, then afterSet. A note counts only if
 * the history list grows by exactly one. Its last entry must also carry the text and the "note"
 * action type. A blank text, or a submission naming neither a process nor a project, must report a
 * form exception and leave the history unchanged.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.epub.project.History;
import atg.epub.project.Process;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AddNoteFormHandlerTest {
  private Nucleus mNucleus;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    WebTestSupport.login(mNucleus, "author");
  }

  @After
  public void tearDown() throws Exception {
    WebTestSupport.endRequest();
    WebTestSupport.logout();
  }

  /**
   * Each call starts a request with no session, resolves the handler from it and ends the request
   * before returning, so the result is read after its request is over; either id may be null.
   */
  private AddNoteFormHandler submit(String pProcessId, String pProjectId, String pNote) throws Exception {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    AddNoteFormHandler form = (AddNoteFormHandler) request.resolveName("/atg/epub/servlet/AddNoteFormHandler");
    form.setProcessId(pProcessId);
    form.setProjectId(pProjectId);
    form.setNote(pNote);
    form.beforeSet(request, request.getResponse());
    form.handleAddNote(request, request.getResponse());
    form.afterSet(request, request.getResponse());
    WebTestSupport.endRequest();
    return form;
  }

  @Test
  public void addsANoteToTheHistoryOfAProcessOrProject() throws Exception {
    Process process = WebTestSupport.createProcess("Noted process");
    // The size is taken before submitting, so the test checks growth by one rather than an
    // absolute count.
    int before = process.getHistory().size();
    AddNoteFormHandler form = submit(process.getId(), null, "Waiting for the new logo");
    assertEquals(0, form.getFormExceptions().size());
    List history = process.getHistory();
    assertEquals(before + 1, history.size());
    // The new entry is taken from the end of the list, so this relies on notes being appended.
    History note = (History) history.get(history.size() - 1);
    assertEquals("Waiting for the new logo", note.getDescription());
    assertEquals("note", note.getActionType());

    int projectBefore = process.getProject().getHistory().size();
    // Only the project id is given here, so a project alone is enough for a note to land in the
    // project's own history.
    form = submit(null, process.getProject().getId(), "Logo arrived");
    assertEquals(0, form.getFormExceptions().size());
    assertEquals(projectBefore + 1, process.getProject().getHistory().size());
  }

  @Test
  public void aNoteNeedsATextAndAProcessOrProject() throws Exception {
    Process process = WebTestSupport.createProcess("Unnoted process");
    int before = process.getHistory().size();
    // Two spaces count as no text: the only exception is "Enter a note." and nothing is recorded.
    AddNoteFormHandler form = submit(process.getId(), null, "  ");
    assertEquals(1, form.getFormExceptions().size());
    assertEquals("Enter a note.", ((Throwable) form.getFormExceptions().get(0)).getMessage());
    form = submit(null, null, "A note on nothing");
    assertTrue(((Throwable) form.getFormExceptions().get(0)).getMessage().contains("No process or project"));
    // Checked after both failed submissions, so neither of them added to the process history.
    assertEquals(before, process.getHistory().size());
  }
}
