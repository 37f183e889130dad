// Stand-in for the Aliyun EMAS push SDK's vendor channel (com.alibaba.sdk.android.push.huawei): no vendor push
// service exists here, so registering only logs.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.d("HuaWeiRegister", "register: no vendor push service on this device");
    }
}
