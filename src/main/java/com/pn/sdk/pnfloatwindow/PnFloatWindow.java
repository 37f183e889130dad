/*
 * The floating widget that the page shows and hides through openService "widgetForVN": a round
 * button kept at the left edge of the current Activity's content. builder().setAutoCollect(true)
 * makes it collect itself (slide half out of sight) 3 seconds after it is shown or stretched out;
 * a tap on a collected widget stretches it out again, and a tap on a stretched one collects it.
 * getInstance().show(activity) moves it onto that Activity; getInstance().hide() removes it.
 */
package com.pn.sdk.pnfloatwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pn.sdk.utils.PnLog;

public class PnFloatWindow {
    private static final String TAG = "PnSDK PnFloatWindow";
    private static final long AUTO_COLLECT_DELAY_MILLIS = 3000;
    private static PnFloatWindow sInstance;

    private final Builder mBuilder = new Builder();
    private final FloatWidget mWidget = new FloatWidget();

    public static synchronized PnFloatWindow instance() {
        if (sInstance == null) {
            sInstance = new PnFloatWindow();
        }
        return sInstance;
    }

    public Builder builder() {
        return mBuilder;
    }

    public FloatWidget getInstance() {
        return mWidget;
    }

    public static class Builder {
        private boolean autoCollect;

        public Builder setAutoCollect(boolean autoCollect) {
            this.autoCollect = autoCollect;
            return this;
        }
    }

    public class FloatWidget {
        private View mView;
        private boolean mCollected;
        private final Runnable mCollect = new Runnable() {
            @Override
            public void run() {
                setCollected(true);
            }
        };

        public void show(Activity activity) {
            PnLog.d(TAG, "show(" + activity + "), autoCollect: " + mBuilder.autoCollect);
            hide();
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.parseColor("#CC3F51B5"));
            View view = new View(activity);
            view.setBackground(shape);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCollected(!mCollected);
                }
            });
            ViewGroup root = activity.findViewById(android.R.id.content);
            root.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
            mView = view;
            setCollected(false);
        }

        public void hide() {
            if (mView == null) {
                return;
            }
            PnLog.d(TAG, "hide()");
            mView.removeCallbacks(mCollect);
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            mView = null;
        }

        private void setCollected(boolean collected) {
            if (mView == null) {
                return;
            }
            mCollected = collected;
            mView.removeCallbacks(mCollect);
            mView.setTranslationX(collected ? -mView.getLayoutParams().width / 2f : 0f);
            if (!collected && mBuilder.autoCollect) {
                mView.postDelayed(mCollect, AUTO_COLLECT_DELAY_MILLIS);
            }
        }
    }
}
