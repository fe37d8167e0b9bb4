// Stand-in for the host platform's VersionBatchEvent: a batch operation (1 merge, 2 purge, 4 branch deletion) on the
// items of a versioned item type (the event's source), with the ids involved.
package atg.adapter.version;

import atg.versionmanager.DevelopmentLine;

import java.util.Collection;
import java.util.Map;

public class VersionBatchEvent extends java.util.EventObject {
  public static final int MERGE = 1;
  public static final int PURGE = 2;
  public static final int BRANCH_DELETION = 4;

  private final int mOperationType;
  private final DevelopmentLine mSourceDevelopmentLine;
  private final DevelopmentLine mDestinationDevelopmentLine;
  private final Map mSourceToTargetGSAIDMap;
  private final Collection mTargetGSAIDs;

  public VersionBatchEvent(Object pSource, int pOperationType, DevelopmentLine pSourceLine, DevelopmentLine pDestinationLine,
                           Map pSourceToTargetGSAIDMap, Collection pTargetGSAIDs) {
    super(pSource);
    mOperationType = pOperationType;
    mSourceDevelopmentLine = pSourceLine;
    mDestinationDevelopmentLine = pDestinationLine;
    mSourceToTargetGSAIDMap = pSourceToTargetGSAIDMap;
    mTargetGSAIDs = pTargetGSAIDs;
  }

  public int getOperationType() { return mOperationType; }
  public DevelopmentLine getSourceDevelopmentLine() { return mSourceDevelopmentLine; }
  public DevelopmentLine getDestinationDevelopmentLine() { return mDestinationDevelopmentLine; }
  public Map getSourceToTargetGSAIDMap() { return mSourceToTargetGSAIDMap; }
  public Collection getTargetGSAIDs() { return mTargetGSAIDs; }
}
