// Stand-in for the pjsip (pjsua2) VoIP layer's VoIpManager (org.pjsip.pjsua2.app), native code no registry serves.
package org.pjsip.pjsua2.app;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import io.reactivex.Observable;

/**
 * VoIP is not available: there is never a current or three-way call, MCU video is not supported, the
 * conference member query fails, and calls are neither placed nor started (each request is logged). With no
 * call ever going on, the logout wish has nothing to wait for and is not kept.
 */
public class VoIpManager {
    private static final String TAG = "VoIpManager";
    private static final VoIpManager INSTANCE = new VoIpManager();

    private VoIpManager() {
    }

    public static VoIpManager getInstance() {
        return INSTANCE;
    }

    public static void setIsWantLogout(boolean want) {
    }

    public SipCall getmCurrentCall() {
        return null;
    }

    public SipCall getCurrentThreeTeeCall() {
        return null;
    }

    public boolean isSupportVideoMcu() {
        return false;
    }

    public Observable<ArrayList<String>> queryMCUMember(String callStr) {
        return Observable.error(new IllegalStateException("VoIP is not available"));
    }

    public void startCallActivity(String caller, String callStr, String callPurpose, int callType) {
        Log.w(TAG, "VoIP is not available, call " + callStr + " from " + caller + " not started");
    }

    public void launchAVConference(ArrayList<String> users, String roomName, boolean isVideo, boolean isGroup) {
        Log.w(TAG, "VoIP is not available, conference with " + users + " not launched");
    }

    public void handleVoIPPushMessage(JSONObject message) {
        Log.w(TAG, "VoIP is not available, push message dropped: " + message);
    }
}
