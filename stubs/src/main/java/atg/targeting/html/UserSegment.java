// Stand-in for the host platform's user segment (profile group) component: the profiles of a repository view
// matching a rule string.
package atg.targeting.html;

import atg.nucleus.GenericService;
import atg.repository.Repository;

public class UserSegment extends GenericService {
  private Repository mRepository;
  private String mRepositoryViewName;
  private String mRules;

  public void setRepository(Repository pRepository) { mRepository = pRepository; }
  public Repository getRepository() { return mRepository; }
  public void setRepositoryViewName(String pName) { mRepositoryViewName = pName; }
  public String getRepositoryViewName() { return mRepositoryViewName; }
  public void setRules(String pRules) { mRules = pRules; }
  public String getRules() { return mRules; }
}
