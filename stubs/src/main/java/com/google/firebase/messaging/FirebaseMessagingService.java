// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging), which no registry here serves as a jar.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of the app's FCM service. FirebaseMessaging starts it with action ACTION in the app's own package
 * (the manifest must declare the subclass for that action); each start carries a data message or a new
 * token, handed to onMessageReceived or onNewToken.
 */
public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.messaging.standin.EVENT";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_TOKEN = "token";

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (intent != null && intent.hasExtra(EXTRA_DATA)) {
            Serializable data = intent.getSerializableExtra(EXTRA_DATA);
            onMessageReceived(new RemoteMessage((Map<String, String>) data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
