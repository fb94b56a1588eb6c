/*
 * Turns multi-touch input on the gamepad view into key, stick and mouse packets, using the button
 * list of a GamepadDrawingThread that it starts when the surface appears and joins when the
 * surface goes away. dispatchTouchEvent sets a phase in pDown (0 down, -1 move, 1 up or cancel)
 * and runs dispatchButtonEvents for each affected pointer. That method walks the list by fixed
 * index and tracks ownership through each button's pointerId and pointerDown. Plain buttons send a
 * press on entry and a release when their pointer leaves or lifts, the left ball turns drag
 * direction into two held arrow keys, and the right ball sends scaled offsets.
 */
package com.mitetia.mobilegamepad.graphics;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mitetia.mobilegamepad.MobileGamepadApp;
import com.mitetia.mobilegamepad.core.CommandType;
import com.mitetia.mobilegamepad.core.RequestType;
import com.mitetia.mobilegamepad.utils.GMath;

public class GamepadSurface extends SurfaceView implements SurfaceHolder.Callback {

    GamepadDrawingThread drawingThread;
    int sWidth, sHeight;
    long eTime = 0;
    String TAG = "GRAPHICS";
    /**
     * dispatchButtonEvents reads this: only 1 takes the release paths, while 0 and -1 both press
     * and drag.
     */
    private int pDown;
    /**
     * 1 while the right ball is dragged past 0.45 of its circle's radius, otherwise 0; it vibrates
     * only on the change to 1.
     */
    private int analogFlag = 0;
    /**
     * These are list indices, not key ids, of the two arrows held for a diagonal; -1 means none is
     * held.
     */
    int k1 = -1, k2 = -1;

    public GamepadSurface(Context context) {
        super(context);
        getHolder().addCallback(this);
        eTime = System.currentTimeMillis();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        sWidth = width;
        sHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread object can start only once, so a terminated one is replaced, and the new thread
        // builds a fresh layout.
        if (drawingThread == null || drawingThread.getState() == Thread.State.TERMINATED)
            drawingThread = new GamepadDrawingThread(getHolder(), this);
        // surfaceChanged comes after surfaceCreated, so on the first creation the view's own size
        // is used.
        if (sWidth == 0) {
            sWidth = getWidth();
            sHeight = getHeight();
        }
        drawingThread.updateSize(sWidth, sHeight);
        drawingThread.setRunning(true);
        drawingThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        destroy();
    }

    public void destroy() {
        try {
            if (drawingThread == null) return;
            drawingThread.setRunning(false);
            // join blocks until run posts its last frame and returns; an interrupt ends the wait
            // and leaves drawingThread set.
            drawingThread.join();
            drawingThread = null;
        } catch (InterruptedException ignored) {
        }
    }

    public void stop() {
        if (drawingThread == null) return;
        drawingThread.setRunning(false);
    }

    /* get the top location of gamepad controls */
    public int getControlsTop() {
        // Index 5 is the up arrow, the highest control of the left cluster; the list must already
        // be built or get(5) throws.
        return drawingThread != null ? (int) drawingThread.buttons.get(5).bounds.top : 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Point pt;
        int pointerCount = event.getPointerCount();
        // For down and up actions only the pointer at getActionIndex changed, so a single call
        // covers it; move and cancel report every pointer and are looped.
        int pointerIndex = event.getActionIndex();
        int pid = event.getPointerId(pointerIndex);
        pt = new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                pDown = 0;
                dispatchButtonEvents(pt, pid);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                pDown = 0;
                dispatchButtonEvents(pt, pid);
                break;

            case MotionEvent.ACTION_MOVE:
                pDown = -1;
                for (int i = 0; i < pointerCount; i++) {
                    pid = event.getPointerId(i);
                    pt = new Point((int) event.getX(i), (int) event.getY(i));
                    dispatchButtonEvents(pt, pid);
                }
                break;

            case MotionEvent.ACTION_UP:
                pDown = 1;
                dispatchButtonEvents(pt, pid);
                break;

            case MotionEvent.ACTION_CANCEL:
                // The whole gesture ends, so every pointer lets go.
                pDown = 1;
                for (int i = 0; i < pointerCount; i++) {
                    pid = event.getPointerId(i);
                    pt = new Point((int) event.getX(i), (int) event.getY(i));
                    dispatchButtonEvents(pt, pid);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                pDown = 1;
                dispatchButtonEvents(pt, pid);
                break;
        }
        // Returning true keeps the rest of each gesture coming to this view.
        postInvalidate();
        return true;
    }

    private void sendKey(int key, int pressed) {
        // datatype : pressed or released
        String cmdStr = key + ":" + pressed;
        // Sent as text, so pressing key 4 sends "4:0" and releasing it sends "4:1".
        MobileGamepadApp.activity.packets.sendPacket(RequestType.set, CommandType.keysData, cmdStr);
        Log.i("Buttons", key + "," + pressed);
    }

    private void sendXy(int key, int x, int y) {
        // keycode :val1: val2
        String cmdStr = key + ":" + x + ":" + y;
        MobileGamepadApp.activity.packets.sendPacket(RequestType.set, CommandType.mouseData, cmdStr);
    }

    /**
     * Takes list indices, keeps them for the later release, and sends presses of their key ids:
     * (6, 3) presses ids 5 and 2. A diagonal still held is released first.
     */
    private void pressMultiKeys(int key1, int key2) {
        if (k1 > -1 || k2 > -1) resetMultiKeys(k1, k2);
        k1 = key1;
        k2 = key2;
        key1 = drawingThread.buttons.get(key1).id;
        key2 = drawingThread.buttons.get(key2).id;
        sendKey(key1, 0);
        sendKey(key2, 0);
    }

    /**
     * Takes list indices like pressMultiKeys, sends releases for their key ids and marks no
     * diagonal as held.
     */
    private void resetMultiKeys(int key1, int key2) {
        key1 = drawingThread.buttons.get(key1).id;
        key2 = drawingThread.buttons.get(key2).id;
        sendKey(key1, 1);
        sendKey(key2, 1);
        k2 = -1;
        k1 = -1;
    }

    private void dispatchButtonEvents(Point pt, int pid) {
        for (int i = 0; i < drawingThread.buttons.size(); i++) {

            // Index 2 and index 15 are only backdrops; the circle under the right ball is handled
            // through index 16.
            if (i == 2) continue; // skip the action keys circle
            if (i == 15) continue; // skip start button
            if (i == 7 || i == 9 || i == 13) {
                if (analogFlag == 1)
                    continue; // skip these buttons while the analog stick is active
            }
            int id = drawingThread.buttons.get(i).id;

            // Index 0 then goes through the plain-button path below, where a press sets motionOn
            // instead of sending a key.
            if (i == 0) {
                if (!MobileGamepadApp.motionMode) continue; // skip if motion control isn't on
            }
            if (MobileGamepadApp.motionMode) { // skip if motion control is on (mainly for the arrows surronding)
                if ((i > 2 && i < 7) || i == 1)
                    continue;
            }

            // The ball at index i is confined to the circle at i - 1, index 0 for the left ball
            // and index 15 for the right.
            if ((i == 1 && !MobileGamepadApp.motionMode) || i == 16) {// circle button for moving arrows
                if (pDown == 1 && drawingThread.buttons.get(i).pointerId == pid) {// point up, cancel pressing
                    drawingThread.buttons.get(i).pointerDown = false;
                    drawingThread.buttons.get(i).pointerId = -1;
                    if (i == 1) // show the arrows again
                        drawingThread.arrowsVisible(true);
                    drawingThread.updateBall(i, 0, 0, false);//move internal circle to center
                    // Lifting either ball releases any held diagonal.
                    if (k1 > -1 || k2 > -1) resetMultiKeys(k1, k2);
                    if (i == 16) {
                        sendXy(1, 0, 0);
                        analogFlag = 0;
                    }
                } else {// move, point down or still moving
                    GCircle c1 = drawingThread.buttons.get(i - 1);
                    Point p1 = new Point((int) c1.cX, (int) c1.cY);
                    // Touching the ball claims it for this pointer, and the pointer keeps it even
                    // after moving off the ball, until it lifts.
                    if (drawingThread.buttons.get(i).pointerInside(pt)) {
                        if (i == 1) {
                            drawingThread.arrowsVisible(false);
                        }
                        drawingThread.buttons.get(i).pointerId = pid;
                        drawingThread.buttons.get(i).pointerDown = true;
                    }
                    if (drawingThread.buttons.get(i).pointerId == pid) {
                        int x = pt.x;
                        int y = pt.y;
                        // drag to outside circle? normalize values
                        double dist = GMath.lineLength(p1, pt);
                        double degAngle = GMath.getAngleFromCenterDeg(p1, pt);
                        // Past the radius, x and y become the point at that radius along angle ang
                        // from the centre, so the ball is drawn on the edge.
                        if (dist > c1.radius) {
                            double ang = GMath.getAngleFromCenter(p1, pt);
                            x = (int) (p1.x + c1.radius * Math.cos(ang));
                            y = (int) (p1.y + c1.radius * Math.sin(ang));
                        }

                        drawingThread.updateBall(i, x, y, true);

                        // dist2 uses the raw touch point, so the thresholds below measure the
                        // finger rather than the clamped ball.
                        float dist2 = (float) GMath.lineLength(p1, pt);

                        if (i != 16) {// do not check button clicking for analog stick.
                            // check wither a circle buttons is pressed or not.
                            boolean notPressed = true;
                            // notPressed ends true only if none of the four arrows is held.
                            for (int j = 3; j < 7; j++) {
                                notPressed = drawingThread.buttons.get(j).pointerDown ? false : notPressed;
                            }

                            // if no circle buttons is pressed and circle isn't close to the center
                            if (notPressed && dist2 > c1.radius * 0.6f) {
                                if (degAngle >= 0 && degAngle < 90) {// down and left arrow keys
                                    if (k1 == 6 && k2 == 3) continue;
                                    pressMultiKeys(6, 3);
                                } else if (degAngle >= 90 && degAngle < 180) { // down and right arrow keys
                                    if (k1 == 6 && k2 == 4) continue;
                                    pressMultiKeys(6, 4);
                                } else if (degAngle <= -90 && degAngle > -180) { // up and right arrow keys
                                    if (k1 == 5 && k2 == 4) continue;
                                    pressMultiKeys(5, 4);
                                } else if (degAngle <= 0 && degAngle > -90) { // up and left arrow keys
                                    if (k1 == 5 && k2 == 3) continue;
                                    pressMultiKeys(5, 3);
                                }
                            }
                        } else { //analog stick
                            if (dist2 > c1.radius * 0.45f) { // outside the small circle.
                                // Each axis sends (clamped − centre) / 10 in integer division: a
                                // ball 50 right of and 23 above the centre sends "0:5:-2".
                                sendXy(0, (p1.x - x) * -1 / 10, (p1.y - y) * -1 / 10);
                                if (analogFlag == 0) {
                                    MobileGamepadApp.activity.vibrate();
                                    analogFlag = 1;
                                }
                            } else { // inside small circle
                                sendXy(1, 0, 0);
                                analogFlag = 0;

                            }
                        }
                    }
                }
            } else { // usual button
                // Any pointer inside takes the button over, and move events run this too, so
                // sliding onto a button presses it.
                if (drawingThread.buttons.get(i).pointerInside(pt)) {
                    drawingThread.buttons.get(i).pointerId = pid;
                    // The press is sent only on the change from up to down, so repeated moves over
                    // the button send nothing more.
                    if (!drawingThread.buttons.get(i).pointerDown) {
                        drawingThread.buttons.get(i).pointerDown = true;
                        MobileGamepadApp.activity.vibrate();
                        // Pressing a plain button releases a held diagonal.
                        if (k1 > -1 || k2 > -1) resetMultiKeys(k1, k2);

                        if (i == 0) {
                            MobileGamepadApp.motionOn = true;
                        } else {
                            sendKey(id, 0);
                        }
                    }
                } else {
                    if (drawingThread.buttons.get(i).pointerId == pid) {
                        drawingThread.buttons.get(i).pointerId = -1;
                        drawingThread.buttons.get(i).pointerDown = false;
                        if (i == 0) {
                            MobileGamepadApp.motionOn = false;
                        } else {
                            sendKey(id, 1);
                        }
                    }
                }
                // This runs after the checks above, so a lift inside the button still ends with a
                // release.
                if (pDown == 1 && drawingThread.buttons.get(i).pointerId == pid) {// point up, cancel pressing
                    drawingThread.buttons.get(i).pointerId = -1;
                    drawingThread.buttons.get(i).pointerDown = false;
                    if (i == 0) {
                        MobileGamepadApp.motionOn = false;
                    } else {
                        sendKey(id, 1);
                    }
                }
            }
        }
    }
}
