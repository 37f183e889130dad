/*
 * Wraps the WeChat OpenSDK for login and payment behind static methods that share one IWXAPI
 * instance. regToWx must run first, because it creates and registers that instance. Until it has,
 * requestWxLogin and sendPayReq report failure at once and isWXAppInstalled answers false. Both
 * request methods check that WeChat is installed, build an SDK request, send it, and keep the
 * caller's listener in a static field, so only one login listener and one payment listener are
 * held at a time. Any failure before or during sending becomes a listener callback rather than an
 * exception.
 */
package com.pn.sdk.wechat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录、支付辅助类。
 */
public class WechatHelper {

    private static final String TAG = "PnSDK WechatHelper";
    /**
     * 微信api
     */
    private static IWXAPI api;
    /**
     * 回调通知请求类型-登录
     */
    public static final String TYPE_LOGIN = "login";
    /**
     * 微信登录的回调
     */
    public static ILoginListener wechatLoginListener;
    /**
     * 微信支付结果回调
     */
    public static IWechatPaymentListener mWechatPayResultListener;

    /**
     * 获取appId
     */
    public static String getAppId() {
        // The id is read from the SDK configuration under the key wx_appid. A missing or empty
        // value is logged and returned as an empty string, and regToWx still goes on to register
        // with it.
        String appId = PnConfigParameterUtil.getConfig("wx_appid");

        if (TextUtils.isEmpty(appId)) {
            PnLog.d(TAG, "未配置微信");
            return "";
        }

        PnLog.d(TAG, "wx_appid:" + appId);
        return appId;
    }

    /**
     * 注册到微信
     */
    public static void regToWx(Context context) {
        // 通过appId，把你的应用注册到微信
        String appId = getAppId();
        // Any throwable from creating or registering is logged and swallowed. If creation itself
        // fails, api keeps its previous value, which is null on a first call, so later calls take
        // their api-is-null paths.
        try {
            PnLog.d(TAG, "注册到微信>> registerApp appId: " + appId);
            api = WXAPIFactory.createWXAPI(context, appId, false);
            api.registerApp(appId);
        } catch (Throwable e) {
            PnLog.e(TAG, "注册到微信>> 发生错误: ");
            e.printStackTrace();
        }


    }

    /**
     * 请求微信登录
     *
     * @param activity       页面
     * @param randomNonce    随机nonce
     * @param loginListener 微信登录返回
     */
    public static void requestWxLogin(final Activity activity, String randomNonce,
                                      ILoginListener loginListener) {
        // Without a listener there is nowhere to report the outcome, so the request is dropped
        // with only a log line.
        if (loginListener == null) {
            PnLog.e(TAG, "请求微信登录>> listener is null , return!");
            return;
        }

        // Reached when regToWx has not run or could not create the api; the listener gets a
        // failure with all four string values empty.
        if (api == null) {
            PnLog.e(TAG, "请求微信登录>> api is null , return!");
            loginListener.onLoginResult(false, "", "", "", "");
            return;
        }

        try {
            // The install check runs before the listener is stored, so a missing app reports
            // failure, shows the user a message and leaves wechatLoginListener untouched.
            if (!api.isWXAppInstalled()) {
                PnLog.e(TAG, "微信未安装, return!");
                PnMessage.showMessage(activity, "微信未安装!");
                loginListener.onLoginResult(false, "", "", "", "");

                return;
            }
            // The listener is stored before sending so it is in place before the request leaves; a
            // second login call overwrites any earlier listener.
            wechatLoginListener = loginListener;
            PnLog.d(TAG, "请求微信登录>> 实例化 SendAuth.Req");
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests the user-info scope, and the caller's nonce travels as
            // state so the reply can be matched to this request.
            req.scope = "snsapi_userinfo";
            req.state = randomNonce;
            boolean result = api.sendReq(req);
            PnLog.d(TAG, "请求微信登录>> 请求结果: " + result);

            // False means the request never reached WeChat, so the stored listener is cleared and
            // the failure is reported directly.
            if (!result) {
                wechatLoginListener = null;
                loginListener.onLoginResult(false, "", "", "", "");
            }

        } catch (Throwable e) {
            PnLog.e(TAG, "请求微信登录>> 发生错误：");
            e.printStackTrace();
            // Cleared here too, so a throw after storing the listener does not leave it held for a
            // reply that will not come.
            wechatLoginListener = null;
            loginListener.onLoginResult(false, "", "", "", "");

        }
    }

    /**
     * 发送微信支付的请求
     *
     * @param jSONWechatPayInfo 微信支付的payload
     * @param product           pn商品
     */
    public static void sendPayReq(String jSONWechatPayInfo, PnProduct product) {

        if (product == null) {
            PnLog.e(TAG, "发起微信支付>> product is null , return!");
            return;
        }
        // The listener is taken from the product before any check, so even the api-is-null path
        // can report through notifyWechatPayError.
        mWechatPayResultListener = product.mWeixinListener;

        if (api == null) {
            PnLog.e(TAG, "发起微信支付>> api is null , return!");
            notifyWechatPayError();
            return;
        }

        try {
            // A missing WeChat app is reported through onInstalled(false) instead of onError. The
            // field is cleared first so the listener is called at most once.
            if (!api.isWXAppInstalled()) {
                IWechatPaymentListener listener = mWechatPayResultListener;
                mWechatPayResultListener = null;
                if (listener != null) {
                    listener.onInstalled(false);
                }
                PnLog.d(TAG, "发起微信支付>> 微信未安装,return!");
                return;
            }
            //解析支付参数字符串
            PayReq request = new PayReq();
            try {
                // Each key is copied only when present, so absent keys leave that PayReq field
                // unset. Malformed JSON ends here with onError.
                JSONObject wechatPayInfo = new JSONObject(jSONWechatPayInfo);


                if (wechatPayInfo.has("appid")) {
                    request.appId = wechatPayInfo.getString("appid");
                }
                if (wechatPayInfo.has("partnerid")) {
                    request.partnerId = wechatPayInfo.getString("partnerid");
                }
                if (wechatPayInfo.has("prepayid")) {
                    request.prepayId = wechatPayInfo.getString("prepayid");
                }
                if (wechatPayInfo.has("package")) {
                    request.packageValue = wechatPayInfo.getString("package");
                } else {
                    request.packageValue = "Sign=WXPay";
                }
                if (wechatPayInfo.has("noncestr")) {
                    request.nonceStr = wechatPayInfo.getString("noncestr");
                }
                if (wechatPayInfo.has("timestamp")) {
                    request.timeStamp = wechatPayInfo.getString("timestamp");
                }
                if (wechatPayInfo.has("sign")) {
                    request.sign = wechatPayInfo.getString("sign");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyWechatPayError();
                return;
            }

            // Order details from the product are packed into a JSON string such as
            // {"productid":…,"orderid":…,"amount":…,"nonce":…} and sent as the request's extData.
            JSONObject extData = new JSONObject();
            try {
                extData.put("productid", product.mProductID);
                extData.put("orderid", product.mOrderId);
                extData.put("amount", product.mAmount);
                extData.put("nonce", product.mNonce);
            } catch (JSONException e) {
                e.printStackTrace();
                notifyWechatPayError();
                return;
            }

            request.extData = extData.toString();

            boolean result = api.sendReq(request);
            PnLog.d(TAG, "发起微信支付>> 发出请求，result: " + result + ", extData: " + request.extData);

            // On success the listener stays stored; only a failed send clears it and reports
            // onError.
            if (!result) {
                notifyWechatPayError();
            }
        } catch (Throwable e) {
            PnLog.e(TAG, "发起微信支付>> 发生错误：");
            e.printStackTrace();
            notifyWechatPayError();
        }

    }

    /**
     * 通知微信支付错误
     */
    private static void notifyWechatPayError() {
        // The field is read and cleared before the callback, so each stored listener gets at most
        // one error call. A new payment started from inside onError is not wiped by this clearing.
        IWechatPaymentListener listener = mWechatPayResultListener;
        mWechatPayResultListener = null;

        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * 微信是否安装
     *
     * @return 是安装微信
     */
    public static boolean isWXAppInstalled() {
        // Returns false when regToWx has not set up the api, and also when the SDK check throws,
        // since existWechat still holds its initial false then.
        if (api == null) {
            PnLog.e(TAG, "wechat api is null ,return false");
            return false;
        }

        boolean existWechat = false;
        try {
            PnLog.d(TAG, "检查微信是否安装:");
            existWechat = api.isWXAppInstalled();
            PnLog.d(TAG, "是否存在微信:" + existWechat);
            return existWechat;
        } catch (Throwable e) {
            PnLog.e(TAG, "检查微信是否安装发生错误：");
            e.printStackTrace();
            return existWechat;
        }

    }
}
