// Stand-in for the host platform's WrappedRepositoryPropertyDescriptor: a secured repository's view of a property
// of the repository it wraps.
package atg.adapter.secure;

import atg.repository.RepositoryPropertyDescriptor;

public class WrappedRepositoryPropertyDescriptor extends RepositoryPropertyDescriptor {
  private final RepositoryPropertyDescriptor mWrapped;

  public WrappedRepositoryPropertyDescriptor(RepositoryPropertyDescriptor pWrapped) {
    super(pWrapped.getName(), pWrapped.getPropertyType(), pWrapped.getShortDescription());
    mWrapped = pWrapped;
  }

  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor() { return mWrapped; }
}
