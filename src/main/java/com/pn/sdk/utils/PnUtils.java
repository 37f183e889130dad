/*
 * Static helpers shared by the SDK: the settings saved in PnSP (appid, appkey, channel, langid,
 * device ids, tokens), the config switches of pnsdk/config.json, device and app facts for the
 * pages' params, permission filtering, asset reading, translations the pages hand over, and small
 * UI helpers. Every value read from PnSP falls back to "" when nothing was saved.
 */
package com.pn.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.OaidHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so lastClick, lastBackPress, translateCache and signActivity are
 * process-wide state that every caller shares. Most helpers reach the app through
 * PnApplication.mPnApplication, so they assume it is set before they run.
 */
public class PnUtils {

    private static final String TAG = PnLog.LOG_TAG + "PnUtils";

    /**
     * Time in whole epoch seconds of the last accepted tap, shared by the payment, Instagram and
     * login gates (each waits 3 seconds); a finished payment resets it to 0.
     */
    public static long lastClick = 0;

    /**
     * Request code whose result PnMainActivity.onRequestPermissionsResult handles.
     */
    private static final int REQUEST_CODE_PERMISSION = 50001;

    /**
     * Epoch milliseconds of the press that isExitGame last counted as a first press. It is 0
     * before any press and after a quit; since now minus 0 is far above 2000, a press then always
     * counts as a first press.
     */
    private static long lastBackPress = 0;

    /**
     * The parsed translateContent, filled lazily by getTextTranslate and dropped by
     * clearCacheTranslateText. Both methods are synchronized on the class, which keeps a load and
     * a reset from interleaving.
     */
    private static JSONObject translateCache;

    /**
     * Held weakly so that keeping a sign-in activity here does not stop it from being collected
     * once destroyed; finshSignActivity then finds null and does nothing.
     */
    private static WeakReference<Activity> signActivity;

    public interface IReadFileContent {
        void onReadFileContent(String content);
    }

    // ---------------- config and saved settings ----------------

    /**
     * Mainland-China build: config "region" is "cn".
     */
    public static boolean isCN() {
        // The literal is the receiver, so a missing region (null) gives false instead of throwing;
        // "CN" or "Cn" also count.
        return "cn".equalsIgnoreCase(PnConfigParameterUtil.getConfig(PnConfigParameterUtil.CONFIG_KEY_REGION));
    }

    /**
     * A login provider is on when its key is configured (e.g. "ntauth" by ntauth_key, as "atauth"
     * by atauth_key).
     */
    public static boolean containProvider(String provider) {
        // TextUtils.isEmpty treats null like "", so a key that is absent or blank in the config
        // turns the provider off.
        return !TextUtils.isEmpty(PnConfigParameterUtil.getConfig(provider + "_key"));
    }

    public static boolean isHuaweiChannel() {
        // Boolean.parseBoolean is true only for the text "true" in any letter case; a missing
        // resource yields "" from getResString, and so false.
        return Boolean.parseBoolean(getResString("pn_huawei_channnel"));
    }

    /**
     * The terms decision the term page notified (PnSP termsAgree); false until then.
     */
    public static boolean termAgreed() {
        // The stored value may not come back as a Boolean. Anything else is judged by its text, so
        // the string "true" also counts and any other text is false.
        Object agree = PnSP.get(PnSP.KEY_TERMS_AGREE, false);
        return agree instanceof Boolean ? (Boolean) agree : Boolean.parseBoolean(String.valueOf(agree));
    }

    /**
     * Anti-addiction checks run in mainland-China builds.
     */
    public static boolean isAntiaddiction() {
        return isCN();
    }

    /**
     * Anti-addiction status the pages save under privateAntiAStatus; "" when none.
     */
    public static String getAAStatus() {
        String status = PnApplication.tempCache.get("privateAntiAStatus");
        return status == null ? "" : status;
    }

    /**
     * Detailed logs of tracking and bridge replies, switched on with debug.pnlog.output.
     */
    public static boolean isPrivateTrackLog() {
        return PnLog.isOutLog;
    }

    public static String getAppId() {
        return getSPString(PnSP.KEY_APPID);
    }

    public static String getAppKey() {
        return getSPString(PnSP.KEY_APPKEY);
    }

    public static String getChannel() {
        return getSPString(PnSP.KEY_CHNNEL);
    }

    public static String getLanguage() {
        return getSPString(PnSP.KEY_LANG_ID);
    }

    public static String getOAID() {
        return getSPString(PnSP.KEY_OAID);
    }

    public static String getFirebaseToken() {
        return getSPString(PnSP.KEY_FIREBASE_TOKEN);
    }

    public static String getOneToken() {
        return getSPString(PnSP.KEY_ONE_TOKEN);
    }

    public static String getAndroidId() {
        return getSPString(PnSP.KEY_ANDROID_ID);
    }

    /**
     * Device id for TapDB, saved by initDeviceId.
     */
    public static String getTapdbid() {
        return getSPString(PnSP.KEY_TAPDB_DEVICE_ID);
    }

    /**
     * This install's guid: made once and kept under deviceId.
     */
    public static synchronized String getGuid() {
        // Synchronized so that two first callers cannot each create a different guid and overwrite
        // each other; after the first save, every call returns the same value.
        String guid = getSPString(PnSP.KEY_DEVICE_ID);
        if (TextUtils.isEmpty(guid)) {
            // A random UUID in its 36-character text form: five hex groups joined by hyphens.
            guid = UUID.randomUUID().toString();
            PnSP.put(PnSP.KEY_DEVICE_ID, guid);
        }
        return guid;
    }

    public static String getDeviceId() {
        return getGuid();
    }

    /**
     * Saves the system ANDROID_ID for getAndroidId. An empty value leaves any earlier saved id in
     * place, and a failure is only logged.
     */
    public static void setAndroidId() {
        try {
            String androidId = Settings.Secure.getString(PnApplication.mPnApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                PnSP.put(PnSP.KEY_ANDROID_ID, androidId);
            }
        } catch (Exception e) {
            PnLog.e(TAG, "setAndroidId() failed: " + e);
        }
    }

    /**
     * Obtains the device id TapDB needs (the OAID when one was read, else the Android id, else the
     * guid), saves it under tapdbDeviceId and always calls back.
     */
    public static void initDeviceId(Context context, IDeviceIdListener listener) {
        // Outside mainland-China builds no OAID is requested, and the chain below starts from
        // whatever oaid PnSP already holds.
        if (isCN()) {
            // The MSA SDK answers through OaidHelper (at once, or later for the next start); an
            // OAID it reads is kept under oaid, a certificate error as "CERT_ERROR".
            new OaidHelper(new OaidHelper.AppIdsUpdater() {
                @Override
                public void onIdsValid(String oaid) {
                    if (!TextUtils.isEmpty(oaid)) {
                        PnSP.put(PnSP.KEY_OAID, oaid);
                    }
                }
            }).getDeviceIds(context);
        }
        String id = getOAID();
        // CERT_ERROR is a failure marker, not an id, so it falls through to the Android id just
        // like an empty OAID.
        if (TextUtils.isEmpty(id) || TextUtils.equals(id, "CERT_ERROR")) {
            id = getAndroidId();
        }
        // When no Android id was saved, it is read directly; this value is not stored under
        // androidId.
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = "";
            }
        }
        // The guid is the last resort and is never empty, so the id saved and handed to the
        // listener is never empty.
        if (TextUtils.isEmpty(id)) {
            id = getGuid();
        }
        PnLog.d(TAG, "initDeviceId: " + replaceStar(id));
        PnSP.put(PnSP.KEY_TAPDB_DEVICE_ID, id);
        if (listener != null) {
            listener.onDeviceId(id);
        }
    }

    // ---------------- device and app facts ----------------

    public static String getSyslang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getPackageName() {
        return PnApplication.mPnApplication.getPackageName();
    }

    public static String getAppName() {
        try {
            Application app = PnApplication.mPnApplication;
            return String.valueOf(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersion() {
        PackageInfo info = getPackageInfo(0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode() {
        PackageInfo info = getPackageInfo(0);
        if (info == null) {
            return 0;
        }
        // From Android 9 the long version code also carries versionCodeMajor in its upper 32 bits;
        // before that, only the int versionCode exists.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo() {
        // For example "brand|manufacturer|model|device|Android 13|API 33": six fields joined by
        // "|".
        return Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE + "|Android "
                + Build.VERSION.RELEASE + "|API " + Build.VERSION.SDK_INT;
    }

    /**
     * Screen resolution, width x height in pixels.
     */
    public static String getFbl() {
        // These are the current display metrics, so the text follows the orientation: one phone
        // can give "1080x2400" in portrait and "2400x1080" in landscape.
        DisplayMetrics dm = PnApplication.mPnApplication.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Base64 SHA-1 of the signing certificate.
     */
    public static String getHashKey() {
        try {
            // If getPackageInfo returns null, reading signatures throws a NullPointerException,
            // which the catch turns into "". Only the first certificate is hashed.
            Signature[] signatures = getPackageInfo(PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                // "SHA" selects SHA-1, a 20-byte digest that Base64 writes as 28 characters.
                // Base64.DEFAULT ends the text with a line break, which trim removes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatures[0].toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
            }
        } catch (Exception e) {
            PnLog.e(TAG, "getHashKey() failed: " + e);
        }
        return "";
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other network types report their lower-cased name; Locale.US keeps the case mapping
            // independent of the device language.
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            // Any failure, such as a missing network-state permission, gives "unknown".
            return "unknown";
        }
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasSimCard() {
        try {
            TelephonyManager tm = (TelephonyManager) PnApplication.mPnApplication.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY counts, so a locked, absent or unknown SIM gives false.
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * In-app purchases through Google Play: the Play Store is installed.
     */
    public static boolean supportIAP() {
        return isInstalled(PnApplication.mPnApplication, "com.android.vending");
    }

    /**
     * WeChat is configured (wx_appid) and installed.
     */
    public static boolean supportWeChat() {
        // The install check runs only when wx_appid is configured, since && stops at the first
        // false.
        return !TextUtils.isEmpty(PnConfigParameterUtil.getConfig(PnConfigParameterUtil.CONFIG_KEY_WX_APPID))
                && isInstalled(PnApplication.mPnApplication, "com.tencent.mm");
    }

    /**
     * Whether the user lets the app post notifications.
     */
    public static boolean fcmEnabled() {
        return NotificationManagerCompat.from(PnApplication.mPnApplication).areNotificationsEnabled();
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMainProcess(Context context) {
        String processName = null;
        // From Android 9 the process name comes straight from Application.getProcessName; before
        // that, it is looked up among the running processes by this process's pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == android.os.Process.myPid()) {
                        processName = process.processName;
                    }
                }
            }
        }
        // An unknown name counts as the main process. A secondary process named like
        // "com.example.game:push" does not match the package name, so it gives false.
        return processName == null || TextUtils.equals(processName, context.getPackageName());
    }

    /**
     * Landscape gives 0, any other orientation 1.
     */
    public static int getScreenOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    public static String getAppMetadata(Context context, String name, String defaultValue) {
        try {
            // GET_META_DATA is needed for metaData to be filled; when the app declares no
            // meta-data, the field is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(name)) {
                // Values of any type become text, so an integer meta-data 5 returns "5"; a missing
                // name or a failure returns defaultValue.
                return String.valueOf(info.metaData.get(name));
            }
        } catch (Exception e) {
            PnLog.e(TAG, "getAppMetadata(" + name + ") failed: " + e);
        }
        return defaultValue;
    }

    /**
     * A system property; throws when it cannot be read.
     */
    public static String readProp(String name) throws Exception {
        // android.os.SystemProperties is a hidden platform class reached by reflection, and its
        // static get(String) is invoked with a null receiver. Any lookup or call failure
        // propagates to the caller.
        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        return (String) systemProperties.getMethod("get", String.class).invoke(null, name);
    }

    public static String getFileproviderAuthorities() {
        return getResString("file_provider_authorities");
    }

    // ---------------- permissions ----------------

    /**
     * The permissions that the manifest declares.
     */
    public static List<String> checkPermissions(Context context, String... permissions) {
        // Keeps the order and any duplicates of the arguments. A failed package lookup happens
        // before the loop, so it returns an empty list.
        List<String> declared = new ArrayList<>();
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest declares none; the empty list then
            // drops every argument with a warning.
            List<String> requestedList = requested == null ? new ArrayList<String>() : Arrays.asList(requested);
            for (String permission : permissions) {
                if (requestedList.contains(permission)) {
                    declared.add(permission);
                } else {
                    PnLog.w(TAG, "not declared in AndroidManifest.xml: " + permission);
                }
            }
        } catch (Exception e) {
            PnLog.e(TAG, "checkPermissions() failed: " + e);
        }
        return declared;
    }

    /**
     * Drops the normal permissions, which are granted at install and never asked for.
     */
    public static List<String> excludeNormalPermissions(List<String> permissions) {
        List<String> result = new ArrayList<>();
        if (permissions == null) {
            return result;
        }
        PackageManager pm = PnApplication.mPnApplication.getPackageManager();
        for (String permission : permissions) {
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                // protectionLevel keeps flags in its upper bits, so only the base part is
                // compared. A permission whose base is PROTECTION_DANGEROUS (1) is kept even with
                // extra flags, while base PROTECTION_NORMAL (0) is skipped.
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A permission the system does not know is kept, since the catch falls through to
                // add it.
                PnLog.w(TAG, "unknown permission: " + permission);
            }
            result.add(permission);
        }
        return result;
    }

    /**
     * Asks for POST_NOTIFICATIONS (Android 13+) unless granted or already refused for good.
     */
    public static void requestPostNotificationsPermission(Activity activity) {
        // Before Android 13, notifications need no runtime permission, so nothing is asked.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        String permission = Manifest.permission.POST_NOTIFICATIONS;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Boolean.TRUE.equals is false for a missing or non-Boolean value, so only a saved true
        // stops the request.
        if (Boolean.TRUE.equals(PnSP.get("request_notification_over", false))) {
            PnLog.d(TAG, "POST_NOTIFICATIONS refused for good, not asked again");
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_PERMISSION);
    }

    // ---------------- assets, JSON, text ----------------

    /**
     * An asset's whole text; "" when it cannot be read.
     */
    public static String getAssetsJson(String path) {
        // try-with-resources closes the asset stream on success and on failure alike.
        try (InputStream in = PnApplication.mPnApplication.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The asset is copied in 4096-byte chunks: a 10,000-byte file takes reads of 4096,
            // 4096 and 1808 bytes, then -1.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding only once all bytes are collected keeps intact a multi-byte UTF-8 character
            // that straddles two chunks.
            return out.toString("UTF-8");
        } catch (Exception e) {
            PnLog.e(TAG, "getAssetsJson(" + path + ") failed: " + e);
            return "";
        }
    }

    /**
     * Reads the asset path (with "." + ext when ext is given) and hands its text, "" when missing,
     * to the listener.
     */
    public static void readAssetWholeFileContent(Activity activity, String path, String ext, IReadFileContent listener) {
        // For example, path "pnsdk/config" with ext "json" reads "pnsdk/config.json"; an empty or
        // null ext uses path as given.
        String file = TextUtils.isEmpty(ext) ? path : path + "." + ext;
        listener.onReadFileContent(getAssetsJson(file));
    }

    public static boolean isJSONObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Only whether the text parses matters; the parsed object is dropped, and null or "" is
        // rejected without parsing.
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJSONArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONArray(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Masks a secret for the logs: "abcd1234wxyz" becomes "abcd****wxyz"; 8 characters or fewer
     * become all stars.
     */
    public static String replaceStar(String text) {
        // null and "" come back unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int length = text.length();
        if (length <= 8) {
            // For example "abc" becomes "***"; the eight-star literal covers every length up to 8.
            return "********".substring(0, length);
        }
        // Keeps four characters at each end and stars the middle: "abcdefghij" (10) becomes
        // "abcd**ghij", and a 9-character text gets a single star.
        StringBuilder sb = new StringBuilder(text.substring(0, 4));
        for (int i = 4; i < length - 4; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(length - 4)).toString();
    }

    /**
     * The text for key in the translations a page saved (PnSP translateContent); the key itself
     * when none is there.
     */
    public static synchronized String getTextTranslate(String key) {
        // Parsed once and kept; later changes to translateContent are seen only after
        // clearCacheTranslateText.
        if (translateCache == null) {
            try {
                // With nothing saved, the default "{}" parses to an empty object, so every key
                // maps to itself.
                translateCache = new JSONObject(String.valueOf(PnSP.get(PnSP.KEY_TRANSLATES_CONTENT, "{}")));
            } catch (Exception e) {
                PnLog.e(TAG, "translateContent is no JSON object");
                // A parse failure leaves the cache null, so the next call parses again.
                return key;
            }
        }
        // optString also gives the text of a non-string value. A missing or empty entry falls back
        // to the key, so "EXIT_GAME" with no entry returns "EXIT_GAME".
        String text = translateCache.optString(key, "");
        return TextUtils.isEmpty(text) ? key : text;
    }

    public static synchronized void clearCacheTranslateText() {
        translateCache = null;
    }

    public static String getCurrencySymbol(String currencyCode) {
        try {
            // The symbol depends on the default locale, so "USD" can give "$" or "US$". An unknown
            // or null code throws, and the code is then returned as given.
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception e) {
            return currencyCode;
        }
    }

    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Double || value instanceof Float) {
                // A Float is widened, so 1.5f is stored as the double 1.5. Short, Byte and any
                // other object become text (a Short 3 is stored as "3"), and null values are
                // skipped.
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }

    // ---------------- activities and pages ----------------

    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Views inflated through a ContextThemeWrapper carry the activity as a base context, so
        // wrappers are unwrapped until an Activity turns up. A chain ending in a plain Context
        // gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void startUrlByBrowser(Context context, String url, boolean newTask) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; callers can also ask for a new task from an activity.
            if (newTask || !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            PnLog.e(TAG, "startUrlByBrowser(" + url + ") failed: " + e);
        }
    }

    /**
     * Pages whose URL holds disable_close_btn show no close button.
     */
    public static void checkCloseBtnStatus(BaseFragment fragment, String url) {
        // A plain substring test, so the marker may appear anywhere in the URL, query included; a
        // null fragment or an empty URL changes nothing.
        if (fragment != null && !TextUtils.isEmpty(url) && url.contains("disable_close_btn")) {
            fragment.setHiddenClose(true);
        }
    }

    /**
     * Back on a page that cannot be left: a second press within 2 seconds quits the game, the
     * first only tells how.
     */
    public static boolean isExitGame(Activity activity) {
        long now = System.currentTimeMillis();
        // Trace: a press at 10,000 ms shows the message and stores 10,000. A press at 11,500 comes
        // 1,500 ms later and quits; a press at 12,500 instead comes 2,500 ms later and counts as a
        // new first press.
        if (now - lastBackPress < 2000) {
            lastBackPress = 0;
            exit();
            return true;
        }
        lastBackPress = now;
        PnMessage.showMessageTranslate("EXIT_GAME");
        return false;
    }

    /**
     * Keeps the activity that started a third-party sign-in so that it can be closed afterwards.
     */
    public static void addSignActivity(Activity activity) {
        signActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static void finshSignActivity() {
        Activity activity = signActivity == null ? null : signActivity.get();
        // Cleared before finishing, so a second call finishes nothing; an activity already
        // finishing, or already collected, is left alone.
        signActivity = null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void exit() {
        PnApplication.exitApp();
    }

    // ---------------- private ----------------

    private static String getSPString(String key) {
        // PnSP may hand back non-String values: a saved Long 5 becomes "5", and null becomes "".
        Object value = PnSP.get(key, "");
        return value == null ? "" : String.valueOf(value);
    }

    private static String getResString(String name) {
        try {
            // The code treats id 0 as no such string resource, giving "", as it does for any
            // failure.
            int id = PnHelper.getIdentifier(name, "string");
            return id == 0 ? "" : PnApplication.mPnApplication.getString(id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null on any failure. getVersion and getVersionCode check for it, while getHashKey
     * relies on its own catch.
     */
    private static PackageInfo getPackageInfo(int flags) {
        try {
            Application app = PnApplication.mPnApplication;
            return app.getPackageManager().getPackageInfo(app.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }
}
