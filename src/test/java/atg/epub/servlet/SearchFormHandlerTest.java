package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SearchFormHandlerTest {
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

  private static List<String> names(Collection pResults) {
    List<String> names = new ArrayList<String>();
    for (Object result : pResults)
      names.add(result instanceof Project ? ((Project) result).getDisplayName() : ((Process) result).getDisplayName());
    return names;
  }

  @Test
  public void findsProjectsByTextAndClearsTheQuery() throws Exception {
    WebTestSupport.createProcess("Zebra launch");
    WebTestSupport.createProcess("Yak launch");
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    ProjectSearchFormHandler form = (ProjectSearchFormHandler) request.resolveName("/atg/epub/servlet/ProjectSearchFormHandler");
    form.setTextInput("zebra");
    form.handleSearch(request, request.getResponse());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertEquals(1, form.getSearchResults().size());
    assertEquals("Zebra launch", names(form.getSearchResults()).get(0));

    form.setTextInput("launch");
    form.handleSortedSearch(request, request.getResponse());
    List<String> found = names(form.getSearchResults());
    assertTrue(found.toString(), found.contains("Zebra launch") && found.contains("Yak launch"));

    assertTrue(form.isPreviouslySubmitted());
    form.handleClearQuery(request, request.getResponse());
    assertFalse("the next search starts afresh", form.isPreviouslySubmitted());
  }

  @Test
  public void findsProcessesByTextAndStatus() throws Exception {
    WebTestSupport.createProcess("Walrus process");
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    ProcessSearchFormHandler form = (ProcessSearchFormHandler) request.resolveName("/atg/epub/servlet/ProcessSearchFormHandler");
    form.setTextInput("walrus");
    form.handleSearch(request, request.getResponse());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertEquals(names(form.getSearchResults()).toString(), 1, form.getSearchResults().size());

    form.setStatus(new String[] { "completed" });
    form.handleSearch(request, request.getResponse());
    assertEquals(0, form.getSearchResults().size());
  }

  @Test
  public void anEmptySearchIsRefusedWhenNotAllowed() throws Exception {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    ProjectSearchFormHandler form = (ProjectSearchFormHandler) request.resolveName("/atg/epub/servlet/ProjectSearchFormHandler");
    form.setAllowEmptySearch(false);
    form.handleSearch(request, request.getResponse());
    assertEquals(1, form.getFormExceptions().size());
    assertEquals("Please enter something to search for.", ((Throwable) form.getFormExceptions().get(0)).getMessage());
  }
}
