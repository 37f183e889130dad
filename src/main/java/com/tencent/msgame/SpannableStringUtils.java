/*
 * Builds styled text by appending plain strings and clickable link segments, in call order, to one
 * shared SpannableStringBuilder.
 */
package com.tencent.msgame;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SpannableStringUtils {
    private SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
    private Context context;
    public SpannableStringUtils(Context context) {
        this.context = context;
    }
    public void add(String text) {
        stringBuilder.append(text);
    }
    public void addUrlSpan(String text, String url, int color) {
        CustomUrlClickableSpan span = new CustomUrlClickableSpan(context, url, color);
        // The exclusive-exclusive flag keeps the link span from spreading onto text appended after
        // it.
        stringBuilder.append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Returns the live builder, so later add calls still change what the caller holds.
     */
    public SpannableStringBuilder getSpannableStringBuilder() {
        return stringBuilder;
    }
}
