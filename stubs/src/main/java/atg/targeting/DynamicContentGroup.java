// Stand-in for the host platform's DynamicContentGroup: a content group over a repository.
package atg.targeting;

public class DynamicContentGroup extends RepositoryItemGroupTargeter {
}
