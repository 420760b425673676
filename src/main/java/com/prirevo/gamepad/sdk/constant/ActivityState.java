/*
 * Pause and resume of the host activity, each with an int value: PAUSE is 0, RESUME is 1.
 */
package com.prirevo.gamepad.sdk.constant;

public enum ActivityState {
    PAUSE(0),
    RESUME(1);

    private final int mValue;

    ActivityState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
