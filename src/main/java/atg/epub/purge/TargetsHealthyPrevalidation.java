package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.versionmanager.Snapshot;
import atg.versionmanager.exceptions.VersionException;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This prevalidator ensures that the versionManager is configured correctly, and
 * that all targets are currently pointing to valid snapshots.  Run this to test
 * system configuration for purge validation.
 */
public class TargetsHealthyPrevalidation extends DeploymentServerPrevalidation {
	
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/TargetsHealthyPrevalidation.java#3 $$Change: 1174377 $";

	/**
	 * Each prevalidator implements this validate() method, which returns a PrevalidationResult, which
	 * defines if a test on the consistency of the system passed.  
	 * @param pPurgingTime The timestamp passed to the prevalidation.
	 */
	public PrevalidationResult validate(long pPurgingTime) {
		PrevalidationResultImpl result = (PrevalidationResultImpl) super.validate(pPurgingTime);
    	
    	if (!result.wasSuccess()) {
    		return result;
    	}
    	
    try {
    	PublishingConfiguration publishingConfiguration =
            PublishingConfiguration.getPublishingConfiguration();
            
    	if (publishingConfiguration == null || publishingConfiguration.getDeploymentServer() == null) {
    		result.addError("atg.epub.purge.PurgingResources", "errDeploymentServerNoAvailable", null, null);
    	} else {
        	DeploymentServer depServer = publishingConfiguration.getDeploymentServer();
        	Target[] targets = depServer.getTargets();

        	for (int i = 0; targets != null && i < targets.length; i++) {
        		String snapshotID = null;
        		try {
        			snapshotID = targets[i].getStatus().getDeployedSnapshot();
        			if (snapshotID == null && !(targets[i].isInitializing())) {
        				result.addError("atg.epub.purge.PurgingResources", "errCurrentSnapshotNull", new String[] {targets[i].getName()}, 
        						null);
        			}

        		} catch (DeploymentException e) {
        			result.addError("atg.epub.purge.PurgingResources", "errCurrentSnapshotNull", new String[] {targets[i].getName()}, 
        					e);
        		}

        		if (snapshotID != null) {
        			try {
        				Snapshot snapshot = publishingConfiguration.getVersionManager().getSnapshotByID(snapshotID);
       					if (snapshot == null) {
       						result.addError("atg.epub.purge.PurgingResources", "errCurrentSnapshotNull", new String[] 
       								{targets[i].getName()}, null);
       					}
       				} catch (VersionException ve) {
       					result.addError("atg.epub.purge.PurgingResources", "errCurrentSnapshotNull", new String[] 
	       			         {targets[i].getName()}, ve);
       				}
        		}
        	}
    	}

        } catch (Throwable ex) {
            result.setValidationException(new ValidationException(ex));
        }
        return result;
    }

    /**
     * @return a text description for this Validation, looks up to the Resource file
     */
    public String getDescription(Locale pLocale) {
        ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
        return ResourceUtils.getMsgResource("msgDeployedSnapshotValidValidation", null, bundle, null);
    }

    /**
     * @return the name of this prevalidator.
     */
    public String getName(Locale pLocale) {
        ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
        return ResourceUtils.getMsgResource("msgDeployedSnapshotValidValidationName", null, bundle, null);
    }
}
