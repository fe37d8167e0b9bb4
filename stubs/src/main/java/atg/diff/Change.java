// Stand-in for the host platform's Change: a difference found between two objects.
package atg.diff;

public abstract class Change {
  /** Combines this change (theirs) with another (mine) made on the same base. */
  public abstract MergedChange mergeWith(Change pOther) throws MergeFailureException;
}
