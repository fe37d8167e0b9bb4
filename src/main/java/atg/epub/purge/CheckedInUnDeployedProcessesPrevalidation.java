/*
 * Checks that no project checked in at or before the purge cutoff is still undeployed to an
 * initialized, non-one-off target. It first runs the inherited deployment server check and stops
 * if that fails. It then asks the project home, target by target, for checked-in projects not yet
 * deployed there. Projects checked in after the cutoff, or renounced for that target, are dropped.
 * All remaining projects are joined into a single error.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.common.Constants;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Checks whether there are projects checked in before the purge timestamp that have not been 
 * deployed to an initialized, non one-off target. Projects renounced for a target are ignored. 
 */
public class CheckedInUnDeployedProcessesPrevalidation extends DeploymentServerPrevalidation {
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/CheckedInUnDeployedProcessesPrevalidation.java#3 $$Change: 1174377 $";

	/**
	 * @see atg.epub.purge.Prevalidation#validate(long)
	 */
	public PrevalidationResult validate(long pTimestamp)
	{
	    // The cast relies on the parent returning a PrevalidationResultImpl. Any parent error ends
	    // the check before the targets are examined.
	    PrevalidationResultImpl result = (PrevalidationResultImpl)super.validate(pTimestamp);
	    if (!result.wasSuccess()) {
	        return result;    
	    }
	    
	    Project project = null;
		try {
			// The matching becomeNOTTheSuperDood call sits in the finally block, so it runs even
			// when a lookup below throws.
			atg.deployment.server.SecurityManager.becomeTheSuperDood();
			
			PublishingConfiguration publishingConfiguration = PublishingConfiguration.getPublishingConfiguration();
			if(publishingConfiguration == null || publishingConfiguration.getDeploymentServer() == null){
				result.addError(MessageConstants.RESOURCE_NAME, MessageConstants.ERR_DEPLOYMENT_SERVER_NOT_AVAILABLE, null, null);
			}
			else
			{
				DeploymentServer depServer = publishingConfiguration.getDeploymentServer();
				ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
				
				Collection checkedIn = new ArrayList();
				Target targets[] = depServer.getTargets();
				StringBuffer buf = new StringBuffer();
				
				for(int i = 0; targets != null && i < targets.length; i++){
					// Uninitialized and one-off targets are skipped entirely, so projects waiting
					// only for them never block the purge.
					if(targets[i].isInitialized() && !targets[i].isOneOff()){
						checkedIn = projectHome.findCheckedInNotDeployedToTarget(targets[i].getID(), 0, -1);
						
						for(Iterator iter = checkedIn.iterator(); iter.hasNext(); ){
							project = (Project)iter.next();
							// The after test is strict. With a pTimestamp of 1000, a project
							// checked in at 1000 is still reported, while one checked in at 1001
							// is skipped.
							if (project.getCheckinDate().after(new Timestamp(pTimestamp))) {
								continue;
							}
							//if project is RENOUNCED let it be
							Object statusValue = (project.getDeploymentStatuses().get(targets[i].getID()));
							// If there is no status for this target, statusValue is null and the
							// project is reported. The status is parsed from its string form, so a
							// non-numeric value throws and becomes the validation exception.
							if (statusValue != null) {
								Integer deploymentStatus = new Integer(statusValue + ""); 
								if (deploymentStatus.equals(Constants.RENOUNCED_FOR_TARGET)) {
									continue;
								}
							}
							// Each hit adds text such as "Name(id: 42) ". A project undeployed to
							// two targets is listed twice.
							buf.append(project.getDisplayName());
							buf.append("(id: ");
							buf.append(project.getId());
							buf.append(") ");
						}
					}
				}
				// Projects from every target share one error whose only argument is the joined
				// text. An empty buffer means the check passed.
				if (buf.length() != 0) {
					result.addError(MessageConstants.RESOURCE_NAME, MessageConstants.ERR_CHECKED_IN_UNDEPLOYED_PROCESSES_EXIST, 
							new String[] {buf.toString() }, null);
				}
			}

		} catch (Throwable ex) {
			// Any failure is stored as the validation exception instead of being thrown. Errors
			// added before it stay on the result.
			result.setValidationException(new ValidationException(ex));
		} finally {
			atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
		}
		return result;
	}

    /**
     * @see atg.epub.purge.Prevalidation#getDescription(Locale)
     */
    public String getDescription(Locale pLocale) {
        // Uses the purge resource bundle for the given locale; the description takes no message
        // arguments.
        ResourceBundle bundle = ResourceUtils.getBundle(MessageConstants.RESOURCE_NAME, pLocale);
        return ResourceUtils.getMsgResource(MessageConstants.MSG_CHECKED_IN_UNDEPLOYED_PROCESSES_VALIDATION, null, bundle, null);
    }
	
 
    /**
     * @see atg.epub.purge.Prevalidation#getName(Locale)
     */
    public String getName(Locale pLocale)
    {
        ResourceBundle bundle = 
            ResourceUtils.getBundle(MessageConstants.RESOURCE_NAME, pLocale);
        return 
            ResourceUtils.getMsgResource(MessageConstants.MSG_CHECKED_IN_UNDEPLOYED_PROCESSES_VALIDATION_NAME, 
                                         null, bundle, null);
    }

}
