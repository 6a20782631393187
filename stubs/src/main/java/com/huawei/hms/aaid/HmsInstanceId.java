// Stand-in for Huawei HMS Push's HmsInstanceId (com.huawei.hms.aaid), a vendor SDK no registry serves.
package com.huawei.hms.aaid;

import android.content.Context;

import standin.LocalPushToken;

/** No HMS service is reached: getToken returns a token generated once per install. */
public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        return LocalPushToken.get(context, "huawei");
    }
}
