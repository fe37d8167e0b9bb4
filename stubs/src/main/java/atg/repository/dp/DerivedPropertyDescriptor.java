// Stand-in for the host platform's DerivedPropertyDescriptor: a property whose value is derived from others.
package atg.repository.dp;

import atg.repository.RepositoryPropertyDescriptor;

public class DerivedPropertyDescriptor extends RepositoryPropertyDescriptor {
  private Derivation mDerivation;

  public DerivedPropertyDescriptor(String pName) { super(pName); }
  public Derivation getDerivation() { return mDerivation; }
  public void setDerivation(Derivation pDerivation) { mDerivation = pDerivation; }
}
