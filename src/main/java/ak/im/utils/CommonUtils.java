/*
 * Collects stateless static helpers for an Android client: screen size and aspect ratio from the
 * default display, a blank-or-"null" string test, reachability and DNS lookups, starting
 * activities and services, resolving a content URI to a file path, and trimming a sequence number
 * to its low 32 bits. The launchActivity overloads that take a single extra wrap it in a Bundle
 * and call the Bundle form, and every activity launch except the Intent-taking
 * launchActivityForResult adds FLAG_ACTIVITY_NO_ANIMATION.
 */
package ak.im.utils;

import ak.application.AKApplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.net.InetAddress;

public class CommonUtils {

    /**
     * Keeps only the low 32 bits of a non-negative value by cutting its binary string; e.g. 2^32 +
     * 5 has 33 binary digits and the last 32 parse back to 5. Values with fewer than 32 digits,
     * negatives and anything that fails to parse come back unchanged, and a value with exactly 32
     * digits is re-parsed to itself.
     */
    public static long cut32Protobuf(long msn){
        try {
            if(msn>=0){
                String protoLastStr = Long.toBinaryString(msn);

                if(protoLastStr.length()>=32) {
                    Log.e("setLastMessageSeqNo","before is "+msn);
                    protoLastStr = protoLastStr.substring(protoLastStr.length() - 32);
                    msn = Long.parseLong(protoLastStr,2);
                    Log.e("setLastMessageSeqNo","after is "+msn);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("setLastMessageSeqNo","error is "+e.getMessage());
        }
        return msn;
    }
    /**
     * 获取屏幕的高度
     */
    public static int getHeightPixels(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    /**
     * 获取屏幕的宽高比
     */
    public static double getRatioPixel(Activity context) {
        // Divides in double arithmetic, e.g. 1080 by 1920 gives 0.5625.
        double width=getWidthPixels(context);
        double height=getHeightPixels(context);
        return width/height;
    }
    /**
     * 获取屏幕的宽度
     *
     * @param context 上下文
     * @return 返回屏幕的宽度
     */
    public static int getWidthPixels(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    /**
     * @desc 判断是否是国内环境.
     * @return boolean
     */
    public static boolean isChina() {
        // Returns true when the host is not reached within 3000 ms, and an IOException also yields
        // true, so only a successful reach returns false; the call can block for up to that
        // timeout.
        try {
            return !InetAddress.getByName("google.com")
                    .isReachable(3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * 判断某个字符串是否为空
     *
     * @param text source text
     * @return true is null, false is not null
     */
    public static boolean isNull(CharSequence text) {
        // Blank means null, empty after trimming, or equal to "null"; the last check matches only
        // a String argument, because String.equals rejects other CharSequence types. E.g. "  " and
        // "null" give true, while " null " gives false.
        return (text == null
                || "".equals(text.toString().trim()))
                || "null".equals(text) ;
    }


    /**
     * 启动activity
     */
    public static void launchActivity(Context context, Class<?> targetClass){
        Intent intent = new Intent(context, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * 启动activity并且携带参数
     */
    public static void launchActivity(Context context,Class<?> targetClass,Bundle parameter){
        Intent intent = new Intent(context, targetClass);
        intent.putExtras(parameter);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * 启动activity并且携带参数
     */
    public static void launchActivity(Context context,Class<?> targetClass,String parameterName,int parameterValue){
        Bundle bundle = new Bundle();
        bundle.putInt(parameterName,parameterValue);
        launchActivity(context,targetClass,bundle);
    }

    /**
     * 启动activity并且携带参数
     */
    public static void launchActivity(Context context,Class<?> targetClass,String parameterName,String parameterValue){
        Bundle bundle = new Bundle();
        bundle.putString(parameterName,parameterValue);
        launchActivity(context,targetClass,bundle);
    }
    public static void launchActivityForResult(Activity context,Class<?> targetClass,int requestCode){
        Intent intent = new Intent(context, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivityForResult(intent,requestCode);
    }
    public static void launchActivityForResult(Activity activity,Intent intent,int code){
        activity.startActivityForResult(intent,code);
    }
    /**
     * The context must be an Activity, since the result is requested through a cast; any other
     * Context throws ClassCastException.
     */
    public static void launchActivityForResult(Context context,Class<?> targetClazz,Bundle bundle,int code){
        Intent intent = new Intent(context, targetClazz);

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ((Activity)context).startActivityForResult(intent,code);
    }

    /**
     * start whatever kind of services.
     */
    public static void launchService(Context context,Class<?> serviceClazz){
        Intent intent = new Intent(context,serviceClazz);
        context.startService(intent);
    }

    public static void launchForegroundService(Context context,Class<?> serviceClazz){
        final Intent intent = new Intent(context,serviceClazz);
        // From API 26 (O) the start goes through startForegroundService, which obliges the service
        // to call startForeground soon after; older versions use startService.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        }else
            context.startService(intent);
    }
    /**
     * Does not call stopService: it sends a start intent carrying the action "stop_fg_service"
     * through the same version-dependent path, so the stop depends on how the service handles that
     * action.
     */
    public static void stopForegroundService(Context context,Class<?> serviceClazz){
        final Intent intent = new Intent(context,serviceClazz);
        intent.setAction("stop_fg_service");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        }else
            context.startService(intent);
    }
    public static void stopService(Context context,Class<?> serviceClazz){
        // Skips the stop when AKApplication reports, by canonical class name, that the service is
        // not running.
        if(AKApplication.isServiceRunning(serviceClazz.getCanonicalName())) {
            final Intent intent = new Intent(context, serviceClazz);
            context.stopService(intent);
        }
    }

    /**
     * Returns the textual form of every address the host resolves to, e.g. two strings for a name
     * with one IPv4 and one IPv6 record; any failure, such as an unknown host, returns null, and
     * the lookup blocks on DNS.
     */
    public static String[] parseHostGetIPAddress(String host){
        String[] ipAddresses = null;
        try {
            InetAddress[] allByName = InetAddress.getAllByName(host);
            if(allByName!=null&&allByName.length>0){
                ipAddresses = new String[allByName.length];
                for(int i = 0;i<allByName.length;i++){
                    InetAddress inetAddress = allByName[i];
                    ipAddresses[i] = inetAddress.getHostAddress();
                }
            }
        }catch (Exception e){
            Log.e("parseHostGetIPAddress","error is "+e.getMessage());
            e.printStackTrace();
            return null;
        }

        if(ipAddresses!=null){
            for(String ip:ipAddresses){
                Log.i("parseHostGetIPAddress","ip is "+ip);
            }
        }
        return ipAddresses;
    }
    /**
     * Returns the DATA column of the first row the query yields; the cursor is closed in the
     * finally block even when reading throws.
     */
    public static String query(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver()
                .query(contentUri, proj,  null, null, null);
        try {
            cursor.moveToNext();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            return path;
        } finally {
            cursor.close();
        }
    }
}
