/*
 * Keeps the activity's content view as tall as the part of the window the soft keyboard leaves
 * visible. Each activity gets one instance, which attaches a global-layout listener to the first
 * child of android.R.id.content. On every layout pass it compares the visible frame's bottom with
 * the last value seen. Only when that value changes does it pin the child's height or restore
 * MATCH_PARENT.
 */
package com.pn.sdk.activitys;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏（横屏）页面弹出软键盘时，内容区域不会自动缩小，输入框被键盘遮挡。
 * 监听布局变化，把内容区域的高度设为可见区域的高度。
 */
public class AndroidBug5497Workaround {

    /**
     * The instance is kept alive only by the listener it registers; call this after setContentView
     * so that the content view has a first child.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int mUsableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        if (usableHeight != mUsableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            // 键盘占据超过四分之一屏幕高度时认为键盘已弹出
            if (fullHeight - usableHeight > fullHeight / 4) {
                mLayoutParams.height = usableHeight;
            } else {
                mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }
}
