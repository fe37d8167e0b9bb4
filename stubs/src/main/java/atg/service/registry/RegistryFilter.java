// Stand-in for the host platform's RegistryFilter: chooses which registry objects a listing shows.
package atg.service.registry;

public interface RegistryFilter {
  boolean accept(RegistryTreeObject pObject);
}
