// Stand-in for the Aliyun EMAS push SDK (com.alibaba.sdk.android.push), which no registry here serves.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void setLogLevel(int logLevel);

    void setNotificationSmallIcon(int iconId);
}
