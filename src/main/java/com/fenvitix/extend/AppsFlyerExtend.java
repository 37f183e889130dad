/*
 * Bridges AppsFlyer calls from the SDK plugin layer. Each public method takes a JSON parameter
 * string and a sequence id, calls the AppsFlyer library, and reports an INTLExtendResult with 1301
 * through IT.onPluginRetCallback, tagged with that sequence id. Without an activity the methods
 * report code 3; in logInvite and logEvent this check comes after JSON parsing. Invite links are
 * built asynchronously: generateInviteLinkUrl returns at once, and the link arrives later through
 * the generator's listener. That listener also reports the link parameters and the outcome as a
 * UADeeplink analytics event.
 */
package com.fenvitix.extend;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every call reads the current activity afresh through INTLSDK.getActivity().
 */
public class AppsFlyerExtend {


    /**
     * Only logs; no AppsFlyer setup happens here.
     */
    public AppsFlyerExtend(final String seqId) {

        INTLLog.i("[ " + seqId + "] AppsFlyerExtend initialize");

    }

    /**
     * Returns the AppsFlyer device id and also reports it in ret_msg_; paramsJson is not read. The
     * code is 3 when the id is empty, which covers a missing activity as well as an empty or null
     * id from the library.
     */
    public String getAppsFlyerUID(final String paramsJson, final String seqId) {
        INTLLog.i("[ " + seqId + "] AppsFlyerExtend getAppsFlyerUID");
        Activity activity = INTLSDK.getActivity();
        String appsFlyerUID = "";

        if (activity == null) {
            INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
        } else {
            appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        }

        // Turning null into an empty string keeps isEmpty from throwing and makes a null id report
        // code 3.
        appsFlyerUID = appsFlyerUID == null ? "" : appsFlyerUID;
        int errCode = appsFlyerUID.isEmpty() ? 3 : 0;
        INTLExtendResult intlExtendResult = new INTLExtendResult(1301, errCode, "AppsFlyer", "getAppsFlyerUID");
        intlExtendResult.ret_msg_ = appsFlyerUID;

        IT.onPluginRetCallback(1301, intlExtendResult, seqId);

        return appsFlyerUID;
    }

    /**
     * Always returns an empty string; the link itself is delivered later through the listener set
     * up in generateInviteUrl, tagged with the same seqId.
     */
    public String generateInviteLinkUrl(final String paramsJson, final String seqId) {

        INTLLog.i("[ " + seqId + "] AppsFlyerExtend generateInviteLinkUrl paramsJson : " + paramsJson);
        generateInviteUrl(paramsJson, seqId);

        return "";

    }

    /**
     * @param paramsJson:{"channel": appsflyer渠道名称,"referrerId":邀请人的guestId}
     * @return String
     */
    public String logInvite(final String paramsJson, final String seqId) {
        int errCode = 0;
        String channel = "";
        String referrerId = "";

        // The result echoes the raw input; code 11 when the JSON cannot be parsed, 3 without an
        // activity.
        INTLExtendResult intlExtendResult = new INTLExtendResult(1301, errCode, "AppsFlyer", "logInvite");
        intlExtendResult.ret_msg_ = paramsJson;

        INTLLog.i("[ " + seqId + "] AppsFlyerExtend logInvite paramsJson : " + paramsJson);
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            channel = jsonObject.optString("channel");//AppsFlyer渠道
            referrerId = jsonObject.optString("referrerId");//邀请人的guestId
        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
            intlExtendResult.ret_code_ = 11;
            IT.onPluginRetCallback(1301, intlExtendResult, seqId);
            return null;
        }
        // Only referrerId is passed as an extra value; optString gives an empty string when the
        // key is missing.
        HashMap<String, String> referrerIdMap = new HashMap<>();
        referrerIdMap.put("referrerId", referrerId);
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("logInvite error, INTLSDK.getActivity() is null");
            intlExtendResult.ret_code_ = 3;
            IT.onPluginRetCallback(1301, intlExtendResult, seqId);
            return null;
        }
        Context context = activity.getApplicationContext();
        ShareInviteHelper.logInvite(context, channel, referrerIdMap);

        // Success reports code 0 with the input echoed back; the method returns null on every
        // path.
        IT.onPluginRetCallback(1301, intlExtendResult, seqId);

        return null;
    }

    /**
     * Logs an AppsFlyer event named af_purchase whose values are the top-level keys of paramsJson.
     */
    public String logEvent(final String paramsJson, final String seqId) {

        int errCode = 0;
        INTLExtendResult intlExtendResult = new INTLExtendResult(1301, errCode, "AppsFlyer", "logEvent");
        intlExtendResult.ret_msg_ = paramsJson;

        INTLLog.i("[ " + seqId + "] AppsFlyerExtend logEvent paramsJson : " + paramsJson);

        Map<String, Object> eventValue = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores every value as a string, so {"af_revenue": 9.99} becomes
                // af_revenue="9.99" and a nested object becomes its JSON text.
                eventValue.put(key, jsonObject.optString(key));
            }
        } catch (JSONException e) {
            INTLLog.i("appsFlyerLogEvent JSONException : " + e);
            intlExtendResult.ret_code_ = 11;
            IT.onPluginRetCallback(1301, intlExtendResult, seqId);
            return null;
        }

        // The activity is checked only after parsing, so malformed JSON reports 11 even when no
        // activity exists.
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("logEvent error, INTLSDK.getActivity() is null");
            intlExtendResult.ret_code_ = 3;
            IT.onPluginRetCallback(1301, intlExtendResult, seqId);
            return null;
        }
        Context context = activity.getApplicationContext();

        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);

        IT.onPluginRetCallback(1301, intlExtendResult, seqId);

        return null;
    }

    /**
     * Builds an AppsFlyer invite link from paramsJson; oneLinkFields collects the same values so
     * that the analytics event can repeat them.
     */
    private void generateInviteUrl(final String paramsJson, final String seqId) {
        String channel = "";
        String campaign = "";
        // Checked before the LinkGenerator is created, because the generator needs a context taken
        // from the activity.
        if (INTLSDK.getActivity() == null) {
            INTLLog.e("generateInviteUrl error, INTLSDK.getActivity() is null");
            IT.onPluginRetCallback(1301, new INTLExtendResult(1301, 3, "AppsFlyer", "generateInviteLinkUrl"), seqId);
            return;
        }
        Context context = INTLSDK.getActivity().getApplicationContext();
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
        final JSONObject oneLinkFields = new JSONObject();

        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            campaign = jsonObject.optString("campaign");//AppsFlyer Campaign
            channel = jsonObject.optString("channel");//AppsFlyer渠道
            Iterator<?> keys = jsonObject.keys();
            try {
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String jsonValue = jsonObject.optString(key);
                    INTLLog.i("Parameter for generateInviteUrl:" + key + "=" + jsonValue);
                    // For {"campaign":"spring","channel":"mail","code":"x"}, only code=x goes to
                    // addParameter, while oneLinkFields gets Campaign=spring, Channel=mail and
                    // code=x. Campaign and channel are applied later through setCampaign and
                    // setChannel.
                    if (!"campaign".equals(key) && !"channel".equals(key))
                        //campaign, channel,单独处理
                        linkGenerator.addParameter(key, jsonValue); //添加自定义参数
                    // The rename ignores case while the skip above does not, so a key CHANNEL is
                    // added as a link parameter and also stored as Channel.
                    if ("channel".equals(key.toLowerCase())) {
                        key = "Channel";
                    } else if ("campaign".equals(key.toLowerCase())) {
                        key = "Campaign";
                    }
                    oneLinkFields.put(key, jsonValue);
                }
            } catch (Exception e) {
                // stop collecting custom parameters and go on with the fixed ones
            }
            // An empty UID is sent when either the activity or the id is missing.
            Activity activity = INTLSDK.getActivity();
            String appsFlyerUID;
            if (activity == null) {
                INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
                appsFlyerUID = "";
            } else {
                appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            }
            appsFlyerUID = appsFlyerUID == null ? "" : appsFlyerUID;

            // Each value goes both to the link and to oneLinkFields: deep_link_sub10 and af_sub3
            // carry the UID, deep_link_sub9 and af_sub2 the guest id, and af_sub1 the openid.
            linkGenerator.addParameter("deep_link_sub10", appsFlyerUID); //添加oneLink-自定义parameters
            String guestId = IT.getGuestId(IT.createSequenceId());
            linkGenerator.addParameter("deep_link_sub9", guestId);       //deep_link_sub9为guestId

            oneLinkFields.put("deep_link_sub10", appsFlyerUID);
            oneLinkFields.put("deep_link_sub9", guestId);

            String openid = INTLSDK.Auth.getAuthResult().openid_;
            openid = openid == null ? "" : openid;
            linkGenerator.addParameter("af_sub1", openid); //openid
            linkGenerator.addParameter("af_sub2", guestId);//guestId
            linkGenerator.addParameter("af_sub3", appsFlyerUID);//appsFlyerUID

            oneLinkFields.put("af_sub1", openid);
            oneLinkFields.put("af_sub2", guestId);
            oneLinkFields.put("af_sub3", appsFlyerUID);

        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }

        // Placed after the try, so an empty campaign and channel are still set when parsing fails.
        linkGenerator.setCampaign(campaign);
        linkGenerator.setChannel(channel);

        INTLLog.i("Link params:" + linkGenerator.getUserParams().toString());

        //生成邀请连接
        linkGenerator.generateLink(context, new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                INTLLog.i("Share invite link: " + s);

                boolean isSuccess = false;
                INTLExtendResult intlExtendResult = new INTLExtendResult(1301, 0, "AppsFlyer", "generateInviteLinkUrl");
                // An empty link counts as a failure with code 3, even though onResponse was
                // called.
                if (TextUtils.isEmpty(s)) {
                    isSuccess = false;
                    INTLLog.i("[INTLExtendAppsFlyer] appsFlyer Invite link url is nil");
                    intlExtendResult.ret_code_ = 3;
                }
                intlExtendResult.ret_msg_ = s;

                IT.onPluginRetCallback(1301, intlExtendResult, seqId);

                // Success follows the code, so an empty link is reported with Deeplink_result 12.
                isSuccess = intlExtendResult.ret_code_ == 0;
                reportOneLinkGeneratingResponse(isSuccess, s, oneLinkFields);
            }

            @Override
            public void onResponseError(String s) {
                INTLLog.i("onResponseError called : " + s);
                // Error responses use 9999 and put the error text in ret_msg_.
                int errCode = 9999;
                INTLExtendResult intlExtendResult = new INTLExtendResult(1301, errCode, "AppsFlyer", "generateInviteLinkUrl");
                intlExtendResult.ret_msg_ = s;

                IT.onPluginRetCallback(1301, intlExtendResult, seqId);

                reportOneLinkGeneratingResponse(false, s, oneLinkFields);
            }
        });
    }

    /**
     * Copies fields into a string map and adds the outcome: Deeplink_result 11 plus the link under
     * af_one_link_generated on success, 12 without the link otherwise. The map is then sent as the
     * UADeeplink event.
     */
    private void reportOneLinkGeneratingResponse(boolean isSuccess, String link, JSONObject fields) {
        if (null == fields) {
            return;
        }

        HashMap<String, String> eventValues = new HashMap<>(fields.length());
        Iterator<?> keys = fields.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            eventValues.put(key, fields.optString(key));
        }

        if (isSuccess) {
            eventValues.put("af_one_link_generated", link);
            eventValues.put("Deeplink_result", "11");
        } else {
            eventValues.put("Deeplink_result", "12");
        }

        INTLSDK.Analytics.reportAFDeepLinkEvent("UADeeplink", eventValues, "");
    }

}
