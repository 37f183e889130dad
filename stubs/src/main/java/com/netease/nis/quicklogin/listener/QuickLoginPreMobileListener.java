// Stand-in for the Netease Yidun quick-login SDK (com.netease.nis.quicklogin), which no registry here serves.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
