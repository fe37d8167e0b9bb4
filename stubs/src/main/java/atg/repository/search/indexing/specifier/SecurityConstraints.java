// Stand-in for the host platform's SecurityConstraints: the access rules an indexed value carries (passed through here).
package atg.repository.search.indexing.specifier;

public class SecurityConstraints {
}
