/*
 * Limits a repository list of targetDef items to targets of the primary topology that are not
 * one-off. Before each count or refresh, createTargetFilterRules queries the repository for the
 * topologyDef whose primary property is true, reads its targets, and lists every targetDef. It
 * then builds a RuleSet that rejects one-off targets and, by id, every target missing from that
 * primary list. That RuleSet is installed with setAdditionalRuleSet before the superclass runs the
 * actual query. The filter is rebuilt on each call, so repository changes show up on the next
 * refresh.
 */
package atg.deployment.server.ui;

import atg.repository.RepositoryException;
import atg.targeting.rules.ComparisonRuleTree;
import atg.targeting.rules.ConstantRuleNode;
import atg.targeting.rules.RuleException;
import atg.targeting.rules.RuleSet;
import atg.targeting.rules.RuleTree;
import atg.targeting.rules.TargetRuleNode;
import atg.ui.repository.QueryDisplayComponent;
import atg.ui.repository.RepositoryListRuleSetModel;
import atg.ui.repository.model.MaxQueryCountException;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryItemNode;
import atg.ui.repository.model.RepositoryItemState;

import java.util.Collection;
import java.util.Collections;

public class TargetDefListModel extends RepositoryListRuleSetModel {


  /**
 * Class version string.
 */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/ui/TargetDefListModel.java#3 $$Change: 1174377 $";

  private static final String TARGETDEF_ID_PROPERTY_NAME = "id";
  private static final String TARGETDEF_TYPE_PROPERTY_NAME = "targetType";
  /**
   * A targetDef whose targetType equals this value is always rejected, even if it belongs to the
   * primary topology.
   */
  private static final String TARGETDEF_TYPE_PROPERTY_VALUE = "one-off";
  private static final String TOPOLOGYDEF_TARGETS_PROPERTY_NAME = "targets";
  private static final String TARGETDEF_ITEM_DESC_NAME = "targetDef";
  private static final String TOPOLOGYDEF_ITEM_DESC_NAME = "topologyDef";

  private static final String PRIMARY_PROPERTY_NAME = "primary";

  /**
   * Constructs an instance of TargetDefListModel.
   */
  public TargetDefListModel( RepositoryClient pModel,
							 String pRepositoryName)
  {
      super(pModel,pRepositoryName);
  }
  

  /**
   * Builds rules that reject one-off targets and every target that is not
   * part of the primary topology.
   */
  private RuleSet createTargetFilterRules(RepositoryClient pModel, String pRepositoryName)  {

    RuleSet ruleSet = new RuleSet();
    // First query: accept topologyDef items whose primary property compares to the constant
    // "true".
    RuleTree treeTopology = new ComparisonRuleTree(1);
    treeTopology.addNode(new TargetRuleNode(PRIMARY_PROPERTY_NAME));
    ConstantRuleNode constantNodeTopology = new ConstantRuleNode("true");
    treeTopology.addNode(constantNodeTopology);
    ruleSet.addAccept(treeTopology);
    try {
    // Rule errors are only printed; the method carries on with the rule set as it stands.
    ruleSet.updateRules(true);
    } catch (RuleException re) {
      re.printStackTrace();
    }
    
    RepositoryItemNode primaryTopology = null;
    try {
      RepositoryItemNode[] primaryTopologies = pModel.listRepositoryItemsFromRuleSet(ruleSet.toString(), 
										     pRepositoryName,TOPOLOGYDEF_ITEM_DESC_NAME);
      if (primaryTopologies != null ) {
        // Only the first matching topology is used, even when several are marked primary.
        primaryTopology = primaryTopologies[0];
      }
    } catch (RepositoryException e) {
      e.printStackTrace();
    } catch (MaxQueryCountException e) {
      e.printStackTrace();
    }
    
    // Stays empty when no primary topology was found or its query failed; then every listed target
    // fails the contains check below and is rejected by id.
    Collection primaryTargets = Collections.EMPTY_LIST;
    
    if (primaryTopology != null ) {
      RepositoryItemState state = pModel.getRepositoryItem(pRepositoryName,primaryTopology.getRepositoryId(),
							             TOPOLOGYDEF_ITEM_DESC_NAME );
      primaryTargets = (Collection) state.getPropertyValue(TOPOLOGYDEF_TARGETS_PROPERTY_NAME);
    }
    
    // Every targetDef in the repository is checked against the primary list, so the number of
    // reject rules grows with the number of targets outside the primary topology.
    RepositoryItemNode[] allTargets = pModel.listRepositoryItemsByView(pRepositoryName,
								       TARGETDEF_ITEM_DESC_NAME);
    

    RuleSet ruleSetTarget = new RuleSet();
    RuleTree tree = new ComparisonRuleTree(1);
    tree.addNode(new TargetRuleNode(TARGETDEF_TYPE_PROPERTY_NAME));
    tree.addNode(new ConstantRuleNode(TARGETDEF_TYPE_PROPERTY_VALUE));
    ruleSetTarget.addReject(tree);
    for (int i = 0; allTargets != null 
	   && i < allTargets.length; i++) {
      RepositoryItemNode node = allTargets[i];
      // Membership is decided by primaryTargets.contains(node), that is, by how the stored target
      // values compare with a RepositoryItemNode.
      if (primaryTargets.contains(node)) {
	//nothing
      } else {
	// A new tree per excluded target adds one reject rule matching its repository id; for example,
	// three targets outside the primary topology give three id rules plus the one-off rule.
	tree = new ComparisonRuleTree(1);
	tree.addNode(new TargetRuleNode(TARGETDEF_ID_PROPERTY_NAME));
	ConstantRuleNode constantNode = new ConstantRuleNode(node.getRepositoryId());
	tree.addNode(constantNode);
	ruleSetTarget.addReject(tree);
	
      }
    }  
    try {
      ruleSetTarget.updateRules(true);
    } catch (RuleException re) {
      re.printStackTrace();
    }

    return ruleSetTarget;
  }

  public int getTotalItemCount( QueryDisplayComponent pQueryComponent ) {
    
    RuleSet ruleSetTarget = createTargetFilterRules(mRepositoryClient,mRepositoryName);
    
    // The filter must be installed before the superclass call, which applies the additional rule
    // set when it counts or lists items.
    setAdditionalRuleSet(ruleSetTarget);
    return super.getTotalItemCount(pQueryComponent);
  }

  public int refresh( QueryDisplayComponent pQueryInfo,
		      int pPaging, int pBatchSize)
    throws RepositoryException, MaxQueryCountException{
    
    RuleSet ruleSetTarget = createTargetFilterRules(mRepositoryClient,mRepositoryName);
    
    setAdditionalRuleSet(ruleSetTarget);
    return super.refresh(pQueryInfo, pPaging, pBatchSize);

  } 

  public int refresh( QueryDisplayComponent pQueryInfo )
    throws RepositoryException, MaxQueryCountException{
    // Same sequence as the paged refresh: rebuild the filter from current repository data, install
    // it, then delegate.
    RuleSet ruleSetTarget = createTargetFilterRules(mRepositoryClient,mRepositoryName);
    
    setAdditionalRuleSet(ruleSetTarget);
    return super.refresh(pQueryInfo);
  }
  

}
