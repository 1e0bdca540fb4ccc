package com.example.android.notepad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * The watermark text drawn at the bottom of a note shared as a picture.
 */
public final class HwWatermark {
    /**
     * Side margin of the text, matching the 24 dp frame the note picture leaves around it.
     */
    private static final int MARGIN_DP = 24;

    private static final float TEXT_SIZE_SP = 12f;

    /**
     * Alpha 0x99 is 153/255, about 60% opaque: black text on light themes, white on dark.
     */
    private static final int COLOR_LIGHT_THEME = 0x99000000;

    private static final int COLOR_BLACK_THEME = 0x99FFFFFF;

    private HwWatermark() {
    }

    /**
     * Height in pixels of the watermark text laid out across the screen width.
     */
    public static int getWaterMarkHeight(Context context, String text) {
        // Uses the screen width, so it matches createWatermark only for pictures as wide as the
        // screen.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return build(context, text, width, false).getHeight();
    }

    /**
     * The watermark laid out for the width of the picture, in grey that reads on the theme's
     * background.
     */
    public static StaticLayout createWatermark(Context context, Bitmap bitmap, String text, boolean black) {
        return build(context, text, bitmap.getWidth(), black);
    }

    private static StaticLayout build(Context context, String text, int fullWidth, boolean black) {
        String content = text == null ? "" : text;
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 1080 px at density 3 leaves 1080 - 144 = 936. At least 1, so a picture narrower
        // than the margins still lays out.
        int width = Math.max(1, fullWidth - (int) (2 * MARGIN_DP * density));
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // In sp, so the text follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        paint.setColor(black ? COLOR_BLACK_THEME : COLOR_LIGHT_THEME);
        return StaticLayout.Builder.obtain(content, 0, content.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build();
    }
}
