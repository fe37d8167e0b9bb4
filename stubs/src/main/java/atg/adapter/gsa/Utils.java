// Stand-in for the host platform's GSA Utils: reaches the plain repository behind a secured one.
package atg.adapter.gsa;

import atg.adapter.secure.GenericSecuredRepository;
import atg.repository.Repository;

public class Utils {
  /** The repository behind a secured repository (through every layer), or the repository itself. */
  public static Repository unwrapSecuredRepository(Repository pRepository) {
    Repository repository = pRepository;
    while (repository instanceof GenericSecuredRepository && ((GenericSecuredRepository)repository).getRepository() != null)
      repository = ((GenericSecuredRepository)repository).getRepository();
    return repository;
  }
}
