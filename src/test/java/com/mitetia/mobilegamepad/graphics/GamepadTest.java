/*
 * Exercises the on-screen gamepad on a 1280 by 720 dp screen. Touches on its buttons and sticks,
 * and accelerometer and magnetic readings in motion mode, must turn into the lines the server
 * receives. start connects over Wifi and shows the surface, and button reads the drawing thread's
 * list by index. touch and touches build MotionEvents, and sense and senseLater push readings to
 * registered listeners. stopDrawing tears the surface down after each test.
 */
package com.mitetia.mobilegamepad.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mitetia.mobilegamepad.AppTestBase;
import com.mitetia.mobilegamepad.MobileGamepadApp;
import com.mitetia.mobilegamepad.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.stream.Collectors;

import pcserver.ServerProtocol;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class GamepadTest extends AppTestBase {

    /**
     * Set by start and showGamepad; JUnit makes a new instance per test, so gamepad stays null in
     * tests that never show the surface and stopDrawing skips them.
     */
    private ServerProtocol pc;
    private GamepadSurface gamepad;

    /**
     * Launches connected to the PC server stand-in, with the surface made as Android would.
     */
    private void start() throws Exception {
        pc = startServer("1.1.0.0");
        launch();
        connectWifi(serverAddress());
        waitConnected();
        showGamepad(1280, 720);
    }

    /**
     * Takes the surface from the content view's first child and calls its holder callbacks
     * directly with the given size, changed before created.
     */
    private void showGamepad(int width, int height) {
        gamepad = (GamepadSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        gamepad.surfaceChanged(gamepad.getHolder(), 0, width, height);
        gamepad.surfaceCreated(gamepad.getHolder());
        // Robolectric's surface has no canvas, so the drawing loop would only spin: stop it, the
        // buttons stay
        gamepad.stop();
    }

    @After
    public void stopDrawing() {
        if (gamepad != null)
            gamepad.surfaceDestroyed(gamepad.getHolder());
    }

    private GCircle button(int index) {
        return gamepad.drawingThread.buttons.get(index);
    }

    private void touch(int action, float x, float y) {
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * One event with a finger on each button, pointer ids 0, 1, ...
     */
    private void touches(int action, GCircle... buttons) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[buttons.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = buttons[i].cX;
            coords[i].y = buttons[i].cY;
        }
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, buttons.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void received(String... lines) {
        waitFor(() -> pc.received.containsAll(List.of(lines)));
    }

    /**
     * Holds the left stick ball pushed by (dx, dy) from its base centre.
     */
    private void pushLeftStick(float dx, float dy) {
        GCircle base = button(0);
        touch(MotionEvent.ACTION_DOWN, base.cX, base.cY);
        touch(MotionEvent.ACTION_MOVE, base.cX + dx, base.cY + dy);
    }

    private void sense(Sensor sensor, float... values) {
        // The shadow delivers the event to listeners registered for this sensor, and idle() then
        // lets their handling finish.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        idle();
    }

    /**
     * A reading 20 ms after the last, late enough to be acted on (the motion handler keeps real time).
     */
    private void senseLater(Sensor sensor, float... values) throws InterruptedException {
        Thread.sleep(20);
        sense(sensor, values);
    }

    @Test
    public void touchesSendKeysSticksAndVibrate() throws Exception {
        start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration off, a tap on square sends down and up but the vibrator runs for 0 ms;
        // vibration is switched back on for the rest of the test.
        MobileGamepadApp.settings.vibration = false;
        GCircle square = button(7);
        touch(MotionEvent.ACTION_DOWN, square.cX, square.cY);
        touch(MotionEvent.ACTION_UP, square.cX, square.cY);
        received("key 6 down", "key 6 up");
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        MobileGamepadApp.settings.vibration = true;

        float r = button(0).radius;
        // Pushing by (-r, r) reaches the down-left corner, which presses 5 and 2, and lifting
        // there releases both.
        pushLeftStick(-r, r);
        touch(MotionEvent.ACTION_UP, button(0).cX - r, button(0).cY + r);
        received("key 5 down", "key 2 down", "key 5 up", "key 2 up");

        GCircle analog = button(16);
        float x = analog.cX, y = analog.cY;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A move of (25, -12) from the analog centre is sent as "stick 2,-1", and a move back to
        // (5, 5) as "stick centre".
        touch(MotionEvent.ACTION_MOVE, x + 25, y - 12);
        touch(MotionEvent.ACTION_MOVE, x + 5, y + 5);
        touch(MotionEvent.ACTION_UP, x + 5, y + 5);
        received("stick 2,-1", "stick centre");
        // After vibration was switched back on, the vibrator shows 30 ms by this point.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertNotNull(button(3).icon);

        // the system cancels while two fingers hold square and circle: both let go
        touches(MotionEvent.ACTION_DOWN, square);
        // The action carries pointer index 1 in its index bits, so the second finger goes down on
        // button(8) while the first stays on square; ACTION_CANCEL then carries both.
        touches(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, square, button(8));
        touches(MotionEvent.ACTION_CANCEL, square, button(8));
        received("key 7 down", "key 7 up");
    }

    @Test
    public void leftStickCornersPressTheirDiagonalsAndStayOnTheRim() throws Exception {
        start();
        float r = button(0).radius;
        float[][] corners = {{-r, r}, {r, r}, {r, -r}, {-r, -r}};
        String[][] keys = {{"5", "2"}, {"5", "3"}, {"4", "3"}, {"4", "2"}}; // down-left, down-right, up-right, up-left
        for (int i = 0; i < 4; i++) {
            pc.received.clear();
            pushLeftStick(corners[i][0], corners[i][1]);
            received("key " + keys[i][0] + " down", "key " + keys[i][1] + " down");
            // the ball stays on the rim, toward the touch
            assertEquals(r, Math.hypot(button(1).cX - button(0).cX, button(1).cY - button(0).cY), 3);
            assertEquals(Math.signum(corners[i][0]), Math.signum(button(1).cX - button(0).cX), 0);
            touch(MotionEvent.ACTION_UP, 0, 0);
            received("key " + keys[i][0] + " up", "key " + keys[i][1] + " up");
        }
        // dragged round from down-left to down-right: left lets go
        pc.received.clear();
        pushLeftStick(-r, r);
        // Moving from (-r, r) to (r, r) changes only the horizontal side, so 2 must go up and 3
        // down.
        touch(MotionEvent.ACTION_MOVE, button(0).cX + r, button(0).cY + r);
        received("key 2 up", "key 3 down");
        touch(MotionEvent.ACTION_UP, 0, 0);
    }

    @Test
    public void motionSensorsTurnTwistIntoKeysWhileTheCircleIsHeld() throws Exception {
        // The sensors are added to the shadow manager before launch so the app finds them when it
        // sets up motion handling.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accel);
        sensors.addSensor(magnet);
        start();
        // After the twist and tilt items, motionMode is on and exactly one listener is registered
        // with the manager.
        shadowOf(activity).clickMenuItem(R.id.action_twist);
        shadowOf(activity).clickMenuItem(R.id.action_tilt);
        assertTrue(MobileGamepadApp.motionMode);
        waitFor(() -> sensors.getListeners().size() == 1);
        MobileGamepadApp.settings.sensorSensitivity = 10;
        activity.updateSensitivity();

        GCircle circle = button(0);
        // motionOn follows the circle, button 0: it is true once touched and false after release.
        touch(MotionEvent.ACTION_DOWN, circle.cX, circle.cY);
        assertTrue(MobileGamepadApp.motionOn);
        // phone in landscape tilted forward by 30 degrees and turned like a wheel by 17.5: inside
        // the twist dead zone widened to 20
        sense(accel, 8, 2.913f, 4.619f);
        sense(magnet, 0, 0, 40);
        // Start game is a marker: its "key 102 press" arrives after anything the readings sent
        // over the same socket, so the check that key 3 is absent is not made too early.
        shadowOf(activity).clickMenuItem(R.id.action_start_game);
        received("key 4 down", "key 102 press");
        assertFalse(pc.received.contains("key 3 down"));
        // turned by 25
        sense(accel, 8, 4.308f, 4.619f);
        sense(magnet, 0, 0, 40);
        received("key 3 down");

        touch(MotionEvent.ACTION_UP, circle.cX, circle.cY);
        assertFalse(MobileGamepadApp.motionOn);
        // After release, the next reading releases all four motion keys 2 to 5.
        sense(accel, 9.8f, 0, 0);
        received("key 2 up", "key 3 up", "key 4 up", "key 5 up");
    }

    @Test
    public void accelerometerAloneDrivesTheMotionKeys() throws Exception {
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accel);
        start();
        shadowOf(activity).clickMenuItem(R.id.action_twist);
        GCircle circle = button(0);
        touch(MotionEvent.ACTION_DOWN, circle.cX, circle.cY);
        // The accelerometer alone, with no magnetic sensor, turns (0, 9.8, 0) into key 3.
        senseLater(accel, 0, 9.8f, 0);
        received("key 3 down");

        touch(MotionEvent.ACTION_UP, circle.cX, circle.cY);
        sense(accel, 0, 9.8f, 0);
        received("key 2 up", "key 3 up", "key 4 up", "key 5 up");
        // held again with the same tilt: pressed again
        pc.received.clear();
        touch(MotionEvent.ACTION_DOWN, circle.cX, circle.cY);
        senseLater(accel, 0, 9.8f, 0);
        received("key 3 down");

        // tilted left (y -1.18), held there, further left, then back a little (y -3.95)
        pc.received.clear();
        // Each reading comes 20 ms after the last; across all four, key 2 must go down exactly
        // once and up exactly once, in that order.
        for (float y : new float[]{-20, -1.178f, -20, 0})
            senseLater(accel, 0, y, 0);
        shadowOf(activity).clickMenuItem(R.id.action_start_game);
        received("key 102 press");
        assertEquals(List.of("key 2 down", "key 2 up"), pc.received.stream().filter(line -> line.startsWith("key 2")).collect(Collectors.toList()));
    }

    @Test
    public void leavingTheScreenEndsTheSensorListeners() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        launch();
        // the motion handlers' subscription and, with no magnetic field sensor, the activity
        waitFor(() -> sensors.getListeners().size() == 2);
        controller.pause().stop().destroy();
        controller = null;
        waitFor(() -> sensors.getListeners().isEmpty());
    }

    @Test
    @Config(qualifiers = "w600dp-h360dp")
    public void smallScreensHaveNoShoulderOrMiddleKeys() {
        launch();
        showGamepad(600, 360);
        assertEquals(11, gamepad.drawingThread.buttons.size());
    }
}
