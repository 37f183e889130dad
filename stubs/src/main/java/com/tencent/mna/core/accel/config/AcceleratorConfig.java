// Stand-in for the accelerator framework: an accelerator's addresses, last result code and area.
package com.tencent.mna.core.accel.config;

import com.tencent.mna.base.jni.entity.TCallAreaInfo;

public class AcceleratorConfig {
    public final int type;
    public String masterIp;
    public String accessIp;
    public String proxyIp;
    public int resultCode;
    public TCallAreaInfo areaInfo;

    public AcceleratorConfig(int type) {
        this.type = type;
    }
}
