/*
 * Wraps the Facebook Android SDK for the rest of the SDK: login with the public_profile
 * permission, link and photo sharing through ShareDialog, app-event and purchase logging, plus a
 * separate Instagram image share. A lazily created singleton reads the app id from a string
 * resource once. An empty id leaves the shared CallbackManager null, so login and Facebook sharing
 * fail fast and the event methods return early. Login and share dialogs register their callbacks
 * on that one CallbackManager, so the host activity must forward its results to onActivityResult
 * before any listener fires. SDK errors are caught and logged rather than thrown, and listeners
 * receive them as failure flags or strings.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;

public class FacebookHelper {
    private static final String TAG = "PnSDK FacebookHelper";
    private static final String PUBLIC_PROFILE_PERMISSION = "public_profile";
    private static final String IMAGE_MIME_TYPE = "image/*";
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final String VALUE_TO_SUM_PARAMETER = "valueToSum";

    /**
     * Shared by login and both share dialogs. It is null when the app id is empty or creation
     * threw, and every entry point that needs it checks for null first.
     */
    private final CallbackManager callbackManager;
    /**
     * Resolved once from the facebook_appid string resource, where an empty string means not
     * configured. hasFacebookConfig gates most public methods on it, and it is passed to every
     * AppEventsLogger.
     */
    private final String facebookAppId;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call under the JVM's
     * class-initialisation lock, so the constructor runs at most once without explicit
     * synchronisation.
     */
    private static class InstanceHolder {
        private static final FacebookHelper INSTANCE = new FacebookHelper();
    }

    public static FacebookHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FacebookHelper() {
        // getIdentifier returns 0 when the resource is absent; the id is then empty and no
        // CallbackManager is made. PnApplication.mPnApplication must already be set before the
        // first getInstance call.
        int id = PnHelper.getIdentifier("facebook_appid", "string");
        facebookAppId = id != 0 ? PnApplication.mPnApplication.getString(id) : "";
        if (!TextUtils.isEmpty(facebookAppId)) {
            // A local holds the result so the final field is assigned exactly once whether
            // creation succeeds or throws; after a throw callbackManager stays null.
            CallbackManager manager = null;
            try {
                // 初始化facebook
                PnLog.v(TAG, "facebook create callbackManager.");
                manager = CallbackManager.Factory.create();
                FacebookSdk.setAutoLogAppEventsEnabled(true);
            }catch (Throwable e){
                e.printStackTrace();
            }
            callbackManager = manager ;
        } else {
            callbackManager = null;
        }
    }

    /**
     * Reads the id through PnConfigParameterUtil, a separate lookup from the resource read in the
     * constructor, and does not touch the singleton.
     */
    public static String getFacebookAppId(){
        return PnConfigParameterUtil.getConfig("facebook_appid");
    }

    /***
     * 获得FacebookSdk version .
     */
    public String getVersion(){
        // Returns an empty string when unconfigured or when the SDK call throws; versionStr is
        // reached only on the exception path.
        String versionStr = "";
        if (!hasFacebookConfig("getVersion"))
            return "";
        try {
            String version = com.facebook.FacebookSdk.getSdkVersion();
            PnLog.d(TAG, "FacebookSdk version: " + version);
            return version;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return versionStr;
    }

    /**
     * Facebook登录
     *
     * @param activity     登录界面
     * @param loginLis Facebook登录回调
     */
    public void login(Activity activity, final ILoginListener loginLis) {
        PnLog.d(TAG, "Facebook 开始登录...");

        // Without a CallbackManager the listener gets a failure with a fixed message and no SDK
        // call is made.
        if (null == callbackManager) {
            PnLog.e(TAG, "Facebook CallbackManager 未初始化");
            notifyLoginResult(loginLis, false, "", "Facebook未正确配置！");
            return;
        }
        try{
            // Short-circuit: a non-expired token with a cached Profile reports success with the
            // profile id and skips the login UI. A valid token with no Profile falls through to a
            // fresh login.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (null != accessToken && !accessToken.isExpired()) {
                Profile profile = Profile.getCurrentProfile();
                if (null != profile) {
                    notifyLoginResult(loginLis, true, profile.getId(), "");
                    return;
                }
            }

            // Registered on callbackManager before the login starts, so the result that
            // onActivityResult routes back reaches this listener.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // A success without a token is reported as a failure, and the session is
                    // cleared so the next attempt starts without a stale login.
                    if (null == result || null == result.getAccessToken()) {
                        PnLog.e(TAG, "Facebook登录结束，获取AccessToken异常!");
                        notifyLoginResult(loginLis, false, "", "Facebook获取AccessToken异常！");
                        logout();
                        return;
                    }

                    PnLog.d(TAG, "Facebook登录成功。");
                    String userId = result.getAccessToken().getUserId();
                    PnLog.d(TAG, "userId: " + userId);
                    notifyLoginResult(loginLis, true, userId, "");
                }

                @Override
                public void onCancel() {
                    PnLog.d(TAG, "Facebook取消登录。");
                    // Cancel reports failure with an empty message, which is how callers can tell
                    // it apart from an error.
                    notifyLoginResult(loginLis, false, "", "");
                }

                @Override
                public void onError(FacebookException error) {
                    String errorMessage = (error == null) ? "Facebook 登录错误！" : error.getMessage();
                    PnLog.e(TAG, "Facebook登录发生错误: " + errorMessage);
                    notifyLoginResult(loginLis, false, "", errorMessage);
                    // Drops any token left over from the failed attempt.
                    if (null != AccessToken.getCurrentAccessToken())
                        LoginManager.getInstance().logOut();
                }
            });


            // Only public_profile is requested, and the user id reported on success comes from the
            // resulting AccessToken.
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList(PUBLIC_PROFILE_PERMISSION));
        }catch (Throwable e){
            e.printStackTrace();
            // Any throw from the SDK calls above reaches the listener as a generic failure.
            notifyLoginResult(loginLis, false, "", "Facebook 登录错误！");
        }

    }

    /**
     * Facebook 事件回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param result      返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        PnLog.d(TAG, "Facebook结果回调,requestCode:"+requestCode);
        // Does nothing unless the id is configured and the SDK reports itself initialised, so
        // hosts can forward every activity result here unconditionally.
        if (!hasFacebookConfig("onActivityResult") || !FacebookSdk.isInitialized()) {
            PnLog.e(TAG, "onActivityResult(), facebookAppId is empty, or facebook not initialized! facebookAppId: " + facebookAppId);
            return;
        }
        try{
            // Only the SDK's login and share request codes are passed on; all other activity
            // results are ignored.
            if (!isFacebookRequestCode(requestCode)) {
                PnLog.d(TAG, "onActivityResult(),not facebook login or share ,return");
                return;
            }

            if (null == callbackManager) {
                PnLog.e(TAG, "onActivityResult(), Facebook CallbackManager 未初始化");
                return;
            }

            callbackManager.onActivityResult(requestCode, resultCode, result);
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Compares against the SDK's fixed Login and Share request-code offsets, the codes that
     * LoginManager and ShareDialog start their activities with.
     */
    private static boolean isFacebookRequestCode(int requestCode) {
        return requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() ||
                requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
    }

    /**
     * Facebook登出
     */
    public void logout() {
        PnLog.d(TAG, "Facebook登出。");
        try{
            LoginManager.getInstance().logOut();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Logs the caller's name when the id is empty so a skipped call can be traced; any non-empty
     * id counts as configured.
     */
    private boolean hasFacebookConfig(String callerName) {
        if (!TextUtils.isEmpty(facebookAppId))
            return true;
        PnLog.w(TAG, "FacebookAppId is empty, " + callerName + " return!");
        return false;
    }

    /**
     * A new logger is built for each event, bound to the application context and the configured
     * app id.
     */
    private AppEventsLogger createEventLogger() {
        return AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
    }

    /**
     * Empty names are rejected before they reach the SDK, and logging failures are swallowed so
     * analytics never break the caller.
     */
    private void logEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            PnLog.e(TAG, "Facebook event name is empty");
            return;
        }

        try {
            createEventLogger().logEvent(eventName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the single-argument form, but value is sent as the event's valueToSum.
     */
    private void logEvent(String eventName, double value) {
        if (TextUtils.isEmpty(eventName)) {
            PnLog.e(TAG, "Facebook event name is empty");
            return;
        }

        try {
            createEventLogger().logEvent(eventName, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 当充值完成后，上报Facebook事件
     *
     * @param currencyCode 充值币种
     * @param moneyAmount  充值金额
     */
    public void onPaymentSuccess(String currencyCode, float moneyAmount, String valueToSum) {
        PnLog.d(TAG, "FacebookHelper,onPaymentSuccess: currency:"+currencyCode + " amount:"+moneyAmount);
        if (!hasFacebookConfig("onPaymentSuccess")) {
            return;
        }

        try {
            PnLog.d(TAG, "充值成功，执行上报Facebook事件。");
            AppEventsLogger logger = createEventLogger();
            // Built from the float's own decimal text, so 0.99f is logged as 0.99 (the float
            // widened to double would give 0.9900000095367432).
            BigDecimal amount = new BigDecimal(Float.toString(moneyAmount));
            // Currency.getInstance throws for a null or non-ISO 4217 code; the catch below then
            // logs an error and no purchase is sent.
            Currency currency = Currency.getInstance(currencyCode);
            PnLog.d(TAG, "转换amount: " + amount);
            PnLog.d(TAG, "转换currency: " + currency);
            PnLog.d(TAG, "转换sum: " + valueToSum);

            Bundle params = new Bundle();
            // valueToSum goes in as a string parameter only when it is set and is not the literal
            // "0". For example, "4.99" is added, while "0" or an empty value leaves the bundle
            // empty.
            if (!TextUtils.isEmpty(valueToSum) && !TextUtils.equals(valueToSum, "0"))
                params.putString(VALUE_TO_SUM_PARAMETER, valueToSum);
            logger.logPurchase(amount, currency, params);

            PnLog.d(TAG, "充值成功，完成上报Facebook事件。");
        } catch (Throwable e) {
            PnLog.e(TAG, "充值成功，执行上报Facebook事件发生错误！！");
            e.printStackTrace();
        }
    }

    /**
     * 完成注册，记录事件
     */
    public void completedRegistration() {
        // Skipped when PnEventHelper reports the name as already tracked, so a repeat call logs
        // nothing.
        if (!hasFacebookConfig("completedRegistration")) {
            return;
        }
        //统计
        String name = "fb_mobile_complete_registration";
        if (PnEventHelper.getInstance().trackedEvent(name)){
            PnLog.d(TAG, "取消统计完成注册事件：" + name);
            return;
        }
        PnLog.d(TAG, "执行统计完成注册事件：" + name);
        this.logEvent(name);
    }

    /**
     * 等级升级，记录事件
     */
    public void trackAccount(String svrId, Integer level) {
        if (!hasFacebookConfig("trackAccount")) {
            return;
        }
        // svrId appears only in this log line. The level is unboxed to double and sent as the
        // level-achieved value, so level 12 logs 12.0.
        PnLog.d(TAG, "trackAccount: svrId:"+svrId+" level:" + level);
        // Checked before the unboxing below, because assigning a null Integer to a double throws
        // NullPointerException.
        if (level == null) {
            PnLog.e(TAG, "trackAccount level is null");
            return;
        }
        double value = level;
        this.logEvent("fb_mobile_level_achieved", value);
    }
    /**
     * 等级升级，记录事件
     */
    public void trackLevel(Integer level) {
        // Sends the same level-achieved event as trackAccount, taking only the level.
        if (!hasFacebookConfig("trackLevel")) {
            return;
        }
        PnLog.d(TAG, "trackLevel level:"+level);
        if (level == null) {
            PnLog.e(TAG, "trackLevel level is null");
            return;
        }
        double value = level;
        this.logEvent("fb_mobile_level_achieved", value);
    }

    /**
     * 完成指定教程，记录事件
     */
    public void evtCompletedTutorial() {
        if (!hasFacebookConfig("evtCompletedTutorial")) {
            return;
        }
        PnLog.d(TAG, "evtCompletedTutorial");
        String name = "fb_mobile_tutorial_completion";
        // Uses the same already-tracked check as registration, and when it passes the event
        // carries an explicit value of 0.0.
        if (PnEventHelper.getInstance().trackedEvent(name)){
            PnLog.d(TAG, "evtCompletedTutorial>> 取消统计："+name);
            return;
        }
        double value = 0.00D;
        this.logEvent(name,value);
    }

    /**
     * 解锁成就，记录事件
     */
    public void evtUnlockedAchievement(String description) {
        if (!hasFacebookConfig("evtUnlockedAchievement")) {
            return;
        }

        PnLog.d(TAG, "Facebook UnlockedAchievement, description: " + description);
        // Two events are sent: the standard achievement event, then one named by the description
        // itself. A null or empty description is dropped by logEvent's name check.
        this.logEvent("fb_mobile_achievement_unlocked");
        this.logEvent(description);
    }

    public void evtTrackTransferred( String eventName){
        // Passes a caller-chosen event name straight through, subject only to the config and
        // empty-name checks.
        if (!hasFacebookConfig("evtTrackTransferred")) {
            return;
        }
        PnLog.d(TAG, "evtTrackTransferred:" + eventName);
        this.logEvent( eventName);
    }

    /**
     * Fits the shared ILoginListener signature; the two middle string arguments are always empty
     * here.
     */
    private static void notifyLoginResult(ILoginListener facebookLoginListener, boolean success, String userId, String msg) {
        if (null != facebookLoginListener) {
            facebookLoginListener.onLoginResult(success, userId, "", "", msg);
        }
    }

    /**
     * Every share outcome goes through onError: null means success, and "cancel" and "error" mark
     * the other outcomes.
     */
    private static void notifyFeedResult(IFeedListener feedListener, String msg) {
        if (null != feedListener) {
            feedListener.onError(msg);
        }
    }

    private static boolean ensureFacebookInstalled(Activity activity, IFeedListener feedListener) {
        // A null activity is treated like a missing app, so the user sees the install prompt and
        // the listener gets "error".
        if (null != activity && PnUtils.isInstalled(activity, FACEBOOK_PACKAGE_NAME)) {
            return true;
        }

        PnLog.e(TAG, "Facebook没有安装！");
        PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
        notifyFeedResult(feedListener, "error");
        return false;
    }

    private boolean ensureFacebookShareReady(Activity activity, IFeedListener feedListener) {
        // Needs a CallbackManager because the share callback is registered on it, and starts the
        // SDK on demand if it is not yet initialised.
        if (null == callbackManager) {
            PnLog.e(TAG, "Facebook CallbackManager 未初始化");
            notifyFeedResult(feedListener, "error");
            return false;
        }

        try {
            if (!FacebookSdk.isInitialized()) {//未初始化
                FacebookSdk.sdkInitialize(activity);
            }
            return true;
        } catch (Throwable e) {
            PnLog.e(TAG, "Facebook SDK 初始化失败");
            e.printStackTrace();
            notifyFeedResult(feedListener, "error");
            return false;
        }
    }

    /**
     * shareName only labels the log lines.
     */
    private static FacebookCallback<Sharer.Result> createShareCallback(final String shareName, final IFeedListener feedListener) {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                PnLog.d(TAG, "Facebook分享" + shareName + "成功");
                notifyFeedResult(feedListener, null);
            }

            @Override
            public void onCancel() {
                PnLog.d(TAG, "Facebook取消分享" + shareName);
                notifyFeedResult(feedListener, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                String errorStr = (null == error) ? "" : error.getMessage();
                PnLog.e(TAG, "Facebook分享" + shareName + "发生错误：" + errorStr);
                if (null != error) {
                    error.printStackTrace();
                }
                notifyFeedResult(feedListener, "error");
            }
        };
    }
    /**
     * 分享链接
     *
     * @param shareLink 分享链接
     */
    public void feedWithLink(Activity activity, String contentTitle, String shareLink, final IFeedListener feedListener) {
        // Checks run in a fixed order (installed app, non-empty link, SDK readiness), and each
        // failure notifies the listener once and stops.
        if (!ensureFacebookInstalled(activity, feedListener)) return;

        if (TextUtils.isEmpty(shareLink)) {
            PnLog.e(TAG, "Facebook分享链接不能为空");
            notifyFeedResult(feedListener, "error");
            return;
        }

        if(!ensureFacebookShareReady(activity, feedListener))return ;

        PnLog.d(TAG, "Facebook分享链接...");

        try {
            // contentTitle is used as the quote text of the shared link.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(contentTitle)
                    .setContentUrl(Uri.parse(shareLink))
                    .build();
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, createShareCallback("链接", feedListener));
            // AUTOMATIC lets the dialog choose how to present itself, and the outcome reaches the
            // callback only through onActivityResult.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }catch (Throwable e){
            e.printStackTrace();
            notifyFeedResult(feedListener, "error");
        }

    }

    /***
     * Facebook 分享图片
     */
    public void facebookFeedWithImage(Activity activity, Bitmap bitmap, final IFeedListener feedListener) {
        if (!ensureFacebookInstalled(activity, feedListener)) return;

        if (null == bitmap) {
            PnLog.e(TAG, "Facebook分享图片不能为空");
            notifyFeedResult(feedListener, "error");
            return;
        }

        if(!ensureFacebookShareReady(activity, feedListener))return ;

        PnLog.d(TAG, "Facebook分享图片...");
        try{
            // The bitmap is handed to the SDK in memory; unlike the Instagram path, no file is
            // written.
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();

            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, createShareCallback("图片", feedListener));
            shareDialog.show(photoContent, ShareDialog.Mode.AUTOMATIC);
        }catch (Throwable e){
            e.printStackTrace();
            notifyFeedResult(feedListener, "error");
        }

    }

    /***
     * Instagram 分享.
     * @param activity
     * @param imageBitmap 图片
     */
    public static void instagramFeed(Activity activity, Bitmap imageBitmap) {
        // Static and independent of the configured app id and CallbackManager. It reports nothing
        // back to the caller, only log lines and an install prompt.
        if (null == activity) {
            PnLog.e(TAG, "instagramFeed activity is null");
            return;
        }
        if (null == imageBitmap) {
            PnLog.e(TAG, "instagramFeed bitmap is null");
            return;
        }
        if (!PnUtils.isInstalled(activity, INSTAGRAM_PACKAGE_NAME)) {
            PnLog.e(TAG, "Instagram未安装！");
            PnMessage.showMessageTranslate("ALERT_INSTALL_INSTAGRAM");
            return;
        }
        // The image is written to the external cache directory, so shared storage must be mounted.
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            PnLog.e(TAG, "instagramFeed external storage is unavailable");
            return;
        }

        File photoFile = createInstagramShareFile(activity, imageBitmap);
        if (photoFile == null)
            return;

        shareImageToInstagram(activity, photoFile);
    }

    private static File createInstagramShareFile(Activity activity, Bitmap imageBitmap) {
        // getExternalCacheDir returns null when that storage is unavailable.
        File pictureFolder = activity.getExternalCacheDir();
        if (null == pictureFolder) {
            PnLog.e(TAG, "instagramFeed external cache directory is null");
            return null;
        }

        //保存
        if (!pictureFolder.exists() && !pictureFolder.mkdirs()) {
            PnLog.e(TAG, "instagramFeed failed to create external cache directory");
            return null;
        }

        // Named after the current time in milliseconds so repeated shares get distinct files;
        // nothing here removes the file after a successful share.
        File photoFile = new File(pictureFolder, System.currentTimeMillis() + ".jpeg");
        PnLog.d(TAG, "instagramFeed分享文件:" + photoFile.getAbsolutePath());
        try (FileOutputStream stream = new FileOutputStream(photoFile)) {
            // Quality 100 is the highest JPEG setting. A false return or any exception deletes the
            // partial file and yields null, and try-with-resources closes the stream on every
            // path.
            if (!imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                PnLog.e(TAG, "instagramFeed failed to compress bitmap");
                deleteFile(photoFile);
                return null;
            }
            stream.flush();
            return photoFile;
        } catch (Throwable e) {
            PnLog.e(TAG, "instagramFeed failed to create share file");
            e.printStackTrace();
            deleteFile(photoFile);
        }
        return null;
    }

    private static void deleteFile(File file) {
        // A failed delete is only logged, so the caller carries on either way.
        if (file.exists() && !file.delete()) {
            PnLog.w(TAG, "Failed to delete temporary share file: " + file.getAbsolutePath());
        }
    }

    private static void shareImageToInstagram(Activity activity, File photoFile) {
        // The authority must match a FileProvider declared for the app whose paths cover the
        // external cache directory; otherwise getUriForFile throws and the catch below handles it.
        String fileproviderAuthorities = PnUtils.getFileproviderAuthorities();
        if (TextUtils.isEmpty(fileproviderAuthorities)) {
            PnLog.e(TAG, "instagramFeed FileProvider authorities is empty");
            return;
        }

        try {
            PnLog.d(TAG, "fileprovider Path: " + fileproviderAuthorities);
            Uri photoUri = FileProvider.getUriForFile(activity, fileproviderAuthorities, photoFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(IMAGE_MIME_TYPE);//分享图片必须要的
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            intent.setPackage(INSTAGRAM_PACKAGE_NAME);
            // Grants the receiving app read access to the content URI for this share, so it needs
            // no storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Because setPackage was called, the chooser offers only Instagram's matching
            // activities.
            activity.startActivity(Intent.createChooser(intent, "Share to"));
        } catch (Throwable e) {
            PnLog.e(TAG, "instagramFeed 分享发生错误");
            e.printStackTrace();
        }
    }

    /**
     * 上报评分事件
     */
    public void appEventNameRated(){
        // Logged with value 0.0 unless PnEventHelper reports the rating event as already tracked,
        // the same pattern as the tutorial event.
        if (!hasFacebookConfig("appEventNameRated")) {
            return;
        }
        PnLog.d(TAG, "appEventNameRated");
        //统计
        String name = "fb_mobile_rate";
        if (PnEventHelper.getInstance().trackedEvent(name)){
            PnLog.d(TAG, "appEventNameRated>> 取消统计："+name);
            return;
        }
        double value = 0.00D;
        this.logEvent(name,value);
    }
}
