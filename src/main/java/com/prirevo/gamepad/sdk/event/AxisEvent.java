package com.prirevo.gamepad.sdk.event;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;

/**
 * The axis codes and their values side by side, as one gamepad reported them.
 */
public class AxisEvent {
    private final GamepadNumber mNumber;
    private final int[] mAxisCodes;
    private final float[] mAxisValues;

    public AxisEvent(GamepadNumber number, int[] axisCodes, float[] axisValues) {
        mNumber = number;
        mAxisCodes = axisCodes;
        mAxisValues = axisValues;
    }

    public GamepadNumber getGamepadNumber() {
        return mNumber;
    }

    /**
     * Returns 0 for an axis the event does not carry.
     */
    public float getAxisValue(AxisCode code) {
        for (int i = 0; i < mAxisCodes.length; i++) {
            if (mAxisCodes[i] == code.getValue()) {
                return mAxisValues[i];
            }
        }
        return 0;
    }
}
