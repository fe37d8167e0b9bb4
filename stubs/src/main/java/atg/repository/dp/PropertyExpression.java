// Stand-in for the host platform's PropertyExpression: one source property of a derived property.
package atg.repository.dp;

import atg.repository.RepositoryPropertyDescriptor;

public class PropertyExpression {
  private final RepositoryPropertyDescriptor mPropertyDescriptor;

  public PropertyExpression(RepositoryPropertyDescriptor pPropertyDescriptor) {
    mPropertyDescriptor = pPropertyDescriptor;
  }

  public RepositoryPropertyDescriptor getPropertyDescriptor() { return mPropertyDescriptor; }
  public String toString() { return String.valueOf(mPropertyDescriptor == null ? null : mPropertyDescriptor.getName()); }
}
