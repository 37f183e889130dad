// Stand-in for the TapTap SDK v4 build constants (not served by Maven Central). TapHelper reads
// both fields by reflection to choose between the v4 calls and the v3 bridge.
package com.taptap.sdk;

public final class BuildConfig {
    public static int VERSION_CODE = 408030000;
    public static String VERSION_NAME = "4.8.3";
}
