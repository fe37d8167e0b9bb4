/*
 * Checks the pages that report asset lock conflicts. Project Current and project Holder share two
 * new articles, and Holder holds the locks on both. The class setup builds this state once. The
 * droplet tests run each droplet on a bare request carrying Current's id and read back, in order,
 * the parameters it serviced. The spreadsheet test parses the generated workbook from the response
 * body. No test changes the shared state, so the tests don't depend on their order.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

/** The lock droplets and the locked-assets spreadsheet. */
public class LockingAssetsPagesTest {
  static Nucleus sNucleus;
  /**
   * Current is the project asking about conflicts; Holder is the project that took the locks.
   */
  static Project sCurrent, sHolder;
  static RepositoryItem sArticle;

  @BeforeClass
  public static void start() throws Exception {
    sNucleus = Nucleus.getGlobalNucleus();
    sNucleus.resolveName("/atg/epub/project/EPubServices");
    sNucleus.resolveName("/atg/epub/project/ProjectServices");
    sNucleus.resolveName("/atg/epub/project/ProcessServices");
    sNucleus.resolveName("/atg/epub/Configuration");
    VersionManager vm = (VersionManager)sNucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository content = (MutableRepository)sNucleus.resolveName("/atg/content/ContentRepository");
    MutableRepositoryItem item = content.createItem("article");
    item.setPropertyValue("name", "Front page");
    sArticle = content.addItem(item);
    // The URI names the article by repository, item type and id; both URIs are added to both
    // projects.
    String uri = VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article", sArticle.getRepositoryId()).getURIString();
    item = content.createItem("article");   // a second shared asset: each locking project is still listed once
    item.setPropertyValue("name", "Back page");
    String uri2 = VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article", content.addItem(item).getRepositoryId()).getURIString();
    ProcessHome processes = ProjectConstants.getPersistentHomes().getProcessHome();
    sCurrent = processes.createProcess("Current", "/Common/commonWorkflow.wdl").getProject();
    sHolder = processes.createProcess("Holder", "/Common/commonWorkflow.wdl").getProject();
    sCurrent.addAsset(new String[] {uri, uri2});
    sHolder.addAsset(new String[] {uri, uri2});
    // Only Holder acquires locks, so Holder is the only project locking any of Current's assets.
    sHolder.acquireAssetLocks();
  }

  /**
   * Collects the names of the open parameters a droplet serviced, in the order serviced, e.g.
   * [outputStart, output, outputEnd] for one result.
   */
  static List<String> names(DynamoHttpServletRequest pRequest) {
    List<String> names = new ArrayList<String>();
    for (DynamoHttpServletRequest.ServicedParameter p : pRequest.getServicedParameters())
      names.add(p.getName());
    return names;
  }

  @Test
  public void lockingProjectsDropletListsTheHolder() throws Exception {
    LockingProjectsDroplet droplet = (LockingProjectsDroplet)sNucleus.resolveName("/atg/epub/droplet/LockingProjectsDroplet");
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    request.setParameter("projectId", sCurrent.getId());
    droplet.service(request, new DynamoHttpServletResponse());
    // A single output: Holder is listed once even though it locks both shared articles.
    assertEquals("[outputStart, output, outputEnd]", names(request).toString());
    // Index 1 is that single output; its element parameter carries the result bean.
    LockingProjectsDroplet.Result r = (LockingProjectsDroplet.Result)request.getServicedParameters().get(1).getParameter("element");
    assertEquals(sHolder.getId(), r.getProject().getId());
  }

  @Test
  public void lockingAssetsDropletListsTheSharedAsset() throws Exception {
    LockingAssetsDroplet droplet = (LockingAssetsDroplet)sNucleus.resolveName("/atg/epub/droplet/LockingAssetsDroplet");
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    request.setParameter("projectId", sCurrent.getId());
    request.setParameter("lockingProjectId", sHolder.getId());
    droplet.service(request, new DynamoHttpServletResponse());
    // Two outputs, one for each shared article Holder locks.
    assertEquals("[outputStart, output, output, outputEnd]", names(request).toString());
    LockingAssetsDroplet.Result r = (LockingAssetsDroplet.Result)request.getServicedParameters().get(1).getParameter("element");
    // Version 1 is the version both projects started from.
    assertEquals("1", r.getBaseVersion());
    assertEquals("the holder's working version (Current's is 2)", "3", r.getCurrentVersion());

    // no locking project id: the error parameter is rendered
    request = new DynamoHttpServletRequest();
    request.setParameter("projectId", sCurrent.getId());
    droplet.service(request, new DynamoHttpServletResponse());
    // Without lockingProjectId the error parameter is serviced.
    assertTrue(names(request).contains("error"));
  }

  @Test
  public void spreadsheetListsTheLockedAsset() throws Exception {
    LockingAssetsExcelFileGenerator generator =
      (LockingAssetsExcelFileGenerator)sNucleus.resolveName("/atg/epub/project/LockingAssetsExcelFileGenerator");
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    // The generator reads projectId as a query parameter, not as a request parameter as the
    // droplets do.
    request.addQueryParameter("projectId", sCurrent.getId());
    DynamoHttpServletResponse response = new DynamoHttpServletResponse();
    generator.generateFile(request, response);
    // The response body holds the workbook bytes, which jxl parses; only the first sheet is read.
    Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(response.getBody())).getSheet(0);
    // jxl addresses cells as column, then row: row 0 is the header, column 1 holds the locking
    // project and column 2 the repository.
    assertEquals("Asset", sheet.getCell(0, 0).getContents());
    assertEquals("Holder", sheet.getCell(1, 1).getContents());
    assertEquals("ContentRepository", sheet.getCell(2, 1).getContents());
    assertEquals(3, sheet.getRows());   // the header and one row per asset
    // Asset names are compared as a set, so the test doesn't fix the row order.
    assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("Front page", "Back page")),
                 new java.util.HashSet<String>(java.util.Arrays.asList(sheet.getCell(0, 1).getContents(), sheet.getCell(0, 2).getContents())));
  }
}
