package com.pn.sdk.provider;

import com.pn.sdk.utils.PnSP;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the SDK in Robolectric as Android starts it in an app. Robolectric creates a provider of
 * the manifest when its authority is first resolved (not at process start as Android does), so the
 * test resolves PnInitProvider's authority. PnSP keeps its preferences in a static field that would
 * otherwise outlive the previous test's application.
 */
public class PnTestHost {

    public static final String AUTHORITY = "com.pn.sdk.pninitprovider";

    public static void start() {
        try {
            setStatic(PnSP.class, "sharedPreferences", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(AUTHORITY).close();
    }

    /** Sets a static field that the SDK keeps for the life of its process. */
    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
