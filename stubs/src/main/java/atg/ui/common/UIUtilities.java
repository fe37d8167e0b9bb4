// Stand-in for the host platform's UIUtilities: dialog placement, busy cursor, encoded sizes,
// hyperlink text and borders for the desktop client.
package atg.ui.common;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class UIUtilities {
  /** "WIDTHxHEIGHT" (or "WIDTH,HEIGHT") to a size; null for a null or bad string. */
  public static Dimension parseEncodedSize(String pSize) {
    if (pSize == null)
      return null;
    String[] parts = pSize.trim().split("[xX,]");
    if (parts.length != 2)
      return null;
    try {
      return new Dimension(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** The application's main frame (null when there is none). */
  public static Frame getFrame() {
    return DevApp.getMainFrame();
  }

  /** Centres a dialog over its owner, or on the screen. */
  public static void positionDialog(Window pWindow) {
    if (pWindow != null)
      pWindow.setLocationRelativeTo(pWindow.getOwner());
  }

  public static void startBusyOperation(Component pComponent) {
    if (pComponent != null)
      pComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static void endBusyOperation(Component pComponent) {
    if (pComponent != null)
      pComponent.setCursor(Cursor.getDefaultCursor());
  }

  /** The text shown as a link (HTML, underlined, in the given font's family). */
  public static String createHyperlinkText(String pText, Font pFont) {
    String family = (pFont == null) ? "Dialog" : pFont.getFamily();
    return "<html><u><font color=\"blue\" face=\"" + family + "\">" + pText + "</font></u></html>";
  }

  public static Border createGeneralPaneBorder() {
    return BorderFactory.createEmptyBorder(6, 6, 6, 6);
  }

  /** The frame or dialog that holds the component, else the main frame. */
  public static Window getEligibleDialogParent(Component pComponent) {
    Window w = (pComponent == null) ? null : SwingUtilities.getWindowAncestor(pComponent);
    if (pComponent instanceof Window)
      w = (Window)pComponent;
    while (w != null && !(w instanceof Frame) && !(w instanceof Dialog))
      w = w.getOwner();
    return (w != null) ? w : getFrame();
  }
}
