package com.pelronix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the game engine's side of PxNative's native library (libPxExtJava) in Robolectric: it
 * keeps the last listener call that reaches it and answers with what the engine is set to return.
 * Register it with @Config(shadows = ShadowPxNative.class).
 */
@Implements(PxNative.class)
public class ShadowPxNative {
    public static String objName;
    public static String funName;
    public static int count;
    public static String params;
    public static Object[] objs;
    public static Object[] objTypes;
    public static int objCount;

    public static boolean resultBoolean;
    public static double resultNumber;
    public static String resultString;
    public static Object resultObject;

    @Implementation
    protected static void nativePostMessage(int param1, int param2, String message) {
    }

    @Implementation
    protected static void nativeListenerInvoke(String strObjName, String strFunName, int nCount, String strParams,
                                               Object[] osObjs, Object[] osObjTypes, int nObjCount) {
        objName = strObjName;
        funName = strFunName;
        count = nCount;
        params = strParams;
        objs = osObjs;
        objTypes = osObjTypes;
        objCount = nObjCount;
    }

    @Implementation
    protected static boolean nativeListenerResultBoolean() {
        return resultBoolean;
    }

    @Implementation
    protected static double nativeListenerResultNumber() {
        return resultNumber;
    }

    @Implementation
    protected static String nativeListenerResultString() {
        return resultString;
    }

    @Implementation
    protected static Object nativeListenerResultObject() {
        return resultObject;
    }
}
