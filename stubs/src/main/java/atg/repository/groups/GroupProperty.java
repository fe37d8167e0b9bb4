// Stand-in for the host platform's GroupProperty: a property telling whether an item is in a group.
package atg.repository.groups;

import atg.repository.RepositoryPropertyDescriptor;

public class GroupProperty extends RepositoryPropertyDescriptor {
  public GroupProperty(String pName) { super(pName, Boolean.class, null); }
}
