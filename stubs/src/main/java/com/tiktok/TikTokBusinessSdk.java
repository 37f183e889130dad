/*
 * Stand-in for the TikTok Business SDK (not served by the registry): keeps the configuration it
 * is initialized with and records the start of tracking and each identify/logout in RECORDED.
 */
package com.tiktok;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TikTokBusinessSdk {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static TTConfig config;

    public static void initializeSdk(TTConfig ttConfig) {
        if (ttConfig == null || ttConfig.ttAppId == null || ttConfig.ttAppId.isEmpty()) {
            throw new IllegalArgumentException("TTConfig with a TikTok app id is required");
        }
        config = ttConfig;
    }

    private static void requireInit() {
        if (config == null) {
            throw new IllegalStateException("TikTokBusinessSdk.initializeSdk was not called");
        }
    }

    public static void startTrack() {
        requireInit();
        RECORDED.add("startTrack " + config.appId + " " + config.ttAppId + " autoIap=" + config.autoIapTrack);
    }

    /**
     * Only externalId is kept, and no argument is checked; the real SDK sends the given user
     * details to TikTok, which this stub never does.
     */
    public static void identify(String externalId, String externalUserName, String phoneNumber, String email) {
        requireInit();
        RECORDED.add("identify " + externalId);
    }

    public static void logout() {
        RECORDED.add("logout");
    }

    public static class TTConfig {
        final Context context;
        String appId;
        String ttAppId;
        boolean autoIapTrack;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            this.autoIapTrack = true;
            return this;
        }
    }
}
