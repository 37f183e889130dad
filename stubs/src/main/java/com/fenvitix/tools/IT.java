// Stand-in for the INTL SDK host's plug-in toolbox (com.fenvitix.tools.IT). Plug-ins hand their results to
// onPluginRetCallback, which records them in pluginRets; files live under the activity's files dir.
package com.fenvitix.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class IT {

    /** One result a plug-in handed back. */
    public static class PluginRet {
        public final int observerId;
        public final INTLResult result;
        public final String seqId;

        PluginRet(int observerId, INTLResult result, String seqId) {
            this.observerId = observerId;
            this.result = result;
            this.seqId = seqId;
        }

        @Override
        public String toString() {
            return "[" + seqId + "] observer " + observerId + " " + result;
        }
    }

    public static final List<PluginRet> pluginRets = Collections.synchronizedList(new ArrayList<>());

    private static String sGuestId;

    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        PluginRet ret = new PluginRet(observerId, result, seqId);
        INTLLog.i("onPluginRetCallback " + ret);
        pluginRets.add(ret);
    }

    public static void reportPlugin(String plugin, String version, String channel, String extra, String seqId) {
        INTLLog.i("[" + seqId + "] plugin " + plugin + " " + version + " channel " + channel + " " + extra);
    }

    /** The directory dir under the activity's files dir, made when missing. */
    public static String getStoragePath(Activity activity, String dir) {
        File path = new File(activity.getFilesDir(), dir);
        if (!path.isDirectory() && !path.mkdirs()) {
            INTLLog.e("cannot make " + path);
        }
        return path.getAbsolutePath();
    }

    public static File saveBitmapToLocal(Activity activity, Bitmap bitmap, String dir, String prefix, int quality) {
        File file = new File(getStoragePath(activity, dir), prefix + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            return file;
        } catch (IOException e) {
            INTLLog.e("saveBitmapToLocal " + e);
            return null;
        }
    }

    /** Decodes the local image at path: onNotify with {path: bitmap}, or onResult with code 11 when unreadable. */
    public static void queryBitmap(INTLInnerCallback<HashMap<String, Bitmap>> callback, String path) {
        Bitmap bitmap = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            callback.onResult(new INTLResult(0, 11, "cannot read image " + path));
            return;
        }
        HashMap<String, Bitmap> map = new HashMap<>();
        map.put(path, bitmap);
        callback.onNotify(map);
    }

    public static boolean isAppInstalledNative(String packageName) {
        Activity activity = INTLSDK.getActivityCur();
        return activity != null && INTLTools.isAppInstalled(activity, packageName);
    }

    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "success";
            case 3: return "empty result";
            case 7: return "not supported";
            case 8: return "invalid image";
            case 11: return "invalid argument";
            case 15: return "app not installed";
            default: return "error " + retCode;
        }
    }

    /** This install's guest id, made once. */
    public static synchronized String getGuestId(String seqId) {
        if (sGuestId == null) sGuestId = UUID.randomUUID().toString().replace("-", "");
        return sGuestId;
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }
}
