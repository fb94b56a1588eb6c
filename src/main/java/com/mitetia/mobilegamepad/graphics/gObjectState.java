package com.mitetia.mobilegamepad.graphics;

/* States of graphical object in Gamepad touch events */
public enum gObjectState {
    None,
    DOWM,
    UP,
    MOVE
}
