// Stand-in for the host platform's StencilIcons: an icon drawn over with a small plus, cross or check
// mark (the asset's status).
package atg.ui.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class StencilIcons {
  private static final int PLUS = 0, X = 1, CHECK = 2;

  public static Icon createPlusSignIcon(Icon pBase, Component pComponent) { return new Stencil(pBase, PLUS); }
  public static Icon createXIcon(Icon pBase, Component pComponent) { return new Stencil(pBase, X); }
  public static Icon createCheckedIcon(Icon pBase, Component pComponent) { return new Stencil(pBase, CHECK); }

  static class Stencil implements Icon {
    private final Icon mBase;
    private final int mKind;

    Stencil(Icon pBase, int pKind) { mBase = pBase; mKind = pKind; }

    public int getIconWidth() { return mBase == null ? 16 : mBase.getIconWidth(); }
    public int getIconHeight() { return mBase == null ? 16 : mBase.getIconHeight(); }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      if (mBase != null)
        mBase.paintIcon(c, g, x, y);
      int w = getIconWidth(), h = getIconHeight();
      int mx = x + w / 2, my = y + h / 2;
      switch (mKind) {
      case PLUS:
        g.setColor(new Color(0, 128, 0));
        g.drawLine(mx, my + 1, mx + 6, my + 1);
        g.drawLine(mx + 3, my - 2, mx + 3, my + 4);
        break;
      case X:
        g.setColor(Color.red);
        g.drawLine(mx, my - 2, mx + 6, my + 4);
        g.drawLine(mx, my + 4, mx + 6, my - 2);
        break;
      default:
        g.setColor(Color.blue);
        g.drawLine(mx, my + 1, mx + 2, my + 4);
        g.drawLine(mx + 2, my + 4, mx + 6, my - 2);
      }
    }
  }
}
