/*
 * Loads the PWS module into a client whose RMI address is localhost port 1 and checks its single
 * preference page, titled "Publishing". The page is built and loaded, its first component is the
 * confirm-auto-add checkbox and starts selected. Unchecking it and saving turns the developer
 * preference off.
 */
package atg.ui.pws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.ui.common.DevApp;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RmiDevClient;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The module's preferences page reads and saves the confirm-auto-add setting (no display needed). */
public class PWSPreferencesPageTest {
  @Test
  public void pageLoadsAndSavesConfirmAutoAdd() throws Exception {
    File home = Files.createTempDirectory("devapp").toFile();
    System.setProperty("devapp.home", home.getPath());
    DevApp app = new DevApp(new ProjectModel(new RmiDevClient("localhost", 1)));
    app.loadModule("atg.ui.pws.PWSTools");

    List pages = app.getPreferencePages();
    // The module adds exactly one preference page.
    assertEquals(1, pages.size());
    PWSPreferencesPage page = (PWSPreferencesPage)pages.get(0);
    assertEquals("Publishing", page.getTitle());
    // The page's components exist only after createPage, and the checkbox shows the stored value
    // only after loadPreferences, so both run before getComponent(0).
    page.createPage();
    page.loadPreferences();
    javax.swing.JCheckBox box = (javax.swing.JCheckBox)page.getComponent(0);
    assertTrue(box.isSelected());

    box.setSelected(false);
    page.savePreferences();
    assertFalse(DevApp.getDeveloperPreferences().isConfirmAutoAddToProcess());
  }
}
