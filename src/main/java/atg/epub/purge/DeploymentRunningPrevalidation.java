/*
 * Blocks purging while any target reports a current deployment. Each target of the deployment
 * server is asked for its current deployment. One error is added per busy target, and one per
 * target whose deployment cannot be read, so a single run can return several errors.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Validates if deployment to any target is currently running or not and it notices 
 * any of the target is currently being deployed to, it would generate an error. 
 */
public class DeploymentRunningPrevalidation implements Prevalidation
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/DeploymentRunningPrevalidation.java#3 $$Change: 1174377 $";

  /**
   * Validation method.
   */
  public PrevalidationResult validate(long pTimestamp)
  {
    PrevalidationResultImpl result = new PrevalidationResultImpl(this);
    try
    {
      PublishingConfiguration publishingConfiguration = PublishingConfiguration.getPublishingConfiguration();
      // A missing configuration or deployment server gives one error, and no targets are checked.
      if (publishingConfiguration == null || publishingConfiguration.getDeploymentServer() == null)
        result.addError(MessageConstants.RESOURCE_NAME,
                        MessageConstants.ERR_DEPLOYMENT_SERVER_NOT_AVAILABLE,
                        null,
                        null);
      else
      {
        DeploymentServer depServer = publishingConfiguration.getDeploymentServer();
        Target targets[] = depServer.getTargets();
        // All targets are examined even after an error. For example, two busy targets yield two
        // separate errors.
        for (int i = 0; targets != null && i < targets.length; i++)
        {
          Object deployment = null;
          try
          {
            deployment = targets[i].getCurrentDeployment();
          } catch (DeploymentException e)
          {
            // The loop moves on after this error, which carries the exception as its cause.
            // Because deployment stays null, that target never also gets the running-deployment
            // error.
            result.addError(MessageConstants.RESOURCE_NAME,
                            MessageConstants.ERR_READING_CURRENT_DEPLOYMENT,
                            new String[] {
                              targets[i].getName()
                            },
                            e);
          }
          // Any non-null current deployment counts as running; its contents are not inspected.
          if (deployment != null)
          {
            result.addError(MessageConstants.RESOURCE_NAME,
                            MessageConstants.ERR_CURRENT_DEPLOYMENT_FOUND,
                            new String[] {
                              targets[i].getName()
                            },
                            null);
          }
        }
      }
    } catch (Throwable ex)
    {
      // Unexpected failures become the validation exception. Errors already added for earlier
      // targets remain on the result.
      result.setValidationException(new ValidationException(ex));
    }

    return result;
  }

  /**
   * @see atg.epub.purge.Prevalidation#getDescription(Locale)
   */
  public String getDescription(Locale pLocale)
  {
    // Uses the purge resource bundle for the given locale, with no message arguments.
    ResourceBundle bundle =
      ResourceUtils.getBundle(MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils
      .getMsgResource(MessageConstants.MSG_CURRENT_DEPLOYMENT_EXIST_VALIDATION,
                      null,
                      bundle,
                      null);
  }

  /**
   * @see atg.epub.purge.Prevalidation#getName(Locale)
   */
  public String getName(Locale pLocale)
  {
    ResourceBundle bundle =
      ResourceUtils.getBundle(MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils.getMsgResource(MessageConstants.MSG_CURRENT_DEPLOYMENT_EXIST_VALIDATION_NAME,
                                        null,
                                        bundle,
                                        null);
  }
}
