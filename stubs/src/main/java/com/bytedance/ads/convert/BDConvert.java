/* Stand-in for the Ocean Engine (Bytedance) conversion SDK's entry object: records the init it is given. */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

public enum BDConvert {
    INSTANCE;

    private Context context;
    private BDConvertConfig config;

    public void init(Context context, BDConvertConfig config, Activity activity) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public boolean isInited() {
        return context != null;
    }
}
