// Stand-in for the host platform's ManagedElement: anything the version manager names by a URI.
package atg.versionmanager;

public interface ManagedElement {
  VersionManagerURI getURI();
}
