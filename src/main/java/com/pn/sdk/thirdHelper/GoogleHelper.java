/*
 * Runs Google sign-in for an Activity and reports each attempt to an ILoginListener. It uses one
 * of two paths: Credential Manager, where the returned ID token is verified on a background pool,
 * or the legacy GoogleSignInClient, which is launched with startActivityForResult and finished by
 * onActivityResult. One shared instance tracks a single active LoginAttempt. The public entry
 * points re-post themselves to the main looper, so attempt state is changed on the main thread.
 * Delayed timeouts and activity lifecycle callbacks end flows that never return: a pause marks the
 * sign-in UI as shown, a resume starts the completion timer, and a destroy cancels the attempt.
 * Every path ends in notifyLoginResult or cancelLoginAttempt, which clear timers, pending work and
 * lifecycle registration.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GoogleHelper {

    private static final String TAG = "PnSDK GoogleHelper";
    /**
     * onActivityResult ignores any other request code, so the host Activity must not reuse this
     * value for its own requests.
     */
    private static final int RC_SIGN_IN = 9001; // Google 登录请求码
    private static final GsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
    /**
     * Only carries Credential Manager callbacks; each callback immediately hands its work to the
     * main thread through postForActiveLogin.
     */
    private static final Executor CREDENTIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Runs the network-bound ID token verification; the returned Future is kept on the attempt so
     * cancellation paths can interrupt it.
     */
    private static final ExecutorService TOKEN_VERIFICATION_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every timeout, callback hand-off and listener notification runs through this handler, so the
     * unsynchronized attempt fields are touched from one thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The loginType value that asks for an ID token; signIn, signInWithLegacy and
     * initGoogleSignInClient all compare against it.
     */
    private static final String ID_TOKEN_EXTRA = "idtoken";
    private static final String SERVER_CLIENT_ID_RESOURCE = "default_web_client_id";

    /**
     * Created lazily by initCredentialManager and dropped only by the deprecated onDestroy.
     */
    private CredentialManager credentialManager;
    /**
     * Cached together with legacyClientRequestsIdToken; signInWithLegacy rebuilds it whenever the
     * wanted ID-token mode differs from the cached one.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Built and read on verification threads, so it and idTokenVerifierClientId are only accessed
     * inside the synchronized getter and invalidator.
     */
    private GoogleIdTokenVerifier idTokenVerifier;
    private String idTokenVerifierClientId;
    /**
     * Non-null exactly while a login is in progress; callbacks compare their own attempt against
     * it by identity to detect that they are stale.
     */
    private LoginAttempt activeLoginAttempt;
    /**
     * Set once in the constructor and afterwards only ever switched to false, so one fallback
     * keeps every later sign-in on the legacy path.
     */
    private boolean useNewLoginMethod;
    /**
     * The Application whose lifecycle callbacks are registered, or null when none are registered.
     */
    private Application lifecycleApplication;
    private boolean legacyClientRequestsIdToken;

    /**
     * These callbacks fire for every Activity in the app, so the handlers they call filter on the
     * attempt's own Activity; only resume, pause and destroy affect the login state.
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    PnLog.d(TAG, METHOD_LOG_PREFIX + "onActivityCreated");
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    PnLog.d(TAG, METHOD_LOG_PREFIX + "onActivityStarted");
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    PnLog.d(TAG, METHOD_LOG_PREFIX + "onActivityResumed");
                    // A resume after the sign-in UI was shown means the user is back, which starts
                    // the completion timer.
                    onSignInActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    PnLog.d(TAG, METHOD_LOG_PREFIX + "onActivityPaused");
                    // A pause of the attempt's Activity is taken as the sign-in UI covering it.
                    onSignInActivityPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    PnLog.d(TAG, METHOD_LOG_PREFIX + "onActivityStopped");
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    PnLog.d(TAG, METHOD_LOG_PREFIX + "onActivitySaveInstanceState");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    PnLog.d(TAG, METHOD_LOG_PREFIX + "onActivityDestroyed");
                    // Cancels the attempt silently, but only when the destroyed Activity is the
                    // one that started it.
                    onDestroy(activity);
                }
            };

    private static final String METHOD_LOG_PREFIX = "执行方法: ";

    /**
     * Holder class idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final GoogleHelper INSTANCE = new GoogleHelper();
    }

    public static GoogleHelper getInstance() {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "getInstance");
        return InstanceHolder.INSTANCE;
    }

    private GoogleHelper() {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "GoogleHelper.<init>");
        // 选择使用Credential Manager还是旧版方式
        useNewLoginMethod = isCredentialManagerAvailable();
        PnLog.d(TAG, "Google登录使用" + (useNewLoginMethod ? "新版" : "旧版") + "登录方式");
    }

    private static final String NETWORK_ERROR_MESSAGE =
            "Unable to connect to Google services. Please check your network.";

    /**
     * Time allowed from launching a request until the Activity pauses for the sign-in UI; on
     * expiry the attempt fails with the network message.
     */
    private static final long SIGN_IN_UI_LAUNCH_TIMEOUT_MILLIS = 10_000L;
    /**
     * Time allowed after the user returns from the sign-in UI, or after a credential arrives,
     * until a final result is delivered.
     */
    private static final long SIGN_IN_COMPLETION_TIMEOUT_MILLIS = 10_000L;
    private static final String SIGN_IN_FAILED_MESSAGE = "Google sign-in failed.";
    private static final String SERVER_CLIENT_ID_MISSING_MESSAGE =
            "Google Server Client ID is not configured.";

    /**
     * Per-attempt state. The object's identity is the token that lets late callbacks recognize
     * that their attempt has already ended.
     */
    private static final class LoginAttempt {

        private final Activity activity;
        private final ILoginListener listener;
        private String serverClientId;
        private CancellationSignal cancellationSignal;
        private Future<?> tokenVerificationTask;
        private Runnable uiLaunchTimeoutAction;
        private Runnable completionTimeoutAction;
        /**
         * Set when the Activity pauses or a credential arrives. It picks which timeout can fire,
         * and decides whether a cancellation error is final or falls back to the legacy path.
         */
        private boolean signInUiShown;

        private LoginAttempt(Activity activity, ILoginListener listener) {
            PnLog.d(TAG, METHOD_LOG_PREFIX + "LoginAttempt.<init>");
            this.activity = activity;
            this.listener = listener;
        }
    }

    /**
     * The single exit for a finished attempt. The active check makes a second call a no-op, so the
     * listener hears at most once per attempt. Passing false cancels any unfinished verification
     * but keeps the shared verifier.
     */
    private void notifyLoginResult(LoginAttempt loginAttempt, boolean success, String googleUserId,
                                   String idToken, String email, String msg) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "notifyLoginResult, success=" + success);
        if (!isActiveLogin(loginAttempt)) {
            return;
        }

        cancelSignInUiLaunchTimeout(loginAttempt);
        cancelSignInCompletionTimeout(loginAttempt);
        cancelTokenVerification(loginAttempt, false);
        // Cleared before the listener runs, so a listener that calls signIn again starts a new
        // attempt instead of being rejected as a duplicate.
        activeLoginAttempt = null;
        loginAttempt.cancellationSignal = null;
        unregisterActivityLifecycleCallbacks();
        loginAttempt.listener.onLoginResult(success, googleUserId, idToken, email, msg);
    }

    private boolean isActiveLogin(LoginAttempt loginAttempt) {
        boolean active = activeLoginAttempt == loginAttempt;
        PnLog.d(TAG, METHOD_LOG_PREFIX + "isActiveLogin, active=" + active);
        return active;
    }

    /**
     * Ends the attempt without a result of its own. Unlike notifyLoginResult, it also aborts the
     * credential request and drops the verifier if a running verification was interrupted. signOut
     * passes true so the listener hears a failure with an empty message; activity-gone paths pass
     * false.
     */
    private void cancelLoginAttempt(LoginAttempt loginAttempt, boolean notifyListener) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "cancelLoginAttempt, notifyListener=" + notifyListener);
        if (!isActiveLogin(loginAttempt)) {
            return;
        }

        cancelSignInUiLaunchTimeout(loginAttempt);
        cancelSignInCompletionTimeout(loginAttempt);
        cancelTokenVerification(loginAttempt, true);
        cancelCredentialRequest(loginAttempt);
        activeLoginAttempt = null;
        unregisterActivityLifecycleCallbacks();
        if (notifyListener) {
            loginAttempt.listener.onLoginResult(false, "", "", "", "");
        }
    }

    private void cancelCredentialRequest(LoginAttempt loginAttempt) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "cancelCredentialRequest");
        // The signal is read and cleared before cancel is called, so repeated calls do nothing; a
        // RuntimeException from cancel is only logged so the rest of the cleanup still runs.
        CancellationSignal cancellationSignal = loginAttempt.cancellationSignal;
        loginAttempt.cancellationSignal = null;
        if (cancellationSignal == null) {
            return;
        }

        try {
            cancellationSignal.cancel();
        } catch (RuntimeException exception) {
            PnLog.w(TAG, "取消Google登录请求失败: " + exception.getMessage());
        }
    }

    /**
     * An unfinished task is always cancelled with interruption. The flag only decides whether a
     * successful cancel also discards the shared verifier, so the next verification builds a fresh
     * one.
     */
    private void cancelTokenVerification(LoginAttempt loginAttempt, boolean invalidateVerifier) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "cancelTokenVerification, invalidateVerifier=" + invalidateVerifier);
        Future<?> tokenVerificationTask = loginAttempt.tokenVerificationTask;
        loginAttempt.tokenVerificationTask = null;
        if (tokenVerificationTask == null || tokenVerificationTask.isDone()) {
            return;
        }

        boolean cancelled = tokenVerificationTask.cancel(true);
        if (cancelled && invalidateVerifier) {
            invalidateIdTokenVerifier();
        }
    }

    private void scheduleSignInUiLaunchTimeout(LoginAttempt loginAttempt) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "scheduleSignInUiLaunchTimeout");
        // Both timers are cleared and signInUiShown is reset, so a relaunch, such as the fallback
        // from Credential Manager to legacy, starts from the launch phase.
        cancelSignInUiLaunchTimeout(loginAttempt);
        cancelSignInCompletionTimeout(loginAttempt);
        loginAttempt.signInUiShown = false;
        Runnable uiLaunchTimeoutAction = () -> {
            // Re-checked when the action fires, because a pause may have marked the UI as shown
            // after the timer was posted.
            if (!isActiveLogin(loginAttempt) || loginAttempt.signInUiShown) {
                return;
            }

            // Cleared before notifying, so the cleanup in notifyLoginResult finds no timer left to
            // remove.
            loginAttempt.uiLaunchTimeoutAction = null;
            PnLog.e(TAG, "Google登录界面启动超时");
            cancelCredentialRequest(loginAttempt);
            notifyLoginResult(loginAttempt, false, "", "", "", NETWORK_ERROR_MESSAGE);
        };
        loginAttempt.uiLaunchTimeoutAction = uiLaunchTimeoutAction;
        MAIN_HANDLER.postDelayed(uiLaunchTimeoutAction, SIGN_IN_UI_LAUNCH_TIMEOUT_MILLIS);
    }

    private void cancelSignInUiLaunchTimeout(LoginAttempt loginAttempt) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "cancelSignInUiLaunchTimeout");
        // Safe to call repeatedly; the field is cleared before the callback is removed.
        Runnable uiLaunchTimeoutAction = loginAttempt.uiLaunchTimeoutAction;
        if (uiLaunchTimeoutAction == null) {
            return;
        }

        loginAttempt.uiLaunchTimeoutAction = null;
        MAIN_HANDLER.removeCallbacks(uiLaunchTimeoutAction);
    }

    private void scheduleSignInCompletionTimeout(LoginAttempt loginAttempt) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "scheduleSignInCompletionTimeout");
        // Only one completion timer runs at a time, and later resumes do not restart it. For
        // example, resumes at 0 s and 4 s still leave the timeout firing at 10 s.
        if (loginAttempt.completionTimeoutAction != null) {
            return;
        }

        Runnable completionTimeoutAction = () -> {
            // Does nothing unless the UI was shown. When it fires, it interrupts verification,
            // drops the verifier, aborts the request and reports the network message.
            if (!isActiveLogin(loginAttempt) || !loginAttempt.signInUiShown) {
                return;
            }

            loginAttempt.completionTimeoutAction = null;
            PnLog.e(TAG, "Google登录界面已返回，但未收到登录结果");
            cancelTokenVerification(loginAttempt, true);
            cancelCredentialRequest(loginAttempt);
            notifyLoginResult(loginAttempt, false, "", "", "", NETWORK_ERROR_MESSAGE);
        };
        loginAttempt.completionTimeoutAction = completionTimeoutAction;
        MAIN_HANDLER.postDelayed(completionTimeoutAction, SIGN_IN_COMPLETION_TIMEOUT_MILLIS);
    }

    private void cancelSignInCompletionTimeout(LoginAttempt loginAttempt) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "cancelSignInCompletionTimeout");
        Runnable completionTimeoutAction = loginAttempt.completionTimeoutAction;
        if (completionTimeoutAction == null) {
            return;
        }

        loginAttempt.completionTimeoutAction = null;
        MAIN_HANDLER.removeCallbacks(completionTimeoutAction);
    }

    private void onSignInActivityResumed(Activity activity) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "onSignInActivityResumed");
        LoginAttempt loginAttempt = activeLoginAttempt;
        // A resume before the UI was shown, or of another Activity, leaves the launch timeout
        // running.
        if (loginAttempt == null || loginAttempt.activity != activity || !loginAttempt.signInUiShown) {
            return;
        }

        scheduleSignInCompletionTimeout(loginAttempt);
    }

    private void onSignInActivityPaused(Activity activity) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "onSignInActivityPaused");
        LoginAttempt loginAttempt = activeLoginAttempt;
        if (loginAttempt == null || loginAttempt.activity != activity) {
            return;
        }

        // Marking the UI as shown here also keeps a user cancellation reported later by Credential
        // Manager from triggering the legacy fallback.
        loginAttempt.signInUiShown = true;
        cancelSignInUiLaunchTimeout(loginAttempt);
    }

    private static boolean isActivityUnavailable(Activity activity) {
        // An Activity that is null, finishing or destroyed cannot host the sign-in UI or receive a
        // result.
        boolean unavailable = activity == null
                || activity.isFinishing()
                || activity.isDestroyed();
        PnLog.d(TAG, METHOD_LOG_PREFIX + "isActivityUnavailable, unavailable=" + unavailable);
        return unavailable;
    }

    private void registerActivityLifecycleCallbacks(Activity activity) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "registerActivityLifecycleCallbacks");
        Application application = activity.getApplication();
        // Registration is kept per Application: the same one returns early, and a different one is
        // swapped in after unregistering the old one.
        if (lifecycleApplication == application) {
            return;
        }

        unregisterActivityLifecycleCallbacks();
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        lifecycleApplication = application;
    }

    private void unregisterActivityLifecycleCallbacks() {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "unregisterActivityLifecycleCallbacks");
        Application application = lifecycleApplication;
        if (application == null) {
            return;
        }

        // Cleared before unregistering, so a nested call sees nothing left to remove.
        lifecycleApplication = null;
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Moves a background result onto the main thread. It drops the result if the attempt has
     * already ended, and cancels silently if the Activity is gone, instead of touching a dead
     * Activity.
     */
    private void postForActiveLogin(LoginAttempt loginAttempt, Runnable action) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "postForActiveLogin");
        MAIN_HANDLER.post(() -> {
            if (!isActiveLogin(loginAttempt)) {
                return;
            }
            if (isActivityUnavailable(loginAttempt.activity)) {
                cancelLoginAttempt(loginAttempt, false);
                return;
            }
            action.run();
        });
    }

    /**
     * Runs synchronously on the main thread. RuntimeException or LinkageError from launching, such
     * as a class missing at runtime, becomes a sign-in failure instead of escaping to the caller.
     */
    private void runLoginAction(LoginAttempt loginAttempt, Runnable action) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "runLoginAction");
        if (!isActiveLogin(loginAttempt)) {
            return;
        }
        if (isActivityUnavailable(loginAttempt.activity)) {
            cancelLoginAttempt(loginAttempt, false);
            return;
        }

        try {
            action.run();
        } catch (RuntimeException | LinkageError exception) {
            PnLog.e(TAG, "启动Google登录失败: " + exception.getMessage());
            notifyLoginResult(loginAttempt, false, "", "", "", SIGN_IN_FAILED_MESSAGE);
        }
    }

    /**
     * 获取 Google 登录所需的 Server Client ID
     */
    private String getServerClientId() {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "getServerClientId");
        try {
            // An identifier of 0 means the resource is absent; both this case and a failed lookup
            // return the empty string that signIn treats as not configured.
            int resId = PnHelper.getIdentifier(SERVER_CLIENT_ID_RESOURCE, "string");
            if (resId == 0) {
                PnLog.e(TAG, "Google Server Client ID resource is missing");
                return "";
            }

            return PnApplication.mPnApplication.getString(resId);
        } catch (RuntimeException exception) {
            PnLog.e(TAG, "读取Google Server Client ID失败: " + exception.getMessage());
            return "";
        }
    }

    private String getConfiguredServerClientId() {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "getConfiguredServerClientId");
        try {
            // An exception here is logged and turned into an empty string, so a broken SDK config
            // never blocks sign-in by itself.
            return PnConfigParameterUtil.getConfig("google_service_client_id");
        } catch (RuntimeException exception) {
            PnLog.w(TAG, "读取SDK配置中的Google Server Client ID失败: " + exception.getMessage());
            return "";
        }
    }

    private String getLegacyServerClientId() {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "getLegacyServerClientId");
        // The legacy path prefers the SDK config value and falls back to the string resource only
        // when the config value is empty.
        String configuredClientId = getConfiguredServerClientId();
        if (!TextUtils.isEmpty(configuredClientId)) {
            return configuredClientId;
        }

        return getServerClientId();
    }

    private boolean isServerClientIdInconsistent(String serverClientId) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "isServerClientIdInconsistent");
        String configuredClientId = getConfiguredServerClientId();
        // Counts as inconsistent only when the config value is non-empty and differs. For example,
        // config "a" with resource "b" is true, while an empty config is always false.
        boolean inconsistent = !TextUtils.isEmpty(configuredClientId)
                && !TextUtils.equals(configuredClientId, serverClientId);
        if (inconsistent) {
            PnLog.e(TAG, "default_web_client_id 与 SDK 配置不一致");
        }

        return inconsistent;
    }

    private boolean initCredentialManager(Activity activity) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "initCredentialManager");
        try {
            // The application context is used so the manager does not hold on to the Activity.
            credentialManager = CredentialManager.create(activity.getApplicationContext());
        } catch (RuntimeException | LinkageError exception) {
            PnLog.w(TAG, "生成CredentialManager失败: " + exception.getMessage());
            PnLog.d(TAG, "生成CredentialManager改用兼容方式");
            try {
                // Second attempt through the companion factory. If that also fails, the field is
                // nulled and false tells callers to use the legacy path.
                credentialManager = CredentialManager.Companion.create(activity.getApplicationContext());
            } catch (RuntimeException | LinkageError compatibleException) {
                PnLog.e(TAG, "兼容方式生成CredentialManager失败: "
                        + compatibleException.getMessage());
                credentialManager = null;
                return false;
            }
        }
        return true;
    }

    /**
     * 启动 Google 登录流程
     */
    public void signIn(Activity activity, String loginType, ILoginListener listener) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "signIn, useNewLoginMethod=" + useNewLoginMethod);
        // Off-main calls re-post themselves, so all attempt state below is touched only on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> signIn(activity, loginType, listener));
            return;
        }

        // No attempt is created here, so this failure involves no timers or lifecycle
        // registration.
        if (isActivityUnavailable(activity)) {
            listener.onLoginResult(false, "", "", "", SIGN_IN_FAILED_MESSAGE);
            return;
        }

        PnLog.d(TAG, "开始 Google 登录流程, 使用" + (useNewLoginMethod ? "新版" : "旧版") + "登录方式");

        // A concurrent request gets an immediate failure with an empty message, and the running
        // attempt is left untouched.
        if (activeLoginAttempt != null) {
            PnLog.w(TAG, "Google登录流程正在进行中,忽略重复的Google登录请求");
            listener.onLoginResult(false, "", "", "", "");
            return;
        }

        LoginAttempt loginAttempt = new LoginAttempt(activity, listener);
        // The attempt is made active and the callbacks registered before any path that can notify,
        // because notifyLoginResult expects both and clears them.
        activeLoginAttempt = loginAttempt;
        registerActivityLifecycleCallbacks(activity);

        String serverClientId = "";
        // The resource value is read only for the Credential Manager path; the legacy path
        // resolves its own client ID.
        if (useNewLoginMethod) {
            serverClientId = getServerClientId();
        }

        // 如果启用了新版登录但客户端 ID 配置异常/不一致,自动回落到旧版登录链路
        if (useNewLoginMethod
                && (TextUtils.isEmpty(serverClientId)
                || isServerClientIdInconsistent(serverClientId))) {
            PnLog.w(TAG, "Credential Manager配置异常，切换到旧版登录方式");
            // The switch lasts for the rest of the instance's life, because nothing later sets the
            // flag back to true.
            useNewLoginMethod = false;
        }

        // Only legacy ID-token mode needs a client ID up front. For example, loginType "idtoken"
        // with an empty config and an empty resource fails here with the missing-ID message.
        if (!useNewLoginMethod
                && TextUtils.equals(loginType, ID_TOKEN_EXTRA)
                && TextUtils.isEmpty(getLegacyServerClientId())) {
            notifyLoginResult(loginAttempt, false, "", "", "", SERVER_CLIENT_ID_MISSING_MESSAGE);
            return;
        }
        // Stays empty on the legacy path; only Credential Manager requests and verification read
        // it.
        loginAttempt.serverClientId = serverClientId;

        // 根据配置选择登录方式
        // The flag is read inside the action, and runLoginAction both checks the Activity and
        // catches launch errors for either path.
        runLoginAction(loginAttempt, () -> {
            if (useNewLoginMethod) {
                signInWithCredentialManager(activity, loginType, loginAttempt);
            } else {
                signInWithLegacy(activity, loginType, loginAttempt);
            }
        });
    }

    /**
     * 使用新版 Credential Manager 登录
     */
    private void signInWithCredentialManager(Activity activity, String loginType,
                                             LoginAttempt loginAttempt) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "signInWithCredentialManager");
        // 确保 CredentialManager 已初始化
        if (credentialManager == null && !initCredentialManager(activity)) {
            PnLog.w(TAG, "Credential Manager 不可用，切换到旧版登录方式");
            // Persistent fallback: later attempts go straight to the legacy path without retrying
            // creation.
            useNewLoginMethod = false;
            signInWithLegacy(activity, loginType, loginAttempt);
            return;
        }

        CancellationSignal cancellationSignal = new CancellationSignal();
        // The signal is stored so cancel paths can abort the pending request; the launch timeout
        // is armed before the request starts.
        loginAttempt.cancellationSignal = cancellationSignal;
        GetCredentialRequest request = createCredentialRequest(loginAttempt.serverClientId);
        scheduleSignInUiLaunchTimeout(loginAttempt);

        credentialManager.getCredentialAsync(
                activity,
                request,
                cancellationSignal,
                CREDENTIAL_EXECUTOR,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        PnLog.d(TAG, METHOD_LOG_PREFIX + "getCredentialAsync.onResult");
                        // A delivered credential means the UI did its part, so the launch timer
                        // gives way to the completion timer, which also bounds the verification
                        // that follows.
                        postForActiveLogin(loginAttempt, () -> {
                            cancelSignInUiLaunchTimeout(loginAttempt);
                            loginAttempt.cancellationSignal = null;
                            loginAttempt.signInUiShown = true;
                            scheduleSignInCompletionTimeout(loginAttempt);
                            PnLog.d(TAG, "Google 获得凭证成功");
                            handleSignIn(result, loginAttempt);
                        });
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        PnLog.d(TAG, METHOD_LOG_PREFIX + "getCredentialAsync.onError, error=" + e.getClass().getSimpleName());
                        postForActiveLogin(loginAttempt, () -> {
                            cancelSignInUiLaunchTimeout(loginAttempt);
                            loginAttempt.cancellationSignal = null;
                            PnLog.d(TAG, "Google 获得凭证失败: " + e.getClass().getSimpleName());

                            // A cancellation after the UI was shown is the user's choice and ends
                            // the attempt. A cancellation before the UI appeared, or any other
                            // error, falls back to the legacy flow instead.
                            if (isUserCanceled(e)) {
                                if (loginAttempt.signInUiShown) {
                                    PnLog.d(TAG, "Google 取消登录，不执行旧版登录兜底");
                                    notifyLoginResult(loginAttempt, false, "", "", "", "");
                                    return;
                                }
                                PnLog.w(TAG, "Google登录界面未启动，切换到旧版登录方式");
                            } else {
                                PnLog.e(TAG, "Google 获得凭证失败: " + e.getMessage() +
                                        "，切换到旧版登录方式");
                            }

                            // 切换到旧版登录方式
                            useNewLoginMethod = false;
                            // Re-enters through runLoginAction, so a finished Activity or a launch
                            // error is handled just as on first launch.
                            runLoginAction(loginAttempt,
                                    () -> signInWithLegacy(activity, loginType, loginAttempt));
                        });
                    }
                }
        );
    }

    private static boolean isUserCanceled(GetCredentialException exception) {
        // Only GetCredentialCancellationException counts; every other subtype is treated as a
        // failure that allows fallback.
        boolean canceled = exception instanceof GetCredentialCancellationException;
        PnLog.d(TAG, METHOD_LOG_PREFIX + "isUserCanceled, canceled=" + canceled);
        return canceled;
    }

    /**
     * 使用旧版登录方式
     */
    private void signInWithLegacy(Activity activity, String loginType, LoginAttempt loginAttempt) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "signInWithLegacy");
        boolean requestIdToken = TextUtils.equals(loginType, ID_TOKEN_EXTRA);
        // The client is rebuilt when missing or when the ID-token need changed. For example, a
        // cached client built for loginType "" is replaced when "idtoken" is requested.
        if (googleSignInClient == null || legacyClientRequestsIdToken != requestIdToken) {
            initGoogleSignInClient(activity, loginType);
        }

        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The launch timeout is armed before the launch; the result comes back only if the host
        // forwards onActivityResult.
        scheduleSignInUiLaunchTimeout(loginAttempt);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * 初始化旧版 GoogleSignInClient
     */
    private void initGoogleSignInClient(Activity activity, String loginType) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "initGoogleSignInClient");
        boolean requestIdToken = TextUtils.equals(loginType, ID_TOKEN_EXTRA);
        // Email and ID are always requested; an ID token is added only for the "idtoken" login
        // type, using the config-first client ID.
        GoogleSignInOptions.Builder optionsBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId();

        // 如果需要 ID Token，配置服务器客户端 ID
        if (requestIdToken) {
            optionsBuilder.requestIdToken(getLegacyServerClientId());
        }

        googleSignInClient = GoogleSignIn.getClient(activity.getApplicationContext(),
                optionsBuilder.build());
        // Recorded so signInWithLegacy can tell whether the cached client matches the next
        // request.
        legacyClientRequestsIdToken = requestIdToken;
    }

    /**
     * 统一处理 Activity 结果（仅用于旧版登录）
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Results for other request codes, other Activities or no attempt are ignored, so stray
        // results cannot complete someone else's login.
        if (requestCode != RC_SIGN_IN) {
            return;
        }

        LoginAttempt loginAttempt = activeLoginAttempt;
        if (loginAttempt == null || loginAttempt.activity != activity) {
            return;
        }

        // A result arrived, so the launch timer is no longer needed; the completion timer is
        // cleared later by notifyLoginResult.
        cancelSignInUiLaunchTimeout(loginAttempt);
        if (isActivityUnavailable(activity)) {
            cancelLoginAttempt(loginAttempt, false);
            return;
        }

        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                PnLog.d(TAG, "Google Sign In was successful ");
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String personId = account.getId();
                String email = account.getEmail();
                String token = account.getIdToken();
                // Success requires a non-empty account ID; the token and email are passed through
                // as returned.
                if (!TextUtils.isEmpty(personId)) {
                    notifyLoginResult(loginAttempt, true, personId, token, email, "");
                } else {
                    notifyLoginResult(loginAttempt, false, "", "", "", "Google登录获取openid失败！");
                }
                PnLog.i_permission(TAG, "GoogleHelper，personId:" + personId + ", email:" + email);
                PnLog.d(TAG, "Google登录账号信息获取完成");
            } else {
                handleLegacyError(loginAttempt, task.getException());
            }
        } catch (Exception e) {
            // Also catches the ApiException that getResult throws, so every failure goes through
            // the same message mapping.
            handleLegacyError(loginAttempt, e);
        }
    }

    /**
     * The first matching rule wins. A null exception gets the unknown-error text. ApiException
     * status 7 gets the network message whatever its text. An empty message gets the generic one.
     * Messages containing 12501, 12502 or 12500 are replaced by translations keyed on those
     * values. For example, "12501: " becomes the text for ERROR_GOOGLE_12501.
     */
    private void handleLegacyError(LoginAttempt loginAttempt, Exception exception) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "handleLegacyError, error=" + (exception == null ? "null" : exception.getClass().getSimpleName()));
        if (exception == null) {
            notifyLoginResult(loginAttempt, false, "", "", "", "Google登录发生未知异常");
            return;
        }

        String msg = exception.getMessage();
        if (exception instanceof ApiException && ((ApiException) exception).getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
            msg = NETWORK_ERROR_MESSAGE;
        } else if (TextUtils.isEmpty(msg)) {
            msg = SIGN_IN_FAILED_MESSAGE;
        } else if (msg.equals("4: ") || msg.equals("4:")) {
            msg = msg + "Play Game Service unavailable";
        } else if (msg.contains("12501")) {
            msg = PnUtils.getTextTranslate("ERROR_GOOGLE_12501");
        } else if (msg.contains("12502")) {
            msg = PnUtils.getTextTranslate("ERROR_GOOGLE_12502");
        } else if (msg.contains("12500")) {
            msg = PnUtils.getTextTranslate("ERROR_GOOGLE_12500");
        }

        notifyLoginResult(loginAttempt, false, "", "", "", msg);
    }

    /**
     * 登出 Google 账号
     */
    public void signOut(Activity activity) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "signOut");
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> signOut(activity));
            return;
        }

        // A login in progress is cancelled with notification, so its listener still gets a
        // failure; an exception from that listener is caught so sign-out continues.
        LoginAttempt loginAttempt = activeLoginAttempt;
        if (loginAttempt != null) {
            try {
                cancelLoginAttempt(loginAttempt, true);
            } catch (RuntimeException exception) {
                PnLog.e(TAG, "通知Google登录取消失败: " + exception.getMessage());
            }
        }

        // Each sign-out step catches its own errors, so a Credential Manager failure never skips
        // the legacy client sign-out.
        if (isCredentialManagerAvailable()) {
            try {
                signOutWithCredentialManager(activity);
            } catch (RuntimeException | LinkageError exception) {
                PnLog.e(TAG, "Google Credential Manager 登出发生异常: " + exception.getMessage());
            }
        }

        try {
            signOutWithLegacyClient(activity);
        } catch (RuntimeException | LinkageError exception) {
            PnLog.e(TAG, "Google 旧版登录登出发生异常: " + exception.getMessage());
        }
    }

    private void signOutWithCredentialManager(Activity activity) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "signOutWithCredentialManager");
        // 确保 CredentialManager 已初始化
        if (credentialManager == null && !initCredentialManager(activity)) {
            PnLog.e(TAG, "Credential Manager 初始化失败，无法清理Google登录状态");
            return;
        }

        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        // The fresh CancellationSignal is never cancelled; success and failure are only logged.
        credentialManager.clearCredentialStateAsync(
                clearRequest,
                new CancellationSignal(),
                CREDENTIAL_EXECUTOR,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        PnLog.d(TAG, METHOD_LOG_PREFIX + "clearCredentialStateAsync.onResult");
                        PnLog.d(TAG, "Google Credential Manager 登出完成");
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        PnLog.d(TAG, METHOD_LOG_PREFIX + "clearCredentialStateAsync.onError, error=" + e.getClass().getSimpleName());
                        PnLog.e(TAG, "Google Credential Manager 登出失败: " + e.getMessage());
                    }
                }
        );
    }

    private void signOutWithLegacyClient(Activity activity) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "signOutWithLegacyClient");
        if (googleSignInClient == null) {
            // A client built without an ID token is enough to sign out when none was cached.
            initGoogleSignInClient(activity, "");
        }

        // The listener is tied to the Activity; completion is only logged.
        googleSignInClient.signOut().addOnCompleteListener(
                activity,
                task -> PnLog.d(TAG, "Google 旧版登录登出完成: " + task.isSuccessful())
        );
    }

    /**
     * Activity 销毁时清理资源
     */
    @Deprecated
    public void onDestroy() {
        // Beyond cancelling, it drops the cached clients and the lifecycle registration. The
        // verifier and the fallback flag are left as they are.
        PnLog.d(TAG, METHOD_LOG_PREFIX + "onDestroy");
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(this::onDestroy);
            return;
        }

        LoginAttempt loginAttempt = activeLoginAttempt;
        if (loginAttempt != null) {
            cancelLoginAttempt(loginAttempt, false);
        }
        unregisterActivityLifecycleCallbacks();
        credentialManager = null;
        googleSignInClient = null;
        legacyClientRequestsIdToken = false;
    }

    public void onDestroy(Activity activity) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "onDestroy(Activity)");
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> onDestroy(activity));
            return;
        }

        LoginAttempt loginAttempt = activeLoginAttempt;
        // Another Activity being destroyed does not affect an attempt started elsewhere.
        if (loginAttempt == null || loginAttempt.activity != activity) {
            return;
        }

        cancelLoginAttempt(loginAttempt, false);
    }

    /**
     * 创建登录凭证请求
     */
    private GetCredentialRequest createCredentialRequest(String serverClientId) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "createCredentialRequest");
        // 使用 GetSignInWithGoogleOption 作为筛选选项
        GetSignInWithGoogleOption signInWithGoogleOption =
                new GetSignInWithGoogleOption.Builder(serverClientId).build();
        return new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();
    }

    /**
     * 处理登录成功后的响应
     */
    private void handleSignIn(GetCredentialResponse result, LoginAttempt loginAttempt) {
        // Accepts only a CustomCredential of the Google ID-token type; every other shape fails the
        // attempt. The catch turns parsing errors from createFrom into a failure that carries the
        // exception message.
        PnLog.d(TAG, METHOD_LOG_PREFIX + "handleSignIn");
        try {
            if (result == null) {
                PnLog.e(TAG, "GetCredentialResponse 为空");
                handleFailure(loginAttempt, "获取凭证响应为空");
                return;
            }

            PnLog.d(TAG, "开始处理登录凭证响应...");

            Credential credential = result.getCredential();
            PnLog.d(TAG, "凭证类型: " + credential.getClass().getSimpleName() +
                    "凭证类型标识" + credential.getType());

            if (credential instanceof CustomCredential) {
                PnLog.d(TAG, "处理 CustomCredential...");
                if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(
                        credential.getType())) {
                    GoogleIdTokenCredential googleIdTokenCredential =
                            GoogleIdTokenCredential.createFrom(credential.getData());
                    // The credential's ID is used as the email reported to the listener.
                    String email = googleIdTokenCredential.getId();
                    String idToken = googleIdTokenCredential.getIdToken();
                    PnLog.i_permission(TAG, "Google凭证，Email: " + email + " 名称："
                            + googleIdTokenCredential.getDisplayName()
                            + " idToken: " + PnUtils.replaceStar(idToken));
                    PnLog.d(TAG, "Google凭证解析成功");

                    if (TextUtils.isEmpty(idToken)) {
                        PnLog.e(TAG, "缺失必要的idToken");
                        handleFailure(loginAttempt, "idToken is empty!");
                    } else {
                        // 在子线程中验证 idToken 并获取用户 ID
                        loginAttempt.tokenVerificationTask = TOKEN_VERIFICATION_EXECUTOR.submit(() -> {
                            // Runs on the verification pool. Each outcome posts back to the main
                            // thread and clears the stored Future before notifying, so cleanup
                            // does not try to cancel a task that already finished.
                            try {
                                String openid = verifyAndGetOpenId(idToken, loginAttempt.serverClientId);
                                if (!TextUtils.isEmpty(openid)) {
                                    postForActiveLogin(loginAttempt, () -> {
                                        loginAttempt.tokenVerificationTask = null;
                                        PnLog.d(TAG, "Google登录成功，返回凭证信息");
                                        // 登录成功，返回用户信息
                                        notifyLoginResult(loginAttempt, true, openid, idToken,
                                                email, "");
                                    });
                                } else {
                                    postForActiveLogin(loginAttempt, () -> {
                                        loginAttempt.tokenVerificationTask = null;
                                        handleFailure(loginAttempt, SIGN_IN_FAILED_MESSAGE);
                                    });
                                }
                            } catch (IOException exception) {
                                // Also reached when host lookup still fails after the retries, or
                                // when a retry sleep is interrupted, so those cases get the
                                // network message too.
                                PnLog.e(TAG, "获取Google公钥失败: " + exception.getMessage());
                                postForActiveLogin(loginAttempt, () -> {
                                    loginAttempt.tokenVerificationTask = null;
                                    handleFailure(loginAttempt, NETWORK_ERROR_MESSAGE);
                                });
                            } catch (RuntimeException exception) {
                                // Unexpected errors inside the verifier library end the attempt
                                // with the generic message instead of being lost in the pool.
                                PnLog.e(TAG, "验证Google idToken发生异常: "
                                        + exception.getClass().getSimpleName()
                                        + ": " + exception.getMessage());
                                postForActiveLogin(loginAttempt, () -> {
                                    loginAttempt.tokenVerificationTask = null;
                                    handleFailure(loginAttempt, SIGN_IN_FAILED_MESSAGE);
                                });
                            }
                        });
                    }
                } else {
                    PnLog.e(TAG, "未知的CustomCredential类型: " + credential.getType());
                    handleFailure(loginAttempt, "不支持的凭证");
                }
            } else {
                PnLog.e(TAG, "不支持的凭证类型: " + credential.getClass().getName());
                handleFailure(loginAttempt, "不支持的凭证类型: " + credential.getClass().getSimpleName());
            }
        } catch (Exception e) {
            handleFailure(loginAttempt, "处理登录响应时发生错误: " + e.getMessage());
            PnLog.e(TAG, "处理凭证响应时发生错误:");
            e.printStackTrace();
        }
    }

    /**
     * Reuses the verifier while the client ID is unchanged and rebuilds it when the ID differs, so
     * its audience always equals the ID being checked.
     */
    private synchronized GoogleIdTokenVerifier getIdTokenVerifier(String serverClientId) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "getIdTokenVerifier");
        if (idTokenVerifier == null || !TextUtils.equals(idTokenVerifierClientId, serverClientId)) {
            idTokenVerifier = new GoogleIdTokenVerifier.Builder(new NetHttpTransport(),
                    JSON_FACTORY)
                    // 受众为应用的 Web Client ID
                    .setAudience(Collections.singletonList(serverClientId))
                    .build();
            idTokenVerifierClientId = serverClientId;
        }
        return idTokenVerifier;
    }

    private synchronized void invalidateIdTokenVerifier() {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "invalidateIdTokenVerifier");
        // The next getIdTokenVerifier call builds a fresh instance.
        idTokenVerifier = null;
        idTokenVerifierClientId = null;
    }

    /**
     * Only UnknownHostException is retried: attempt 1 fails, the thread waits 1500 ms, then on
     * attempt 2 the exception is rethrown. Other IOExceptions propagate at once.
     */
    private static final int PUBLIC_KEY_MAX_ATTEMPTS = 2;
    private static final long PUBLIC_KEY_RETRY_DELAY_MILLIS = 1500L;

    private boolean verifyIdTokenWithRetry(GoogleIdToken idToken, String serverClientId)
            throws IOException, GeneralSecurityException {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "verifyIdTokenWithRetry");
        GoogleIdTokenVerifier verifier = getIdTokenVerifier(serverClientId);
        for (int attempt = 1; attempt <= PUBLIC_KEY_MAX_ATTEMPTS; attempt++) {
            try {
                return verifier.verify(idToken);
            } catch (UnknownHostException exception) {
                if (attempt == PUBLIC_KEY_MAX_ATTEMPTS) {
                    throw exception;
                }
                PnLog.w(TAG, "获取Google公钥域名解析失败，第" + attempt + "次重试");
                try {
                    Thread.sleep(PUBLIC_KEY_RETRY_DELAY_MILLIS);
                } catch (InterruptedException interruptedException) {
                    // An interrupt usually comes from cancel(true). The flag is restored and the
                    // interrupt turned into an IOException, so the caller's network-error path
                    // handles it.
                    Thread.currentThread().interrupt();
                    throw new IOException("Google公钥验证重试被中断", interruptedException);
                }
            }
        }
        return false;
    }

    /**
     * 验证 idToken 并提取用户 ID
     * 此方法包含所有涉及网络 IO 的操作，必须在非 UI 线程执行
     *
     * @param idTokenString ID Token 字符串
     * @return 验证成功返回用户 ID，失败返回空字符串
     */
    private String verifyAndGetOpenId(String idTokenString, String serverClientId) throws IOException {
        // Returns an empty string for an empty token or client ID, a token that cannot be parsed,
        // a failed or security-rejected verification, or a missing payload or subject. Only
        // network IOExceptions from verification propagate. The token subject is the ID returned.
        PnLog.d(TAG, METHOD_LOG_PREFIX + "verifyAndGetOpenId");
        if (TextUtils.isEmpty(idTokenString)) {
            PnLog.e(TAG, "idToken 为空");
            return "";
        }

        if (TextUtils.isEmpty(serverClientId)) {
            PnLog.e(TAG, "Google Server Client ID 未配置");
            return "";
        }

        GoogleIdToken idToken;
        try {
            idToken = GoogleIdToken.parse(JSON_FACTORY, idTokenString);
        } catch (IOException e) {
            PnLog.e(TAG, "idToken格式无效: " + e.getMessage());
            return "";
        }

        try {
            // 验证 Google ID Token
            boolean verified = verifyIdTokenWithRetry(idToken, serverClientId);
            if (!verified) {
                PnLog.e(TAG, "idToken验证失败");
                return "";
            }
        } catch (GeneralSecurityException e) {
            PnLog.e(TAG, "idToken安全验证失败: " + e.getMessage());
            return "";
        }

        GoogleIdToken.Payload payload = idToken.getPayload();
        if (payload == null) {
            PnLog.e(TAG, "Token payload 为空");
            return "";
        }

        String userId = payload.getSubject();
        if (TextUtils.isEmpty(userId)) {
            PnLog.e(TAG, "获取到的 userId 为空");
            return "";
        }

        // 验证成功
        PnLog.i_permission(TAG, "idToken验证成功，详细信息：");
        PnLog.i_permission(TAG, "User ID: " + userId);
        PnLog.i_permission(TAG, "Email: " + payload.getEmail());
        PnLog.i_permission(TAG, "Email Verified: " + payload.getEmailVerified());
        PnLog.i_permission(TAG, "Audience: " + payload.getAudience());
        PnLog.i_permission(TAG, "Expiration Time: " + payload.getExpirationTimeSeconds());
        PnLog.d(TAG, "idToken验证成功");
        return userId;
    }

    /**
     * 处理登录失败情况
     */
    private void handleFailure(LoginAttempt loginAttempt, String msg) {
        PnLog.d(TAG, METHOD_LOG_PREFIX + "handleFailure");
        PnLog.e(TAG, "获取凭证失败:" + msg);
        notifyLoginResult(loginAttempt, false, "", "", "", msg);
    }

    /**
     * 检查 Credential Manager 是否可用
     */
    public static boolean isCredentialManagerAvailable() {
        // A true result only means the class is on the classpath; a device where the manager still
        // fails is caught later by initCredentialManager or by the onError fallback.
        PnLog.d(TAG, METHOD_LOG_PREFIX + "isCredentialManagerAvailable");
        try {
            Class.forName("androidx.credentials.CredentialManager");
            return true;
        } catch (ClassNotFoundException | LinkageError | SecurityException e) {
            PnLog.w(TAG, "Credential Manager 不可用: " + e.getMessage());
            return false;
        }
    }
}
