/*
 * Static logging facade. d, e, i, w and v write the tag, the message and a label of level letter
 * plus thread to the LogBufferWriter buffer, but only when logLevel reaches the call's threshold:
 * e 1, w 2, i 3, d 4, v 5. debug bypasses the level and the buffer and writes to logcat with the
 * caller's line number and method name. json and xml go through PrettyLogger. Two-argument v also
 * drops BNL1/BNL2 messages while logged in and connected, or when configuration forbids them.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.sdk.manager.LogBufferWriter;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;

import logging.PrettyLogger;

public class Log {
    /**
     * Default 6 exceeds every threshold, so all buffered levels are written until setLogLevel
     * lowers it; for example, 2 keeps only e and w.
     */
    private static int logLevel = 6;

    private static String getThreadTag() {
        // Produces a label such as "12-main" (thread id, then thread name).
        return Thread.currentThread().getId() + "-" + Thread.currentThread().getName();
    }

    private static String buildCallerMessage(String message) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // Index is min(length, 5) - 1. A stack of 8 frames gives index 4, a stack of 3 gives index
        // 2, so short stacks never index past the end.
        int callerIndex = ste.length;
        if (callerIndex > 4) {
            callerIndex = 5;
        }
        callerIndex--;
        sb.append(ste[callerIndex].getLineNumber()).append(": ");
        sb.append(ste[callerIndex].getMethodName()).append("()__ ").append(message);
        return sb.toString();
    }

    public static void d(String tag, String msg) {
        if (logLevel >= 4)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg, "D-" + getThreadTag());
    }

    public static void debug(String tag, String msg) {
        // Ignores logLevel entirely, and output looks like "42: onCreate()__ msg" at logcat
        // verbose level.
        android.util.Log.v(tag, buildCallerMessage(msg));
    }

    public static void e(String tag, String msg) {
        if (logLevel >= 1)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg, "E-" + getThreadTag());
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void i(String tag, String msg) {
        if (logLevel >= 3)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg, "I-" + getThreadTag());
    }

    public static void json(String tag, String msg) {
        // A tag is passed to PrettyLogger only when one is given; json and xml ignore logLevel.
        if (null != tag) {
            PrettyLogger.t(tag);
        }
        PrettyLogger.json(msg);
    }

    public static void setLogLevel(int logLevel) {
        Log.logLevel = logLevel;
    }

    public static void v(String tag, String msg) {
        if (logLevel >= 5) {
            //如果是bn日志，则先查看系统是否登录，已登录则不输出
            if ("BNL1".equals(tag) || "BNL2".equals(tag)) {
                // The three checks short-circuit in order: logged in, connection effective, not BN
                // offline. If all three hold, the BN message is dropped before configuration is
                // consulted.
                if (AKApplication.isAppHadLogin() && XMPPConnectionManager.Companion.getInstance().isEffective() && !AKApplication.isBnOffLine()) { // 如果已经登录成功
                    return;
                }
                // When not fully online, BN messages are still dropped unless configuration allows
                // BN logging.
                if (!AKCAppConfiguration.instance.CanLogBn()) {
                    return;
                }
            }

            LogBufferWriter.getInstance().writeToBuffer(tag, msg, "V-" + getThreadTag());
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel >= 2)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg, "W-" + getThreadTag());
    }

    public static void xml(String tag, String xml) {
        if (null != tag) {
            PrettyLogger.t(tag);
        }
        PrettyLogger.xml(xml);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (logLevel >= 4)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg + tr, "D-" + getThreadTag());
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logLevel >= 1)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg + tr, "E-" + getThreadTag());
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (logLevel >= 3)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg + tr, "I-" + getThreadTag());
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logLevel >= 2)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg + tr, "W-" + getThreadTag());
    }

    public static void d(String tag, Throwable tr) {
        // The empty message means the buffered text is just the throwable's string form.
        d(tag, "", tr);
    }

    public static void e(String tag, Throwable tr) {
        e(tag, "", tr);

    }

    public static void i(String tag, Throwable tr) {
        i(tag, "", tr);
    }

    public static void w(String tag, Throwable tr) {
        w(tag, "", tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        // Unlike the two-argument v, this overload applies no BNL1/BNL2 filtering.
        if (logLevel >= 5)
            LogBufferWriter.getInstance().writeToBuffer(tag, msg + tr, "V-" + getThreadTag());
    }

    public static void v(String tag, Throwable tr) {
        v(tag, "", tr);
    }
}
