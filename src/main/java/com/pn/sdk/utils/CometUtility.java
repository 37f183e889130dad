/*
 * Static helpers for the SDK: URL encoding and decoding that turn null or empty input into an
 * empty string, MD5 and HMAC-SHA1 signatures mostly built by appending fixed suffixes to request
 * fields, lookups of the app's own package data, a browser launch, and file size and file MD5
 * checks. The signature methods feed their fields through md5, which yields 32 lowercase hex
 * characters, and some then URL-encode the result. Failures are mostly absorbed: the helpers
 * return an empty string, 0 or -1 instead of throwing, so a failure shows up as that fallback
 * value. The public static fields are plain mutable values shared by every caller.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CometUtility {
    private static final String TAG = "SDK CometUtility";
    public static String tempCode = "";
    public static String tempPhoneNumber = "";
    /**
     * Default language code; "en" is one of the codes that LocaleConfigurationWrapper.getLocale
     * maps, to Locale.ENGLISH.
     */
    public static String defaultLocale = "en";

    /**
     * Applies UTF-8 form encoding, so a space becomes '+' and "a&b" becomes "a%26b". Null or empty
     * input yields "", and any exception other than UnsupportedEncodingException also yields "".
     */
    public static String urlencode(String input) {
        String urlencodeString = input;
        try {
            if (input != null && input.length() != 0) {
                urlencodeString = URLEncoder.encode(input, "UTF-8");
            } else {
                urlencodeString = "";
            }
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            urlencodeString = "";
        }
        return urlencodeString;
    }

    /**
     * Reverses urlencode: '+' becomes a space and "%26" becomes '&'. Null or empty input yields
     * "". A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException, which
     * the general catch turns into "".
     */
    public static String urldecode(String input) {
        String decode = input;
        try {
            if (input != null && input.length() != 0) {
                decode = URLDecoder.decode(input, "UTF-8");
            } else {
                decode = "";
            }
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            decode = "";
        }
        return decode;
    }

    /**
     * Two rounds of MD5. The first hashes the fields joined by '|' in the order compName, login,
     * desc, os, packagename, plus a fixed trailing segment. The second hashes that 32-character
     * hex string followed by timeStamp in decimal, e.g. the hex plus "1700000000". Reordering the
     * fields or separators changes every result, and a null field is joined as the text "null".
     */
    public static String getBugReportSig(Context context, String login, String packagename, long timeStamp, String compName, String desc, String os) {
        String sigStr1 = md5(compName + "|" + login + "|" + desc + "|" + os + "|" + packagename + "|sHtsFhdssDF");
        return md5(sigStr1 + timeStamp);
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of input as 32 lowercase hex characters. Both checked
     * exceptions are rethrown unchecked because every Java platform must provide MD5 and UTF-8. A
     * null input throws NullPointerException.
     */
    public static String md5(String input) {
        byte[] bytes = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            bytes = messageDigest.digest(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(bytes.length * 2);
        int length = bytes.length;

        for (int index = 0; index < length; ++index) {
            byte b = bytes[index];
            // Masking with 255 turns the signed byte into 0 to 255. For example, byte -6 becomes
            // 250 and prints as "fa", where the raw int would print as "fffffffa".
            int i = b & 255;
            // Values below 16 get a leading zero so that each byte is exactly two characters: 10
            // prints as "0a", not "a".
            if (i < 16) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(i));
        }

        return hex.toString();
    }

    /**
     * Computes HMAC-SHA1 over the URL-decoded key. The HMAC key is the UTF-8 bytes of
     * md5(md5(timestamp) plus a fixed suffix), that is 32 hex characters giving a 32-byte key. The
     * Base64 of the MAC is trimmed and URL-encoded. Each of the three caught exceptions returns
     * "". A null key or timestamp throws NullPointerException, which is not caught.
     */
    public static String getSig(String key, String timestamp) {
        String decode = null;

        try {
            decode = URLDecoder.decode(key, "UTF-8");
            String keyStr = md5(md5(timestamp) + "dGjrdfdd");
            byte[] keybytes = keyStr.getBytes("UTF-8");
            SecretKeySpec secretKey = new SecretKeySpec(keybytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            // The 20-byte MAC becomes 28 Base64 characters, and Base64.DEFAULT ends them with a
            // line break that the trim below removes.
            String mkey = Base64.encodeToString(mac.doFinal(decode.getBytes("UTF-8")), Base64.DEFAULT);
            mkey = mkey.trim();
            // URL-encoding turns Base64's '+', '/' and '=' into %2B, %2F and %3D.
            return URLEncoder.encode(mkey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Decoding runs after concatenation, so an escape split across the two arguments still
     * decodes: data ending in "%2" followed by an id starting with "6" yields '&'. The md5 hex
     * needs no escaping, so the final encode leaves it unchanged. A null argument is joined as the
     * text "null". Only UnsupportedEncodingException gives "". A malformed escape throws
     * IllegalArgumentException out of this method.
     */
    public static String getWegamesSig(String data, String transactionId) {
        String error = "";
        String transSig = data + transactionId;

        try {
            String transSigDecoded = URLDecoder.decode(transSig, "UTF-8");
            transSig = md5(transSigDecoded).trim();
            transSig = URLEncoder.encode(transSig, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            transSig = error;
        }

        return transSig;
    }

    /**
     * Reads versionName for the calling app's own package. Returns "" when the package lookup
     * throws NameNotFoundException.
     */
    public static String getVersion(Activity activity) {
        String version = "";

        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Performs the same lookup as getVersion but returns the integer versionCode, with 0 when the
     * package is not found.
     */
    public static int getVersionCode(Activity activity) {
        int versionCode = 0;

        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Asks the package manager for the app's display label. Returns "" when the package cannot be
     * found.
     */
    public static String getApplicationLabel(Activity activity) {
        String applicationLabel = "";

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            applicationLabel = (String) activity.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return applicationLabel;
    }

    /**
     * Sends a VIEW intent for uri in a new task. A file scheme pins the intent to the platform
     * browser activity by class name. Any other scheme, including a null one, only carries the
     * BROWSABLE category, so any matching app may handle it. The resolveActivity check starts
     * nothing when no activity matches, instead of letting startActivity throw
     * ActivityNotFoundException.
     */
    public static void startBrower(Activity activity, Uri uri) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String scheme = uri.getScheme();
        if (scheme == null || !scheme.startsWith("file")) {
            intent.addCategory("android.intent.category.BROWSABLE");
        } else {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }

        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the Base64 of the SHA-1 digest of the first signing certificate, trimmed of the
     * trailing newline from Base64.DEFAULT. The 20-byte digest gives 28 characters. Only
     * signatures[0] is hashed, so any other signers play no part. Returns "" when the package is
     * not found, when SHA is unavailable or when there is no signature.
     */
    public static final String getHashKey(Activity activity) {
        String hashKey = "";

        try {
            Log.i("bundleID", activity.getPackageName());
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            int signatureCount = signatures.length;
            if (signatureCount > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("facebook", e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("facebook", e.getLocalizedMessage());
        }

        return hashKey;
    }

    /**
     * Hashes device_id followed by a fixed suffix and keeps characters 3 through 12 of the
     * 32-character hex, a 10-character code. A null device_id is formatted as "null", and the
     * Locale has no effect on a plain %s.
     */
    public static String calcBind(String device_id) {
        return md5(String.format(Locale.CHINESE, "%ssdJrdf", device_id)).substring(3, 13);
    }

    /**
     * Builds multi-line diagnostic text with the incoming value, size, readability and
     * modification time. A null, missing or non-regular file returns a short message instead. The
     * size comes from getFileSize and is -1 if reading it fails.
     */
    private static String getFileInfoStr(File file, String strSrc) {
        if (file == null) return "file is null!";
        if (!file.exists()) {
            return "file not exists!";
        }
        if (!file.isFile()) {
            return "file is no File!";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("Incomming value：" + strSrc);
        builder.append("\n");
        builder.append("File size：" + getFileSize(file));
        builder.append("\n");
        builder.append("Can read：" + file.canRead());
        builder.append("\n");
        builder.append("File time：" + new Date(file.lastModified()));

        return builder.toString();
    }

    /**
     * Returns the byte count reported by a FileChannel opened on the file. Gives -1 when the path
     * is not an existing regular file or when an IOException occurs. The finally block closes the
     * channel whether or not size() succeeded.
     */
    private static long getFileSize(File file) {
        PnLog.d(TAG, "*** getFileSize() ***");
        long size = -1;
        FileChannel fileChannel = null;
        PnLog.d(TAG, "getFileSize()--> 开始获取文件大小");
        try {
            if (file.exists() && file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                fileChannel = fis.getChannel();
                size = fileChannel.size();
                PnLog.d(TAG, "getFileSize()--> SD中obb文件大小：" + size);
                PnLog.d(TAG, "getFileSize()--> 结束获取文件大小");
            } else {
                PnLog.d(TAG, "getFileSize()--> file doesn't exist or is not a file");
            }
        } catch (IOException e) {
            PnLog.d(TAG, "getFileSize()--> 获得文件大小异常");
            e.printStackTrace();
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                    PnLog.d(TAG, "getFileSize()--> fileChannel close");
                } catch (IOException e) {
                    PnLog.d(TAG, "getFileSize()--> fileChannel close has exception!");
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Returns a File only for a non-empty path that names an existing regular file. An empty path,
     * a missing file or a directory gives null.
     */
    private static File getFile(String filePath) {
        PnLog.d(TAG, "*** getFile() ***");
        File file = null;
        if (TextUtils.isEmpty(filePath)) {
            PnLog.d(TAG, "getFile()-->文件路径是空值！");
            return file;
        }
        file = new File(filePath);
        if (file.exists() && file.isFile()) {
            PnLog.d(TAG, "getFile()-->文件存在");
        } else {
            PnLog.d(TAG, "getFile()-->文件不存在！");
            file = null;
        }
        PnLog.d(TAG, "*** getFile() *** end");
        return file;
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks, so the whole file is never held in memory,
     * and returns lowercase hex through bytesToHexString. A null or missing file, or a read
     * failure, gives "". An empty file still produces a 16-byte digest, so the result is 32
     * characters and never null.
     */
    private static String getFileMD5String(File file) {
        PnLog.d(TAG, "*** getFileMD5String() ***");
        if (file == null || !file.exists()) {
            PnLog.d(TAG, "getFileMD5String()-->传递的file 不存在！");
            return "";
        }
        String value = null;
        FileInputStream in = null;
        try {
            PnLog.d(TAG, "getFileMD5String()--> 开始解析");
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int byteCount;
            // read returns -1 at end of stream, which ends the loop. It cannot return 0 here
            // because the requested length is 1024.
            while ((byteCount = in.read(bytes, 0, 1024)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            PnLog.d(TAG, "getFileMD5String()--> 结束解析");
            byte[] digest = digester.digest();
            value = bytesToHexString(digest);
        } catch (IOException e) {
            PnLog.d(TAG, "getFileMD5String()--> IOException e:");
            e.printStackTrace();
            value = "";
        } catch (NoSuchAlgorithmException e) {
            PnLog.d(TAG, "getFileMD5String()--> NoSuchAlgorithmException e:");
            e.printStackTrace();
            value = "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Uses the same two-digit lowercase hex per byte as md5, so {0x0A, 0xFF} gives "0aff". Unlike
     * md5, it returns null rather than "" for a null or empty array.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Result codes kept as strings. The 8000x values are named for MD5 checks and the 9000x values
     * for size checks, and only the first code of each group is public.
     */
    public static final String MD5_ERRO_CODE_INCOMING_VALUE = "80001";
    private static final String MD5_ERRO_CODE_NO_OBB_FILE = "80002";
    private static final String MD5_ERRO_CODE_INCONSISTENT_MD5 = "80003";
    private static final String MD5_ERRO_CODE_GET_OBB_MD5_VALUE = "80004";
    public static final String ERRO_CODE_INCOMING_SIZE = "90001";
    private static final String ERRO_CODE_NO_OBB_FILE = "90002";
    private static final String ERRO_CODE_SD_OBB_FILE_SIZE_ERRO = "90003";
    private static final String SUCCESS_CODE_INCOMING_SIZE_BIGER = "90004";
    private static final String SUCCESS_CODE_SD_OBB_SIZE_BIGER = "90005";
    private static final String ERRO_CODE_INCONSISTENT_SIZE = "90006";
}
