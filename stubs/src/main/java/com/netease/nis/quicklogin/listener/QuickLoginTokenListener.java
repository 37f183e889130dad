// Stand-in for the Netease Yidun quick-login SDK (com.netease.nis.quicklogin), which no registry here serves.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);
}
