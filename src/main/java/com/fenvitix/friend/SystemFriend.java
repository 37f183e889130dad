/*
 * Builds an Android share sheet from a friend-share request. share() checks for a current activity
 * and parses optional pad settings from the request's extra JSON. It then fills a SystemShareData
 * with the description, the link and, for image requests, a bitmap saved to a local file and
 * exposed as a readable Uri. openShareSheet turns that data into an ACTION_SEND chooser, which
 * checkExist can narrow to listed apps or strip of them, attaches a broadcast sender for the
 * picked target, launches it and reports through IT.onPluginRetCallback. For images the chooser
 * opens from the bitmap query callback, not from share() itself, and friend queries and direct
 * messages only report an unsupported result.
 */
package com.fenvitix.friend;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenvitix.SystemShareBroadcast;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLSysFriendCustomPadInfo;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemFriend implements FriendInterface {

    public static final String INTL_SYSTEM_CHANNEL = "System";
    public static final String INTL_SYSTEM_PLUGIN = "INTLSystem";

    /**
     * Subdirectory and file name handed to IT.saveBitmapToLocal for the shared image, with 100 as
     * the compression quality passed alongside them.
     */
    private final String SYSTEM_SHARE_DIRECTORY = "system_share";
    private final String SYSTEM_SHARE_FILE = "image";
    private final int IMAGE_COMPRESSION_QUALITY = 100;
    /**
     * Provider authority for image Uris on API 24 and above. As an instance initializer it runs
     * before the constructor body, so a current activity must exist whenever a SystemFriend is
     * created, or this line throws.
     */
    private final String SYSTEM_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".system.provider";

    @Override
    public boolean isBackendSupported(INTLBaseParams params, int thirdPartyId) {
        return false;
    }

    public SystemFriend(String seq_id) {
        INTLLog.i("[" + seq_id + "] SystemFriend init");
        IT.reportPlugin(INTL_SYSTEM_PLUGIN, "1.23.00.638", INTL_SYSTEM_CHANNEL, "", seq_id);
    }

    /**
     * Routes by request type. 10000 shares only the description, 10001 adds the link after it, and
     * 10002 adds both and then an image. Any other type reports code 7 without opening anything.
     */
    @Override
    public void share(final INTLBaseParams in, INTLFriendReqInfo reqInfo) {
        String seq_id = in.seq_id_;
        int methodId = in.method_id_;
        INTLLog.i("[" + seq_id + "] with args reqInfo : " + reqInfo.toString());
        // Checked first because every later step needs the current activity, including the file
        // save, the provider Uri and startActivity; this failure is reported with -1 codes.
        if (INTLSDK.getActivityCur() == null) {
            INTLLog.e("[" + seq_id + "] activity is null");
            INTLResult result = new INTLResult(methodId, -1, -1, "Activity is null");
            IT.onPluginRetCallback(201, result, seq_id);
            return;
        }
        INTLSysFriendCustomPadInfo customPadInfo = null;
        SystemShareData data = new SystemShareData();

        // Pad settings are optional: if extra_json_ does not parse, customPadInfo stays null and
        // openShareSheet shows the unfiltered chooser.
        try {
            JSONObject jsonObject = new JSONObject(reqInfo.extra_json_);
            customPadInfo = new INTLSysFriendCustomPadInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        switch (reqInfo.type_) {
            case 10000:
                addTextToShare(data, reqInfo, seq_id);
                openShareSheet(data, customPadInfo, 201, methodId, seq_id);
                break;
            case 10001:
                addTextToShare(data, reqInfo, seq_id);
                addLinkToShare(data, reqInfo, seq_id);
                openShareSheet(data, customPadInfo, 201, methodId, seq_id);
                break;
            case 10002:
                addTextToShare(data, reqInfo, seq_id);
                addLinkToShare(data, reqInfo, seq_id);
                // This case finishes asynchronously, so share() can return before the sheet opens.
                shareWithImage(data, customPadInfo, reqInfo, 201, methodId, seq_id);
                break;
            default:
                INTLLog.e("[" + in.seq_id_ + "], no support for system share type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(methodId, 7), in.seq_id_);
                break;
        }
    }

    @Override
    public void queryFriends(final INTLBaseParams in, int page_idx, int page_size,
                             boolean bShowFriendStatus) {
        INTLLog.e("[" + in.seq_id_ + "], no support for sendMessage");
        IT.onPluginRetCallback(202, new INTLResult(203, 7),
                in.seq_id_);
    }

    @Override
    public void sendMessage(final INTLBaseParams in, INTLFriendReqInfo reqInfo) {
        INTLLog.e("[" + in.seq_id_ + "], no support for sendMessage");
        IT.onPluginRetCallback(201, new INTLResult(in.method_id_, 7),
                in.seq_id_);
    }

    /**
     * Adds the description as a text line and, through setText, also makes it the chooser title.
     * An empty description is only logged, so a request that has only a link still shares.
     */
    private void addTextToShare(SystemShareData data, final INTLFriendReqInfo reqInfo, final String seq_id) {
        String text = reqInfo.description_;
        if (EmptyUtils.isNonEmpty(text)) {
            data.setText(text);
        } else {
            INTLLog.w("[" + seq_id + "] reqInfo.description_ is empty");
        }

    }

    /**
     * Appends the link after any description. setLink leaves the title alone, so a request with
     * only a link keeps the empty default title.
     */
    private void addLinkToShare(SystemShareData data, final INTLFriendReqInfo reqInfo, final String seq_id) {
        String link = reqInfo.link_;
        if (EmptyUtils.isNonEmpty(link)) {
            data.setLink(link);
        } else {
            INTLLog.w("[" + seq_id + "] reqInfo.link_ is empty");
        }

    }

    /**
     * With no image path, opens the sheet with just the text. Otherwise asks IT.queryBitmap for
     * the bitmap and opens the sheet from its callbacks.
     */
    private void shareWithImage(final SystemShareData data, final INTLSysFriendCustomPadInfo customPadInfo, final INTLFriendReqInfo reqInfo, final int observerId, final int methodId, final String seq_id) {
        final String imagePath = reqInfo.image_path_;

        if (EmptyUtils.isEmpty(imagePath)) {
            INTLLog.w("[" + seq_id + "] reqInfo.image_path_ is empty");
            openShareSheet(data, customPadInfo, observerId, methodId, seq_id);
            return;
        }
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmaps) {
                if (EmptyUtils.isEmpty(bitmaps)) {
                    INTLLog.w("[" + seq_id + "] query bitmap onNotify has empty result");
                } else {
                    // The returned map is keyed by the requested path, the same string passed to
                    // queryBitmap below.
                    Bitmap bitmap = bitmaps.get(imagePath);
                    Uri uri = getFileUri(bitmap, seq_id);
                    if (uri == null) {
                        INTLLog.w("[" + seq_id + "] fail to create image Uri");
                    }
                    data.setImage(uri);
                }
                openShareSheet(data, customPadInfo, observerId, methodId, seq_id);
            }

            // Opens the sheet with whatever the data holds at this point, which is text only if no
            // bitmap was applied.
            @Override
            public void onResult(INTLResult result) {
                INTLLog.i("[ " + seq_id + " ] queryBitmap onResult: " + result.toString());
                openShareSheet(data, customPadInfo, observerId, methodId, seq_id);
            }
        }, imagePath);

    }

    /**
     * Writes the bitmap into the system_share directory and returns a Uri other apps can read: a
     * FileProvider content Uri under SYSTEM_PROVIDER_AUTH on API 24 and above, a plain file Uri
     * below that. Returns null for a null or recycled bitmap.
     */
    private Uri getFileUri(final Bitmap bitmap, final String seq_id) {
        Uri uri;
        if (bitmap == null || bitmap.isRecycled()) {
            INTLLog.w("[" + seq_id + "] saveBitmapToFile invalid bitmap");
            return null;
        }

        File file = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, SYSTEM_SHARE_DIRECTORY, SYSTEM_SHARE_FILE, IMAGE_COMPRESSION_QUALITY);

        // From API 24, handing a file Uri to another app raises FileUriExposedException, hence the
        // content Uri from the provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            INTLLog.i("[ " + seq_id + " ] providerAuth path : " + SYSTEM_PROVIDER_AUTH);
            uri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), SYSTEM_PROVIDER_AUTH, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * At least one text line or an image is required. With neither, it reports code 11 and returns
     * before building any intent.
     */
    private void openShareSheet(final SystemShareData data, final INTLSysFriendCustomPadInfo customPadInfo, final int observerId, final int methodId, final String seq_id) {
        if (data.isEmpty()) {
            INTLLog.e("[" + seq_id + "] : no data to share");
            INTLResult result = new INTLResult(methodId, 11);
            IT.onPluginRetCallback(201, result, seq_id);
            return;
        }


        // The base intent carries the MIME type set last in SystemShareData and all text lines
        // joined by newlines. For example, description "Hi" and link "x" become "Hi\nx".
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(data.getShareType());
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", data.getTexts()));
        if (data.getImage() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, data.getImage());
            // Lets the receiving app read the content Uri through the provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The default chooser lists every app that handles the base intent; the branches below may
        // replace it or add to it.
        Intent internalIntent = Intent.createChooser(intent, data.getTitle());


        PackageManager packageManager = INTLSDK.getActivity().getPackageManager();
        // Resolved against the base intent, not the chooser, so the list holds the actual send
        // targets that the pad rules filter.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Rule 2 keeps only the targets checkExist accepts, offered as explicit initial intents.
        if (customPadInfo != null && customPadInfo.rule_ == 2) {
            internalIntent = setInitIntents(packageManager, resolveInfo, customPadInfo, data, intent, internalIntent);
        }else if (customPadInfo != null && customPadInfo.rule_ == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<ComponentName> componentExcludeName = getComponentName(packageManager, resolveInfo, customPadInfo, data, intent);
                if (componentExcludeName != null && componentExcludeName.size() > 0) {
                    internalIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,  componentExcludeName.toArray(new Parcelable[0]));
                }
            } else {
                internalIntent = setInitIntents(packageManager, resolveInfo, customPadInfo, data, intent, internalIntent);
            }
        }


        // EXTRA_CHOSEN_COMPONENT_INTENT_SENDER exists from API 22. The system fires this
        // PendingIntent at SystemShareBroadcast with the chosen component once the user picks a
        // target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent mIntent = new Intent(INTLSDK.getActivity(), SystemShareBroadcast.class);
            int flag = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
            // Android 12 requires an explicit mutability flag, and the intent must be mutable so
            // the system can add the chosen component to it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                flag = flag | android.app.PendingIntent.FLAG_MUTABLE;
            }
            android.app.PendingIntent mPending = android.app.PendingIntent.getBroadcast(INTLSDK.getActivity().getApplicationContext(), 0, mIntent, flag);
            internalIntent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, mPending.getIntentSender());
        }

        // The success reported below means the chooser was launched, not that anything was shared.
        INTLSDK.getActivityCur().startActivity(internalIntent);

        INTLResult successResult = new INTLResult(methodId, 0);
        IT.onPluginRetCallback(observerId, successResult, seq_id);
    }

    /**
     * Builds a chooser whose main intent is the first filtered target and whose
     * EXTRA_INITIAL_INTENTS are the rest. For example, targets A, B and C give a chooser on A with
     * B and C listed. A null or empty list returns the passed-in chooser unchanged.
     */
    private Intent setInitIntents(PackageManager packageManager,List<ResolveInfo> resolveInfo,
                                  INTLSysFriendCustomPadInfo customPadInfo, SystemShareData data, Intent intent, Intent internalIntent){
        List<Intent> initIntent = getInitialIntent(packageManager, resolveInfo, customPadInfo, data, intent);
        if ((initIntent != null) && (initIntent.size() > 0)) {
            Intent mainIntent = initIntent.remove(0);
            internalIntent = Intent.createChooser(mainIntent, data.getTitle());
            internalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initIntent.toArray(new Parcelable[0]));
        }
        return internalIntent;
    }

    /**
     * Makes a fresh intent with the same type, text and image as the base intent, so each target
     * gets its own Intent that can be pinned to one component.
     */
    private Intent getTargetIntent(ResolveInfo resolveInfo, SystemShareData data) {
        Intent targetIntent = new Intent(Intent.ACTION_SEND);
        targetIntent.setType(data.getShareType());
        targetIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", data.getTexts()));
        if (data.getImage() != null) {
            targetIntent.putExtra(Intent.EXTRA_STREAM, data.getImage());
            targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return targetIntent;
    }


    /**
     * Turns each resolved target into an intent pinned to its package and activity. It keeps
     * matches for rule 2 and non-matches for rule 1. Returns null when nothing resolved and an
     * empty list when no target passes; customPadInfo must be non-null here.
     */
    private List<Intent> getInitialIntent(PackageManager packageManager, List<ResolveInfo> matches, INTLSysFriendCustomPadInfo customPadInfo, SystemShareData data, Intent shareIntent) {
        List<Intent> initialIntentList = new ArrayList<>();
        if (matches == null || matches.isEmpty()) {
            INTLLog.i("system share get match info is null obj ");
            return null;
        }
        for (ResolveInfo resolveInfo : matches) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            Intent targetIntent = getTargetIntent(resolveInfo, data);
            INTLLog.d("getInitialIntent all intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
            if (customPadInfo.rule_ == 2) {
                if (checkExist(customPadInfo, activityInfo.name, activityInfo.packageName)) {
                    INTLLog.d("getInitialIntent exist intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntent.setClassName(activityInfo.packageName, activityInfo.name);

                    initialIntentList.add(targetIntent);
                }
            } else if (customPadInfo.rule_ == 1){
                if (!checkExist(customPadInfo, activityInfo.name, activityInfo.packageName)) {
                    INTLLog.d("getInitialIntent not exist intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                    initialIntentList.add(targetIntent);
                }
            }
        }

        return initialIntentList;
    }

    /**
     * Collects, for exclusion, the component name of every resolved target that checkExist
     * accepts. Returns null when nothing resolved.
     */
    private List<ComponentName> getComponentName(PackageManager packageManager, List<ResolveInfo> matches, INTLSysFriendCustomPadInfo customPadInfo,
                                                 SystemShareData data, Intent shareIntent) {
        List<ComponentName> excludeComponents = new ArrayList<>();
        if (matches == null || matches.isEmpty()) {
            INTLLog.i("system share get match info is null obj ");
            return null;
        }

        for (ResolveInfo resolveInfo : matches) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            INTLLog.d("getComponentName   name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
            getTargetIntent(resolveInfo, data);
            if (checkExist(customPadInfo, activityInfo.name, activityInfo.packageName)) {
                INTLLog.d("getComponentName  exist  name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                excludeComponents.add(new ComponentName(activityInfo.packageName, activityInfo.name));
            }

        }

        return excludeComponents;
    }

    /**
     * A target matches if its package name appears exactly in match_, or if its activity class
     * name contains any contains_ entry, ignoring case. For example, contains_ ["share"] matches
     * "com.app.ShareActivity". Null lists are replaced in place with empty ones, so the pad object
     * is modified.
     */
    public boolean checkExist(INTLSysFriendCustomPadInfo customPadInfo, String name, String packageName) {
        boolean isExist = false;
        if (customPadInfo.match_ == null) customPadInfo.match_ = new LinkedList<>();
        if (customPadInfo.contains_ == null) customPadInfo.contains_ = new LinkedList<>();
        for (int index = 0; index < customPadInfo.contains_.size(); index++) {
            if (name.toLowerCase().contains(customPadInfo.contains_.get(index).toLowerCase())) {
                isExist = true;
                break;
            }
        }
        if (customPadInfo.match_.contains(packageName) || isExist) {
            isExist = true;
        } else {
            isExist = false;
        }
        return isExist;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams param, INTLFriendReqInfo type) {
        return false;
    }
}
