package atg.deployment.server;

import atg.epub.PublishingConfiguration;
import atg.epub.security.PublishingSecurityPolicy;
import atg.repository.SecuredRepository;
import atg.security.Persona;
import atg.security.SecurityPolicy;
import atg.security.ThreadSecurityManager;
import atg.security.User;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Lets deployment code run as a given user on the current thread and then put back the user that
 * was there before.
 */
public class SecurityManager {
    //-----------------------------------
    // class constants
    //-----------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/SecurityManager.java#3 $$Change: 1174377 $";

    //-----------------------------------
    // class variables
    //-----------------------------------
    private static Hashtable mCurrentThreadUsers = new Hashtable ();
    /**
     * Both tables are keyed by Thread, so each thread's swap is independent. Hashtable
     * synchronizes the individual puts and removes.
     */
    private static Hashtable mOldThreadUsers = new Hashtable ();
    public static User       mSuperUser;

    //-----------------------------------
    // constructors
    //-----------------------------------
    public SecurityManager () { }

    //-----------------------------------
    // method: ClearThreadUser
    //-----------------------------------
    public static void clearThreadUser () {
        // Acts only when setThreadUser in this class set a user on this thread. Otherwise the
        // thread user is left untouched.
        if (mCurrentThreadUsers.get(Thread.currentThread()) != null) {
            // Aha, we have a user set for this thread
            // Clear the ThreadUser
            ThreadSecurityManager.clearThreadUser();
            // Each clear undoes the latest set on this thread, so nested pairs restore in turn.
            Stack oldUsers = (Stack) mOldThreadUsers.get(Thread.currentThread());
            User oldUser = (User) oldUsers.pop();
            if (oldUsers.isEmpty()) {
                mCurrentThreadUsers.remove(Thread.currentThread());
                mOldThreadUsers.remove(Thread.currentThread());
            }
            if (oldUser != null) {
                // Well ain't you lucky; previous user to reset!
                // Puts back the user who was active before setThreadUser ran. With none recorded,
                // the thread is left with no user.
                ThreadSecurityManager.setThreadUser(oldUser);
            }
        }
    }
    
    //-----------------------------------
    // method: SetThreadUser
    //-----------------------------------
    public static void setThreadUser (User user) {
        // A null user means "undo", the same as calling clearThreadUser.
        if (user != null) {
            // Remember the current user
            User oldUser = ThreadSecurityManager.currentUser();
            // Set the new one.
            ThreadSecurityManager.setThreadUser(user);
            mCurrentThreadUsers.put(Thread.currentThread(), user);
            // Each call pushes the user it replaces (null for none), so nested sets are undone
            // one level at a time.
            Stack oldUsers = (Stack) mOldThreadUsers.get(Thread.currentThread());
            if (oldUsers == null) {
                oldUsers = new Stack();
                mOldThreadUsers.put(Thread.currentThread(), oldUsers);
            }
            oldUsers.push(oldUser);
        } else {
            clearThreadUser();
        }
    }

    //-----------------------------------
    // method: getPublishingSuperAdmin
    //-----------------------------------
    public static User getPublishingSuperAdmin() {
        // The super-admin user is built once and cached in a static field. Every later call
        // returns that same object.
        if (mSuperUser==null) {
            PublishingConfiguration configuration = 
                PublishingConfiguration.getPublishingConfiguration();
            SecuredRepository repo = configuration.getSecuredPublishingRepository();
            SecurityPolicy policy = repo.getSecurityConfiguration().getSecurityPolicy();
                // The cast requires the secured repository's policy to be a
                // PublishingSecurityPolicy. Any other policy type throws ClassCastException.
                Persona superPersona = ((PublishingSecurityPolicy)policy).getSuperAdminPersona();
                User superUser = new User();
                if (superPersona == null) {
                    // Nothing is cached before this throw, so a later call tries the lookup again.
                    throw new IllegalStateException("Role '"+
                                                    ((PublishingSecurityPolicy)policy).getSuperAdminRole()+
                                                    "' was not found. Please make sure default Content Administration "+
                                                    "users and roles have been imported correctly.");
                } 
                superUser.addPersona (superPersona);
                mSuperUser = superUser;
        }
        return mSuperUser;
    }


    public static void becomeTheSuperDood() {
        // Must be paired with becomeNOTTheSuperDood on the same thread, so that the user active
        // before the call is restored.
        setThreadUser(getPublishingSuperAdmin());
    }
    
    public static void becomeNOTTheSuperDood() {
        clearThreadUser();
    }
    
}
