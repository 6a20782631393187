package ak.im.utils;

import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;

import org.pjsip.pjsua2.app.VoIpManager;

import java.util.ArrayList;

/**
 * Starts a call with one user through the VoIP layer: type 1 is a voice call, any other a video
 * call. While another call is going on none is started.
 */
public class CallLauncher {
    private static final String TAG = "CallLauncher";
    private final IBaseActivity host;
    private final User user;
    private final int type;

    public CallLauncher(IBaseActivity host, User user, int type) {
        this.host = host;
        this.user = user;
        this.type = type;
    }

    public void makeCall() {
        if (user == null) {
            Log.w(TAG, "no user to call");
            return;
        }
        if (VoIpManager.getInstance().getmCurrentCall() != null) {
            Log.w(TAG, "a call is going on, " + user.getJID() + " not called");
            host.showToast(carrot.chat.com.R.string.rest_a_call_busy);
            return;
        }
        ArrayList<String> users = new ArrayList<>();
        users.add(user.getJID());
        VoIpManager.getInstance().launchAVConference(users, user.getName(), type != 1, false);
    }
}
