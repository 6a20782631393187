// Stand-in for the PKI client's Android settings (cn.com.talvevo.android.ida.util.ini.PKIConstant), a
// vendor class no registry serves: the context and the hard-key type, PIN and interface the
// client sets before it opens a key store.
package cn.com.talvevo.android.ida.util.ini;

import android.content.Context;

public class PKIConstant {

    private static Context androidContext;
    private static String jHardType;
    private static String jHardPassword;
    private static String jKeyInterface;

    public static void setAndroidContext(Context context) {
        androidContext = context;
    }

    public static Context getAndroidContext() {
        return androidContext;
    }

    public static void setJHardType(String type) {
        jHardType = type;
    }

    public static String getJHardType() {
        return jHardType;
    }

    public static void setJHardPassword(String password) {
        jHardPassword = password;
    }

    public static String getJHardPassword() {
        return jHardPassword;
    }

    public static void setJKeyInterface(String keyInterface) {
        jKeyInterface = keyInterface;
    }

    public static String getJKeyInterface() {
        return jKeyInterface;
    }
}
