/*
 * Maps short language codes to Locale objects and derives a Context or Resources that uses a given
 * locale, without changing the source context's own configuration.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleConfigurationWrapper {
    public static Context wrapLocale(Context context, Locale locale) {
        // The configuration is copied so the source context's configuration stays unchanged.
        // createConfigurationContext then returns a new context whose resources resolve for the
        // given locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return wrapConfiguration(context, config);
    }

    private static Context wrapConfiguration(Context context, Configuration config) {
        return context.createConfigurationContext(config);
    }

    /**
     * 返回指定locale对应的Resources
     */
    public static Resources getLocaleResource(Context context, Locale locale) {
        return wrapLocale(context, locale).getResources();
    }

    /**
     * Accepts country-style codes ("jp", "kr", "tw", "cn") as well as language codes ("ja", "ko").
     * Any other code, including "zh", falls back to Locale.ENGLISH, and a null argument throws
     * NullPointerException. "id" and "in" both give Java's legacy language code "in" for
     * Indonesian, with country ID.
     */
    public static Locale getLocale(String locale) {
        Locale result = Locale.ENGLISH;
        if (locale.equals("tw")) {
            result = Locale.TRADITIONAL_CHINESE;
        } else if (locale.equals("en")) {
            result = Locale.ENGLISH;
        } else if (locale.equals("jp")) {
            result = Locale.JAPAN;
        } else if (locale.equals("ja")) {
            result = Locale.JAPAN;
        } else if (locale.equals("kr")) {
            result = Locale.KOREA;
        } else if (locale.equals("ko")) {
            result = Locale.KOREA;
        } else if (locale.equals("vi")) {
            result = new Locale("vi", "VN");
        } else if (locale.equals("th")) {
            result = new Locale("th", "TH");
        } else if (locale.equals("cn")) {
            result = Locale.CHINA;
        } else if (locale.equals("es")) {
            result = new Locale("es", "ES");
        } else if (locale.equals("ru")) {
            result = new Locale("ru", "RU");
        } else if (locale.equals("tr")) {
            result = new Locale("tr", "TR");
        } else if (locale.equals("de")) {
            result = new Locale("de", "DE");
        } else if (locale.equals("fr")) {
            result = new Locale("fr", "FR");
        } else if (locale.equals("pt")) {
            result = new Locale("pt", "PT");
        } else if (locale.equals("in")) {
            result = new Locale("in", "ID");
        } else if (locale.equals("id")) {
            result = new Locale("in", "ID");
        }

        return result;
    }
}
