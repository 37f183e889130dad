/*
 * Reads key/value settings from one or more .properties files in the app's assets, opened through
 * PnApplication.mPnApplication, once at construction. Lookups then return an empty string or a
 * caller default instead of null for missing data.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * properties文件加载类
 *
 */
public class PropertiesLoader {

    private final String TAG = PnLog.LOG_TAG + "PropertiesLoader";

    private final Properties properties;

    /**
     * A call with a single name resolves to this constructor rather than the varargs one. If that
     * file cannot be read, properties stays null and every lookup returns "".
     */
    public PropertiesLoader(String fileName) {
        PnLog.i(TAG, "loadProperties only one");
        properties = loadProperties(fileName);
    }

    public PropertiesLoader(String ...fileName) {
        PnLog.d(TAG, "loadProperties");
        properties = loadProperties(fileName);
    }

    public String getProperty(String key) {
        if (TextUtils.isEmpty(key)) {
            PnLog.w(TAG, "必须传入key值");
            return "";
        }
        if (properties == null) {
            PnLog.w(TAG, "sdk配置文件获取失败！");
            return "";
        }
        if (properties.containsKey(key)) {
            return properties.getProperty(key);
        } else {
            PnLog.e(TAG, "sdk配置文件中缺少：" + key + "配置");
        }
        return "";
    }

    /**
     * A key present with an empty value, e.g. "appid=", also yields defaultValue, because it
     * cannot be told apart from the "" that getProperty returns for an absent key.
     */
    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        if (TextUtils.isEmpty(value)) {
            PnLog.d(TAG, "get " + key + " isEmpty , return defaultValue");
            return defaultValue;
        }
        return value;
    }

    private Properties loadProperties(String fileName) {
        PnLog.i(TAG, "loadProperties only file");
        Properties properties = new Properties();
        InputStream ins = null;
        try {
            ins = PnApplication.mPnApplication.getAssets().open(fileName);
            properties.load(ins);
            return properties;
        } catch (IOException e) {
            PnLog.d(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Files are loaded in order into one Properties, so a key repeated in a later file overrides
     * the earlier value. A file that fails to open is skipped, and the result is never null.
     */
    private Properties loadProperties(String ...fileName) {
        PnLog.i(TAG, "loadProperties files");
        Properties properties = new Properties();
        for (String name: fileName) {
            PnLog.d(TAG, "资源配置名称: " + name);
            InputStream ins = null;
            try {
                ins = PnApplication.mPnApplication.getAssets().open(name);
                properties.load(ins);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return properties;
    }


}
