package atg.epub.servlet;

import atg.epub.project.Process;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.security.ThreadSecurityManager;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.versionmanager.WorkingContext;


import javax.servlet.http.HttpSession;

/** Starts the registry on config/ and makes requests by hand, as the web server would. */
public class WebTestSupport {
  public static final String WORKFLOW = "/Common/commonWorkflow.wdl";

  /** The registry (the running one, else one on config/) with the publishing data model started: one for all the
   * tests of a JVM, as the data model's homes are bound to the first one. */
  public static Nucleus startNucleus() {
    WorkingContext.reset();
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    nucleus.resolveName("/atg/dynamo/transaction/TransactionManager");
    nucleus.resolveName("/atg/epub/project/EPubServices");
    nucleus.resolveName("/atg/epub/project/ProjectServices");
    nucleus.resolveName("/atg/epub/project/ProcessServices");
    nucleus.resolveName("/atg/epub/Configuration");
    WorkingContext.reset();
    return nucleus;
  }

  /** Starts a request of the session (a new session when null) on this thread, with query parameters name, value, ... */
  public static DynamoHttpServletRequest startRequest(HttpSession pSession, String... pParameters) {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    request.setRequestURI("/PublishingWebAgent/home.jsp");
    if (pSession != null)
      request.setSession(pSession);
    for (int i = 0; i + 1 < pParameters.length; i += 2)
      request.addQueryParameter(pParameters[i], pParameters[i + 1]);
    ServletUtil.startRequest(request, new DynamoHttpServletResponse());
    return request;
  }

  /** Ends the thread's request: its post-request processors run. */
  public static void endRequest() throws Exception {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request != null)
      ServletUtil.endRequest(request, request.getResponse());
  }

  /** A new process of the common workflow, with its project and workspace. */
  public static Process createProcess(String pName) throws Exception {
    return ProjectConstants.getPersistentHomes().getProcessHome().createProcessForImport(pName, WORKFLOW);
  }

  /** Logs the user in on this thread (its profile and security user), creating its profile on first use. */
  public static RepositoryItem login(Nucleus pNucleus, String pLogin) throws Exception {
    MutableRepository profiles = (MutableRepository) pNucleus.resolveName("/atg/userprofiling/InternalProfileRepository");
    RepositoryView view = profiles.getView("user");
    RepositoryItem[] found = view.executeQuery(view.getQueryBuilder().createComparisonQuery(
      view.getQueryBuilder().createPropertyQueryExpression("login"),
      view.getQueryBuilder().createConstantQueryExpression(pLogin), 4));
    RepositoryItem user;
    if (found != null && found.length > 0)
      user = found[0];
    else {
      MutableRepositoryItem item = profiles.createItem("user");
      item.setPropertyValue("login", pLogin);
      item.setPropertyValue("firstName", pLogin);
      user = profiles.addItem(item);
    }
    ServletUtil.setCurrentUserProfile(user);
    UserDirectory directory = (UserDirectory) pNucleus.resolveName("/atg/userprofiling/ProfileUserDirectory");
    UserDirectoryUserAuthority authority =
      (UserDirectoryUserAuthority) pNucleus.resolveName("/atg/dynamo/security/UserDirectoryUserAuthority");
    ThreadSecurityManager.setThreadUser(authority.createUser(directory.findUserByPrimaryKey(user.getRepositoryId())));
    return user;
  }

  public static void logout() {
    ServletUtil.setCurrentUserProfile(null);
    ThreadSecurityManager.setThreadUser(null);
  }

  /** A new article of the versioned content repository, on the main branch; its asset URI. */
  public static String newArticle(Nucleus pNucleus, String pName) throws Exception {
    WorkingContext.reset();
    atg.versionmanager.VersionManager vm =
      (atg.versionmanager.VersionManager) pNucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository content = (MutableRepository) pNucleus.resolveName("/atg/content/ContentRepository");
    MutableRepositoryItem item = content.createItem("article");
    item.setPropertyValue("name", pName);
    RepositoryItem added = content.addItem(item);
    return atg.versionmanager.VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article",
                                                       added.getRepositoryId()).getURIString();
  }

  /** Renames the article in the project's workspace. */
  public static void rename(Nucleus pNucleus, atg.epub.project.Project pProject, String pURI, String pName) throws Exception {
    atg.versionmanager.VersionManager vm =
      (atg.versionmanager.VersionManager) pNucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository content = (MutableRepository) pNucleus.resolveName("/atg/content/ContentRepository");
    WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(pProject.getWorkspace()));
    try {
      String id = atg.versionmanager.VersionManagerURI.getURI(pURI, vm).getRepositoryID();
      MutableRepositoryItem item = content.getItemForUpdate(id, "article");
      item.setPropertyValue("name", pName);
      content.updateItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  /** GET of the path from the web server, as the user (login:password; null: anonymous); the status and the page. */
  public static String get(String pPath, String pUser) throws Exception {
    java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
      new java.net.URL("http://localhost:" + atg.epub.PublishingTestNucleus.httpPort() + pPath).openConnection();
    if (pUser != null)
      connection.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(pUser.getBytes("UTF-8")));
    java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
    java.util.Scanner page = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
    return connection.getResponseCode() + " " + (page.hasNext() ? page.next() : "");
  }
}
