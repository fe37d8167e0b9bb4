// Stand-in for the host platform's SecurityPolicy: decides whether a user has a right on an object.
package atg.security;

public interface SecurityPolicy {
  /** Whether the user (null: the thread's) has the right on the object. */
  boolean hasAccess(Object pObject, User pUser, AccessRight pRight) throws SecurityException;
}
