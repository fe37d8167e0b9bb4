/*
 * Checks that a deployment server is configured and that its topology manager does not report the
 * primary as out of date. The check runs between becomeTheSuperDood and becomeNOTTheSuperDood. It
 * adds at most one error, and subclasses call it first before their own checks.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Validates that the deployment server is available and that its topology is up to date.
 */
public class DeploymentServerPrevalidation implements Prevalidation
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/DeploymentServerPrevalidation.java#3 $$Change: 1174377 $";

  /**
   * Validation method.
   */
  public PrevalidationResult validate(long pTimestamp)
  {
    PrevalidationResultImpl result = new PrevalidationResultImpl(this);
    try
    {
      // The paired call in the finally block runs even when the topology lookup throws.
      atg.deployment.server.SecurityManager.becomeTheSuperDood();

      PublishingConfiguration publishingConfiguration = PublishingConfiguration.getPublishingConfiguration();
      // The checks are exclusive: a missing server gives the availability error, and the topology
      // test runs only when a server exists.
      if (publishingConfiguration == null || publishingConfiguration.getDeploymentServer() == null)
        result.addError(MessageConstants.RESOURCE_NAME,
                        MessageConstants.ERR_DEPLOYMENT_SERVER_NOT_AVAILABLE,
                        null,
                        null);
      else if (publishingConfiguration.getDeploymentServer() != null
               && publishingConfiguration.getDeploymentServer()
                 .getTopologyManager()
                 .isPrimaryOutOfDate())
        result.addError(MessageConstants.RESOURCE_NAME,
                        MessageConstants.ERR_DEPLOYMENT_TOPOLOGY_NOT_UPTODATE,
                        null,
                        null);
    } catch (Throwable ex)
    {
      // Failures are recorded as the validation exception instead of being thrown.
      result.setValidationException(new ValidationException(ex));
    } finally
    {
      atg.deployment.server.SecurityManager.becomeNOTTheSuperDood();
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
      .getMsgResource(MessageConstants.MSG_DEPLOYMENT_SERVER_AVAILABLE_VALIDATION,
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
    return ResourceUtils.getMsgResource(MessageConstants.MSG_DEPLOYMENT_SERVER_AVAILABLE_VALIDATION_NAME,
                                        null,
                                        bundle,
                                        null);
  }
}
