package com.belmeno.mgpa.notch;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Reads the display cutout (notch) from the window insets. Notch support exists from API 28
 * (DisplayCutout); createNotchSupport must run first, and before it, or below API 28, no inset
 * counts as a notch.
 */
public class NotchManager {
    private static final NotchManager sInstance = new NotchManager();

    private boolean mSupported = false;

    public static NotchManager getInstance() {
        return sInstance;
    }

    public void createNotchSupport(Context context) {
        mSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public boolean hasNotchSupport(Context context, WindowInsets insets) {
        return getCutout(insets) != null;
    }

    /**
     * The notch's depth in pixels: the largest of the four safe insets, 0 without a cutout.
     */
    public int getNotchSize(Context context, WindowInsets insets) {
        DisplayCutout cutout = getCutout(insets);
        if (cutout == null) {
            return 0;
        }
        return Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
    }

    /**
     * The part of the display clear of the cutout, in display pixels; for example, a 2400x1080
     * landscape display with a 100-pixel notch on the left gives (100, 0, 2400, 1080). Without a
     * cutout it is the whole display.
     */
    public Rect getSafeDisplay(Context context, WindowInsets insets) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        Rect safe = new Rect(0, 0, size.x, size.y);
        DisplayCutout cutout = getCutout(insets);
        if (cutout != null) {
            safe.left += cutout.getSafeInsetLeft();
            safe.top += cutout.getSafeInsetTop();
            safe.right -= cutout.getSafeInsetRight();
            safe.bottom -= cutout.getSafeInsetBottom();
        }
        return safe;
    }

    private DisplayCutout getCutout(WindowInsets insets) {
        if (!mSupported || insets == null) {
            return null;
        }
        return insets.getDisplayCutout();
    }
}
