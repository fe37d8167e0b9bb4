/*
 * Extends the target-health prevalidation with a check that no deployment target sits on a
 * snapshot created at or before the purge timestamp. Once the parent check passes, it walks the
 * targets from the deployment server. For each target it checks both the snapshot ID recorded in
 * the target's status and the target's effective deployed snapshot, adding one error per offending
 * snapshot. Errors build up across targets instead of stopping at the first one. An unexpected
 * exception ends the loop and is stored on the result, which also marks it failed.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.versionmanager.Snapshot;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Checks whether the deployed or effective snapshot of any target
 * was created within the purge range.
 *
 **/
public class TargetSnapshotDatePrevalidation
  extends TargetsHealthyPrevalidation
{
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/TargetSnapshotDatePrevalidation.java#3 $$Change: 1174377 $";

  @Override
  public PrevalidationResult validate(long pTimestamp)
  {
    // The cast is outside the try block, so it fails to the caller if the parent returns another
    // result type.
    PrevalidationResultImpl result = (PrevalidationResultImpl) super.validate(pTimestamp);
    if(!result.wasSuccess()) {
      return result;
    }

    try {
      
      PublishingConfiguration publishingConfiguration = PublishingConfiguration.getPublishingConfiguration();
      // A missing configuration or deployment server ends the check with an ordinary error, not an
      // exception.
      if(publishingConfiguration == null || publishingConfiguration.getDeploymentServer() == null) {
        result.addError("atg.epub.purge.PurgingResources", "errDeploymentServerNoAvailable", null, null);
        return result;
      }
      DeploymentServer depServer = publishingConfiguration.getDeploymentServer();

      
      // A null array is tolerated: the loop condition then skips the loop entirely.
      Target[] targets = depServer.getTargets();
      
      for(int i = 0; targets != null && i < targets.length; i++)
      {
        // A null ID skips the lookup, and only the effective-snapshot check runs for this target.
        String snapshotID = targets[i].getStatus().getDeployedSnapshot();
        if(snapshotID != null) {
          try
          {
            Snapshot snapshot = publishingConfiguration.getVersionManager().getSnapshotByID(snapshotID);
            // The comparison is inclusive. With pTimestamp 1000, a snapshot created at 1000 adds
            // an error and one created at 1001 does not.
            if(snapshot != null && snapshot.getDateCreated() <= pTimestamp)
            {
              result.addError("atg.epub.purge.PurgingResources", "errSnapshotInPurgeRange",
                          new Object[]{targets[i].getName(), new Timestamp(snapshot.getDateCreated()), new Timestamp(pTimestamp)},
                          null);
            }
          }
          catch(VersionException e1)
          {
            // A failed lookup is recorded against this target only. The loop then goes on to the
            // effective-snapshot check and the later targets.
            result.addError("atg.epub.purge.PurgingResources", "errCurrentSnapshotNull", new Object[]{targets[i].getName()}, e1);
          }
        }

        Snapshot effectiveSnapshot = targets[i].getEffectiveDeployedSnapshot();
        // The ID comparison avoids a second error for a snapshot already checked through the
        // status. The effective snapshot is reported only when no status ID exists or the two IDs
        // differ.
        if(effectiveSnapshot != null && effectiveSnapshot.getDateCreated() <= pTimestamp
            && (snapshotID == null || !snapshotID.equals(effectiveSnapshot.getID()))
          )
        {
          result.addError("atg.epub.purge.PurgingResources", "errEffectiveSnapshotInPurgeRange", 
                          new Object[]{targets[i].getName(), new Timestamp(effectiveSnapshot.getDateCreated()), new Timestamp(pTimestamp)}, null);
        }
        
      }
    } catch(Throwable ex) {
      // Any other exception stops the loop, and errors already added for earlier targets stay on
      // the result.
      result.setValidationException(new ValidationException(ex));
    }

    return result;
  }

  /**
   * The bundle is looked up per call for the requested locale.
   */
  public String getDescription(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgSnapshotInPurgeRangeValidation", null, bundle, null);
  }

  public String getName(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgSnapshotInPurgeRangeValidationName", null, bundle, null);
  }
}
