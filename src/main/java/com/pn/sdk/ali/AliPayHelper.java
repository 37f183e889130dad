/*
 * Runs an Alipay payment for an order string on a background thread and handles the outcome back
 * on the UI thread. aliPay URL-decodes the order string once, up front, so that getAmountOrderInfo
 * can later read total_amount out of its biz_content JSON; the payV2 call itself receives the
 * order string exactly as it was passed in. When the status equals "9000" and a product is given,
 * the amount is reported to DataHelper, a payment-end broadcast carries the product's IDs, and the
 * product's listener hears success. Any other status calls the listener's onCancel and sends a
 * broadcast that carries only the order ID.
 */
package com.pn.sdk.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pn.sdk.api.Api;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.CometUtility;
import com.pn.sdk.utils.PnLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayHelper {
    private static final String TAG = "PnSDK AliPayHelper";

    /**
     * The activity is used twice: PayTask is built from it, and its runOnUiThread receives the
     * result. A null product means the outcome is only logged.
     */
    public static void aliPay(final Activity activity, String orderInfo, final PnProduct product) {
        PnLog.d("PnSDK AliPayHelper", "阿里支付");

        // The decoded copy is captured by the inner runnables and used only for amount extraction,
        // never for the payment request.
        final String decodeOrderInfo = CometUtility.urldecode(orderInfo);
        PnLog.i_permission("PnSDK AliPayHelper", "阿里支付>> decodeOrderInfo: " + decodeOrderInfo);
        PnLog.i_permission("PnSDK AliPayHelper", "阿里支付>> orderInfo: " + orderInfo);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PnLog.d(TAG, "阿里支付>> 开始执行阿里支付");
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment UI returns a result, which is why it runs on the
                // worker thread started below.
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                PnLog.d(TAG, "阿里支付>> payV2 result: " + result.toString());

                // Result handling is posted back to the main thread, so the listener callbacks and
                // broadcasts never run on the payment worker.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AliPayResult payResult = new AliPayResult(result);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            PnLog.v(TAG, "阿里支付>> 支付成功！结果: " + payResult);
                            // With a null product, success is only logged: there is no amount
                            // report, no broadcast and no listener call.
                            if (product != null) {
                                // 使用 orderInfo 获取支付金额
                                String amount = getAmountOrderInfo(decodeOrderInfo);
                                // 上报支付成功
                                DataHelper.paymentSuccess(activity, product.mProductID, Float.valueOf(amount), product.mOrderId, "CNY", "alipay", "");
                                PnLog.i(TAG, "支付宝支付成功，发送广播");
                                // On success the order ID fills both the third and fourth
                                // broadcast arguments; the failure path below passes empty strings
                                // for everything except the third.
                                Api.getInstance().sendPaymentEndBroadcast(product.mProductID, product.mNonce, product.mOrderId, product.mOrderId);
                                product.mAliListener.onPaymentSuccess();
                            }
                        } else {
                            PnLog.e(TAG, "阿里支付>> 支付失败！" + payResult);
                            if (product != null) {
                                product.mAliListener.onCancel();
                                PnLog.e(TAG, "支付宝支付失败，发送广播");
                                Api.getInstance().sendPaymentEndBroadcast("", "", product.mOrderId, "");
                            }
                        }
                    }
                });
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        PnLog.d(TAG, "阿里支付>> 执行任务");
        // Each call starts its own worker thread, so the caller returns before the payment UI
        // produces a result.
        payThread.start();
    }

    /**
     * Example: for "app_id=1&biz_content={"total_amount":"6.00"}&sign=x", splitting on "&" finds
     * the biz_content pair, splitting that on "=" puts the JSON at index 1, and "6.00" is
     * returned. Empty input, a missing key or a JSON parse error all give "".
     */
    private static String getAmountOrderInfo(String orderInfo) {
        PnLog.v(TAG, "获取订单金额");

        if (TextUtils.isEmpty(orderInfo)) {
            PnLog.d(TAG, "获取订单金额>> orderInfo is empty!");
            return "";
        }

        String amount = "";
        // Both substrings must appear somewhere in the string before any splitting is attempted;
        // otherwise the method returns "" straight away.
        if (orderInfo.contains("total_amount") && orderInfo.contains("biz_content")) {
            String[] infos = orderInfo.split("&");
            if (null == infos) {
                PnLog.d(TAG, "获取订单金额>> infos is null!");
                return "";
            }

            for (int i = 0; i < infos.length; i++) {
                PnLog.d(TAG, "获取订单金额>> infos[" + i + "]" + infos[i]);
                // The first pair that mentions biz_content ends the search, whether or not its
                // JSON parsed.
                if (infos[i].contains("biz_content")) {
                    String[] contents = infos[i].split("=");
                    if (null != contents) {
                        try {
                            String biz_content = contents[1];
                            PnLog.d(TAG, "获取订单金额>> biz_content: " + biz_content);
                            JSONObject jObject = new JSONObject(biz_content);
                            amount = jObject.getString("total_amount");
                            PnLog.d(TAG, "获取订单金额>> total_amount: " + amount);
                        } catch (JSONException e) {
                            PnLog.d(TAG, "获取订单金额>> get total_amount error");
                            e.printStackTrace();
                        }
                    }
                    return amount;
                }
            }
            PnLog.d(TAG, "获取订单金额>> end");
        } else {
            PnLog.d(TAG, "获取订单金额>> 订单信息 不包含金额");
        }
        return amount;
    }
}
