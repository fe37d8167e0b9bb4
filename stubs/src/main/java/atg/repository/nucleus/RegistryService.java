// Stand-in for the host platform's RegistryService: a component that lists other components.
package atg.repository.nucleus;

import atg.nucleus.GenericService;

public class RegistryService extends GenericService {
}
