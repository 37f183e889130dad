/*
 * Builds an in-app log panel in code: a ScrollView holding a half-transparent vertical layout with
 * a text view and two buttons, which can be dragged after a long press. The caller passes in its
 * log list and keeps sharing it; the panel stores the reference rather than a copy. Entries the
 * caller adds appear at the next redraw, and the clear button empties the caller's own list.
 * Nothing shows until onActivityChanged adds the panel to an activity's content view, and calling
 * it again moves the same views to another activity. Every redraw rebuilds the whole text from the
 * list and scrolls to the end.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class DebugLogOverlay {
    private ScrollView scrollView;
    private Button closeButton;
    private Button clearButton;
    private LinearLayout overlayLayout;
    private TextView logTextView;
    /**
     * This is the caller's own list. The task posted by log() holds this list's lock while it
     * trims and reads it.
     */
    private List<String> logMessages;
    /**
     * Size and starting margins passed to addView each time the panel is attached.
     */
    private FrameLayout.LayoutParams layoutParams;
    private GestureDetector gestureDetector;
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Set by the long-press callback and cleared on finger up or cancel. Touch events move the
     * panel only while it is true.
     */
    private boolean isLongPress = false;
    /**
     * Only the close button changes this flag. show() will not reveal a panel that the button has
     * hidden, and hide() leaves the flag alone.
     */
    private boolean isOverlayVisible = true;
    private boolean isErrorMessage = false;
    private String logHeadStr = "Logs:";

    public DebugLogOverlay(final Activity activity, final List<String> logs, boolean isErrorMsg) {

        // 获取屏幕尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        logMessages = logs;
        isErrorMessage = isErrorMsg;
        if (isErrorMsg) {
            logHeadStr = "Error Logs:";
        }

        // 创建ScrollView
        scrollView = new PassThroughScrollView(activity);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setBackgroundColor(Color.TRANSPARENT);

        // 创建容器布局
        overlayLayout = new LinearLayout(activity);
        overlayLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        // 0x80000000 is black at half alpha, so the activity behind stays visible.
        overlayLayout.setBackgroundColor(0x80000000); // 设置半透明背景
        overlayLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        // 设置padding，右边padding更大
        overlayLayout.setPadding(16, 16, 46, 16);

        // 创建TextView用于显示调试日志
        logTextView = new TextView(activity);
        logTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        logTextView.setTextColor(0xFF7AFA4F); // 设置文本颜色
        logTextView.setText(logHeadStr);
        if (isErrorMsg) {
            logTextView.setTextColor(Color.YELLOW); // 设置错误信息的文本颜色
        }
        overlayLayout.addView(logTextView);

        // 创建清空按钮
        clearButton = new Button(activity);
        clearButton.setText("清空");
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        clearButton.setLayoutParams(clearParams);
        // logs is the same object as logMessages, so clearing it also empties the caller's history
        // before the header-only redraw.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空日志信息
                logs.clear();
                updateLogMessages();
            }
        });
        overlayLayout.addView(clearButton);

        // 创建关闭按钮
        closeButton = new Button(activity);
        closeButton.setText("关闭");
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        closeButton.setLayoutParams(closeParams);
        // Toggles the whole ScrollView, and that ScrollView contains this button too.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换显示状态
                if (isOverlayVisible) {
                    scrollView.setVisibility(View.GONE);
                    isOverlayVisible = false;
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    isOverlayVisible = true;
                }
            }
        });
        overlayLayout.addView(closeButton);

        // 将容器布局添加到ScrollView
        scrollView.addView(overlayLayout);

        // 设置ScrollView的初始位置
        layoutParams = new FrameLayout.LayoutParams(
                displayMetrics.widthPixels * 2 / 5,
                displayMetrics.heightPixels * 4 / 5,
                Gravity.TOP | Gravity.START
        );

        // The panel is 2/5 of the screen wide and 4/5 high, anchored top-left, and error panels
        // are pushed to the right edge. On a 1080x2400 display that is 432x1920, and the error
        // panel's leftMargin is 1080 - 432 = 648.
        if (isErrorMessage) {
            layoutParams = new FrameLayout.LayoutParams(
                    displayMetrics.widthPixels * 2 / 5,
                    displayMetrics.heightPixels * 4 / 5,
                    Gravity.TOP | Gravity.START
            );
            layoutParams.leftMargin = displayMetrics.widthPixels - layoutParams.width;
        }

        // 创建手势检测器
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // A long press arms dragging and records the press point as the origin for the
                // first move.
                isLongPress = true;
                lastX = (int) e.getRawX();
                lastY = (int) e.getRawY();
            }
        });

        // Every event reaches the gesture detector first so it can time the long press. Until the
        // press fires, the listener returns false and the ScrollView scrolls normally. Once
        // dragging is armed it returns true, consuming events so the drag does not also scroll the
        // content.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 检测长按手势
                gestureDetector.onTouchEvent(event);

                if (isLongPress) {
                    // 检测触摸事件
                    int xDelta;
                    int yDelta;

                    int newX = (int) event.getRawX();
                    int newY = (int) event.getRawY();

                    // ACTION_MASK strips the pointer-index bits, so multi-touch variants of down
                    // and up also match these cases.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = newX;
                            lastY = newY;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();

                            // Margins move by the finger's travel since the last event. With lastX
                            // 300 and newX 340, leftMargin shifts right by 40, and 340 becomes the
                            // next origin.
                            xDelta = newX - lastX;
                            yDelta = newY - lastY;

                            layoutParams.leftMargin += xDelta;
                            layoutParams.topMargin += yDelta;

                            // 确保ScrollView不会移出屏幕边界
                            if (layoutParams.leftMargin < 0) {
                                layoutParams.leftMargin = 0;
                            }
                            if (layoutParams.topMargin < 0) {
                                layoutParams.topMargin = 0;
                            }
                            // Right and bottom limits use the display size captured in the
                            // constructor. With width 1080, a 432-pixel panel dragged to
                            // leftMargin 700 would end at 1132, so it is set back to 648.
                            if (layoutParams.leftMargin + v.getWidth() > displayMetrics.widthPixels) {
                                layoutParams.leftMargin = displayMetrics.widthPixels - v.getWidth();
                            }
                            if (layoutParams.topMargin + v.getHeight() > displayMetrics.heightPixels) {
                                layoutParams.topMargin = displayMetrics.heightPixels - v.getHeight();
                            }

                            // Setting the params again requests a layout pass, so the new margins
                            // take effect.
                            v.setLayoutParams(layoutParams);

                            lastX = newX;
                            lastY = newY;
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Lifting the finger or a cancel ends the drag, and moving the panel
                            // again needs a new long press.
                            isLongPress = false;
                            break;
                    }
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Removes the panel from any previous parent first, because a view already inside one
     * hierarchy cannot be added to another. It then adds the panel to the new activity's content
     * frame with layoutParams and redraws. Like any view change, this must run on the UI thread.
     */
    public void onActivityChanged(Activity activity) {
        // 删除之前的ScrollView
        if (scrollView.getParent() != null) {
            ViewGroup parent = (ViewGroup) scrollView.getParent();
            parent.removeView(scrollView);
        }
        // 将ScrollView添加到对应的Activity界面
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(scrollView, layoutParams);
        // 更新日志信息
        updateLogMessages();
    }

    /**
     * Shows the panel only if the close button has not toggled it off.
     */
    public void show() {
        if (isOverlayVisible) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the panel without touching the close-button flag, so a later show() restores the
     * earlier state.
     */
    public void hide() {
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Writes the header, then one line per entry. The scroll is posted so that it runs after the
     * new text is laid out; run at once, fullScroll would measure the old content height.
     */
    private void updateLogMessages() {
        logTextView.setText(logHeadStr);
        for (String logMessage : logMessages) {
            logTextView.append("\n" + logMessage);
        }
        // 滚动到最新的日志信息
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * The posted task runs on the UI thread under the list's lock. When the list has reached
     * LogOverlayManager.MaxLogSize it removes only the first entry, so a full list of N entries
     * drops to N-1. It then rebuilds the whole text from the header plus every entry and scrolls
     * to the bottom.
     */
    public void log(String string) {
        try {
            // 在UI线程中显示日志信息
            scrollView.post(() -> {
                synchronized (logMessages) {
                    // 如果日志大小超过最大值，移除最早的日志信息
                    if (logMessages.size() >= LogOverlayManager.MaxLogSize) {
                        logMessages.remove(0);
                    }
                    // 显示日志列表（新的日志已由LogOverlayManager加入列表）
                    StringBuilder logBuilder = new StringBuilder(logHeadStr);
                    for (String logMessage : logMessages) {
                        logBuilder.append("\n").append(logMessage);
                    }
                    logTextView.setText(logBuilder.toString());
                    // 滚动到最新的日志信息
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        } catch (Exception e) {
            PnLog.e("PnSDK DebugLog", "Log发生错误");
            e.printStackTrace();
        }

    }

    /**
     * A ScrollView that is neither clickable nor focusable and reports every touch as handled.
     * Returning true from onTouchEvent keeps the rest of each gesture coming to this view, which
     * the long-press drag depends on, and stops touches on the panel from reaching views
     * underneath.
     */
    private static class PassThroughScrollView extends ScrollView {

        public PassThroughScrollView(Context context) {
            super(context);
            setClickable(false);
            setFocusable(false);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            super.onTouchEvent(ev);
            return true;
        }
    }
}
