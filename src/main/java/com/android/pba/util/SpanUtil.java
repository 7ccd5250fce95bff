/*
 * Builds styled text for views: a colour, a fixed 12sp size or a click handler over chosen ranges.
 * Every public method starts from reuseBuilder, which returns one shared static
 * SpannableStringBuilder after clearing its spans and text. Each call therefore rewrites the
 * object returned by the previous call, so a result must be used before the next call, and calls
 * are expected from one thread. The small-size span is likewise created once and shared.
 */
package com.android.pba.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.android.pba.activity.UIApplication;

public class SpanUtil {
    private static SpannableStringBuilder cachedBuilder;
    private static AbsoluteSizeSpan smallSizeSpan;

    private static SpannableStringBuilder reuseBuilder(String text) {
        if (cachedBuilder == null) {
            cachedBuilder = new SpannableStringBuilder(text);
        } else {
            cachedBuilder.clearSpans();
            cachedBuilder.clear();
            cachedBuilder.append(text);
        }
        return cachedBuilder;
    }

    private static AbsoluteSizeSpan getSmallSizeSpan() {
        if (smallSizeSpan == null) {
            // The span is sized in pixels from the scaled density on first use and then kept, so
            // 12sp at scaledDensity 3 stays 36px.
            smallSizeSpan = new AbsoluteSizeSpan(ViewUtil.spToPx(UIApplication.getInstance(), 12));
        }
        return smallSizeSpan;
    }

    /**
     * 给定起始结束索引，创建指定字符串颜色
     *
     * @param str
     * @param color
     * @return
     */
    public static SpannableStringBuilder createColoredText(String str, int color,
            int start, int end) {
        SpannableStringBuilder spanBuilder = reuseBuilder(str);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the range take the colour too.
        // start and end must lie within str, or setSpan throws.
        spanBuilder.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanBuilder;
    }

    public static SpannableStringBuilder createColoredTextWithSize(String str,
            int color,
            int start, int end) {
        SpannableStringBuilder spanBuilder = reuseBuilder(str);
        spanBuilder.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(getSmallSizeSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }

    public static SpannableStringBuilder createSmallSizeText(String str, int start1, int end1,
            int start2, int end2) {
        SpannableStringBuilder spanBuilder = reuseBuilder(str);
        spanBuilder.setSpan(getSmallSizeSpan(), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (start2 != -1 && end2 != -1) {
            // A span instance can be attached to a text only once, and setting it again moves it,
            // so the second range gets a new span of the same size. A -1 in either bound skips the
            // second range.
            spanBuilder.setSpan(new AbsoluteSizeSpan(getSmallSizeSpan().getSize()), start2, end2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanBuilder;
    }

    public static SpannableStringBuilder highlightKeyword(String content, int color,
            String keyword) {
        SpannableStringBuilder spanBuilder = reuseBuilder(content);
        // The search ignores case and colours only the first match, so "Hello World" with "world"
        // colours indexes 6 to 11.
        int index = content.toLowerCase().indexOf(keyword.toLowerCase());
        if (index != -1) {
            spanBuilder.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spanBuilder;
    }

    public static SpannableStringBuilder createClickableText(String str, String clickText,
            int color, ColorClickableSpan.SpanClickListener listener) {
        SpannableStringBuilder ssb = reuseBuilder(str);
        ColorClickableSpan canTurnSpan = new ColorClickableSpan(color, listener);
        // The clickable range covers the first clickText.length() characters, so clickText is
        // expected to be the start of str.
        ssb.setSpan(canTurnSpan, 0, clickText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    public static SpannableStringBuilder styleDecimalPrice(String priceStr) {
        int dotIndex = priceStr.indexOf(".");
        if (dotIndex == -1) {
            return createSmallSizeText(priceStr, 0, 1, -1, -1);
        } else  {
            // The first character is always made small, and when there is a dot, everything from
            // the dot to the end as well: "¥12.50" shrinks "¥" and ".50", while "¥12" shrinks only
            // "¥".
            return createSmallSizeText(priceStr, 0, 1, dotIndex, priceStr.length());
        }
    }
}
