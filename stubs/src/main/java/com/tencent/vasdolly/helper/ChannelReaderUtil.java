/*
 * Stand-in for VasDolly's channel reader (not served by the registry): reads the channel written
 * as the comment of the installed APK (the V1 scheme); null when there is none.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.util.zip.ZipFile;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
