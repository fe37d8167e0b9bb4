// Stand-in for the host platform's SecuredVersionRepositoryUtils: switches the secured repositories' access checks
// on and off for the current thread (on by default).
package atg.adapter.secure;

public class SecuredVersionRepositoryUtils {
  private static final ThreadLocal<Boolean> sDisabled = new ThreadLocal<Boolean>();

  public static void enableSecuredVersionRepositorySecurityCheck() {
    sDisabled.remove();
  }

  public static void disableSecuredVersionRepositorySecurityCheck() {
    sDisabled.set(Boolean.TRUE);
  }

  /** True while checks are on for this thread. */
  public static boolean checkSecuredVersionRepositorySecurity() {
    return sDisabled.get() == null;
  }
}
