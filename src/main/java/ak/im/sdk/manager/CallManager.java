package ak.im.sdk.manager;

import ak.im.module.User;

/**
 * Keeps the peer of the audio or video call going on in this app: set when a call starts, cleared
 * (null) when it ends. While it is set, the home screen keeps the back key from sending the app
 * to the background.
 */
public class CallManager {

    private volatile User mCurrentCallUser;

    private CallManager() {
    }

    private static class InstanceHolder {
        private static final CallManager instance = new CallManager();
    }

    public static CallManager getInstance() {
        return InstanceHolder.instance;
    }

    public User getmCurrentCallUser() {
        return mCurrentCallUser;
    }

    public void setmCurrentCallUser(User user) {
        mCurrentCallUser = user;
    }
}
