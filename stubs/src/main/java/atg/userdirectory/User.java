// Stand-in for the host platform's directory User: a user of a user directory.
package atg.userdirectory;

public interface User extends DirectoryPrincipal {
  String getLogin();
}
