// Stand-in for the host platform's RuleTree: a rule node with child nodes, written out as rule-set markup.
package atg.targeting.rules;

import java.util.ArrayList;
import java.util.List;

public abstract class RuleTree {
  protected final List<RuleTree> mNodes = new ArrayList<RuleTree>();

  public void addNode(RuleTree pNode) { mNodes.add(pNode); }
  public List<RuleTree> getNodes() { return mNodes; }

  /** Checks the tree is complete. */
  public void validate() throws RuleException {
    for (RuleTree node : mNodes)
      node.validate();
  }

  public abstract String toString();
}
