// Stand-in for the host platform's TargetingValidationException: a problem found when checking a targeter.
package atg.targeting;

public class TargetingValidationException extends TargetingException {
  private static final long serialVersionUID = 1L;
  public TargetingValidationException(String pMessage) { super(pMessage); }
}
