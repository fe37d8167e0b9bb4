package atg.epub.pubtools.beans;

import atg.diff.PropertyChangeList;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of a merge preview for an asset in conflict: whether your (working) or their
 * (latest published) version is deleted, whether the two can be merged, and for each merge
 * looked at, the working, latest and merged items with the names of the changed properties.
 */
public class ConflictResolutionContainer {
  private boolean mIsYoursDeleted;
  private boolean mIsTheirsDeleted;
  private boolean mIsMergable;
  private final List<Resolution> mResolutions = new ArrayList<Resolution>();

  public boolean getIsYoursDeleted() { return mIsYoursDeleted; }
  public void setIsYoursDeleted(boolean pIsYoursDeleted) { mIsYoursDeleted = pIsYoursDeleted; }

  public boolean getIsTheirsDeleted() { return mIsTheirsDeleted; }
  public void setIsTheirsDeleted(boolean pIsTheirsDeleted) { mIsTheirsDeleted = pIsTheirsDeleted; }

  public boolean getIsMergable() { return mIsMergable; }
  public void setIsMergable(boolean pIsMergable) { mIsMergable = pIsMergable; }

  public void store(RepositoryItem pWorking, RepositoryItem pLatest, RepositoryItem pMerged,
                    PropertyChangeList pChanges) {
    Collection names = pChanges == null ? null : pChanges.getPropertyNames();
    mResolutions.add(new Resolution(pWorking, pLatest, pMerged,
        names == null ? Collections.<String>emptyList() : new ArrayList<String>(names)));
  }

  public List<Resolution> getResolutions() {
    return Collections.unmodifiableList(mResolutions);
  }

  public String toString() {
    return "ConflictResolutionContainer[yoursDeleted=" + mIsYoursDeleted + ", theirsDeleted="
      + mIsTheirsDeleted + ", mergable=" + mIsMergable + ", resolutions=" + mResolutions + "]";
  }

  /** The items of one merge and the properties it changed. */
  public static class Resolution {
    private final RepositoryItem mWorking;
    private final RepositoryItem mLatest;
    private final RepositoryItem mMerged;
    private final List<String> mChangedProperties;

    Resolution(RepositoryItem pWorking, RepositoryItem pLatest, RepositoryItem pMerged,
               List<String> pChangedProperties) {
      mWorking = pWorking;
      mLatest = pLatest;
      mMerged = pMerged;
      mChangedProperties = pChangedProperties;
    }

    public RepositoryItem getWorking() { return mWorking; }
    public RepositoryItem getLatest() { return mLatest; }
    public RepositoryItem getMerged() { return mMerged; }
    public List<String> getChangedProperties() { return mChangedProperties; }

    public String toString() {
      return (mWorking == null ? null : mWorking.getRepositoryId()) + " " + mChangedProperties
        + (mMerged == null ? " (no merge)" : " merged");
    }
  }
}
