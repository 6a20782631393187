/*
 * Wraps the platform class android.telephony.MSimSmsManager, which is found by reflection, behind
 * the ISmsManager interface. The constructor gets an ISmsManager from the inherited createProxy
 * and stores the object from its getDefault in the inherited manager field. Construction throws
 * when the class cannot be found or getDefault returns null, so any built instance has a non-null
 * manager. getImp hands callers the proxy for the ICC message and subscription calls.
 */
package com.jallanex.security.imp;

import android.content.Context;
import android.telephony.SmsMessage;

import com.jallanex.security.compat.ReflectUtil;
import com.jallanex.security.compat.SmsManagerBase;

import java.util.ArrayList;

public class MSimSmsManagerImp extends SmsManagerBase {

    public interface ISmsManager {
        ArrayList<SmsMessage> getAllMessagesFromIcc(int subscription);

        boolean updateMessageOnIcc(int messageIndex, int newStatus,
                                   byte[] pdu, int subscription);

        int getPreferredSmsSubscription();

        Object getDefault();
    }

    private ISmsManager smsManager = null;

    public MSimSmsManagerImp(Context context) throws Exception {

        Class<?> msmClass = ReflectUtil.findClass("android.telephony.MSimSmsManager");
        if (msmClass == null) {
            throw new Exception("can't android.telephony.MSimSmsManager.");
        }

        // The null third argument is passed to createProxy as is; getDefault is then called
        // through the returned proxy.
        smsManager = (ISmsManager) createProxy(ISmsManager.class, msmClass, null);
        manager = smsManager.getDefault();
        if (manager == null) {
            throw new Exception("can't getDefault.");
        }
    }

    public ISmsManager getImp() {
        return smsManager;
    }
}
