/*
 * Renders a text label into a bitmap shaped as a rounded bubble with a triangular pointer below
 * it. All sizes are multiplied by the screen density, so they are in dp. The style should be set
 * before makeIcon. Only STYLE_BLUE changes the bubble colour, and the text is dark for
 * STYLE_DEFAULT and STYLE_WHITE and white otherwise.
 */
package com.syrivan.skitudelibrary.CustomMarkers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws map marker icons: a text in a rounded bubble with a pointer at its bottom, coloured by
 * style.
 */
public class IconGenerator {

    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_WHITE = 2;
    public static final int STYLE_BLUE = 4;

    private final float density;
    private int style = STYLE_DEFAULT;

    public IconGenerator(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * @return the bubble with the text
     */
    public Bitmap makeIcon(String text) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(textColor());
        float padding = 6 * density;
        float pointer = 6 * density;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Text width plus padding on both sides. For example, density 2 and text 100px wide give
        // 100 + 24 = 124.
        int width = (int) Math.ceil(textPaint.measureText(text) + 2 * padding);
        float bubbleHeight = metrics.descent - metrics.ascent + 2 * padding;
        // Adds the pointer below the bubble. For example, density 2, ascent -26 and descent 7 give
        // a bubble of 33 + 24 = 57 and a height of 57 + 12 = 69.
        int height = (int) Math.ceil(bubbleHeight + pointer);

        // Kept at least 1 pixel in each direction, because createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubble.setColor(bubbleColor());
        canvas.drawRoundRect(new RectF(0, 0, width, bubbleHeight), padding, padding, bubble);
        Path tip = new Path();
        // The triangle's base spans 2 × pointer, centred on the bubble's bottom edge, and its tip
        // is at the bitmap's bottom centre.
        tip.moveTo(width / 2f - pointer, bubbleHeight);
        tip.lineTo(width / 2f + pointer, bubbleHeight);
        tip.lineTo(width / 2f, height);
        tip.close();
        canvas.drawPath(tip, bubble);
        // The ascent is negative, so a baseline at padding - ascent puts the top of the text on
        // the padding line.
        canvas.drawText(text, padding, padding - metrics.ascent, textPaint);
        return bitmap;
    }

    private int bubbleColor() {
        return style == STYLE_BLUE ? 0xff0099cc : Color.WHITE;
    }

    private int textColor() {
        return style == STYLE_WHITE || style == STYLE_DEFAULT ? 0xde000000 : Color.WHITE;
    }
}
