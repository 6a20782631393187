package app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ak.im.module.User;

/**
 * Holds the application context for code that has no context of its own. The Application sets
 * it in onCreate, before anything else runs; until then get() and getResource() return null.
 */
public final class AppContextHolder {

    /** The action of the request that asks the core service to stop. */
    public static final String ACTION_STOP_SERVICE = "ak.im.ACTION_STOP_SERVICE";
    /** The core service, named by class so that this holder does not depend on it. */
    public static final String CORE_SERVICE_CLASS = "ak.im.service.AKCoreService";
    // Extras of the stop request: what the service clears and whether it restarts the app.
    public static final String EXTRA_CLEAR_NAME = "clear_name";
    public static final String EXTRA_CLEAR_PASSWORD = "clear_password";
    public static final String EXTRA_KILL_PROCESS = "kill_process";
    public static final String EXTRA_CLEAR_DATA = "clear_data";
    public static final String EXTRA_NEED_RESTART = "need_restart";

    private static final String TAG = "AppContextHolder";

    private static volatile Context context;

    private AppContextHolder() {
    }

    /**
     * Keeps the application context of the given context.
     */
    public static void set(Context c) {
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
    }

    public static Context get() {
        return context;
    }

    /**
     * The context to read resources (strings, colours) from; the application context.
     */
    public static Context getResource() {
        return context;
    }

    /**
     * Asks the core service to stop, neither clearing data nor restarting.
     */
    public static void sendStopService(boolean clearName, boolean clearPassword, boolean killProcess) {
        sendStopService(clearName, clearPassword, killProcess, false, false);
    }

    /**
     * Asks the core service to stop; the flags say what it clears (the stored user name, the
     * password, the user's data), whether it ends the process and whether the app restarts. A
     * refused start request (e.g. from the background) is only logged.
     */
    public static void sendStopService(boolean clearName, boolean clearPassword, boolean killProcess,
                                       boolean clearData, boolean needRestart) {
        Context c = context;
        Intent intent = new Intent(ACTION_STOP_SERVICE);
        intent.setClassName(c.getPackageName(), CORE_SERVICE_CLASS);
        intent.putExtra(EXTRA_CLEAR_NAME, clearName);
        intent.putExtra(EXTRA_CLEAR_PASSWORD, clearPassword);
        intent.putExtra(EXTRA_KILL_PROCESS, killProcess);
        intent.putExtra(EXTRA_CLEAR_DATA, clearData);
        intent.putExtra(EXTRA_NEED_RESTART, needRestart);
        try {
            c.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "stop service request failed: " + e.getMessage());
        }
    }

    /**
     * Broadcasts ActionRes.ACTION_REFRESH_USER for this user ("aim_user": its JID) so that the
     * screens showing it reload it; requestCode names the change ("request_code").
     */
    public static void sendRefreshUserInfo(User user, String requestCode) {
        Intent intent = new Intent(ActionRes.ACTION_REFRESH_USER);
        intent.putExtra("aim_user", user == null ? null : user.getJID());
        intent.putExtra("request_code", requestCode);
        context.sendBroadcast(intent);
    }
}
