package com.prirevo.gamepad.sdk.constant;

import android.view.MotionEvent;

/**
 * Gamepad axes, valued by their MotionEvent axis constants.
 */
public enum AxisCode {
    AXIS_X(MotionEvent.AXIS_X),
    AXIS_Y(MotionEvent.AXIS_Y),
    AXIS_Z(MotionEvent.AXIS_Z),
    AXIS_RZ(MotionEvent.AXIS_RZ),
    AXIS_HAT_X(MotionEvent.AXIS_HAT_X),
    AXIS_HAT_Y(MotionEvent.AXIS_HAT_Y),
    AXIS_L_TRIGGER(MotionEvent.AXIS_LTRIGGER),
    AXIS_R_TRIGGER(MotionEvent.AXIS_RTRIGGER),
    /**
     * Some MTK builds report the right stick's vertical axis here instead of on AXIS_RZ.
     */
    AXIS_RZ_MTK(MotionEvent.AXIS_RY);

    private final int mValue;

    AxisCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The axis a HID gamepad reports the code on: the triggers come as BRAKE and GAS.
     */
    public static int getMapping4GettingFromHid(AxisCode code) {
        switch (code) {
            case AXIS_L_TRIGGER:
                return MotionEvent.AXIS_BRAKE;
            case AXIS_R_TRIGGER:
                return MotionEvent.AXIS_GAS;
            default:
                return code.getValue();
        }
    }
}
