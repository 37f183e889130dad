// Stand-in for the Aliyun EMAS push SDK's vendor channel (com.alibaba.sdk.android.push.register): no vendor push
// service exists here, so registering only logs.
package com.alibaba.sdk.android.push.register;

import android.app.Application;
import android.util.Log;

public class MeizuRegister {
    public static void register(Application application, String appId, String appKey) {
        Log.d("MeizuRegister", "register: no vendor push service on this device");
    }
}
