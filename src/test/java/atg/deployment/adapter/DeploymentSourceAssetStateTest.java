/*
 * Tests that DeploymentSourceAssetState turns an asset's difference and workspace operations, with
 * the snapshots and workspace they are read from, into a TargetDeploymentOperation, and that such
 * operations feed RepositoryDeploymentData and DeploymentMetaDataImpl. start() resolves the
 * version manager and content repository once from a shared nucleus. project() creates a process
 * whose project adds one new article, so the first test can snapshot around a check-in and keep a
 * second project open for its workspace. The second test checks metadata lookup by asset id alone.
 */
package atg.deployment.adapter;

import static org.junit.Assert.*;

import atg.deployment.common.AffectedAsset;
import atg.deployment.common.DeploymentOperationType;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;

import java.util.Collection;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What to deploy: each asset's (difference, line) pair becomes forward/reverse operations by the
 * specification table, then repository deployment data and the deployment's metadata.
 */
public class DeploymentSourceAssetStateTest {

  /**
   * Shared by both tests and filled by start() before any test runs.
   */
  static Nucleus sNucleus;
  static VersionManager sVM;
  static MutableRepository sContent;
  /**
   * A plain service passed as the logger to each state built below.
   */
  static final GenericService LOG = new GenericService();

  @BeforeClass
  public static void start() throws Exception {
    sNucleus = DeploymentServerTestSupport.nucleus();
    sVM = (VersionManager) sNucleus.resolveName("/atg/epub/version/VersionManagerService");
    sContent = (MutableRepository) sNucleus.resolveName("/atg/content/ContentRepository");
  }

  /**
   * The repository name and item type here must match the article items created in project(), or
   * the states would address other assets.
   */
  static VersionManagerURI uri(String pId) throws Exception {
    return VersionManagerURI.getURI(sVM.getName(), "ContentRepository", "article", pId);
  }

  /** A project adding one article; checked in when asked. Returns the article id. */
  static Object[] project(String pName, boolean pCheckIn) throws Exception {
    // Index 0 of the returned array holds the article id and index 1 the project; callers cast
    // each element.
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess(pName, "/Common/commonWorkflow.wdl");
    Project project = process.getProject();
    MutableRepositoryItem item = sContent.createItem("article");
    item.setPropertyValue("name", pName);
    RepositoryItem article = sContent.addItem(item);
    project.addAsset(new String[] {uri(article.getRepositoryId()).getURIString()});
    // Only a checked-in project puts its article into a later snapshot; an open one leaves it in
    // the project's workspace.
    if (pCheckIn) project.checkin("editor", "ready");
    return new Object[] {article.getRepositoryId(), project};
  }

  @Test
  public void snapshotDifferenceAndWorkspaceStatesBecomeDeploymentData() throws Exception {
    // The nanoTime suffix keeps snapshot names distinct between runs.
    Snapshot before = sVM.createSnapshot("before-" + System.nanoTime());
    String added = (String) project("Added article", true)[0];
    // Taken after the check-in, so the added article lies between the two snapshots.
    Snapshot after = sVM.createSnapshot("after-" + System.nanoTime());
    Object[] open = project("Draft article", false);
    Workspace workspace = ((Project) open[1]).resolveWorkspace();

    // added between the snapshots: ADD read from the to snapshot, reverse line the from snapshot
    DeploymentSourceAssetState diffState = new DeploymentSourceAssetState(
      uri(added), Operation.ADD, null, before, after, null, sVM, LOG);
    // Constructor arguments, in order: asset URI, operation in the snapshot difference, operation
    // in the workspace, from snapshot, to snapshot, workspace, version manager and logger; null is
    // passed where there is none.
    TargetDeploymentOperation diffOp = diffState.getTargetOperation();
    // The same object on a second call shows the operation is computed once and cached.
    assertSame(diffOp, diffState.getTargetOperation()); // computed once
    assertEquals(Operation.ADD, diffOp.getForwardDeploymentOperation());
    assertEquals(Operation.DELETE, diffOp.getReverseDeploymentOperation());
    assertEquals(after.getID(), diffOp.getForwardSourceDevelopmentline().getID());
    assertEquals(before.getID(), diffOp.getReverseSourceDevelopmentline().getID());

    // a working version outside the difference: read from the workspace
    DeploymentSourceAssetState wsState = new DeploymentSourceAssetState(
      uri((String) open[0]), null, Operation.ADD, before, after, workspace, sVM, LOG);
    TargetDeploymentOperation wsOp = wsState.getTargetOperation();
    assertEquals(Operation.ADD, wsOp.getForwardDeploymentOperation());
    // With no difference operation, the forward line is the workspace, not a snapshot.
    assertEquals(workspace.getID(), wsOp.getForwardSourceDevelopmentline().getID());

    // an update of an asset the target has, and a delete in the workspace
    TargetDeploymentOperation update = new DeploymentSourceAssetState(
      uri(added), Operation.UPDATE, Operation.UPDATE, before, after, workspace, sVM, LOG).getTargetOperation();
    assertEquals(Operation.UPDATE, update.getForwardDeploymentOperation());
    TargetDeploymentOperation delete = new DeploymentSourceAssetState(
      uri(added), Operation.UPDATE, Operation.DELETE, before, after, workspace, sVM, LOG).getTargetOperation();
    assertEquals(Operation.DELETE, delete.getForwardDeploymentOperation());
    // The reverse line of the delete is the from snapshot, where the asset's earlier version is
    // read.
    assertEquals(before.getID(), delete.getReverseSourceDevelopmentline().getID());

    // full deployment: every asset of the snapshot is added
    TargetDeploymentOperation full = new DeploymentSourceAssetState(
      uri(added), null, null, after, after, null, sVM, LOG).getTargetOperation();
    // Equal from and to snapshots with no operations give ADD.
    assertEquals(Operation.ADD, full.getForwardDeploymentOperation());

    // into the engine's data ...
    RepositoryDeploymentData data = new RepositoryDeploymentData(sContent,
      (MutableRepository) sNucleus.resolveName("/atg/content/LiveContentRepository"));
    diffOp.addToDeploymentData(data);
    delete.addToDeploymentData(data);
    // The array holds the forward line (after) then the reverse line (before) of diffOp; the
    // delete of the same id goes to the separate delete map, checked next.
    assertArrayEquals(new String[] {after.getID(), before.getID()},
      (String[]) ((Map) data.mIdsToAddMap.get("article")).get(added));
    assertTrue(((Map) data.mIdsToDeleteMap.get("article")).containsKey(added));

    // ... and into the metadata of affected assets, which reverses for a rollback
    DeploymentMetaDataImpl meta = new DeploymentMetaDataImpl();
    // Only the workspace operation is recorded, so the ADD lookup below finds the draft article's
    // id.
    wsOp.addToLocalDeploymentData(meta);
    assertTrue(meta.wasAffected("/atg/content/ContentRepository", "article"));
    Map<String, Collection<AffectedAsset>> adds = meta.getAffectedAssets(DeploymentOperationType.ADD);
    AffectedAsset asset = adds.get("/atg/content/ContentRepository").iterator().next();
    assertEquals(open[0], asset.getIdentifier());
    // Reversing empties the ADD entry and moves the same asset object to DELETE, changing its own
    // operation too.
    meta.reverse();
    assertNull(meta.getAffectedAssets(DeploymentOperationType.ADD).get("/atg/content/ContentRepository"));
    assertSame(asset, meta.getAffectedAssets(DeploymentOperationType.DELETE).get("/atg/content/ContentRepository").iterator().next());
    assertEquals(DeploymentOperationType.DELETE, asset.getOperation());
  }

  @Test
  public void anAssetIsAffectedByItsOwnIdWhateverTheOperation() throws Exception {
    DeploymentMetaDataImpl meta = new DeploymentMetaDataImpl();
    String repo = "/atg/content/ContentRepository";
    // Each id is recorded under a different operation type.
    meta.addAffectedAsset(repo, atg.deployment.common.ContainerType.REPOSITORY, "article", "a1", DeploymentOperationType.ADD);
    meta.addAffectedAsset(repo, atg.deployment.common.ContainerType.REPOSITORY, "article", "a2", DeploymentOperationType.UPDATE);
    meta.addAffectedAsset(repo, atg.deployment.common.ContainerType.REPOSITORY, "article", "a3", DeploymentOperationType.DELETE);
    assertTrue(meta.wasAffected(repo, "article", "a1"));
    assertTrue(meta.wasAffected(repo, "article", "a2"));
    assertTrue(meta.wasAffected(repo, "article", "a3"));
    // a4 was never added, so no operation type matches it.
    assertFalse(meta.wasAffected(repo, "article", "a4"));
  }
}
