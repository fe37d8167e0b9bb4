// Stand-in for the host platform's Derivation: the derivation method of a derived property.
package atg.repository.dp;

public class Derivation {
  private final DerivationMethod mDerivationMethod;

  public Derivation(DerivationMethod pDerivationMethod) { mDerivationMethod = pDerivationMethod; }
  public DerivationMethod getDerivationMethod() { return mDerivationMethod; }
}
