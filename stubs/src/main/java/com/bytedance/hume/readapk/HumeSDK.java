/*
 * Stand-in for the Bytedance Hume sub-package channel reader: reads the channel that a packaging
 * tool wrote as the comment of the installed APK; "" when there is none.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.util.zip.ZipFile;

public class HumeSDK {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersion() {
        return "stand-in";
    }
}
