// Stand-in for the host platform's site-cache refresh on deployment: a multisite deployment handler that,
// told of a deployment that changed sites or site groups, reloads the site manager's sites from the live
// site repository (the items of the site manager's site types) and logs the deployment id.
package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import java.util.ArrayList;
import java.util.List;

public class SiteCacheRefreshHandler extends GenericService implements MultisiteSnapshotDeploymentHandler {
  private SiteManager mSiteManager;
  private Repository mLiveSiteRepository;

  public SiteManager getSiteManager() { return mSiteManager; }
  public void setSiteManager(SiteManager pSiteManager) { mSiteManager = pSiteManager; }

  public Repository getLiveSiteRepository() { return mLiveSiteRepository; }
  public void setLiveSiteRepository(Repository pRepository) { mLiveSiteRepository = pRepository; }

  public void handleMultisiteChangeEvent(String pDeploymentId) {
    List<RepositoryItem> sites = new ArrayList<RepositoryItem>();
    try {
      for (String type : mSiteManager.getAllTouchpointItemTypes()) {
        RepositoryView view = mLiveSiteRepository.getView(type);
        RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
        for (int i = 0; items != null && i < items.length; i++)
          sites.add(items[i]);
      }
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Can't reload the sites after deployment " + pDeploymentId, exc);
      return;
    }
    mSiteManager.setSites(sites);
    if (isLoggingInfo())
      logInfo("Deployment " + pDeploymentId + " changed the sites: reloaded " + sites.size() + " sites from "
              + mLiveSiteRepository.getRepositoryName());
  }
}
