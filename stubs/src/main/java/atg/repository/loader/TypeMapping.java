// Stand-in for the host platform's TypeMapping: how the loader maps a file to a repository item type.
package atg.repository.loader;

public interface TypeMapping {
}
