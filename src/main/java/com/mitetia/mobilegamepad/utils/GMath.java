package com.mitetia.mobilegamepad.utils;

import android.graphics.Point;

/**
 * Geometry of the touch controls, in screen coordinates (y grows downward).
 */
public class GMath {

    public static float radToDegree(float rad) {
        return (float) Math.toDegrees(rad);
    }

    public static double lineLength(Point p1, Point p2) {
        return Math.hypot(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * Direction from center to point in radians, so that center + r * (cos, sin) lies toward the
     * point.
     */
    public static double getAngleFromCenter(Point center, Point point) {
        return Math.atan2(point.y - center.y, point.x - center.x);
    }

    /**
     * Degrees measured from the left: 0 to 90 down-left, 90 to 180 down-right, -90 to -180
     * up-right and 0 to -90 up-left.
     */
    public static double getAngleFromCenterDeg(Point center, Point point) {
        return Math.toDegrees(Math.atan2(point.y - center.y, center.x - point.x));
    }
}
