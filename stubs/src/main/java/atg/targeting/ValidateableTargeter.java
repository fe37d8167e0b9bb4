// Stand-in for the host platform's ValidateableTargeter: a targeter that can report what is wrong with it.
package atg.targeting;

public interface ValidateableTargeter {
  public TargetingValidationException[] validateTargeter();
}
