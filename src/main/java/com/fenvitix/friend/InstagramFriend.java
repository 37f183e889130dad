/*
 * Routes share and sendMessage requests to the Instagram app. Each call first checks that the app
 * is installed and clears the share directory. It then shares an image through an asynchronous
 * bitmap query, copies a local video into that directory, or sends a link as plain text. Files are
 * handed over as content URIs through the provider authority on Android N and later, and as file
 * URIs below that. Every path ends in sendIntent, which sets the action, the target package and
 * the read grant.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.FileUtils;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * Shares to the Instagram app through ACTION_SEND intents and reports through
 * IT.onPluginRetCallback with 201. Codes used: 15 when Instagram is not installed, 7 for an
 * unsupported type, a missing file or a failed copy, 8 for an unusable bitmap, and 0 once the
 * intent is started.
 */
public class InstagramFriend implements FriendInterface {

    public final static String INTL_INSTAGRAM_PLUGIN = "INTLInstagram";
    public final static String INTL_INSTAGRAM_CHANNEL = "Instagram";

    private final String INSTAGRAM_SHARE_DIRECTORY = "instagram_share";
    /**
     * Built when the object is created, so a current activity must exist by then; getUriForFile
     * needs this to match a declared provider authority.
     */
    private final String INSTAGRAM_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".instagram.provider";
    private final int IMAGE_COMPRESSION_QUALITY = 100;
    private final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";

    public InstagramFriend(String seqId) {
        INTLLog.i("[" + seqId + "] InstagramFriend init");
        IT.reportPlugin(InstagramFriend.INTL_INSTAGRAM_PLUGIN, "1.17.04.461", InstagramFriend.INTL_INSTAGRAM_CHANNEL, "", "");
    }

    @Override
    public void share(INTLBaseParams info, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + info.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

        if (!isInstagramInstalled()) {
            INTLLog.w(INSTAGRAM_PACKAGE_NAME + " not installed");
            IT.onPluginRetCallback(201, new INTLResult(info.method_id_, 15), info.seq_id_);
            return;
        }

        FileUtils fileOpt = new FileUtils();
        // Clearing the directory before each request leaves only the current request's file in it.
        fileOpt.deleteDir(IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY));

        // Images are read from image_path_ and videos from media_path_; any other type reports 7.
        switch (reqInfo.type_) {
            case 10002: // image
                saveImageAndShare(info.seq_id_, info.method_id_, reqInfo.image_path_);
                break;
            case 10004: // video
                saveVideoAndShare(info.seq_id_, info.method_id_, reqInfo.media_path_);
                break;
            default:
                INTLLog.w("[" + info.seq_id_ + "], " + "no support for instagram share type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(info.method_id_, 7), info.seq_id_);
                break;
        }
    }

    @Override
    public void sendMessage(INTLBaseParams info, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + info.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

        if (!isInstagramInstalled()) {
            INTLLog.w(INSTAGRAM_PACKAGE_NAME + " not installed");
            IT.onPluginRetCallback(201, new INTLResult(info.method_id_, 15), info.seq_id_);
            return;
        }

        FileUtils fileOpt = new FileUtils();
        fileOpt.deleteDir(IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY));

        Intent intent = new Intent();

        // Only links can be sent as messages; they go as text/plain in EXTRA_TEXT.
        switch (reqInfo.type_) {
            case 10001: // link
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, reqInfo.link_);
                sendIntent(intent);
                // Code 0 is reported once startActivity returns, not when Instagram finishes
                // sending.
                IT.onPluginRetCallback(201, new INTLResult(info.method_id_, 0), info.seq_id_);
                break;
            default:
                INTLLog.w("[" + info.seq_id_ + "], " + "no support for instagram send message type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(info.method_id_, 7), info.seq_id_);
                break;
        }
    }

    @Override
    public void queryFriends(INTLBaseParams info, int offset, int limit, boolean filter_install) {
        // Friend lists are not supported, so the call always reports 7.
        IT.onPluginRetCallback(201, new INTLResult(info.method_id_, 7), info.seq_id_);
    }

    private boolean isInstagramInstalled() {
        return INTLTools.isAppInstalled(INTLSDK.getActivityCur().getApplicationContext(), INSTAGRAM_PACKAGE_NAME);
    }

    /**
     * setPackage limits the intent to Instagram, and the read flag lets Instagram open the content
     * URI built for the file.
     */
    private void sendIntent(Intent intent) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage(INSTAGRAM_PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        INTLSDK.getActivityCur().startActivity(intent);
    }

    private void saveImageAndShare(final String seqId, final int methodId, final String imagePath) {
        // queryBitmap answers later with a map keyed by path; onNotify handles the bitmap and
        // onResult forwards failures.
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> result) {
                if (EmptyUtils.isEmpty(result)) {
                    INTLLog.w("[" + seqId + "] query bitmap onNotify has empty result");
                    IT.onPluginRetCallback(201, new INTLResult(methodId, 8), seqId);
                    return;
                }

                // The bitmap is looked up by the same imagePath that was queried, so a map without
                // that key is treated as invalid.
                final Bitmap bitmap = result.get(imagePath);
                if (bitmap == null || bitmap.isRecycled()) {
                    INTLLog.w("[" + seqId + "] saveBitmapToFile invalid bitmap");
                    IT.onPluginRetCallback(201, new INTLResult(methodId, 8), seqId);
                    return;
                }

                // The bitmap is written at full quality into the share directory cleared at the
                // start of share.
                File file = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, INSTAGRAM_SHARE_DIRECTORY, "image", IMAGE_COMPRESSION_QUALITY);

                Uri photoURI;
                // From Android N on, passing file URIs to another app is rejected, so a
                // FileProvider content URI is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    INTLLog.i("[ " + seqId + " ] providerAuth path : " + INSTAGRAM_PROVIDER_AUTH);
                    photoURI = FileProvider.getUriForFile(INTLSDK.getActivityCur(), INSTAGRAM_PROVIDER_AUTH, file);
                } else {
                    photoURI = Uri.fromFile(file);
                }

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                sendIntent(intent);
                IT.onPluginRetCallback(201, new INTLResult(methodId, 0), seqId);
            }

            @Override
            public void onResult(INTLResult result) {
                // The result from queryBitmap is passed to the caller unchanged.
                INTLLog.i("[ " + seqId + " ] queryBitmap onResult: " + result.toString());
                IT.onPluginRetCallback(201, result, seqId);
            }
        }, imagePath);
    }

    private void saveVideoAndShare(final String seqId, final int methodId, String videoPath) {
        Intent intent = new Intent();
        intent.setType("video/*");

        File videoFile = new File(videoPath);

        // Only local files pass this check; a network URL reports 7.
        if (!videoFile.exists()) {
            IT.onPluginRetCallback(201, new INTLResult(methodId, 7, "file " + videoPath + " not exist, not support network video"), seqId);
            return;
        }

        // A millisecond timestamp names the copy, and it always gets an .mp4 extension whatever
        // the source format.
        String destVideoName = "video" + System.currentTimeMillis() + ".mp4";
        File destVideoFile = new File(IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY), destVideoName);

        // Sharing the copy rather than the original puts the file under the share directory, which
        // the provider URI can cover.
        if (!copyFile(videoFile, destVideoFile)) {
            IT.onPluginRetCallback(201, new INTLResult(methodId, 7, "copy " + videoPath + " failed"), seqId);
            return;
        }

        Uri videoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            INTLLog.i("[ " + seqId + " ] providerAuth path : " + INSTAGRAM_PROVIDER_AUTH);
            videoURI = FileProvider.getUriForFile(INTLSDK.getActivityCur(), INSTAGRAM_PROVIDER_AUTH, destVideoFile);
        } else {
            videoURI = Uri.fromFile(destVideoFile);
        }

        intent.putExtra(Intent.EXTRA_STREAM, videoURI);
        sendIntent(intent);
        IT.onPluginRetCallback(201, new INTLResult(methodId, 0), seqId);
    }

    /**
     * Copies the whole source file in one channel transfer, replacing any existing content of the
     * destination; false when a stream cannot be opened or the transfer fails.
     */
    private boolean copyFile(File from, File to) {
        FileChannel inChannel;
        FileChannel outChannel;

        // copy the video into the share directory
        try (FileInputStream inStream = new FileInputStream(from);
             FileOutputStream outStream = new FileOutputStream(to)) {
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();

            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports that this channel has no backend support for any type.
     */
    @Override
    public boolean isBackendSupported(INTLBaseParams info, int type) {
        return false;
    }

    /**
     * No channel user id is needed for any request.
     */
    @Override
    public boolean needChannelUid(INTLBaseParams info, INTLFriendReqInfo reqInfo) {
        return false;
    }
}
