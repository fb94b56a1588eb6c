/*
 * A circular on-screen control. It holds a center, radius, colors, optional text or icon, and
 * pointer-tracking fields that callers read and write directly. pointerInside hit-tests a touch
 * point against the circle. draw paints an optional background, the icon, the text and an outline
 * onto a Canvas. The outline turns blue while pointerDown is set.
 */
package com.mitetia.mobilegamepad.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.mitetia.mobilegamepad.R;

public class GCircle {

    /**
     * originalRadius keeps the starting size while radius may be changed by callers.
     */
    public float originalRadius, cX, cY;
    public float radius;
    public String text;
    public int textSize = 24;
    /**
     * -1 means no pointer is assigned.
     */
    public int pointerId = -1;
    public Paint p = new Paint();
    public boolean pointerDown = false;
    public RectF bounds;
    public float width, height;
    public float x, y;
    public int color;
    public boolean visible;
    public boolean drawBounds;
    public int bgColor;
    public int shadowColor;
    public Bitmap icon;
    public boolean withBackground ;
    public boolean drawIcon ;
    public int id;

    Paint txtPaint = new Paint();

    public GCircle(int id, float xCoord, float yCoord, float radius, int color) {
        this.id = id;
        this.cX = xCoord;
        this.cY = yCoord;
        this.originalRadius = radius;
        this.radius = radius;
        this.color = color;
        // Top-left corner and size of the enclosing square, computed only here from the initial
        // radius.
        this.x = cX - radius;
        this.y = cY - radius;
        this.height = this.width = radius * 2;
        visible = true;
        drawBounds = true;
        drawIcon = true;
        init();
    }

    public GCircle(int id, float xCoord, float yCoord, float radius, int color, String text) {
        this(id, xCoord, yCoord, radius, color);
        this.text = text;
    }

    public GCircle(int id, float xCoord, float yCoord, float radius, int color, Bitmap icon) {
        this(id, xCoord, yCoord, radius, color);
        this.icon = icon;
    }

    /**
     * Strict less-than puts points on the edge outside, e.g. center (100,100), radius 50 and point
     * (130,140) give 900+1600=2500, which is not below 2500.
     */
    public boolean pointerInside(Point p) {
        if (p == null) return false;
        return Math.pow((p.x - cX), 2) + Math.pow((p.y - cY), 2) < Math.pow(radius, 2);
    }

    private void init() {
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStrokeWidth(2.5f);
        p.setStyle(Paint.Style.STROKE);
        p.setShadowLayer(5.5f,0,0, Color.argb(128, 0, 0, 0));
        updateBounds();

        txtPaint.setColor(Color.GRAY);
        txtPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        txtPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void updateBounds() {
        bounds = new RectF(cX - radius, cY - radius, cX + radius, cY + radius);
    }

    public void draw(Canvas canvas) {
        if (withBackground) {
            Paint bg = new Paint();
            bg.setColor(bgColor);
            canvas.drawCircle(cX, cY, radius, bg);
        }

        // Bounds are rebuilt from the current center and radius so the icon follows later changes.
        if (icon != null && drawIcon) {
            updateBounds();
            canvas.drawBitmap(icon, null, bounds, p);
        }

        // The outline paint is restyled on each draw: a blue stroke with a dark blue glow while
        // pressed, otherwise the base color with a soft gray shadow.
        if (drawBounds) {
            if (pointerDown) {
                p.setColor(gTools.getColor(R.color.blue));
                p.setShadowLayer(6.5f,0,0, gTools.getColor(R.color.darkblue));
            }
            else {
                p.setColor(color);
                p.setShadowLayer(5.5f, 0, 0, Color.argb(128, 0, 0, 0));
            }
        }

        if (text != null) {
            // Offsets the baseline so the text's vertical middle lands on cY: half the line height
            // minus the descent.
            float yOffset = ((txtPaint.descent() - txtPaint.ascent()) / 2) - txtPaint.descent();
            txtPaint.setTextSize(textSize);
            gTools.drawMultiline(canvas, text, cX, cY + yOffset, txtPaint);
        }
        // The outline is drawn last so it sits over the icon and text.
        if (drawBounds) canvas.drawCircle(cX, cY, radius, p);
    }
}
