package ak.im.sdk.manager;

import ak.im.module.OnlineSession;
import ak.im.utils.Log;

import android.text.TextUtils;

import app.smack.DeleteDesktopSessionIq;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Desktop sessions of my account: builds them from the server's session list and deletes them
 * on the server (DeleteDesktopSessionIq).
 */
public class OnlineSessionFactory {
    private static final String TAG = "OnlineSessionFactory";

    private OnlineSessionFactory() {
    }

    private static class InstanceHolder {
        private static final OnlineSessionFactory instance = new OnlineSessionFactory();
    }

    public static OnlineSessionFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A desktop session from the server's list; its id is the desktop's resource ("x.desktop.win"),
     * with the device name, IP, app version and last login time (ms, as text) the lists show.
     */
    public OnlineSession generateOneSession(Akeychat.DesktopSession session) {
        if (session == null || TextUtils.isEmpty(session.getSessionid())) {
            return null;
        }
        OnlineSession s = new OnlineSession();
        s.setResource(session.getSessionid());
        s.setDevicename(session.getDevicename());
        s.setIp(session.getIp());
        s.setAppversion(session.getAppversion());
        s.setLastlogintime(String.valueOf(session.getLastlogintime()));
        return s;
    }

    /**
     * Deletes the sessions (ids separated by ','): "success" when the server accepted every one,
     * else the first error text, or "failed" when no answer came.
     */
    public String deleteDesktopSessions(String sessions) {
        if (TextUtils.isEmpty(sessions)) {
            return "failed";
        }
        for (String id : sessions.split(",")) {
            if (TextUtils.isEmpty(id.trim())) {
                continue;
            }
            try {
                Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new DeleteDesktopSessionIq(id.trim()));
                Akeychat.OpBaseResult result = reply instanceof DeleteDesktopSessionIq ? ((DeleteDesktopSessionIq) reply).getmResponse() : null;
                if (result == null) {
                    return "failed";
                }
                if (result.getReturnCode() != 0) {
                    return result.getDescription();
                }
            } catch (Exception e) {
                Log.w(TAG, "delete desktop session failed:" + e.getMessage());
                return "failed";
            }
        }
        return "success";
    }
}
