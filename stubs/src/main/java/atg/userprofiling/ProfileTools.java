// Stand-in for the host platform's ProfileTools: reads profiles ("user" items) of the profile repository.
package atg.userprofiling;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class ProfileTools extends GenericService {
  private Repository mProfileRepository;
  private PropertyManager mPropertyManager = new PropertyManager();
  private String mDefaultProfileType = "user";

  public Repository getProfileRepository() { return mProfileRepository; }
  public void setProfileRepository(Repository pRepository) { mProfileRepository = pRepository; }

  public PropertyManager getPropertyManager() { return mPropertyManager; }
  public void setPropertyManager(PropertyManager pManager) { mPropertyManager = pManager; }

  public String getDefaultProfileType() { return mDefaultProfileType; }
  public void setDefaultProfileType(String pType) { mDefaultProfileType = pType; }

  /**
   * The profile (of the default type) whose login property is pLogin, or null; with a password,
   * only when its "password" property matches too.
   */
  public RepositoryItem getItem(String pLogin, String pPassword) {
    try {
      atg.repository.RepositoryView view = mProfileRepository.getView(mDefaultProfileType);
      atg.repository.QueryBuilder qb = view.getQueryBuilder();
      RepositoryItem[] items = view.executeQuery(qb.createComparisonQuery(
        qb.createPropertyQueryExpression(mPropertyManager.getLoginPropertyName()),
        qb.createConstantQueryExpression(pLogin), atg.repository.QueryBuilder.EQUALS));
      for (int i = 0; items != null && i < items.length; i++)
        if (pPassword == null || pPassword.equals(items[i].getPropertyValue("password")))
          return items[i];
      return null;
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) logError(exc);
      return null;
    }
  }
}
