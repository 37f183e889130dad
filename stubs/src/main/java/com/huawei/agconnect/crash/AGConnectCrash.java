// Stand-in for AppGallery Connect's com.huawei.agconnect.crash.AGConnectCrash (library not served
// here): keeps the user id that crash reports would carry; nothing is sent.
package com.huawei.agconnect.crash;

public class AGConnectCrash {
    private static final AGConnectCrash INSTANCE = new AGConnectCrash();
    private String userId;

    public static AGConnectCrash getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
