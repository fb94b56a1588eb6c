package com.mitetia.mobilegamepad.graphics;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.mitetia.mobilegamepad.MobileGamepadApp;

public class gTools {

    public static Point getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * dp to pixels on this screen.
     */
    public static float getPixels(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getColor(int colorId) {
        return ContextCompat.getColor(MobileGamepadApp.activity, colorId);
    }

    /**
     * Draws text line by line from the baseline at y, each line centred the way the paint aligns.
     */
    public static void drawMultiline(Canvas canvas, String text, float x, float y, Paint paint) {
        float lineHeight = paint.descent() - paint.ascent();
        for (String line : text.split("\n")) {
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }
    }
}
