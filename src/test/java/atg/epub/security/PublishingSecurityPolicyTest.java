/*
 * Tests the publishing security policies and the secured repositories that use them. The first two
 * tests build a small file-and-folder repository and ask the policies directly. One checks that a
 * super admin is always granted access while other users get what the ACL grants. The other checks
 * that a file without an ACL inherits the ACL of its nearest folder that has one. The remaining
 * tests read through the secured repositories as different logged-in users and expect refused
 * reads to surface as a PermissionDeniedException. These include ACLs set through the virtual file
 * system and ACLs checked in with projects. Every test starts its own web nucleus, and teardown
 * logs the user out.
 */
package atg.epub.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.adapter.secure.SecuredRepositoryObject;
import atg.epub.servlet.WebTestSupport;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessControlList;
import atg.security.SecurityConfiguration;
import atg.security.StandardAccessRights;
import atg.security.ThreadSecurityManager;
import atg.security.User;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class PublishingSecurityPolicyTest {

  /** An item as a secured repository hands it out: with the security context of its ACL. */
  static class SecuredItem implements SecuredRepositoryItem, SecuredRepositoryObject {
    final RepositoryItem mItem;
    final SecurityConfiguration mContext;
    SecuredItem(RepositoryItem pItem, SecurityConfiguration pContext) { mItem = pItem; mContext = pContext; }
    public SecurityConfiguration getSecurityContext() { return mContext; }
    public RepositoryItem getRepositoryItem() { return mItem; }
    /**
     * Every method except getSecurityContext delegates to the wrapped item, so the policy sees its
     * acl and parentFolder properties unchanged.
     */
    public String getRepositoryId() { return mItem.getRepositoryId(); }
    public Object getPropertyValue(String pName) { return mItem.getPropertyValue(pName); }
    public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException { return mItem.getItemDescriptor(); }
    public Repository getRepository() { return mItem.getRepository(); }
    public boolean isTransient() { return mItem.isTransient(); }
    public String getItemDisplayName() { return mItem.getItemDisplayName(); }
  }

  @org.junit.Before
  public void setUp() throws Exception {
    // Starts the publishing nucleus; the tests themselves use the nucleus returned by
    // WebTestSupport.startNucleus.
    atg.epub.PublishingTestNucleus.nucleus();
  }

  @After
  public void tearDown() {
    // Logging out after each test keeps a login from carrying into the next test.
    WebTestSupport.logout();
  }

  /**
   * Creates an item of the given type with an ACL string and a parent folder, then adds it and
   * returns the stored item. Both the ACL and the parent may be null; a null parent makes the item
   * a top-level one.
   */
  private static RepositoryItem add(RepositoryImpl pFiles, String pType, String pAcl, RepositoryItem pParent) throws Exception {
    MutableRepositoryItem item = pFiles.createItem(pType);
    item.setPropertyValue("acl", pAcl);
    item.setPropertyValue("parentFolder", pParent);
    return pFiles.addItem(item);
  }

  @Test
  public void superAdminsMayDoAnythingOthersWhatTheAclGrants() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    PublishingSecurityPolicy policy = (PublishingSecurityPolicy) nucleus.resolveName("/atg/epub/security/PublishingSecurityPolicy");
    // Each user is logged in in turn to capture their User object. The admin stays logged in until
    // the logout below.
    WebTestSupport.login(nucleus, "editor");
    User editor = ThreadSecurityManager.currentUser();
    WebTestSupport.login(nucleus, "admin");
    User admin = ThreadSecurityManager.currentUser();

    RepositoryImpl files = fileRepository();
    // The ACL grants the editor read access only.
    RepositoryItem readable = add(files, "file", "Profile$login$editor:read", null);
    // The admin gets write access even though the ACL names only the editor.
    assertTrue(policy.hasAccess(readable, admin, StandardAccessRights.WRITE));
    assertTrue(policy.hasAccess(readable, editor, StandardAccessRights.READ));
    assertFalse(policy.hasAccess(readable, editor, StandardAccessRights.WRITE));
    WebTestSupport.logout();
    // After logout a null user is refused even read access.
    assertFalse("nobody logged in", policy.hasAccess(readable, null, StandardAccessRights.READ));
  }

  @Test
  public void aFileWithoutAnAclTakesItsNearestFoldersAcl() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    PublishingFileSecurityPolicy policy =
      (PublishingFileSecurityPolicy) nucleus.resolveName("/atg/epub/security/PublishingFileSecurityPolicy");
    SecurityConfiguration context = (SecurityConfiguration) nucleus.resolveName("/atg/dynamo/security/SecurityConfiguration");
    WebTestSupport.login(nucleus, "editor");
    User editor = ThreadSecurityManager.currentUser();

    RepositoryImpl files = fileRepository();
    // Only the root folder has an ACL; docs and file are added with null.
    RepositoryItem root = add(files, "folder", "Profile$login$editor:read,write", null);
    RepositoryItem docs = add(files, "folder", null, root);
    RepositoryItem file = add(files, "file", null, docs);
    // The file has no ACL, and neither does docs, so the lookup goes file to docs to root. The
    // root's read and write entry therefore grants the editor write access.
    AccessControlList acl = policy.getEffectiveAccessControlList(new SecuredItem(file, context));
    assertTrue(acl.hasAccess(editor, StandardAccessRights.WRITE));

    // An ACL on the file itself wins over the folders' ACLs: read is granted but write is not,
    // even though root grants write.
    RepositoryItem own = add(files, "file", "Profile$login$editor:read", docs);
    acl = policy.getEffectiveAccessControlList(new SecuredItem(own, context));
    assertTrue(acl.hasAccess(editor, StandardAccessRights.READ));
    assertFalse(acl.hasAccess(editor, StandardAccessRights.WRITE));

    // Neither the file nor its parentless folder has an ACL, so there is nothing to inherit.
    RepositoryItem loose = add(files, "file", null, add(files, "folder", null, null));
    assertNull("no folder above has an ACL", policy.getEffectiveAccessControlList(new SecuredItem(loose, context)));
  }

  @Test
  public void theSecuredRepositoriesReadItemsAsTheirPoliciesDecide() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    Repository secured = (Repository) nucleus.resolveName("/atg/epub/SecuredPublishingRepository");
    // The process is created before anyone logs in. The editor may then read it, and the guest is
    // refused.
    String process = WebTestSupport.createProcess("Secured").getId();
    WebTestSupport.login(nucleus, "editor");
    assertNotNull(secured.getItem(process, "process"));
    WebTestSupport.login(nucleus, "guest");
    assertRefused(secured, process, "process");

    // the secured file repository: a file without an ACL of its own by its folder's
    atg.repository.MutableRepository files = (atg.repository.MutableRepository) nucleus.resolveName("/atg/epub/file/PublishingFileRepository");
    // The folder grants the editor read access, and the file has no ACL of its own, so the folder
    // decides.
    MutableRepositoryItem folder = files.createItem("fileFolder");
    folder.setPropertyValue("path", "/secured");
    folder.setPropertyValue("acl", "Profile$login$editor:read");
    MutableRepositoryItem file = files.createItem("fileAsset");
    file.setPropertyValue("path", "/secured/page.jsp");
    file.setPropertyValue("parentFolder", files.addItem(folder));
    String id = files.addItem(file).getRepositoryId();
    Repository securedFiles = (Repository) nucleus.resolveName("/atg/epub/file/SecuredPublishingFileRepository");
    // The guest is still logged in from the earlier login, so the read is refused.
    assertRefused(securedFiles, id, "fileAsset");
    WebTestSupport.login(nucleus, "editor");
    assertNotNull(securedFiles.getItem(id, "fileAsset"));
  }

  @Test
  public void aFileWrittenThroughTheFileSystemIsReadAsItsFoldersAclDecides() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    atg.vfs.VirtualFileSystem vfs = (atg.vfs.VirtualFileSystem) nucleus.resolveName("/atg/epub/file/PublishingFiles");
    // The nanoTime suffix gives each run its own top folder, so earlier runs' folders are not
    // reused.
    String top = "/acl-" + System.nanoTime();
    // Creates both top and top/docs. The ACL is set only on top, so the page must inherit it
    // through docs, two levels up.
    assertTrue(vfs.getFile(top + "/docs").mkdirs());
    setAcl(nucleus, vfs, top, "Profile$login$editor:read");
    atg.vfs.repository.RepositoryVirtualFile page = (atg.vfs.repository.RepositoryVirtualFile) vfs.getFile(top + "/docs/page.jsp");
    // Writing the content and closing the stream stores the page, so it has a repository item for
    // assertReadOnlyBy to look up.
    java.io.OutputStream out = page.getOutputStream();
    out.write("Hello".getBytes("UTF-8"));
    out.close();
    assertReadOnlyBy(nucleus, page, "editor", "guest");
  }

  @Test
  public void aFoldersCheckedInAclDecidesForItsPages() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    atg.vfs.VirtualFileSystem vfs = (atg.vfs.VirtualFileSystem) nucleus.resolveName("/atg/epub/file/PublishingFiles");
    String club = "/club-" + System.nanoTime();
    atg.vfs.repository.RepositoryVirtualFile page = (atg.vfs.repository.RepositoryVirtualFile) vfs.getFile(club + "/x.jsp");
    // The first project creates the folder with an ACL for the editor plus an empty page, and
    // checks them in.
    checkIn(nucleus, () -> {
      vfs.getFile(club).mkdirs();
      setAcl(nucleus, vfs, club, "Profile$login$editor:read");
      page.getOutputStream().close();
    });
    // The second project changes the folder's ACL to the guest. After that check-in the guest may
    // read and the editor is refused, so the latest checked-in ACL decides.
    checkIn(nucleus, () -> setAcl(nucleus, vfs, club, "Profile$login$guest:read"));
    assertReadOnlyBy(nucleus, page, "guest", "editor");
  }

  /**
   * A runnable that may throw checked exceptions, so the edits can be written as lambdas.
   */
  interface Edit { void run() throws Exception; }

  /** Makes the edit in a new project's workspace and checks the project in. */
  private static void checkIn(Nucleus pNucleus, Edit pEdit) throws Exception {
    // Each call makes a new process, so every edit goes into its own project.
    atg.epub.project.Project project = WebTestSupport.createProcess("acl").getProject();
    atg.versionmanager.VersionManager vm = (atg.versionmanager.VersionManager) pNucleus.resolveName("/atg/epub/version/VersionManagerService");
    // The workspace is popped in the finally block before the check-in, so the check-in runs
    // outside the workspace even if the edit fails.
    atg.versionmanager.WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(project.getWorkspace()));
    try {
      pEdit.run();
    }
    finally {
      atg.versionmanager.WorkingContext.popDevelopmentLine();
    }
    project.checkin("editor", "acl");
  }

  /** Sets the ACL of the folder at the path. */
  private static void setAcl(Nucleus pNucleus, atg.vfs.VirtualFileSystem pVfs, String pPath, String pAcl) throws Exception {
    // Finds the folder's item id through its virtual file, loads the item for update as a
    // fileFolder, and stores the new ACL string.
    atg.repository.MutableRepository files = (atg.repository.MutableRepository) pNucleus.resolveName("/atg/epub/file/PublishingFileRepository");
    MutableRepositoryItem folder = files.getItemForUpdate(
      ((atg.vfs.repository.RepositoryVirtualFile) pVfs.getFile(pPath)).getRepositoryItem().getRepositoryId(), "fileFolder");
    folder.setPropertyValue("acl", pAcl);
    files.updateItem(folder);
  }

  /** The secured file repository gives the page to the one user and refuses it to the other. */
  private static void assertReadOnlyBy(Nucleus pNucleus, atg.vfs.repository.RepositoryVirtualFile pPage, String pReader,
                                       String pRefused) throws Exception {
    // Logs in the reader and then the refused user, so the method ends with the refused user
    // logged in.
    String id = pPage.getRepositoryItem().getRepositoryId();
    Repository securedFiles = (Repository) pNucleus.resolveName("/atg/epub/file/SecuredPublishingFileRepository");
    WebTestSupport.login(pNucleus, pReader);
    assertNotNull(securedFiles.getItem(id, "fileAsset"));
    WebTestSupport.login(pNucleus, pRefused);
    assertRefused(securedFiles, id, "fileAsset");
  }

  private static void assertRefused(Repository pRepository, String pId, String pType) {
    try {
      pRepository.getItem(pId, pType);
      fail("read " + pId);
    }
    catch (RepositoryException exc) {
      // The repository wraps the denial. Any other RepositoryException cause fails the assertion.
      assertTrue(exc.getCause() instanceof atg.security.PermissionDeniedException);
    }
  }

  /** Files and folders with ACLs (the shape of the publishing file repository). */
  private static RepositoryImpl fileRepository() throws Exception {
    // Each call builds a fresh repository with folder and file types. Both types have a string acl
    // and a parentFolder that refers to a folder, and the service is started before it is
    // returned.
    RepositoryImpl files = new RepositoryImpl();
    files.setRepositoryName("SecuredFiles");
    files.setItemTypes(new String[] { "folder", "file" });
    Map<String, String> types = new HashMap<String, String>();
    types.put("folder.acl", "string");
    types.put("folder.parentFolder", "item:folder");
    types.put("file.acl", "string");
    types.put("file.parentFolder", "item:folder");
    files.setPropertyTypes(types);
    files.startService();
    return files;
  }
}
