// Stand-in for the host platform's RuleException: a malformed rule.
package atg.targeting.rules;

public class RuleException extends Exception {
  private static final long serialVersionUID = 1L;
  public RuleException(String pMessage) { super(pMessage); }
}
