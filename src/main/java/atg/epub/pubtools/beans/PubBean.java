package atg.epub.pubtools.beans;

import atg.epub.pubtools.service.PublishingService;
import atg.epub.pubtools.service.PublishingServiceFactory;

/**
 * Base of the publishing beans: gives them the publishing service that computes their derived
 * values.
 */
public class PubBean {
  public PublishingService getPublishingService() {
    return PublishingServiceFactory.getPublishingService();
  }
}
