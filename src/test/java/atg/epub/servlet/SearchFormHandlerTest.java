/*
 * Runs the project, process, asset and content-group search form handlers against processes and
 * articles made for each test, as the logged-in author. Each search resolves its form from a
 * request started through WebTestSupport, sets the inputs and calls a handler. Results are read
 * from getSearchResults, and names() and propertyValues() turn them into display names or property
 * values for the assertions. Besides text matching, the tests cover sorted search, clearing the
 * query, paging past the end, the status filter, refusing an empty search, browsing web asset
 * folders, and a content-group search that redirects to its page.
 */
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

  /**
   * Results may mix Projects and Processes; anything that is not a Project is cast to Process, so
   * any other type ends in a ClassCastException.
   */
  private static List<String> names(Collection pResults) {
    List<String> names = new ArrayList<String>();
    for (Object result : pResults)
      names.add(result instanceof Project ? ((Project) result).getDisplayName() : ((Process) result).getDisplayName());
    return names;
  }

  @Test
  public void findsProjectsByTextAndClearsTheQuery() throws Exception {
    // Both names contain "launch" but only one contains "zebra"; the lowercase input still finds
    // "Zebra launch", so the match ignores case.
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
    // Runs on the same form and replaces the earlier results; only membership is checked here, not
    // order.
    form.handleSortedSearch(request, request.getResponse());
    List<String> found = names(form.getSearchResults());
    assertTrue(found.toString(), found.contains("Zebra launch") && found.contains("Yak launch"));

    // A search marks the form as submitted, and clearing the query must reset that flag.
    assertTrue(form.isPreviouslySubmitted());
    form.handleClearQuery(request, request.getResponse());
    assertFalse("the next search starts afresh", form.isPreviouslySubmitted());
  }

  @Test
  public void morePagesAndResultsKeepTheFoundProjects() throws Exception {
    WebTestSupport.createProcess("Ibex launch");
    WebTestSupport.createProcess("Impala launch");
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    ProjectSearchFormHandler form = (ProjectSearchFormHandler) request.resolveName("/atg/epub/servlet/ProjectSearchFormHandler");
    form.setTextInput("launch");
    form.handleSearch(request, request.getResponse());
    // The count is read, not fixed at 2, since more launches than this test's two may match.
    int found = form.getSearchResults().size();
    assertTrue(names(form.getSearchResults()).toString(), found >= 2);
    // no row limit: asking for more results keeps all of them
    form.setMoreResults(true);
    assertEquals(found, form.getSearchResults().size());

    // a page past the last one shows no results
    form.setEnableCountQuery(true);
    form.setMaxResultsPerPage(1);
    // With one result per page there are as many pages as results, so page found + 2 lies past the
    // last page whether pages count from 0 or 1, e.g. 5 results and page 7.
    form.setCurrentResultPageNum(found + 2);
    assertEquals(0, form.getSearchResults().size());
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

    // A newly created process is not completed, so filtering on "completed" drops it and nothing
    // is found.
    form.setStatus(new String[] { "completed" });
    form.handleSearch(request, request.getResponse());
    assertEquals(0, form.getSearchResults().size());
  }

  @Test
  public void anEmptySearchIsRefusedWhenNotAllowed() throws Exception {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    ProjectSearchFormHandler form = (ProjectSearchFormHandler) request.resolveName("/atg/epub/servlet/ProjectSearchFormHandler");
    // With empty searches disallowed, a search with no input must fail with exactly one form
    // exception.
    form.setAllowEmptySearch(false);
    form.handleSearch(request, request.getResponse());
    assertEquals(1, form.getFormExceptions().size());
    assertEquals("Please enter something to search for.", ((Throwable) form.getFormExceptions().get(0)).getMessage());
  }

  /**
   * Each result must be a RepositoryItem. The values keep the results' order, so the list can be
   * compared exactly with Arrays.asList.
   */
  private static List<Object> propertyValues(Collection pItems, String pProperty) {
    List<Object> values = new ArrayList<Object>();
    for (Object item : pItems)
      values.add(((atg.repository.RepositoryItem) item).getPropertyValue(pProperty));
    return values;
  }

  @Test
  public void findsAssetsByTextAndBrowsesFolders() throws Exception {
    // The nanoTime suffix makes the word unique, so only this test's article can match it.
    String word = "quokka" + System.nanoTime();
    WebTestSupport.newArticle(mNucleus, "About the " + word);
    WebTestSupport.newArticle(mNucleus, "Unrelated");
    // Folders are made directly on the local file system under the web asset root, giving the
    // folder browser something to list.
    java.io.File root = ((atg.vfs.file.LocalFileSystem) mNucleus.resolveName("/atg/epub/file/WebAssetFileSystem")).getRoot();
    String folder = "browse" + System.nanoTime();
    // mkdirs creates the browse folder and its child inner in one call.
    new java.io.File(root, folder + "/inner").mkdirs();

    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    AssetSearchFormHandler form = (AssetSearchFormHandler) request.resolveName("/atg/epub/servlet/AssetSearchFormHandler");
    // Upper-casing the input checks that the asset text search also ignores case.
    form.setTextInput(word.toUpperCase());
    form.setAction(AssetSearchFormHandler.ACTION_SEARCH);
    form.handlePerformAction(request, request.getResponse());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertEquals(java.util.Arrays.asList("About the " + word), propertyValues(form.getSearchResults(), "name"));

    // Changing the type must put the folder path back at the root "/".
    form.setAction(AssetSearchFormHandler.ACTION_CHANGE_TYPE);
    form.handlePerformAction(request, request.getResponse());
    assertEquals("/", form.getFolderPath());
    // The clicked name is taken relative to the current path, so clicking it from "/" moves to
    // "/browse<n>", whose only child is inner.
    form.setClickedFolder(folder);
    form.setAction(AssetSearchFormHandler.ACTION_CLICK_FOLDER);
    form.handlePerformAction(request, request.getResponse());
    assertEquals("/" + folder, form.getFolderPath());
    assertEquals(1, form.getChildFolders().size());
    assertEquals("inner", ((atg.vfs.VirtualFile) form.getChildFolders().get(0)).getName());

    form.setTextInput(null);
    form.setFolderPath("/");
    form.setAction(AssetSearchFormHandler.ACTION_SEARCH);
    form.handlePerformAction(request, request.getResponse());
    assertEquals("nothing to search for", 1, form.getFormExceptions().size());
  }

  @Test
  public void listsTheItemsOfAContentGroup() throws Exception {
    WebTestSupport.newArticle(mNucleus, "Featured one");
    WebTestSupport.newArticle(mNucleus, "Featured two");
    WebTestSupport.newArticle(mNucleus, "Plain one");
    atg.repository.MutableRepository content =
      (atg.repository.MutableRepository) mNucleus.resolveName("/atg/content/ContentRepository");
    // Sets the text of every article whose name starts with Featured to "featured"; the group
    // search must then return those two and not Plain one.
    for (Object item : content.getView("article").executeQuery(content.getView("article").getQueryBuilder().createUnconstrainedQuery())) {
      String name = (String) ((atg.repository.RepositoryItem) item).getPropertyValue("name");
      if (name.startsWith("Featured")) {
        atg.repository.MutableRepositoryItem edit =
          content.getItemForUpdate(((atg.repository.RepositoryItem) item).getRepositoryId(), "article");
        edit.setPropertyValue("text", "featured");
        content.updateItem(edit);
      }
    }

    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    ContentGroupSearchFormHandler form =
      (ContentGroupSearchFormHandler) request.resolveName("/atg/epub/servlet/ContentGroupSearchFormHandler");
    // handleSearch returns false when it redirects, ending the page; the redirect to the success
    // URL is checked below.
    assertFalse("the page goes on to the success URL", form.handleSearch(request, request.getResponse()));
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    List<Object> names = propertyValues(form.getSearchResults(), "name");
    assertTrue(names.toString(), names.contains("Featured one") && names.contains("Featured two"));
    assertFalse(names.contains("Plain one"));
    assertEquals("/PublishingWebAgent/group.jsp", request.getResponse().getRedirectURL());
  }
}
