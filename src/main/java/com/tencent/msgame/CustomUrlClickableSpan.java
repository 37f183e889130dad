/*
 * Link span for text that opens its URL through an ACTION_VIEW intent when clicked, and draws the
 * linked text underlined and without shadow, in a color looked up from a resource id.
 */
package com.tencent.msgame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CustomUrlClickableSpan extends ClickableSpan {

    private Context context;
    private String url;
    private int colorId;

    public CustomUrlClickableSpan(Context context, String url, int colorId) {
        super();
        this.context = context;
        this.url = url;
        this.colorId = colorId;
    }

    @Override
    public void onClick(View widget) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // colorId is a color resource id, resolved through the context's resources on every draw.
        ds.setColor(context.getResources().getColor(colorId));
        ds.setUnderlineText(true);
        ds.clearShadowLayer();
    }
}
