// Stand-in for the host platform's ThreadSecurityManager: the user bound to the current thread.
package atg.security;

public class ThreadSecurityManager {
  private static final ThreadLocal sUser = new ThreadLocal();

  public static User currentUser() { return (User)sUser.get(); }

  /** Binds the user (null unbinds) and returns the one bound before. */
  public static User setThreadUser(User pUser) {
    User old = currentUser();
    if (pUser == null)
      sUser.remove();
    else
      sUser.set(pUser);
    return old;
  }

  public static void clearThreadUser() { sUser.remove(); }

  /** Runs the action as the user, then binds the previous user again. */
  public static Object doAs(User pUser, Action pAction) throws Exception {
    User old = setThreadUser(pUser);
    try {
      return pAction.run();
    }
    finally {
      setThreadUser(old);
    }
  }
}
