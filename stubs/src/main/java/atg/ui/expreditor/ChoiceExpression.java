// Stand-in for the host platform's ChoiceExpression: an expression that is one of a list of elements;
// the first is chosen until another is.
package atg.ui.expreditor;

public class ChoiceExpression extends Expression {
  private Expression[] mElements = new Expression[0];
  private int mSelectedIndex;

  public void setElements(Expression[] pElements) {
    mElements = (pElements == null) ? new Expression[0] : pElements;
    mSelectedIndex = 0;
  }

  public Expression[] getElements() { return mElements; }

  public void setSelectedIndex(int pIndex) {
    if (pIndex < 0 || pIndex >= mElements.length)
      throw new IndexOutOfBoundsException("No choice " + pIndex);
    mSelectedIndex = pIndex;
  }

  public int getSelectedIndex() { return mSelectedIndex; }

  public Expression getSelectedElement() {
    return (mElements.length == 0) ? null : mElements[mSelectedIndex];
  }

  public String getDescription() {
    Expression e = getSelectedElement();
    return (e == null) ? "" : e.getDescription();
  }
}
