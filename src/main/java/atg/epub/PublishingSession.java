package atg.epub;

import atg.security.User;

/**
 * The state of one publishing workflow session: its id, the user it runs as, its process and the
 * workspace of that process's project.
 */
public class PublishingSession {
    private String mSessionId;
    private User mUser;
    private Object mProcess;
    private Object mWorkspace;

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String pSessionId) {
        mSessionId = pSessionId;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User pUser) {
        mUser = pUser;
    }

    public Object getProcess() {
        return mProcess;
    }

    public void setProcess(Object pProcess) {
        mProcess = pProcess;
    }

    public Object getWorkspace() {
        return mWorkspace;
    }

    public void setWorkspace(Object pWorkspace) {
        mWorkspace = pWorkspace;
    }
}
