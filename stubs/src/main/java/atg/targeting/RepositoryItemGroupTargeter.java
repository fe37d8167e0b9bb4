// Stand-in for the host platform's content group (a RepositoryItemGroupTargeter): the items of one view of a
// repository that meet its rules (a rule string as TargetingTools writes it: property is / isNot value); it
// reports a missing repository, unknown view or bad rules when validated.
package atg.targeting;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;
import atg.targeting.html.SimpleTargetingRule;
import atg.targeting.html.TargetingConstants;
import atg.targeting.html.TargetingTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a repository query from the rule string: no rules gives an unconstrained query, one rule
 * gives its comparison alone, and several give an AND of comparisons, with isNot mapped to
 * NOT_EQUALS and any other operator to EQUALS. Validation collects every problem found (no
 * repository, a null view, a failing view lookup, unparsable rules) instead of stopping at the
 * first.
 */
public class RepositoryItemGroupTargeter extends GenericService implements ValidateableTargeter {
  private Repository mRepository;
  private String mRepositoryViewName;
  private String mRules;

  public void setRepository(Repository pRepository) { mRepository = pRepository; }
  public Repository getRepository() { return mRepository; }
  public void setRepositoryViewName(String pName) { mRepositoryViewName = pName; }
  public String getRepositoryViewName() { return mRepositoryViewName; }

  public void setRules(String pRules) { mRules = pRules; }
  public String getRules() { return mRules; }

  /** The query selecting the group's items from its view: all its rules must hold. */
  public Query getGroupQuery() throws RepositoryException {
    QueryBuilder qb = getRepositoryView().getQueryBuilder();
    java.util.List<?> rules;
    try {
      rules = mRules == null ? new ArrayList<Object>() : new TargetingTools().parseRuleString(mRules);
    }
    catch (TargetingException exc) {
      throw new RepositoryException(exc.getMessage(), exc);
    }
    if (rules.isEmpty())
      return qb.createUnconstrainedQuery();
    Query[] parts = new Query[rules.size()];
    for (int i = 0; i < parts.length; i++) {
      SimpleTargetingRule rule = (SimpleTargetingRule) rules.get(i);
      parts[i] = qb.createComparisonQuery(qb.createPropertyQueryExpression(rule.getProperty()),
        qb.createConstantQueryExpression(rule.getValue()),
        TargetingConstants.OPERATOR_IS_NOT.equals(rule.getOperator()) ? QueryBuilder.NOT_EQUALS : QueryBuilder.EQUALS);
    }
    return parts.length == 1 ? parts[0] : qb.createAndQuery(parts);
  }

  public RepositoryView getRepositoryView() throws RepositoryException {
    if (mRepository == null)
      throw new RepositoryException("No repository for " + getAbsoluteName());
    return mRepository.getView(mRepositoryViewName != null ? mRepositoryViewName : mRepository.getDefaultViewName());
  }

  public TargetingValidationException[] validateTargeter() {
    List<TargetingValidationException> list = new ArrayList<TargetingValidationException>();
    if (mRepository == null)
      list.add(new TargetingValidationException("The content group " + getAbsoluteName() + " has no repository"));
    else {
      try {
        if (getRepositoryView() == null)
          list.add(new TargetingValidationException("The repository has no view " + mRepositoryViewName));
      }
      catch (RepositoryException exc) {
        list.add(new TargetingValidationException(exc.getMessage()));
      }
    }
    if (mRules != null) {
      try {
        new TargetingTools().parseRuleString(mRules);
      }
      catch (TargetingException exc) {
        list.add(new TargetingValidationException(exc.getMessage()));
      }
    }
    return list.toArray(new TargetingValidationException[list.size()]);
  }
}
