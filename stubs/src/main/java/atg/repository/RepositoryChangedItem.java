// Stand-in for the host platform's RepositoryChangedItem: the item a change event is about.
package atg.repository;

public interface RepositoryChangedItem extends RepositoryItem {
  /** The property's value before its last change (its value when it was never changed). */
  Object getOldPropertyValue(RepositoryPropertyDescriptor pProperty);
}
