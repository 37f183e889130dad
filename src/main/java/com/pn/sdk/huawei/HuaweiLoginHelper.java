/*
 * Wraps HMS account sign-in as a single process-wide instance that holds one AccountAuthService.
 * Three flows start sign-in (ID token, authorization code and silent), and each records its mode
 * in signInModeType. The ID-token flow, the code flow and a failed silent attempt launch the
 * sign-in activity with REQUEST_CODE_SIGN_IN. The host activity must forward its onActivityResult
 * here, where the returned account is parsed and reported to the ILoginListener stored by
 * SignInIdToken, either as success with openid and ID token or as failure with a message. signOut
 * and cancelAuthorization act on whichever service was built last.
 */
package com.pn.sdk.huawei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

public class HuaweiLoginHelper {
    private final String TAG = "PnSDK HuaweiLoginHelper";
    private ILoginListener loginListener;
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HuaweiLoginHelper instance = null;
    /**
     * Built in the constructor for ID-token sign-in and replaced by each sign-in flow with its own
     * parameters. signOut and cancelAuthorization use whichever parameters were set last.
     */
    private AccountAuthService service;

    /**
     * Request code that marks results from the sign-in intent; onActivityResult ignores any other
     * code.
     */
    private final int REQUEST_CODE_SIGN_IN = 8888;

    private String signInModeType = "";

    private HuaweiLoginHelper(Activity context) {
        // Default parameters plus setIdToken, so the sign-in result carries the ID token that
        // onActivityResult passes on.
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().createParams();
        service = AccountAuthManager.getService(context, authParams);
    }

    public static HuaweiLoginHelper getInstance(Activity context) {
        // Only the first call's activity is used to build the service; later arguments are ignored
        // once the instance exists.
        if (instance == null) {
            synchronized (HuaweiLoginHelper.class) {
                if (instance == null) {
                    instance = new HuaweiLoginHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only logs account fields, showing the ID token and authorization code as "***" when present
     * and as an empty string otherwise. It does not notify the listener.
     */
    private void dealWithResultOfSignIn(AuthAccount authAccount) {
        PnLog.i(TAG, "dealWithResultOfSignIn()");
        if (authAccount == null) {
            PnLog.w(TAG, "authAccount is null, return!");
            return;
        }
        PnLog.i(TAG, "authAccount.toString(): " + authAccount.toString());
        PnLog.i(TAG, "accountFlag:" + authAccount.getAccountFlag());
        PnLog.i(TAG, "display name:" + authAccount.getDisplayName());

        PnLog.i(TAG, "photo uri string:" + authAccount.getAvatarUriString());
        PnLog.i(TAG, "photo uri:" + authAccount.getAvatarUri());

        PnLog.i(TAG, "email:" + authAccount.getEmail());
        PnLog.i(TAG, "openid:" + authAccount.getOpenId());
        PnLog.i(TAG, "unionid:" + authAccount.getUnionId());

        PnLog.i(TAG, "idToken:" + (TextUtils.isEmpty(authAccount.getIdToken()) ? "" : "***"));
        PnLog.i(TAG, "serverAuthCode:" + (TextUtils.isEmpty(authAccount.getAuthorizationCode()) ? "" : "***"));
    }

    public void SignInIdToken(Activity activity, ILoginListener iLoginListener) {
        PnLog.i(TAG, "SignInIdToken()");
        // The only place loginListener is set. onActivityResult drops results while it is null, so
        // the other flows report only if this method ran earlier.
        this.loginListener = iLoginListener;
        signInModeType = "idToken";
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().createParams();
        service = AccountAuthManager.getService(activity, authParams);
        Intent intent = service.getSignInIntent();
        activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    public void SignInAuthorizationCode(Activity activity) {
        PnLog.i(TAG, "SignInAuthorizationCode()");
        // 第一步 创建授权参数
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode().createParams();
        signInModeType = "authorizationCode";
        // Replaces the shared service, so the authorization-code parameters stay in effect for
        // later sign-in, sign-out and cancel calls.
        service = AccountAuthManager.getService(activity, authParams);
        // 第二步 拉起授权页面
        Intent intent = service.getSignInIntent();
        activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    public void SignInSilent(final Activity activity) {
        PnLog.i(TAG, "SignInSilent()");
        AccountAuthParams authParams =
                new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams();
        signInModeType = "Silent";
        service = AccountAuthManager.getService(activity, authParams);
        // silentSignIn tries to sign in without showing UI. Success goes only to
        // dealWithResultOfSignIn, so the listener is not called.
        Task<AuthAccount> task = service.silentSignIn();

        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                // The sign-in is successful, and the user's ID information and authorization code are obtained.
                dealWithResultOfSignIn(authAccount);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only an ApiException falls back to the interactive page, opened full screen with
                // the same request code so its result arrives in onActivityResult. Other exception
                // types are dropped without any callback.
                if (e instanceof ApiException) {
                    PnLog.w(TAG, "sign failed status:" + ((ApiException) e).getStatusCode());
                    Intent intent = service.getSignInIntent();
                    intent.putExtra("intent.extra.isfullscreen", true);
                    activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
                }
            }
        });
    }

    public void signOut() {
        PnLog.i(TAG, "signOut()");
        service.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                PnLog.i(TAG, "huawei signOut complete");
            }
        });
    }

    public void cancelAuthorization(Activity activity) {
        PnLog.i(TAG, "cancelAuthorization()");
        // Completion is only logged, and a failure that is not an ApiException produces no log at
        // all.
        service.cancelAuthorization().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    PnLog.i(TAG, "onSuccess: ");
                } else {
                    Exception exception = task.getException();
                    if (exception instanceof ApiException) {
                        int statusCode = ((ApiException) exception).getStatusCode();
                        PnLog.i(TAG, "onFailure: " + statusCode);
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "onActivityResult()");
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            PnLog.d(TAG, "not huawei login,return");
            return;
        }

        // Runs after the request-code check: when no listener was stored, even a successful
        // sign-in is dropped here.
        if (loginListener == null) {
            PnLog.e(TAG, "loginListener is null, return!");
            return;
        }

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                //登录成功
                AuthAccount authAccount = authAccountTask.getResult();
                //id token方式
                String openId = authAccount.getOpenId();
                String idToken = authAccount.getIdToken();

                PnLog.i(TAG, "openid:" + openId);
                PnLog.i(TAG, "idToken:" + (TextUtils.isEmpty(idToken) ? "" : "***"));
                // Success requires a non-empty openid; the ID token is passed through as returned,
                // even when empty.
                if (!TextUtils.isEmpty(openId)) {
                    loginListener.onLoginResult(true, openId, idToken, "", "");
                } else {
                    loginListener.onLoginResult(false, "", "", "", "华为登录获取openid失败！");
                }
            } else {
                //登录失败
                Exception exception = authAccountTask.getException();
                if (exception == null) {
                    PnLog.e(TAG, "sign in failed,exception is null.");
                    loginListener.onLoginResult(false, "", "", "", "华为登录发生未知异常.");
                    return;
                }
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    if (apiException != null) {
                        PnLog.e(TAG, "huawei sign in failed statusCode:" + apiException.getStatusCode() + "  message：" + apiException.getMessage());
                        String msg = apiException.getMessage();
                        // Known status codes replace the exception message with translated text
                        // keyed "ERROR_HUAWEI_" plus the code. For example, status 21 sends the
                        // text for "ERROR_HUAWEI_21", while any other code keeps getMessage(). The
                        // codes are distinct, so at most one branch applies.
                        if (apiException.getStatusCode() == 13) {
                            msg = PnUtils.getTextTranslate("ERROR_HUAWEI_13");
                        }
                        if (apiException.getStatusCode() == 21) {
                            msg = PnUtils.getTextTranslate("ERROR_HUAWEI_21");
                        }
                        if (apiException.getStatusCode() == 1) {
                            msg = PnUtils.getTextTranslate("ERROR_HUAWEI_1");
                        }
                        if (apiException.getStatusCode() == 2) {
                            msg = PnUtils.getTextTranslate("ERROR_HUAWEI_2");
                        }
                        if (apiException.getStatusCode() == 3) {
                            msg = PnUtils.getTextTranslate("ERROR_HUAWEI_3");
                        }
                        if (apiException.getStatusCode() == 8) {
                            msg = PnUtils.getTextTranslate("ERROR_HUAWEI_8");
                        }
                        loginListener.onLoginResult(false, "", "", "", msg);
                        return;
                    }
                    PnLog.e(TAG, "huawei sign in failed exception is null! ");
                    loginListener.onLoginResult(false, "", "", "", "华为登录发生未知异常.");
                    return;
                }

                // Any other exception type is reported with its own message, which may be null.
                loginListener.onLoginResult(false, "", "", "", exception.getMessage());
                PnLog.e(TAG, "sign in failed , exception: " + exception.getMessage());
                exception.printStackTrace();
            }
        }
    }
}
