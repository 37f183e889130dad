/*
 * Receives the WeChat payment callback. onCreate and onNewIntent build an IWXAPI and pass each
 * intent to it, and it dispatches to onResp. onResp checks that the response is a pay command and
 * takes and clears the static payment listener from WechatHelper. By error code, it then tells the
 * listener of success, cancel or error and always sends a payment-end broadcast through Api. On
 * success it also parses the PayResp extData JSON and reports product, order and amount through
 * DataHelper.paymentSuccess. Every path finishes the activity, and the listener is cleared before
 * any call, so each payment gets at most one result.
 */
package com.pn.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.pn.sdk.activitys.BaseActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wechat.IWechatPaymentListener;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    final String TAG = "PnSDK BaseWXPayEntryActivity";
    /**
     * An instance field, unlike the login activity's static one, so each instance creates its own;
     * a failed creation leaves it null, which handleWechatIntent reports as an error.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PnLog.d(TAG, "onCreate");

        // 创建微信API
        try {
            api = WXAPIFactory.createWXAPI(this, WechatHelper.getAppId(), false);
        } catch (Throwable e) {
            PnLog.e(TAG, "创建微信支付API异常");
            e.printStackTrace();
        }

        handleWechatIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PnLog.d(TAG, "onCreate");
        setIntent(intent);
        handleWechatIntent(intent);
    }

    private void handleWechatIntent(Intent intent) {
        if (api == null) {
            PnLog.e(TAG, "微信支付API为空，无法处理回调");
            notifyPaymentError();
            finish();
            return;
        }
        try {
            if (!api.handleIntent(intent, this)) {
                PnLog.e(TAG, "微信支付回调Intent未被处理");
                notifyPaymentError();
                finish();
            }
        } catch (Throwable e) {
            PnLog.e(TAG, "处理微信支付回调Intent异常");
            e.printStackTrace();
            notifyPaymentError();
            finish();
        }
    }

    /**
     * Takes the listener and clears the static field before calling onError, so a later
     * notification for the same payment finds null and does nothing.
     */
    private void notifyPaymentError() {
        IWechatPaymentListener listener = WechatHelper.mWechatPayResultListener;
        WechatHelper.mWechatPayResultListener = null;
        if (listener != null) {
            listener.onError();
        }
    }

    public void onReq(BaseReq baseReq) {
        PnLog.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp response) {
        PnLog.d(TAG, "**--onResp()--**");
        if (response == null) {
            PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  response is null");
            notifyPaymentError();
            finish();
            return;
        }



        // Non-payment responses are reported as errors before the listener is taken, so
        // notifyPaymentError is what clears it on this path.
        if (response.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付返回类型错误，type=" + response.getType());
            notifyPaymentError();
            finish();
            return;
        }

        // 获取并清空支付结果监听，避免重复回调
        IWechatPaymentListener listener = WechatHelper.mWechatPayResultListener;
        WechatHelper.mWechatPayResultListener = null;
        // The listener was taken and cleared before this try, so an exception while handling the
        // result still leaves the field null, and the finally block closes the activity on every
        // path.
        try {
            int result = response.errCode;
            PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  onPayFinish,errCode=" + result);

            if (result == BaseResp.ErrCode.ERR_OK) {
                //微信支付正常返回 

                //微信支付成功，增加第三方统计
                PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付成功");
                // Declared outside the inner try so the success callback still gets whatever was
                // parsed, or an empty string when the response is not a PayResp or its extData
                // fails to parse.
                String productID = "";
                try {
                    if (response instanceof PayResp) {
                        PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付成功,增加第三方统计 start");
                        PayResp resp = (PayResp) response;
                        String data = resp.extData;
                        JSONObject object = new JSONObject(data);
                        PnLog.d(TAG, "wechat pay result: " + object.toString());
                        if (object.has("productid")) {
                            productID = object.getString("productid");
                        }
                        String orderId = "";
                        if (object.has("orderid")) {
                            orderId = object.getString("orderid");
                        }
                        // Read as a whole number from the JSON and stored as a float; a present
                        // value of 0 is raised to 0.01, while a missing key leaves it at 0. For
                        // example, {"amount": 6} reports 6.0 and {"amount": 0} reports 0.01.
                        float amount = 0;
                        if (object.has("amount")) {
                            amount = object.getInt("amount");
                            if (amount == 0) {
                                PnLog.d(TAG, "reset amount = 0.01");
                                amount = 0.01f;
                            }
                        }
                        String nonce = "";
                        if (object.has("nonce")) {
                            nonce = object.getString("nonce");
                        }

                        // Reports the purchase with the fixed strings "CNY" and "wechat" and an
                        // empty last argument; anything thrown here is caught by the inner catch,
                        // so it never blocks the listener call below.
                        DataHelper.paymentSuccess(
                                this,
                                productID,
                                amount,
                                orderId,
                                "CNY",
                                "wechat",
                                "");

                        PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  productId: " + productID + " orderId:" + orderId + " amount:" + amount);

                        PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付成功,增加第三方统计 end");
                    }
                } catch (Throwable e) {
                    PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付成功统计异常");
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onPaymentSuccess(productID);
                    PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付成功" + result);
                }
                // The broadcast follows the listener call on all three branches, so both the
                // receivers and the listener learn of the result.
                onPayBrodcast(response);

            } else if (result == BaseResp.ErrCode.ERR_USER_CANCEL) {
                //微信支付取消
                PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付取消，无需处理。发生场景：用户不支付了，点击取消，返回APP。");
                if (listener != null) {
                    listener.onCancel();
                    PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付取消" + result);
                }
                //取消和失败统一处理。
                onPayBrodcast(response);

            } else {
                //微信支付错误
                PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付失败，errCode=" + result);
                if (listener != null) {
                    PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付失败" + result);
                    listener.onError();
                }
                //取消和失败统一处理。
                onPayBrodcast(response);
            }

        } catch (Throwable e) {
            PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  处理微信支付结果异常");
            e.printStackTrace();

        } finally {
            finish();
        }
    }

    /**
     * Reparses extData on its own, apart from onResp; a response that is not a PayResp, or JSON
     * that fails to parse, leaves the ids empty, and the broadcast still goes out.
     */
    private void onPayBrodcast(BaseResp response) {
        //--成功和失败都发一个广播------
        PnLog.d(TAG, "微信支付结束，发送广播");
        String productId = "";
        String transactionId = "";
        String nonce = "";
        String orderId = "";
        if (response instanceof PayResp) {
            PayResp resp = (PayResp) response;
            transactionId = resp.transaction;
            String data = resp.extData;
            JSONObject object;
            try {
                object = new JSONObject(data);
                PnLog.d(TAG, "wechat pay result: " + object.toString());
                if (object.has("productid")) {
                    productId = object.getString("productid");
                }
                if (object.has("orderid")) {
                    orderId = object.getString("orderid");
                }
                if (object.has("nonce")) {
                    nonce = object.getString("nonce");
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        PnLog.d(TAG, "解析完成，发送广播");

        // Success passes the product, the nonce and the order id in both of the last two
        // positions; any other code sends only the order id, with empty strings elsewhere.
        if (response.errCode == BaseResp.ErrCode.ERR_OK) {
            Api.getInstance().sendPaymentEndBroadcast(
                    productId, nonce, orderId, orderId);

        } else {
            Api.getInstance().sendPaymentEndBroadcast("", "", orderId, "");

        }
    }

}
