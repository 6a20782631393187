/*
 * Pushes an unread count to the launcher icon badge, and only clearing it (count 0) is offered to
 * callers through the singleton. setBadgeCount first finds the app's launcher activity, then tries
 * the launcher provider call and after it always sends the common broadcast, so a device that
 * keeps one of the two mechanisms still gets the new count.
 */
package ak.im.sdk.manager;

import ak.im.utils.Log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The unread count on the launcher icon. Launchers that keep their own badge are told the new
 * count: Huawei/Honor through their launcher provider, the others through the common
 * BADGE_COUNT_UPDATE broadcast (Samsung, LG, Sony and others listen to it).
 */
public class BadgeManager {
    private static final String TAG = "BadgeManager";

    private BadgeManager() {
    }

    private static class InstanceHolder {
        private static final BadgeManager instance = new BadgeManager();
    }

    public static BadgeManager getSingleton() {
        return InstanceHolder.instance;
    }

    public void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }

    private void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        String pkg = context.getPackageName();
        // Both mechanisms need the launcher activity's class name; an app with no launcher entry
        // gets no badge update at all.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            Log.w(TAG, "no launcher activity, badge left");
            return;
        }
        try {
            Bundle extra = new Bundle();
            extra.putString("package", pkg);
            extra.putString("class", component.getClassName());
            extra.putInt("badgenumber", count);
            // On launchers without this provider the call throws; it is only logged, so the
            // broadcast below is still sent.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            Log.d(TAG, "no huawei launcher badge:" + e.getMessage());
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", pkg);
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
