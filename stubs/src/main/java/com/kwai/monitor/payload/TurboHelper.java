/*
 * Stand-in for the Kwai sub-package channel reader: reads the channel written as the comment of
 * the installed APK; "" when there is none.
 */
package com.kwai.monitor.payload;

import android.content.Context;

import java.util.zip.ZipFile;

public class TurboHelper {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
