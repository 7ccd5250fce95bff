/*
 * A clickable text span that draws in a fixed colour without an underline and forwards clicks to
 * an optional listener.
 */
package com.android.pba.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {

    private int color;
    private SpanClickListener listener;

    public ColorClickableSpan(int color, SpanClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call applies link colour and underline first; the two lines after it override
        // both.
        super.updateDrawState(ds);
        ds.setColor(this.color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if(listener != null){
            listener.onSpanClick(widget);
        }
    }

    public interface SpanClickListener {
        void onSpanClick(View view);
    }
}
