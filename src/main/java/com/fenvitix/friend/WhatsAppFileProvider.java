/*
 * Shares files with one fixed app package. It saves bitmaps into a whatsapp_share storage
 * directory, turns files into Uris other apps can read, and deletes that whole directory when the
 * share's activity is destroyed.
 */
package com.fenvitix.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.FileUtils;
import com.fenvitix.tools.IT;

import java.io.File;

public class WhatsAppFileProvider extends FileProvider {

    public static final String SHARE_DIRECTORY = "whatsapp_share";
    public static final String SHARE_IMG_PREFIX = "image";

    private static final int IMAGE_COMPRESSION_QUALITY = 100;

    /*
     * 生成可供外部程序读取的文件Uri，API 24及以上通过FileProvider生成。
     */
    public static Uri getUriFromFile(Context context, File file) {
        Uri uri = null;
        try {
            if (context == null) {
                INTLLog.e("context is  null");
                return uri;
            }


            // The authority is built from the current activity, not the passed context, and
            // differs from the system share's ".system.provider". FileProvider only serves a Uri
            // whose authority matches the one declared for the provider.
            String providerAuth = INTLSDK.getActivityCur().getPackageName() + ".provider";
            INTLLog.d("WhatsAppFileProvider is : " + providerAuth);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                uri = getUriForFile(context,
                        providerAuth,
                        file);
            } else {
                uri = Uri.fromFile(file);
            }

        } catch (Exception e) {
            INTLLog.e(e.getMessage());
        }
        return uri;
    }

    /**
     * Returns null for a null or recycled bitmap; otherwise returns the file IT.saveBitmapToLocal
     * writes at full quality.
     */
    public static File saveBitmapToLocal(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            INTLLog.w(" saveBitmapToFile invalid bitmap");
            return null;
        }
        return IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, SHARE_DIRECTORY,
                SHARE_IMG_PREFIX, IMAGE_COMPRESSION_QUALITY);
    }

    /**
     * Removes the whole share directory, not a single file, so every image saved by earlier shares
     * goes with it.
     */
    public static void deletedWhatsAppShareFile() {
        String whatsAppPath = IT.getStoragePath(INTLSDK.getActivityCur(), SHARE_DIRECTORY);
        //删除whatsapp路径下的文件
        FileUtils fileUtils = new FileUtils();
        fileUtils.deleteDir(whatsAppPath);
    }

}
