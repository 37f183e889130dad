/*
 * Checks that SpannableStringUtils joins a plain piece and a link piece into one builder. The link
 * is expected to carry exactly one CustomUrlClickableSpan over its own characters. That span
 * should paint underlined text in the given colour and, when clicked, open its URL through an
 * ACTION_VIEW intent.
 */
package com.tencent.msgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpannableStringUtilsTest {
    @Test
    public void linkPieceIsStyledAndOpensItsUrl() {
        // setup() takes the activity through its start-up; started intents are recorded on this
        // activity's shadow and read back below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpannableStringUtils text = new SpannableStringUtils(activity);
        text.add("Read the ");
        text.addUrlSpan("terms", "https://example.com/terms", android.R.color.holo_blue_dark);
        SpannableStringBuilder built = text.getSpannableStringBuilder();
        assertEquals("Read the terms", built.toString());
        CustomUrlClickableSpan[] spans = built.getSpans(0, built.length(), CustomUrlClickableSpan.class);
        assertEquals(1, spans.length);
        // "Read the " is nine characters, so "terms" is expected to span 9 to 14, with the end
        // exclusive.
        assertEquals(9, built.getSpanStart(spans[0]));
        assertEquals(14, built.getSpanEnd(spans[0]));

        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        assertEquals(activity.getColor(android.R.color.holo_blue_dark), paint.getColor());
        assertTrue(paint.isUnderlineText());
        // The click is given a null view, so the URL is expected to open without it.
        spans[0].onClick(null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/terms", opened.getDataString());
    }
}
