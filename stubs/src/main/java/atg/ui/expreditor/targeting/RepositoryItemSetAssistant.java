// Stand-in for the host platform's RepositoryItemSetAssistant: the editor's assistant (a button next
// to the expression) that lets the user pick the items of a RepositoryItemSetExpression.
package atg.ui.expreditor.targeting;

import atg.ui.expreditor.MutableTerminalExpression;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;

public abstract class RepositoryItemSetAssistant extends JButton {
  private MutableTerminalExpression mExpression;

  public RepositoryItemSetAssistant() {
    super("...");
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (mExpression != null)
          editExpression(mExpression);
      }
    });
  }

  public void setExpression(MutableTerminalExpression pExpression) { mExpression = pExpression; }
  public MutableTerminalExpression getExpression() { return mExpression; }

  /** Lets the user change the expression. */
  public abstract void editExpression(MutableTerminalExpression pExpression);
}
