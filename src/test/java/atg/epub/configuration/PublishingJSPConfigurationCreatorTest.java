/*
 * Points atg.dynamo.root at a temporary folder holding an empty Publishing/WebAppRef module, runs
 * PublishingJSPConfigurationCreator, and checks the files written into the new module's folder.
 * Module names map to folders by replacing the dot with a slash, so Publishing.WebAppRefVer is
 * written under Publishing/WebAppRefVer. The second test checks that a missing source module or an
 * already existing target folder is refused with AutoCreationException, without writing anything.
 * setUp saves the old root and tearDown restores it after each test.
 */
package atg.epub.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.nucleus.Nucleus;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PublishingJSPConfigurationCreatorTest {
  /**
   * TemporaryFolder makes a fresh root for each test and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder mRoot = new TemporaryFolder();

  private String mOldRoot;

  @Before
  public void setUp() throws Exception {
    Nucleus.getGlobalNucleus();
    // The previous root is kept so tearDown can put it back once the test is done.
    mOldRoot = System.getProperty("atg.dynamo.root");
    System.setProperty("atg.dynamo.root", mRoot.getRoot().getPath());
    // This folder stands for the source module Publishing.WebAppRef, whose existence the creator
    // checks.
    new File(mRoot.getRoot(), "Publishing/WebAppRef").mkdirs();
  }

  @After
  public void tearDown() {
    // System.setProperty does not accept a null value, so a root that was unset before is cleared
    // instead.
    if (mOldRoot == null)
      System.clearProperty("atg.dynamo.root");
    else
      System.setProperty("atg.dynamo.root", mOldRoot);
  }

  private String read(File pModule, String pPath) throws Exception {
    return new String(Files.readAllBytes(new File(pModule, pPath).toPath()), "UTF-8");
  }

  @Test
  public void writesTheModuleTreeOfAVersionedJspFileSystem() throws Exception {
    // The arguments are the source module, the new module, the item type name of the JSP files,
    // and the war name.
    new PublishingJSPConfigurationCreator().createJSPFileConfiguration(
      "Publishing.WebAppRef", "Publishing.WebAppRefVer", "webAppRefJavaServerPage", "webappref.war");

    File module = new File(mRoot.getRoot(), "Publishing/WebAppRefVer");
    String manifest = read(module, "META-INF/MANIFEST.MF");
    assertTrue(manifest, manifest.contains("ATG-Config-Path: config"));
    // The generated manifest requires Publishing.base and the source module.
    assertTrue(manifest, manifest.contains("ATG-Required: Publishing.base Publishing.WebAppRef"));
    assertTrue(read(module, "config/atg/epub/file/publishingFiles.xml").contains("webAppRefJavaServerPage"));
    assertTrue(new File(module, "config/atg/epub/file/WebAppRefFileSystem.properties").isFile());
    assertTrue(new File(module, "config/atg/epub/file/typemappers/webAppRefJavaServerPageTypeMapping.properties").isFile());
    assertTrue(new File(module, "config/atg/epub/version/VersionManagerService.properties").isFile());
    assertTrue(new File(module, "liveconfig/atg/epub/file/publishingFiles.xml").isFile());
    assertTrue(new File(module, "lib/classes/atg/epub/file/webAppRefJavaServerPageFileRepositoryResources.properties").isFile());
    String agentFs = read(module, "AgentConfiguration/config/atg/epub/file/WebAppRefFileSystem.properties");
    // The agent's file system root points into the source module's j2ee-apps folder, named
    // webappref for the war webappref.war.
    assertTrue(agentFs, agentFs.contains("Publishing/WebAppRef/j2ee-apps/webappref"));
  }

  @Test
  public void refusesAMissingSourceModuleOrAnExistingModule() throws Exception {
    PublishingJSPConfigurationCreator creator = new PublishingJSPConfigurationCreator();
    try {
      creator.createJSPFileConfiguration("Publishing.NoSuchModule", "Publishing.Other", "otherPage", "other.war");
      fail("a missing source module is refused");
    }
    catch (AutoCreationException exc) {
      // The message names the missing module, and no folder is made for the target module.
      assertTrue(exc.getMessage(), exc.getMessage().contains("Publishing.NoSuchModule"));
    }
    assertFalse(new File(mRoot.getRoot(), "Publishing/Other").exists());

    File existing = new File(mRoot.getRoot(), "Publishing/Taken");
    existing.mkdirs();
    try {
      creator.createJSPFileConfiguration("Publishing.WebAppRef", "Publishing.Taken", "takenPage", "taken.war");
      fail("an existing module is refused");
    }
    catch (AutoCreationException exc) {
      // The module name is carried in the cause's message here, unlike the missing-source case.
      assertTrue(String.valueOf(exc.getCause()), exc.getCause().getMessage().contains("Publishing.Taken"));
    }
    // The existing folder stays empty, so nothing was written before the refusal.
    assertEquals(0, existing.list().length);
  }
}
