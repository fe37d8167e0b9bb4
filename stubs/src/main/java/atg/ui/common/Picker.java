// Stand-in for the host platform's Picker: a modal dialog with a content grid and OK / Cancel
// buttons. OK closes it only when validatePicker() agrees; isOk() tells how it was closed.
package atg.ui.common;

import atg.ui.common.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class Picker extends JDialog {
  private final ProjectModel mProjectModel;
  private boolean mOk;
  private String mHelpId;

  private final Action mOkAction = new AbstractAction("OK") {
    public void actionPerformed(ActionEvent e) {
      if (validatePicker()) {
        mOk = true;
        setVisible(false);
      }
    }
  };
  private final Action mCancelAction = new AbstractAction("Cancel") {
    public void actionPerformed(ActionEvent e) {
      mOk = false;
      setVisible(false);
    }
  };
  private final JButton mOkButton = new JButton(mOkAction);
  private final JButton mCancelButton = new JButton(mCancelAction);

  public Picker(Frame pFrame, ProjectModel pModel) {
    super(pFrame, true);
    mProjectModel = pModel;
    init();
  }

  public Picker(Dialog pDialog, ProjectModel pModel) {
    super(pDialog, true);
    mProjectModel = pModel;
    init();
  }

  private void init() {
    getContentPane().setLayout(new GridBagLayout());
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    getRootPane().setDefaultButton(mOkButton);
  }

  public ProjectModel getProjectModel() { return mProjectModel; }
  public JButton getOkButton() { return mOkButton; }
  public Action getOkAction() { return mOkAction; }
  public JButton getCancelButton() { return mCancelButton; }
  public String getHelpId() { return mHelpId; }

  /** True if the dialog was closed through OK. */
  public boolean isOk() { return mOk; }

  /** Called on OK; the dialog closes only if this returns true. */
  public boolean validatePicker() { return true; }

  /** Adds a component to the dialog's grid. */
  public void addComponent(int pX, int pY, int pW, int pH, double pWeightX, double pWeightY,
                           Component pComponent) {
    getContentPane().add(pComponent, new GridBagConstraints(pX, pY, pW, pH, pWeightX, pWeightY,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
  }

  /** Adds the row of action buttons to the dialog's grid. */
  public void createButtonPanel(int pX, int pY, int pW, int pH, String pHelpId) {
    mHelpId = pHelpId;
    JPanel panel = new JPanel(new BorderLayout());
    createActionButtons(panel);
    getContentPane().add(panel, new GridBagConstraints(pX, pY, pW, pH, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 6, 6), 0, 0));
  }

  protected void createActionButtons(JComponent pParent) {
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    addActionButtons(buttons);
    pParent.add(buttons, BorderLayout.CENTER);
  }

  protected void addActionButtons(JComponent pParent) {
    pParent.add(mOkButton);
    pParent.add(mCancelButton);
  }

  /** Shows the dialog; being modal, this returns once it is closed. */
  public void show() {
    mOk = false;
    super.show();
  }
}
