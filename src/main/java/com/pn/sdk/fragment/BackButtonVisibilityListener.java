/*
 * Shows or hides the back button inside the given close layout once
 * BaseFragment.checkIfFunctionExists reports whether the loaded page defines
 * PnSDK.proceeBackNavigation. Only an exact true result from the page shows the button. The stored
 * fragment is not read here.
 */
package com.pn.sdk.fragment;

import android.view.View;

import com.pn.sdk.R;
import com.pn.sdk.utils.PnLog;

class BackButtonVisibilityListener implements BaseFragment.ICheckIfFunctionExistsListener {
    final BaseFragment baseFragment;
    final String logHead;
    final View closeLayout;

    BackButtonVisibilityListener(BaseFragment baseFragment, String logHead, View closeLayout) {
        this.baseFragment = baseFragment;
        this.logHead = logHead;
        this.closeLayout = closeLayout;
    }

    @Override
    public void checkIfFunctionExists(boolean exist) {
        if (exist) {
            PnLog.d("PnSDK BaseFragment", logHead + "存在PnSDK.proceeBackNavigation函数,显示返回按钮");
            // The other branch uses GONE rather than INVISIBLE, so a hidden button also gives up
            // its space in the layout.
            closeLayout.findViewById(R.id.backBtn).setVisibility(View.VISIBLE);

        } else {
            PnLog.d("PnSDK BaseFragment", logHead + "不存在PnSDK.proceeBackNavigation函数,隐藏返回按钮");
            closeLayout.findViewById(R.id.backBtn).setVisibility(View.GONE);

        }
    }
}
