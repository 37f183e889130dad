/*
 * Sends text, a link, an image or a video straight to one fixed app package with ACTION_SEND,
 * without the system chooser. share() first queues a destroy handler that wipes the share
 * directory, then checks that the package is installed and dispatches by request type. Images
 * arrive asynchronously through IT.queryBitmap and are saved to a file before sending; videos must
 * already exist as a file. Results go back through IT.onPluginRetCallback, and friend queries and
 * direct messages only report unsupported results.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.HashMap;

public class WhatsAppFriend implements FriendInterface {
    public static final String WHATSAPP_CHANNEL = "WhatsApp";
    public static final String WHATSAPP_PLUGIN = "INTLWhatsApp";

    /**
     * sendIntent pins every intent to this package, so no chooser appears.
     */
    private final static String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private final static String TYPE_TEXT = "text/*";
    private final static String TYPE_IMAGE = "image/*";
    private final static String TYPE_VIDEO = "video/*";

    public WhatsAppFriend(String seq_id) {
        INTLLog.i("[" + seq_id + "] WhatsAppFriend init");
        IT.reportPlugin(WHATSAPP_PLUGIN, "1.17.04.461", WHATSAPP_CHANNEL, "", seq_id);
    }

    @Override
    public void sendMessage(INTLBaseParams in, INTLFriendReqInfo reqInfo) {
        INTLLog.e("[" + in.seq_id_ + "], no support for sendMessage");
        IT.onPluginRetCallback(201, new INTLResult(in.method_id_, 7),
                in.seq_id_);
    }

    @Override
    public void share(INTLBaseParams in, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + in.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        // Clearing first keeps exactly one cleanup handler queued however many shares run. It is
        // queued even when the app turns out not to be installed.
        WhatsAppLifeCycleObserver.mActivityMessageQueue.clear();
        WhatsAppLifeCycleObserver.mActivityMessageQueue.add(new IActivityEventHandler() {
            @Override
            public void onDestroy() {
                super.onDestroy();
                WhatsAppFileProvider.deletedWhatsAppShareFile();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {}
        });

        // A missing app reports code 15 under method id 202 before any intent is built.
        if (!IT.isAppInstalledNative(WHATSAPP_PACKAGE_NAME)) {
            IT.onPluginRetCallback(201, new INTLResult(202,
                    15), in.seq_id_);
            return;
        }

        // 10000 sends the description and 10001 sends only the link as plain text. 10002 shares an
        // image and 10004 a video. Any other type reports code 7.
        switch (reqInfo.type_) {
            case 10000:
                sendTextMessage(in, reqInfo.description_);
                break;
            case 10001:
                sendTextMessage(in, reqInfo.link_);
                break;
            case 10002:
                sendImageMessage(in, reqInfo.image_path_);
                break;
            case 10004:
                sendVideoMessage(in, reqInfo.media_path_);
                break;
            default:
                INTLLog.w("[ " + in.seq_id_ + " ] no support for facebook sendMessage type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(202,
                        7), in.seq_id_);
                break;
        }
    }

    /**
     * Needs a path to an existing regular file, with the stream Uri coming from the provider
     * class. A missing or non-file path reports code 11.
     */
    private void sendVideoMessage(INTLBaseParams in, String videoPath) {
        if (isEmptyPath(in.seq_id_, videoPath)) {
            return;
        }
        Intent sendIntent = new Intent();
        sendIntent.setType(TYPE_VIDEO);
        File videoFile = new File(videoPath);
        INTLLog.d("[ " + in.seq_id_ + " ]  videoPath :" + videoPath);
        if (videoFile.isFile() && videoFile.exists()) {

            Uri fileUri = WhatsAppFileProvider.getUriFromFile(INTLSDK.getActivityCur(), videoFile);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

            sendIntent(in, sendIntent);
        } else {
            INTLLog.w("[ " + in.seq_id_ + " ]  videoPath error ");
            IT.onPluginRetCallback(201, new INTLResult(202,
                    11), in.seq_id_);
        }
    }

    /**
     * Fetches the image through IT.queryBitmap, keyed by the path. Both callbacks share one
     * sendIntent, so the stream extra added in onNotify stays on that object.
     */
    private void sendImageMessage(INTLBaseParams in, String imgPath) {

        if (isEmptyPath(in.seq_id_, imgPath)) {
            return;
        }
        Intent sendIntent = new Intent();
        sendIntent.setType(TYPE_IMAGE);
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(INTLResult result) {
                // A nonzero query code is forwarded as the result under this call's method id.
                if (result.ret_code_ == 0) {
                    sendIntent(in, sendIntent);
                } else {
                    IT.onPluginRetCallback(201, new INTLResult(in.method_id_, result.ret_code_),
                            in.seq_id_);
                }
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> map) {
                Bitmap bitmap = map.get(imgPath);
                // A null or recycled bitmap yields no file, and then nothing is sent from this
                // callback.
                File imgFile = WhatsAppFileProvider.saveBitmapToLocal(bitmap);
                if (imgFile != null) {
                    Uri fileUri = WhatsAppFileProvider.getUriFromFile(INTLSDK.getActivityCur(), imgFile);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    sendIntent(in, sendIntent);
                }
            }
        }, imgPath);
    }

    /**
     * Text shares carry no stream, and the text is put on the intent as given, even when null or
     * empty.
     */
    private void sendTextMessage(INTLBaseParams in, String text) {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType(TYPE_TEXT);
        sendIntent(in, intent);
    }

    /**
     * Completes every outgoing intent: sets the send action and the target package, launches it
     * from the current activity and reports code 0. Code 0 only means the app was opened.
     */
    private void sendIntent(INTLBaseParams in, Intent intent) {
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setPackage(WHATSAPP_PACKAGE_NAME);
        INTLSDK.getActivityCur().startActivity(intent);

        INTLResult result = new INTLResult(in.method_id_, 0);
        IT.onPluginRetCallback(201, result, in.seq_id_);
    }

    /**
     * Reports code 11 and returns true for a null or empty path, so the caller stops without
     * building an intent.
     */
    private boolean isEmptyPath(String seqId, String path) {
        if (EmptyUtils.isEmpty(path)) {
            INTLLog.w("[" + seqId + "] reqInfo.image_path_ is empty");
            INTLResult result = new INTLResult(202, 11);
            IT.onPluginRetCallback(201, result, seqId);
            return true;
        }
        return false;
    }

    @Override
    public void queryFriends(INTLBaseParams in, int page_idx, int page_size,
                             boolean bShowFriendStatus) {
        // Answers with an INTLFriendResult carrying code 7 and its message, on observer 202 with
        // method id 203.
        INTLLog.w("[" + in.seq_id_ + "] queryFriends is backend interface, it should not execute here");
        INTLFriendResult result = new INTLFriendResult();
        result.ret_code_ = 7;
        result.ret_msg_ = IT.getRetMsg(result.ret_code_);
        result.method_id_ = 203;
        IT.onPluginRetCallback(202, result, in.seq_id_);
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams param, int type) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams param, INTLFriendReqInfo type) {
        return false;
    }
}
