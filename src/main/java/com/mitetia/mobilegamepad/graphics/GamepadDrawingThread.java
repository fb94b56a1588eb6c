/*
 * Draws the on-screen gamepad from a background thread and owns the indexed list of circle
 * controls that GamepadSurface reads and changes from the touch side. Radii and text size come
 * from the screen width at construction. updateSize must run before start so that initObjects can
 * lay out the list against the surface size, which it does once per thread. Each pass of run locks
 * a canvas, paints every visible control in the current theme colour and posts the frame, until
 * setRunning(false) makes it post a last frame and return.
 */
package com.mitetia.mobilegamepad.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;

import com.mitetia.mobilegamepad.MobileGamepadApp;
import com.mitetia.mobilegamepad.R;

import java.util.ArrayList;

public class GamepadDrawingThread extends Thread {

    /**
     * GamepadSurface relies on this index order: 0 motion circle, 1 its ball, 2 action circle, 3
     * to 6 left, right, up and down arrows, 7 to 10 square, circle, triangle and close; on larger
     * screens 11 to 14 L1, L2, R1, R2, 15 a plain circle, 16 the ball over it, and 17 mouse.
     */
    public ArrayList<GCircle> buttons;
    public Point[] ptrs;
    public boolean pDown; // pointer down or up
    /**
     * True when the width is below 700; then indices 11 to 17 are never created and the list holds
     * 11 buttons.
     */
    boolean smallScreen;
    float sRadius;
    float mRadius;
    /**
     * The loop checks this inside the holder lock; false ends run after one last post.
     */
    private boolean tRun = false;
    private SurfaceHolder mSurfaceHolder;
    private GamepadSurface mPanel;
    private int sW, sH; // surface size
    private float lPad, tPad;
    private int bgColor, cColor; // background and circle colors
    private int textSize;
    private RectF arrowsCircle, actionsCircle;
    /**
     * Set once initObjects finishes, so later size changes keep the first layout.
     */
    private boolean objCreated;

    public GamepadDrawingThread(SurfaceHolder mHolder, GamepadSurface mPan) {
        mSurfaceHolder = mHolder;
        mPanel = mPan;
        buttons = new ArrayList<GCircle>();
        initValues();
    }

    /* radius of controls and text size from the screen size */
    private void initValues() {
        Point sSize = gTools.getScreenSize();
        // A width up to 800 gives getPixels(50), and below 700 the screen also counts as small;
        // wider screens get getPixels(62). textSize is width / 45 in integer math, so a width of
        // 720 gives 16.
        if (sSize.x <= 800) {
            mRadius = gTools.getPixels(50);
            if (sSize.x < 700)
                smallScreen = true;
        } else
            mRadius = gTools.getPixels(62);
        textSize = sSize.x / 45;
        sRadius = mRadius / 2;
        arrowsCircle = new RectF();
        actionsCircle = new RectF();
    }

    public void updateSize(int width, int height) {
        sW = width;
        sH = height;
        if (!objCreated) {
            buttons.clear();
            initObjects();
        }
    }

    public void setRunning(boolean mRun) {
        tRun = mRun;
    }

    @Override
    public void run() {
        Canvas c;
        // lockCanvas can return null, which Render and clearSurface both skip; the finally block
        // posts the canvas locked in this pass whichever way the body ends.
        while (true) {
            c = null;
            try {
                c = mSurfaceHolder.lockCanvas(null);
                synchronized (mSurfaceHolder) {
                    if (tRun) Render(c);
                    else {
                        clearSurface(c);
                        break;
                    }
                    mPanel.postInvalidate();
                }
            } finally {
                clearSurface(c);
            }
        }
    }

    private void clearSurface(Canvas c) {
        if (c != null) {
            try {
                mSurfaceHolder.unlockCanvasAndPost(c);
            } catch (Exception ignored) {
            }
        }
    }

    // game objects
    private void initObjects() {
        tPad = lPad = gTools.getPixels(30);
        Bitmap motionBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_motion);
        Bitmap l_arrowBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_arrow_left);
        Bitmap r_arrowBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_arrow_right);
        Bitmap u_arrowBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_arrow_up);
        Bitmap d_arrowBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_arrow_down);
        Bitmap triangleBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_triangle);
        Bitmap squareBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_square);
        Bitmap circleBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_circle);
        Bitmap closeBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_close);
        Bitmap l1BMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_l1);
        Bitmap l2BMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_l2);
        Bitmap r1BMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_r1);
        Bitmap r2BMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_r2);
        Bitmap mouseBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_mouse);
        Bitmap analogBMP = BitmapFactory.decodeResource(mPanel.getResources(), R.drawable.img_controls_analog_stick);
        /* keys locations */
        float _cX0 = lPad + sRadius / 2 + mRadius;
        // Each cluster centre sits lPad + sRadius/2 + mRadius in from its bottom corner. With lPad
        // 30, mRadius 50 and sRadius 25 on an 800 by 480 surface, the left centre is (92.5, 387.5)
        // and the right is (707.5, 387.5), and _X0, _Y0 is the left circle's top-left corner,
        // (42.5, 337.5).
        float _cY0 = sH - (tPad + sRadius / 2 + mRadius);
        float _X0 = _cX0 - mRadius;
        float _Y0 = _cY0 - mRadius;
        float _cX1 = sW - (lPad + sRadius / 2 + mRadius);
        float _cY1 = sH - (tPad + sRadius / 2 + mRadius);
        float _X1 = _cX1 - mRadius;
        float _Y1 = _cY1 - mRadius;

        /* points of left arrows, keyCode=0 means motion options is selected */
        buttons.add(new GCircle(0, _cX0, _cY0, mRadius, cColor, motionBMP));
        buttons.add(new GCircle(10, _cX0, _cY0, mRadius * 0.45f, cColor, analogBMP));  //analog stick.

        /* action keys circle, then the arrow keys and the action keys */
        buttons.add(new GCircle(1, _cX1, _cY1, mRadius, cColor));
        // Arrows sit on the left circle's edge: left and right at _X0 and _X0 + 2*mRadius on its
        // middle row, up and down on its middle column. The action buttons repeat this layout on
        // the right circle.
        buttons.add(new GCircle(2, _X0, _Y0 + mRadius, sRadius, cColor, l_arrowBMP));
        buttons.add(new GCircle(3, _X0 + 2 * mRadius, _Y0 + mRadius, sRadius, cColor, r_arrowBMP));
        buttons.add(new GCircle(4, _X0 + mRadius, _Y0, sRadius, cColor, u_arrowBMP));
        buttons.add(new GCircle(5, _X0 + mRadius, _Y0 + 2 * mRadius, sRadius, cColor, d_arrowBMP));
        buttons.add(new GCircle(6, _X1, _Y1 + mRadius, sRadius, cColor, squareBMP));
        buttons.add(new GCircle(7, _X1 + 2 * mRadius, _Y1 + mRadius, sRadius, cColor, circleBMP));
        buttons.add(new GCircle(8, _X1 + mRadius, _Y1, sRadius, cColor, triangleBMP));
        buttons.add(new GCircle(9, _X1 + mRadius, _Y1 + 2 * mRadius, sRadius, cColor, closeBMP));


        // This is button 0's own bounds object, so the inset, which grows it by sRadius on each
        // side, changes that button's bounds too; actionsCircle is the same for button 2.
        arrowsCircle = buttons.get(0).bounds;
        arrowsCircle.inset(-sRadius, -sRadius);
        actionsCircle = buttons.get(2).bounds;
        actionsCircle.inset(-sRadius, -sRadius);

        if (!smallScreen) {
            // R1 and R2 take their heights from arrowsCircle, which matches actionsCircle because
            // both clusters share one centre y.
            buttons.add(new GCircle(11, arrowsCircle.right + sRadius, arrowsCircle.top + sRadius, sRadius, cColor, l1BMP));
            buttons.add(new GCircle(12, arrowsCircle.right + sRadius, arrowsCircle.bottom - sRadius, sRadius, cColor, l2BMP));

            buttons.add(new GCircle(13, actionsCircle.left - sRadius, arrowsCircle.top + sRadius, sRadius, cColor, r1BMP));
            buttons.add(new GCircle(14, actionsCircle.left - sRadius, arrowsCircle.bottom - sRadius, sRadius, cColor, r2BMP));

            /* Middle Keys (select start keys) - extra mobile keys */
            buttons.add(new GCircle(15, actionsCircle.left + sRadius, actionsCircle.top - sRadius * 1.4f, sRadius, cColor));
            // Same centre as index 15; the touch code drags it within index 15's radius.
            buttons.add(new GCircle(16, actionsCircle.left + sRadius, actionsCircle.top - sRadius * 1.4f, sRadius * 0.65f, cColor, analogBMP)); //analog stick.
            /* middle keys (mouse) */
            buttons.add(new GCircle(17, arrowsCircle.right - sRadius, arrowsCircle.top - sRadius * 1.4f, sRadius, cColor, mouseBMP));
        }

        buttons.get(0).drawIcon = false;

        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).withBackground = true;
            buttons.get(i).textSize = textSize;
        }
        objCreated = true;
    }

    /**
     * The theme colour is read every frame, so a change shows without a rebuild. Buttons are
     * built while cColor is still 0 and get both colours here before drawing.
     */
    private void Render(Canvas canvas) {
        if (!tRun) return;
        if (canvas == null) return;
        try {
            bgColor = MobileGamepadApp.settings.getThemeColor();
            cColor = Color.WHITE;
            canvas.drawColor(bgColor);
            for (int i = 0; i < buttons.size(); i++) {
                GCircle cir = buttons.get(i);
                // Motion mode hides the left ball and the four arrows; the touch code skips the
                // same indices.
                if (MobileGamepadApp.motionMode)
                    if ((i > 2 && i < 7) || i == 1) continue;
                if (!cir.visible) continue;
                cir.color = cColor;
                cir.bgColor = bgColor;
                cir.draw(canvas);
            }
            if (MobileGamepadApp.motionMode) buttons.get(0).drawIcon = true;
            else buttons.get(0).drawIcon = false;
        } catch (Exception e) {
            Log.i("RENDER", e.getMessage());
        }
    }

    /**
     * id is the ball's list index: after the decrement, buttons[id + 1] is the ball and
     * buttons[id] is the circle holding it. updateBall(16, ...) moves index 16, or with moving
     * false puts it back on index 15's centre and ignores cX and cY.
     */
    public void updateBall(int id, float cX, float cY, boolean moving) { // small balls
        id -= 1;
        GCircle b = buttons.get(id + 1);
        if (moving) {
            b.cX = cX;
            b.cY = cY;
        } else {
            b.cX = buttons.get(id).cX;
            b.cY = buttons.get(id).cY;
        }
    }

    public void arrowsVisible(boolean visible) { // arrows when moving
        for (int i = 3; i <= 6; i++) {
            buttons.get(i).visible = visible;
        }
    }
}
