/*
 * Gathers the outcome of a purge run. The cutoff time is fixed at construction. The maximum age in
 * days, the project and version sub-summaries, the prevalidation results and the dry-run flag are
 * filled in later through setters. wasValidationsSuccessful reduces the prevalidation results to a
 * single verdict.
 */
package atg.epub.purge;

import java.sql.Timestamp;

/**
 * Provides high level details about status of the system after a purge.
 *
 */
public class PurgeResultSummary
{
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/PurgeResultSummary.java#3 $$Change: 1174377 $";

  Timestamp mPurgeCutOffTime;



  /**
   * -1 marks the maximum age as not yet set.
   */
  long mPurgeMaxAgeDays = -1l;

  ProjectPurgeResultSummary mProjectPurgeSummary;
  VersionPurgeResultSummary mVersionPurgeSummary;
  /**
   * Must be set before wasValidationsSuccessful is called; that method reads the array length
   * without a null check.
   */
  PrevalidationResult[] mPrevalidationResults;

  public PurgeResultSummary(Timestamp pPurgeCutOffTime) {
    mPurgeCutOffTime = pPurgeCutOffTime;
  }

  public PrevalidationResult[] getPrevalidationResults() {
    return mPrevalidationResults;
  }

  public void setPrevalidationResults(PrevalidationResult[] pPrevalidationResults) {
    mPrevalidationResults = pPrevalidationResults;
  }

  public ProjectPurgeResultSummary getProjectPurgeSummary()
  {
    return mProjectPurgeSummary;
  }

  public void setProjectPurgeSummary(ProjectPurgeResultSummary pProjectPurgeSummary)
  {
    mProjectPurgeSummary = pProjectPurgeSummary;
  }

  public Timestamp getPurgeCutOffTime() {
    return mPurgeCutOffTime;
  }

  public VersionPurgeResultSummary getVersionPurgeSummary()
  {
    return mVersionPurgeSummary;
  }

  public void setVersionPurgeSummary(VersionPurgeResultSummary pVersionPurgeSummary)
  {
    mVersionPurgeSummary = pVersionPurgeSummary;
  }

  public long getPurgeMaxAgeDays()
  {
    return mPurgeMaxAgeDays;
  }

  public void setPurgeMaxAgeDays(long pPurgeMaxAgeDays)
  {
    mPurgeMaxAgeDays = pPurgeMaxAgeDays;
  }
  boolean mDryRun = false;
  public void setDryRun(boolean pDryRun) {
    mDryRun = pDryRun;
  }

  public boolean wasDryRun() {
    return mDryRun;
  }

  /**
   * Stops at the first result whose wasSuccess is false and returns false. Otherwise it returns
   * true, which includes an empty array.
   */
  boolean wasValidationsSuccessful() {
    for(int i = 0; i < getPrevalidationResults().length; i++) {
      PrevalidationResult result = getPrevalidationResults()[i];
      if(!result.wasSuccess()) {
        return false;
      }
    }

    return true;
  }
}
