/*
 * Wraps the Tencent QQ SDK to run a QQ login and report its outcome to one ILoginListener at a
 * time. init builds a shared IUiListener and the Tencent instance from the configured qq_appid,
 * and login stores the caller's listener before starting the SDK login. The host activity must
 * forward onActivityResult here so the SDK can deliver the result to that shared IUiListener.
 * Every outcome ends in notifyLoginResult, which clears the stored listener, so each login reports
 * at most once; all state lives in static fields shared by every caller.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {

	private static final String TAG = "PnSDK TencentHelper";
	/**
	 * Null until an app id is configured and creation succeeds; getTencentInstance retries
	 * creation while it is still null.
	 */
	public static Tencent mTencent;


    /**
     * Built once and reused for every login; it reads pnLoginListener only when a callback
     * arrives.
     */
    static IUiListener loginListener;

    /**
     * Set per login and cleared by notifyLoginResult; a second login before the first finishes
     * replaces it, so only the latest caller hears back.
     */
    private static ILoginListener pnLoginListener;



	/**
	 * Init QQ
	 * @param activity activity
	 */
	public static void init(final Activity activity)
	{
		PnLog.d(TAG, "初始化QQ");
		
		try
		{
			// QQ登陆回调
			loginListener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values)
				{
					long AuthorSwitch_SDK = SystemClock.elapsedRealtime();
					PnLog.d(TAG, "qq loginListener , AuthorSwitch_SDK:" + AuthorSwitch_SDK);

					// A listener already consumed by an earlier result, failure or cancel makes
					// later callbacks no-ops.
					if (pnLoginListener == null) {
						PnLog.e(TAG, "pnLoginListener is null,return!");
						return;
					}

					if (values == null) {
						PnLog.d(TAG, "qqLoginListener , values is null!");
						notifyLoginResult(false, "", "");
						return;
					}

					String accessToken = "";
					String openId = "";
					String ret = "";

					// Missing keys stay empty, and a JSONException leaves ret empty, which falls
					// through to failure.
					try {
						if (values.has("ret")) {
							ret = values.getString("ret");
						}

						if (values.has("access_token")) {
							accessToken = values.getString("access_token");
						}

						if (values.has("openid")) {
							openId = values.getString("openid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Only ret equal to "0" counts as success; a response with no ret key fails
					// even if it holds a token.
					if (ret.equals("0")) {
						PnLog.d(TAG, "loginListener,ret 0");
						notifyLoginResult(true, openId, accessToken);
					} else {
						PnLog.d(TAG, "loginListener,ret " + ret);
						notifyLoginResult(false, "", "");
					}
				}
			};
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		// The listener is built even without an app id, so login's listener check passes and the
		// null instance is caught by getTencentInstance instead.
		String mAppId = getAppId();
		if (TextUtils.isEmpty(mAppId)) {
			PnLog.d(TAG, "mAppId is empty,return.");
			return;
		}

		try
		{
			// Called before createInstance on every creation path.
			Tencent.setIsPermissionGranted(true, Build.MODEL);
			mTencent = Tencent.createInstance(mAppId, activity,"");
			if (mTencent == null) {
				PnLog.e(TAG, "Tencent instance create fail!");
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Get QQ instance
	 * @param activity acticty
	 * @return Tencent instance
	 */
	private static Tencent getTencentInstance(Activity activity)
	{
		// Reuses the cached instance; otherwise it repeats init's creation steps and caches the
		// result.
		if (mTencent != null) {
			return mTencent;
		}

		String mAppId = getAppId();
		if (TextUtils.isEmpty(mAppId)) {
			PnLog.d(TAG, "mAppId is empty,return null.");
			return null;
		}

		try
		{
			Tencent.setIsPermissionGranted(true, Build.MODEL);
			mTencent = Tencent.createInstance(mAppId, activity,"");
			if (mTencent == null) {
				PnLog.e(TAG, "Tencent instance create fail !");
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return mTencent;
	}

    /**
     * QQ登陆回调
     */
    private static class BaseUiListener implements IUiListener {

        /**
         * Null, non-JSONObject and empty-object responses are all turned into doComplete(null),
         * which the login listener reports as failure.
         */
        @Override
        public void onComplete(Object response) {
            PnLog.d(TAG, "登录结束。 ");
            if (null == response) {
                PnLog.e(TAG, "返回为空,登录失败");
                doComplete(null);
                return;
            }
            if (!(response instanceof JSONObject)) {
                PnLog.e(TAG, "QQ登录返回类型异常: " + response.getClass().getName());
                doComplete(null);
                return;
            }


            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                PnLog.e(TAG, "返回空字符串,登录失败");
                doComplete(null);
                return;
            }

            doComplete(jsonResponse);
        }

        @Override
        public void onError(UiError e) {
			if (e == null) {
				PnLog.e(TAG, "onError: error is null");
			} else {
				PnLog.e(TAG, "onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
			}
			// Errors, cancel and warnings all report failure the same way.
			doComplete(null);
		}

        @Override
        public void onCancel() {
            PnLog.d(TAG, "onCancel");
			doComplete(null);
        }

		@Override
        public void onWarning(int i) {
			PnLog.w(TAG, "onWarning: " + i);
            doComplete(null);
        }

        /**
         * No-op by default; the subclass built in init supplies the real handling.
         */
        protected  void doComplete(JSONObject values) {
        }
    }

	/**
	 * QQ登录授权
	 * @param activity Activity
	 */
	public static void login(final Activity activity, ILoginListener listener)
	{
		// With no listener nothing is started and nothing is reported.
		if (listener == null ) {
			PnLog.w(TAG, "pnLoginListener is null, return");
			return;
		}

		if (activity == null) {
			PnLog.w(TAG, "activity is null, return");
			listener.onLoginResult(false, "", "", "", "");
			return;
		}

		if (loginListener == null) {
			init(activity);
		}

		// getTencentInstance also fills mTencent, which the call below relies on.
		if (loginListener == null || getTencentInstance(activity) == null) {
			PnLog.w(TAG, "mTencent or loginListener is null, return");
			listener.onLoginResult(false, "", "", "", "");
			return;
		} else {
			PnLog.d(TAG, "QQ登录...");
		}

		try
		{
			// Stored before the SDK call so both the callback and the catch below can reach it.
			pnLoginListener = listener;
			HashMap<String, Object> loginMap = new HashMap<String, Object>();
			// Asks the SDK not to restore landscape only for sensor-landscape activities.
			if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
				loginMap.put(Constants.KEY_RESTORE_LANDSCAPE, false);
			}
			loginMap.put(Constants.KEY_SCOPE, "all");
			loginMap.put(Constants.KEY_QRCODE, false);
			loginMap.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, true);

			mTencent.login(activity, loginListener, loginMap);
		}
		catch(Throwable e)
		{
			PnLog.e(TAG, "QQ登录异常:");
			e.printStackTrace();

			notifyLoginResult(false, "", "");
		}
	}

	/**
	 * Reads and clears the listener before invoking it, so a duplicate or re-entrant result finds
	 * null and returns; the last two result fields are always empty.
	 */
	private static void notifyLoginResult(boolean isSuccess, String openId, String accessToken) {
		ILoginListener listener = pnLoginListener;
		pnLoginListener = null;
		if (listener == null) {
			return;
		}

		listener.onLoginResult(isSuccess, openId, accessToken, "", "");
	}
		
	
	/**
	 * QQ登出
	 * @param activity Activity
	 */
	public static void logout(Activity activity)
	{
		PnLog.d(TAG, "logout()");
		// May create the instance just to log out; the local shadows the field.
		Tencent mTencent = getTencentInstance(activity);
		if (mTencent == null) {
			PnLog.d(TAG, "mTencent is null, return");
			return;
		}
		
		mTencent.logout(activity);
	}
	
	
	// activity结果返回处理
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		PnLog.d(TAG, "onActivityResult()");
		// Other request codes are ignored, leaving any pending listener untouched.
		if (requestCode == Constants.REQUEST_LOGIN) {
			if (mTencent != null && loginListener != null) {
				try {
					Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
				} catch (Throwable e) {
					PnLog.e(TAG, "QQ登录结果处理异常:");
					e.printStackTrace();
					notifyLoginResult(false, "", "");
				}
			} else {
				PnLog.w(TAG, "QQ登录结果无法处理，Tencent实例或登录监听器为空");
				// A pending login is failed rather than left waiting forever.
				notifyLoginResult(false, "", "");
			}
		}
	}
	
	
	/**
	 * 是否有QQ平台
	 */
	public static boolean hasTencent()
	{
		// Checks configuration only and never creates an instance.
		String mAppId = PnConfigParameterUtil.getConfig("qq_appid");
		if (TextUtils.isEmpty(mAppId)) {
			PnLog.d(TAG, "未配置qq_appId");
			return false;
		}
		
		PnLog.i_permission(TAG, "qq_appId :" + mAppId);
		return true;
	}
	
	
	/**
	 * 获取AppId
	 */
	private static String getAppId()
	{
		PnLog.d(TAG, "**--getAppId()--**");
		// Returns "" instead of null when unset, so callers test with isEmpty.
		String mAppId = PnConfigParameterUtil.getConfig("qq_appid");
		if (TextUtils.isEmpty(mAppId)) {
			PnLog.e(TAG, "getAppId()>> not config qq appId , please check! return empty!");
			return "";
		}
		
		PnLog.i_permission(TAG, "appId :" + mAppId);
		return mAppId;
	}
}
