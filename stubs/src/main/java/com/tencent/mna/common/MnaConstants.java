// Stand-in for the accelerator framework: its constants. The tunnel key is the framework's own; the framework sets it here.
package com.tencent.mna.common;

public class MnaConstants {
    public static String secretKey = "";
}
