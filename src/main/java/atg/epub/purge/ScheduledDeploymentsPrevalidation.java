/*
 * Extends the deployment-server prevalidation so that it blocks a purge while any project checked
 * in at or before the purge timestamp is still part of a pending deployment. The parent check runs
 * first, and its result is returned unchanged if it failed. The method then takes the deployment
 * server from the publishing configuration, finds the qualifying projects and asks the server how
 * many pending deployments cover them. Any exception is stored on the result as a validation
 * exception, which also adds an error, so the result fails in that case.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * This validation checks for pending deployments that include any projects
 * checked in within the purge range.
 *
 **/
public class ScheduledDeploymentsPrevalidation
  extends DeploymentServerPrevalidation 
{
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/ScheduledDeploymentsPrevalidation.java#3 $$Change: 1174377 $";


  @Override
  public PrevalidationResult validate(long pTimestamp)
  {
    // The cast lets this method call addError and setValidationException. It sits outside the try
    // block, so a different result type from the parent would throw ClassCastException to the
    // caller.
    PrevalidationResultImpl result = (PrevalidationResultImpl) super.validate(pTimestamp);

    /* If the base validation failed, stop here. */
    if(!result.wasSuccess()) {
      return result;
    }

    try {
      /* Extract information about deployment server */
      PublishingConfiguration publishingConfiguration = PublishingConfiguration.getPublishingConfiguration();
      // A missing configuration or deployment server is reported as an ordinary error rather than
      // an exception, and the check ends there.
      if(publishingConfiguration == null || publishingConfiguration.getDeploymentServer() == null) {
        result.addError("atg.epub.purge.PurgingResources", "errDeploymentServerNoAvailable", null, null);
        return result;
      }
      DeploymentServer depServer = publishingConfiguration.getDeploymentServer();

      /* Find projects checked in on or before the purge time. */
      ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
      // The search is inclusive: a project checked in exactly at pTimestamp counts as inside the
      // purge range.
      Collection projectsInsidePurgeDate =
           projectHome.findCheckedInPriorToInclusive(new Timestamp(pTimestamp), 0, -1);
      // With no qualifying projects the deployment server is never queried, and the result stays
      // successful.
      if(!projectsInsidePurgeDate.isEmpty())
      {
        /* Are any of those projects included in a pending deployment? */
        Project[] projectsArray = (Project[]) projectsInsidePurgeDate.toArray(new Project[0]);
        int count = depServer.getCountOfPendingDeploymentsForProjects(DeploymentServer.getProjectIDs(projectsArray));
        // One error is added however many deployments match; a count of 3 still gives a single
        // message.
        if(count > 0) {
          result.addError("atg.epub.purge.PurgingResources", "errScheduledDeploymentsHoldingPurgeCandidateProjects", null, null);
        }
      }

    } catch(EJBException ex) {
      // setValidationException adds the generic unexpected-error message and stores the wrapped
      // exception. Every catch branch wraps the exception the same way, and the last branch also
      // catches errors that are not exceptions.
      result.setValidationException(new ValidationException(ex));
    } catch(FinderException ex) {
      result.setValidationException(new ValidationException(ex));
    } catch(DeploymentException ex) {
      result.setValidationException(new ValidationException(ex));
    } catch(Throwable ex) {
      result.setValidationException(new ValidationException(ex));
    }

    return result;
  }

  /**
   * The bundle is looked up on each call for the given locale, so the name and description follow
   * the caller's language.
   */
  public String getDescription(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgProjectsInScheduledDeploymentInPurgeRangeValidation", null, bundle, null);
  }

  public String getName(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgProjectsInScheduledDeploymentInPurgeRangeValidationName", null, bundle, null);
  }
}
