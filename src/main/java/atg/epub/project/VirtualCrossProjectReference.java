/*
 * Records one cross-project link: a working version in a referencing project that points at a
 * working version in a referenced project. All four parts are set once in the constructor and are
 * final, so an instance works as a value key. Equality and hashing cover the same four fields and
 * accept nulls. The text form is built on first use and then reused.
 */
package atg.epub.project;

import atg.versionmanager.WorkingVersion;

/**
 * A reference from a working version in one project to a working version in another project.
 */
public class VirtualCrossProjectReference {

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/VirtualCrossProjectReference.java#3 $$Change: 1174377 $";
  private final WorkingVersion mReferencedVersion;
  private final Project mReferencedProject;
  private final Project mReferencingProject;
  private final WorkingVersion mReferencingVersion;

  public WorkingVersion getReferencedVersion() {
    return mReferencedVersion;
  }

  public Project getReferencedProject() {
    return mReferencedProject;
  }

  public WorkingVersion getReferencingVersion() {
    return mReferencingVersion;
  }

  public Project getReferencingProject() {
    return mReferencingProject;
  }

  public VirtualCrossProjectReference(WorkingVersion pReferencedVersion,
                                      Project pReferencedProject,
                                      WorkingVersion pReferencingVersion,
                                      Project pReferencingProject) {
    mReferencedVersion = pReferencedVersion;
    mReferencedProject = pReferencedProject;
    mReferencingVersion = pReferencingVersion;
    mReferencingProject = pReferencingProject;
  }

  @Override
  public int hashCode() {
    final int PRIME = 31;
    int result = 1;
    // The four hashes are combined in the same fields as equals, with null counting as 0, so equal
    // references hash alike; with all four null the result is 1 × 31⁴ = 923521.
    result = PRIME * result + ((mReferencedProject == null) ? 0 : mReferencedProject.hashCode());
    result = PRIME * result + ((mReferencingProject == null) ? 0 : mReferencingProject.hashCode());
    result = PRIME * result + ((mReferencingVersion == null) ? 0 : mReferencingVersion.hashCode());
    result = PRIME * result + ((mReferencedVersion == null) ? 0 : mReferencedVersion.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    // From here each field is compared in turn: null matches only null, and otherwise the field's
    // own equals decides, so any single differing field makes the references unequal.
    final VirtualCrossProjectReference other = (VirtualCrossProjectReference) obj;
    if (mReferencedProject == null) {
      if (other.mReferencedProject != null)
        return false;
    } else if (!mReferencedProject.equals(other.mReferencedProject))
      return false;
    if (mReferencingProject == null) {
      if (other.mReferencingProject != null)
        return false;
    } else if (!mReferencingProject.equals(other.mReferencingProject))
      return false;
    if (mReferencingVersion == null) {
      if (other.mReferencingVersion != null)
        return false;
    } else if (!mReferencingVersion.equals(other.mReferencingVersion))
      return false;
    if (mReferencedVersion == null) {
      if (other.mReferencedVersion != null)
        return false;
    } else if (!mReferencedVersion.equals(other.mReferencedVersion))
      return false;
    return true;
  }

  /**
   * Cache for toString, filled on the first call and never cleared; the fields it reads are final,
   * so the cached version parts do not go stale.
   */
  String mToString = null;

  @Override
  public String toString() {
    if(mToString == null) {
      StringBuffer buff = new StringBuffer();
      // getURI is called on both versions, so toString needs both versions non-null, while the
      // projects go through string conversion and print as "null" when absent.
      buff.append("Referenced Version: " + getReferencedVersion().getURI());
      buff.append(" Referenced Project: " + getReferencedProject());
      buff.append(" Referencing Version: " + getReferencingVersion().getURI());
      buff.append(" Referencing Project: " + getReferencingProject());
      
      mToString = buff.toString();
    }
    return mToString;
  }

}
