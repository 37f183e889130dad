/*
 * Routes a back press to the topmost visible fragment of an activity's or a fragment's manager.
 * That fragment decides only if it implements IFragmentBackHandler; otherwise the press is
 * reported as unhandled.
 */
package com.pn.sdk.fragment.backHandler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 把返回键交给当前显示的、实现了IFragmentBackHandler的Fragment处理。
 */
public class PnBackHandlerHelper {

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    /**
     * 从最上层开始找第一个显示中的Fragment；它实现了IFragmentBackHandler时由它决定是否已处理
     */
    public static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // Walks getFragments from the end, taking the last added as the topmost.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible()) {
                // Only the first visible fragment decides: one that does not implement the
                // interface returns false without checking the fragments below it.
                return fragment instanceof IFragmentBackHandler
                        && ((IFragmentBackHandler) fragment).onBackPressed();
            }
        }
        // An empty list, or no visible fragment, means the press is not handled.
        return false;
    }
}
