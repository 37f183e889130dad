/*
 * Shows the permission page and, on first creation, asks the system for the permissions in its
 * arguments. It keeps the page data's translate field current. One receiver is registered on the
 * application context in onViewCreated and unregistered in onDestroy, and it handles two actions.
 * The language-update action rewrites translate and reloads the web view. The permission-result
 * action closes the activity. A recreated fragment (non-null saved state) does not ask again.
 */
package com.pn.sdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pn.sdk.api.Api;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限申请页面（permission.html）：申请参数permissions中的权限（请求码50001，结果由PnMainActivity交给Api）。
 * 收到多语言更新（permissionMsgUpdate）时把翻译内容放入页面数据的translate并重新加载；
 * 收到权限结果广播（requestPermissions）后关闭页面。
 */
public class PnPermissionFragment extends BaseFragment {
    private static final String TAG = "PnSDK PnPermissionFragment";
    private static final String MSG_UPDATE = "permissionMsgUpdate";

    private Context mContext;
    /**
     * Only two actions are registered, so the else branch runs for Api.REQUEST_PERMISSION_ACTION.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PnLog.d(TAG, "onReceive: " + intent.getAction());
            if (TextUtils.equals(intent.getAction(), MSG_UPDATE)) {
                if (pnWebview != null) {
                    putTranslate();
                    pnWebview.reload();
                }
            } else if (singleFragmentManager != null) {
                singleFragmentManager.finishActivity();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the receiver is registered, so the first load already carries the stored
        // translation.
        putTranslate();
        mContext = requireContext().getApplicationContext();
        IntentFilter filter = new IntentFilter(MSG_UPDATE);
        filter.addAction(Api.REQUEST_PERMISSION_ACTION);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside the app.
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        String[] permissions = getArguments() == null ? null : getArguments().getStringArray("permissions");
        // Skipping when savedInstanceState exists keeps a rotation or recreation from asking a
        // second time.
        if (savedInstanceState == null && permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(requireActivity(), permissions, Api.REQUEST_PERMISSION_CODE);
        }
    }

    private void putTranslate() {
        try {
            // If the page data is not valid JSON, the exception is caught and the page data stays
            // unchanged.
            JSONObject data = new JSONObject(pnWebview.getPageData());
            data.put("translate", PnSP.get("translateContent", ""));
            pnWebview.setPageData(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // A null mContext means the receiver was never registered; clearing it afterwards keeps a
        // second call from unregistering twice.
        if (mContext != null) {
            mContext.unregisterReceiver(receiver);
            mContext = null;
        }
        super.onDestroy();
    }
}
