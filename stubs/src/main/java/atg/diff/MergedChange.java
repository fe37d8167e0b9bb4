// Stand-in for the host platform's MergedChange: merged changes that can be applied to an item.
package atg.diff;

public interface MergedChange {
  /** Applies the changes to the target (a mutable repository item) and returns it. */
  Object apply(Object pTarget, int pMode) throws MergeFailureException;
}
