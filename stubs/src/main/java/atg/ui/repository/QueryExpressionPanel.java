// Stand-in for the host platform's query panel of the repository picker: a choice of the item types
// (views) to list; it asks for every item of the chosen type.
package atg.ui.repository;

import java.awt.FlowLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QueryExpressionPanel extends JPanel implements QueryDisplayComponent {
  private final JComboBox mViews = new JComboBox();

  public QueryExpressionPanel() {
    super(new FlowLayout(FlowLayout.LEFT));
    add(new JLabel("Item type:"));
    add(mViews);
  }

  public void setViewNames(String[] pViews) {
    mViews.setModel(new DefaultComboBoxModel(pViews == null ? new String[0] : pViews));
  }

  public JComboBox getViewChoice() { return mViews; }

  public String getViewName() {
    Object view = mViews.getSelectedItem();
    return (view == null) ? null : view.toString();
  }

  public String getRuleSet() { return null; }
}
