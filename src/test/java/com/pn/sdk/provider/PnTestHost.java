package com.pn.sdk.provider;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnSP;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the SDK in Robolectric as Android starts it in an app. Robolectric creates a provider of
 * the manifest when its authority is first resolved (not at process start as Android does), so the
 * test resolves the authorities of PnInitProvider, androidx.startup (WorkManager) and Facebook's. PnSP's
 * preferences, the terms check, the terms receiver, the private-sign flag, WorkManager and the
 * startup initializer are static state that would otherwise outlive the previous test's application.
 * Android names the app's process after its package, which Robolectric leaves unset (WorkManager
 * runs work only in the app's default process).
 */
public class PnTestHost {

    public static final String AUTHORITY = "com.pn.sdk.pninitprovider";
    public static final String STARTUP_AUTHORITY = "com.pn.sdk.androidx-startup";
    public static final String FACEBOOK_AUTHORITY = "com.pn.sdk.FacebookInitProvider";

    public static void start() {
        try {
            setStatic(PnSP.class, "sharedPreferences", null);
            setStatic(PnSDK.class, "checkTerm", true);
            setStatic(Class.forName("com.pn.sdk.TermBroadcastReceiver"), "sInstance", null);
            setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
            setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
            setStatic(AppInitializer.class, "sInstance", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PnApplication.tempCache.remove("privateSigned");
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.acquireContentProviderClient(AUTHORITY).close();
        resolver.acquireContentProviderClient(STARTUP_AUTHORITY).close();
        resolver.acquireContentProviderClient(FACEBOOK_AUTHORITY).close();
    }

    /** Sets a static field that the SDK keeps for the life of its process. */
    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Sets a field of an SDK object that its build or its service would have set. */
    public static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Installs an app of that package, as the package manager reports it. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
