package atg.epub.pubtools.service;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;

/**
 * PublishingServiceFactory is used to obtain the PublishingService component.
 *
 *
 **/
public class PublishingServiceFactory
{
  /**
   * Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/PublishingServiceFactory.java#3 $$Change: 1174377 $";

  /**
   * Returns the PublishingService.
   *
   * @param pRequest The request being serviced.  It is not used; the value
   * from {@link #getPublishingService()} is returned.
   * @return The PublishingService for this installation.
   **/
  public static PublishingService
    getPublishingService(DynamoHttpServletRequest pRequest)
  {
    // pRequest is ignored, so every request gets the same component.
    return getPublishingService();
  }

  /**
   * Returns the PublishingService for this installation.
   *
   * @return The PublishingService for this installation.
   **/
  public static PublishingService getPublishingService()
  {
    // The component is looked up by path on every call. The cast throws ClassCastException if the
    // component at that path does not implement PublishingService.
    return (PublishingService) Nucleus.getGlobalNucleus().
      resolveName("/atg/pubtools/service/PublishingService");
  }
};
