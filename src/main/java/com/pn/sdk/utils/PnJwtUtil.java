/*
 * Reads claims from the payload part of a JWT into a PnAccountInfo, falling back to the token
 * stored in PnSP under jwt when none is passed. The payload is split out, URL-safe Base64 decoded
 * and parsed as JSON, and each known claim is copied only if present. Any failure is logged and
 * the partly filled object is returned, never null.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.pn.sdk.bean.PnAccountInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class PnJwtUtil {

    private static final String TAG = "PnSDK PnJwtUtil";

    public static PnAccountInfo parseJwt(String jwt) {
        PnLog.d(TAG, "parseJwt()");
        PnAccountInfo accountInfo = new PnAccountInfo();
        try {
            if (!TextUtils.isEmpty(jwt)) {
                PnLog.d(TAG, "使用传入的JWT值。");
            } else {
                PnLog.d(TAG, "使用SP中的JWT值。");
                jwt = (String) PnSP.get("jwt", "");
            }
            // Only a placeholder is logged, so the token itself stays out of the log.
            PnLog.d(TAG, "jwt: " + (TextUtils.isEmpty(jwt) ? "empty" : "***"));

            // Index 1 is the payload; a token with no dot throws ArrayIndexOutOfBoundsException,
            // caught below, leaving accountInfo empty.
            String payloadJson = decoded(jwt, 1);
            JSONObject jwtJSONObject = new JSONObject(payloadJson);
            PnLog.i_permission(TAG, "jwt passport json: " + jwtJSONObject.toString());

            // Set only after the payload has parsed, so a bad token leaves the jwt field unset
            // too.
            accountInfo.setJwt(jwt);

            if (jwtJSONObject.has("uid")) {
                accountInfo.setUid(jwtJSONObject.getString("uid"));
            }

            if (jwtJSONObject.has("iat")) {
                accountInfo.setIat(jwtJSONObject.getString("iat"));
            }

            if (jwtJSONObject.has("guid")) {
                accountInfo.setGuid(jwtJSONObject.getString("guid"));
            }

            if (jwtJSONObject.has("appid")) {
                accountInfo.setAppid(jwtJSONObject.getString("appid"));
            }

            if (jwtJSONObject.has("exp")) {
                accountInfo.setExp(jwtJSONObject.getString("exp"));
            }

            if (jwtJSONObject.has("vfp")) {
                accountInfo.setVfp(jwtJSONObject.getString("vfp"));
            }

            if (jwtJSONObject.has("identifier")) {
                accountInfo.setIdentifier(jwtJSONObject.getString("identifier"));
            }

            if (jwtJSONObject.has("provider")) {
                accountInfo.setProvider(jwtJSONObject.getString("provider"));
            }

            if (jwtJSONObject.has("tapdbid")) {
                accountInfo.setTapdbid(jwtJSONObject.getString("tapdbid"));
            }

            // age is read as an int first and otherwise parsed from a string; if both fail it
            // stays 0 rather than stopping the parse.
            if (jwtJSONObject.has("age")) {
                int age = 0;
                try {
                    age = jwtJSONObject.getInt("age");
                } catch (Exception ex) {
                    try {
                        String ageStr = jwtJSONObject.getString("age");
                        if (!TextUtils.isEmpty(ageStr)) {
                            age = Integer.parseInt(ageStr);
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
                accountInfo.setAge(age);
            }

            if (jwtJSONObject.has("guest")) {
                try {
                    accountInfo.setGuest(jwtJSONObject.getInt("guest"));
                } catch (Exception ex) {
                    PnLog.d(TAG, "int类型解析guest发生类型异常,boolean类型解析");
                    // A boolean guest claim maps true to 1 and false to 0; if it is neither,
                    // getBoolean throws to the outer catch and idmd5 is not read.
                    if (jwtJSONObject.getBoolean("guest")) {
                        PnLog.d(TAG, "guest: 1");
                        accountInfo.setGuest(1);
                    } else {
                        accountInfo.setGuest(0);
                        PnLog.d(TAG, "guest: 0");
                    }
                }
            }

            if (jwtJSONObject.has("idmd5")) {
                accountInfo.setIdmd5(jwtJSONObject.getString("idmd5"));
            }
        } catch (Exception ex) {
            PnLog.e(TAG, "解析JWT异常！");
            ex.printStackTrace();
        }
        return accountInfo;
    }

    /**
     * 解析jwt中指定的片段
     */
    private static String decoded(String jwt, int part) throws Exception {
        try {
            String[] split = jwt.split("\\.");
            return getJson(split[part]);
        } catch (UnsupportedEncodingException e) {
        }
        // Reached only on UnsupportedEncodingException; the JSONObject constructor rejects this
        // empty string, so the outer catch in parseJwt handles it.
        return "";
    }

    /**
     * 对JWT片段做URL安全的Base64解码，返回UTF-8字符串
     */
    private static String getJson(String strJwtPart)
            throws UnsupportedEncodingException {
        // URL_SAFE expects - and _ in place of + and /, as JWT segments use; input that is not
        // valid Base64 throws IllegalArgumentException.
        byte[] decode = Base64.decode(strJwtPart, Base64.URL_SAFE);
        return new String(decode, "UTF-8");
    }
}
