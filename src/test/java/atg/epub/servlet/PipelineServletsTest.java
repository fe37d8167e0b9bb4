/*
 * Tests the publishing pipeline servlets in two ways. Full web requests go through
 * WebTestSupport.get, whose page text names the development line the request ran in. Single
 * servlets are driven directly, with the next servlet swapped for a Recorder that notes the locale
 * and security-check state when the request reaches it. record keeps the configured next servlet.
 * tearDown restores it and re-enables the security check, so one test's changes do not reach the
 * next.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.adapter.secure.SecuredVersionRepositoryUtils;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.InsertableServletImpl;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PipelineServletsTest {
  private Nucleus mNucleus;

  /** The end of the pipeline: notes the response locale and whether secured repositories check access. */
  static class Recorder extends InsertableServletImpl {
    Locale mLocale;
    boolean mChecking;
    /**
     * Counts calls, so a test can see every request was passed on.
     */
    int mCalls;
    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
      mLocale = pResponse.getLocale();
      mChecking = SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity();
      mCalls++;
    }
  }

  @Before
  public void setUp() throws Exception {
    atg.epub.PublishingTestNucleus.nucleus();
    mNucleus = WebTestSupport.startNucleus();
  }

  @Test
  public void theWebServerPassesRequestsThroughThePipeline() throws Exception {
    atg.epub.project.Project project = WebTestSupport.createProcess("Pipeline").getProject();
    String query = "?project=" + project.getId();
    // Credentials are given as user:password; with a project chosen, the 404 page names the
    // project's workspace as the development line.
    String page = WebTestSupport.get("/PublishingWebAgent/any" + query, "editor:editor");
    assertTrue(page, page.startsWith("404 No page serves /PublishingWebAgent/any; development line: " + project.getWorkspace() + ";"));
    // a user outside the publishing roles may not read projects: ProjectServlet leaves the project unset
    page = WebTestSupport.get("/PublishingWebAgent/any" + query, "guest:guest");
    assertTrue(page, page.contains("development line: main;"));
    // ContextPathRequestFilter turns the publishing servlets away from other paths
    page = WebTestSupport.get("/other/any" + query, "editor:editor");
    assertTrue(page, page.contains("development line: main;"));
    // A wrong password is refused with 401.
    assertTrue(WebTestSupport.get("/PublishingWebAgent/any", "editor:wrong").startsWith("401"));
  }

  @Test
  public void choosingAProjectPreviewsItsWorkspace() throws Exception {
    atg.epub.project.Project project = WebTestSupport.createProcess("Previewed").getProject();
    String uri = WebTestSupport.newArticle(mNucleus, "Previewed article");
    project.addAsset(new String[] { uri });
    WebTestSupport.get("/PublishingWebAgent/any?project=" + project.getId(), "editor:editor");
    atg.userprofiling.preview.PreviewableAssetManagerService previews = (atg.userprofiling.preview.PreviewableAssetManagerService)
      mNucleus.resolveName("/atg/userprofiling/preview/PreviewableAssetManager");
    // The previews map is keyed by workspace name and lists the URI of the asset the project
    // holds.
    assertEquals("[" + uri + "]", String.valueOf(previews.getPreviews().get(project.getWorkspace())));
  }

  /** A pipeline servlet whose request a test records, and its configured next servlet, put back after the test. */
  private InsertableServletImpl mRecorded;
  /**
   * The next servlet the recorded servlet had before the swap.
   */
  private javax.servlet.Servlet mPipelineNext;

  private void record(InsertableServletImpl pServlet, Recorder pRecorder) {
    mRecorded = pServlet;
    mPipelineNext = pServlet.getNextServlet();
    // The servlet now hands requests to the Recorder until tearDown puts the original back.
    pServlet.setNextServlet(pRecorder);
  }

  @After
  public void tearDown() throws Exception {
    // Only a test that called record swapped a servlet.
    if (mRecorded != null)
      mRecorded.setNextServlet(mPipelineNext);
    WebTestSupport.endRequest();
    WebTestSupport.logout();
    // Re-enabled because the security test turns the check off.
    SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck();
  }

  @Test
  public void localeServletGivesTheResponseALocaleOnlyWhenItHasNone() throws Exception {
    LocaleServlet servlet = (LocaleServlet) mNucleus.resolveName("/atg/epub/servlet/LocaleServlet");
    Recorder next = new Recorder();
    record(servlet, next);

    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    servlet.service(request, request.getResponse());
    // The response had no locale, so the servlet set Locale.US.
    assertEquals(Locale.US, next.mLocale);

    request = WebTestSupport.startRequest(null);
    // A locale already on the response is kept.
    request.getResponse().setLocale(Locale.FRANCE);
    servlet.service(request, request.getResponse());
    assertEquals(Locale.FRANCE, next.mLocale);
    assertEquals(2, next.mCalls);
  }

  @Test
  public void contextPathFilterAcceptsTheRequestsOfItsWebApplication() {
    ContextPathRequestFilter filter =
      (ContextPathRequestFilter) mNucleus.resolveName("/atg/epub/servlet/ContextPathRequestFilter");
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    request.setRequestURI("/PublishingWebAgent/home.jsp");
    // A path in /PublishingWebAgent is accepted and an admin path is not; once disabled, the
    // filter rejects even the matching path.
    assertTrue(filter.accept(request));
    request.setRequestURI("/dyn/admin/index.jsp");
    assertFalse(filter.accept(request));
    filter.setEnabled(false);
    request.setRequestURI("/PublishingWebAgent/home.jsp");
    assertFalse(filter.accept(request));
  }

  @Test
  public void securityServletChecksAccessOnlyForALoggedInUser() throws Exception {
    PublishingSecurityServlet servlet =
      (PublishingSecurityServlet) mNucleus.resolveName("/atg/epub/servlet/PublishingSecurityServlet");
    Recorder next = new Recorder();
    record(servlet, next);

    // an anonymous request leaves the checks as they are
    SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    servlet.service(request, request.getResponse());
    assertFalse(next.mChecking);

    // a logged-in user's request is checked while it runs, and the checks are off again after it
    WebTestSupport.login(mNucleus, "author");
    // The same request is sent again, now with a logged-in user.
    servlet.service(request, request.getResponse());
    assertTrue(next.mChecking);
    // On while the request ran, off again once service returned.
    assertFalse(SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity());
  }
}
