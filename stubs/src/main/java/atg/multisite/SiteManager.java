// Stand-in for the host platform's SiteManager: knows the site repository and which of its item
// types are sites (touchpoints) and site groups (settings), and holds the sites as last loaded.
package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SiteManager extends GenericService {
  private Repository mSiteRepository;
  private Set<String> mAllTouchpointItemTypes = new LinkedHashSet<String>();
  private Set<String> mAllSiteGroupItemTypes = new LinkedHashSet<String>();

  public Repository getSiteRepository() { return mSiteRepository; }
  public void setSiteRepository(Repository pSiteRepository) { mSiteRepository = pSiteRepository; }

  public Set<String> getAllTouchpointItemTypes() { return Collections.unmodifiableSet(mAllTouchpointItemTypes); }
  public void setAllTouchpointItemTypes(Set<String> pTypes) { mAllTouchpointItemTypes = new LinkedHashSet<String>(pTypes); }

  /** The sites as last loaded (by the site-cache refresh on deployment). */
  public List<RepositoryItem> getSites() { return mSites; }
  public void setSites(List<RepositoryItem> pSites) { mSites = Collections.unmodifiableList(new ArrayList<RepositoryItem>(pSites)); }
  private List<RepositoryItem> mSites = Collections.emptyList();

  public Set<String> getAllSiteGroupItemTypes() { return Collections.unmodifiableSet(mAllSiteGroupItemTypes); }
  public void setAllSiteGroupItemTypes(Set<String> pTypes) { mAllSiteGroupItemTypes = new LinkedHashSet<String>(pTypes); }
}
