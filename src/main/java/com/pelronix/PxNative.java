/*
 * Bridges Java to the native PxExtJava library. A static initializer loads the library when the
 * class is initialized. Static wrappers forward posted messages and encoded listener calls to
 * native methods and log any Exception they throw. The result getters let a caller read back the
 * value native code produced after a listener call.
 */
package com.pelronix;

import android.util.Log;

public class PxNative {

	private  static String Tag = "Tag"+" pelronix"+" PxExtJava"+ " PxNative";
	private  static String PxExt_Version = "0.2.0";
	// Single ton
	private static PxNative 		instance;
	
	/**
	 * Creates one shared instance on first use; every method shown is static, so the instance
	 * carries no state.
	 */
	public static PxNative getInstance() {
		if(null == instance) {
			instance = new PxNative();
		}
		return instance;
	}

	static {
		// A load failure is only logged, so the class still initializes and its native methods
		// throw UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("PxExtJava");
		} catch (UnsatisfiedLinkError e) {
			Log.e(Tag, e.toString());
			Log.e(Tag, "PxExtJava library not loaded and required!");
		}
	}

	public static String Version() {
		return PxExt_Version;
	}
	public static void pxPostMessage(int param1, int param2, String message) {
		Log.i(Tag, "pxPostMessage param1:" + param1 + " param2:" + param2 + " message:" + message);
		try {
			nativePostMessage(param1, param2, message);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "PxExtJava library call nativePostMessage exception");
		}
	}
	/**
	 * osObjs and osObjTypes can be longer than nObjCount, which tells native code how many slots
	 * are filled.
	 */
	public static void pxListenerInvoke(String strObjName, String strFunName, int nCount, String strParams, Object osObjs[], Object osObjTypes[], int nObjCount) {
		try {
			nativeListenerInvoke(strObjName,  strFunName,  nCount,  strParams,  osObjs,  osObjTypes,  nObjCount);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "PxExtJava library call pxListenerInvoke exception");
		}
	}
	public static int pxInvokeResultType() {
		return 0;
	}

	public static native void nativePostMessage(int param1, int param2, String message);
	public static native void nativeListenerInvoke(String strObjName, String strFunName, int nCount, String strParams, Object osObjs[], Object osObjTypes[], int nObjCount);
	/**
	 * The result getters take no argument tying them to a call, so callers read them right after
	 * nativeListenerInvoke returns.
	 */
	public static native boolean nativeListenerResultBoolean();
	public static native double nativeListenerResultNumber();
	public static native String nativeListenerResultString();
	public static native Object nativeListenerResultObject();
}
