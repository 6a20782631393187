// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging), which no registry here serves as a jar.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

import standin.LocalPushToken;

/**
 * No FCM service is reached. getToken completes with a token generated once per install (it fails when
 * FirebaseApp was not initialized). deliverMessage is how a test or a run hands a data message to the app's
 * FirebaseMessagingService.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        Task<String> task = new Task<>();
        try {
            task.complete(LocalPushToken.get(FirebaseApp.getInstance().getApplicationContext(), "fcm"), null);
        } catch (IllegalStateException e) {
            task.complete(null, e);
        }
        return task;
    }

    public void deliverMessage(Context context, Map<String, String> data) {
        context.startService(new Intent(FirebaseMessagingService.ACTION).setPackage(context.getPackageName())
                .putExtra(FirebaseMessagingService.EXTRA_DATA, new HashMap<>(data)));
    }
}
