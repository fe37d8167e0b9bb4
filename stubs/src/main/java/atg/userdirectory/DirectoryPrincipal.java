// Stand-in for the host platform's DirectoryPrincipal: a user, role or organization of a user directory.
package atg.userdirectory;

public interface DirectoryPrincipal {
  String getName();
  String getPrimaryKey();
  UserDirectory getUserDirectory();
}
