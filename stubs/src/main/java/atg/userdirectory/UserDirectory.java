// Stand-in for the host platform's UserDirectory: finds users and roles.
package atg.userdirectory;

public interface UserDirectory {
  String getUserDirectoryName();
  User findUserByPrimaryKey(String pPrimaryKey);
  User findUserByPrimaryKey(Object pPrimaryKey);
  User findUserByLogin(String pLogin);
  Role getRoleByPath(String pPath);
}
