/*
 * Receives the WeChat login callback. onCreate builds an IWXAPI for WechatHelper's app id and
 * hands the launching intent to it, and onNewIntent does the same for later intents. The API
 * dispatches to onReq or onResp, and onResp turns the response into a single success-or-failure
 * result. Every path ends in notifyLoginResult followed by finish. A successful login needs error
 * code OK, the auth command type, a SendAuth.Resp, state "login" and a non-empty code, which is
 * passed on as the result. The listener is read from WechatHelper's static field and cleared
 * before use, so each login request is answered at most once.
 */
package com.pn.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.activitys.BaseActivity;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    final String TAG = "PnSDK BaseWXEntryActivity";
    /**
     * Static, so one value is shared by every instance of this activity; each onCreate replaces
     * it, and a failed creation leaves whatever value it already held.
     */
    private static IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PnLog.d(TAG, "onCreate");

        // 创建微信API
        try {
            api = WXAPIFactory.createWXAPI(this, WechatHelper.getAppId(), false);
        } catch (Throwable e) {
            PnLog.e(TAG, "创建微信API异常");
            e.printStackTrace();
        }

        handleWechatIntent(getIntent());
    }

    public void onReq(BaseReq baseReq) {
        PnLog.d(TAG, "**--onReq()--**");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PnLog.d(TAG, "onNewIntent");
        // setIntent keeps getIntent in step with the intent being handled, so later reads see the
        // newest callback.
        setIntent(intent);
        handleWechatIntent(intent);
    }

    private void handleWechatIntent(Intent intent) {
        if (api == null) {
            PnLog.e(TAG, "微信API为空，无法处理回调");
            notifyLoginResult(false, "");
            finish();
            return;
        }

        try {
            // A false return means the intent was not dispatched, so the failure is reported and
            // the activity closes here instead of in onResp.
            if (!api.handleIntent(intent, this)) {
                PnLog.e(TAG, "微信回调Intent未被处理");
                notifyLoginResult(false, "");
                finish();
            }
        } catch (Throwable e) {
            PnLog.e(TAG, "处理微信回调Intent异常");
            e.printStackTrace();
            notifyLoginResult(false, "");
            finish();
        }
    }

    // 微信返回结果回调
    public void onResp(BaseResp response) {
        PnLog.d(TAG, "**--onResp()--**");
        if (response == null) {
            PnLog.e(TAG, "BaseWXEntryActivity>> onResp()>>  response is null");
            notifyLoginResult(false, "");
            finish();
            return;
        }


        String msg = "";
        // Only the three listed codes get a user-facing message; any other non-OK code leaves msg
        // empty, so it fails without a shown message.
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "取消微信登录";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = "拒绝微信登录";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                msg = "微信不支持";
                break;
        }

        PnLog.d(TAG, "BaseWXEntryActivity>> onResp()>>  " + msg + ", type=" + response.getType());
        if (response.errCode != BaseResp.ErrCode.ERR_OK) {
            PnLog.e(TAG, "BaseWXEntryActivity>> onResp()>>  微信登录失败，errCode=" + response.errCode);
            // 显示错误消息
            if (!TextUtils.isEmpty(msg)) {
                PnMessage.showMessage(this, msg);
            }
            notifyLoginResult(false, "");
            finish();
            return;
        }

        PnLog.d(TAG, "BaseWXEntryActivity>> onResp()>>  " + msg + ", type=" + response.getType());
        if (response.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            PnLog.d(TAG, "BaseWXEntryActivity>> onResp()>>  通过code获取access_token --start--");
            if (!(response instanceof SendAuth.Resp)) {
                PnLog.e(TAG, "BaseWXEntryActivity>> onResp()>>  微信登录返回类型错误");
                notifyLoginResult(false, "");
                finish();
                return;
            }

            SendAuth.Resp sendAuthResp = (SendAuth.Resp) response;
            // Success needs state "login" and a non-empty code: a response with state "login" and
            // code "abc" reports success with "abc", while a blank code or another state reports
            // failure.
            String code = sendAuthResp.code; // 获取微信传回的code
            PnLog.d(TAG, "BaseWXEntryActivity>> onResp()>>  " + msg + ", type=" + response.getType() + " code: " + code);
            // 校验回调中的state，并确认code不为空
            if ("login".equals(sendAuthResp.state) && !TextUtils.isEmpty(code)) {
                PnLog.d(TAG, "BaseWXEntryActivity callback，requestLogin...");
                notifyLoginResult(true, code);
            } else {
                PnLog.e(TAG, "BaseWXEntryActivity>> onResp()>>  微信登录code为空或state不匹配");
                notifyLoginResult(false, "");
            }
        } else {
            PnLog.e(TAG, "BaseWXEntryActivity>> onResp()>>  微信登录返回类型错误，type=" + response.getType());
            notifyLoginResult(false, "");
        }

        // 结束Activity
        PnLog.d(TAG, "BaseWXEntryActivity finish()");
        finish();
    }

    private void notifyLoginResult(boolean success, String code) {
        // Reading and then nulling the shared field makes a second call, such as one from
        // onNewIntent, a no-op. Success passes the WeChat code and empty strings for the other
        // three arguments.
        ILoginListener listener = WechatHelper.wechatLoginListener;
        // 获取后清空，避免重复回调
        WechatHelper.wechatLoginListener = null;
        if (listener != null) {
            PnLog.d(TAG, "WechatHelper.wechatLoginListener onLoginResult");
            listener.onLoginResult(success, code, "", "", "");
        }
    }


}
