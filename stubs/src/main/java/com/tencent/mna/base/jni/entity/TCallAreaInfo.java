// Stand-in for the accelerator framework: the tunnel library's area answer (isSameArea: 0 other area, 1 same area, 2 not known yet).
package com.tencent.mna.base.jni.entity;

public class TCallAreaInfo {
    public int isSameArea;
}
