/*
 * The four player slots, valued 1 to 4. Each constant also holds a mutable HID number, and enum
 * constants are single instances, so that number is shared by every user of the slot.
 */
package com.prirevo.gamepad.sdk.constant;

public enum GamepadNumber {
    First(1),
    Second(2),
    Third(3),
    Forth(4);

    private final int mValue;
    /**
     * Set by GamepadNumberDistributor for HID gamepads; 0 until then.
     */
    private int mHidNumber = 0;

    GamepadNumber(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public int getHidNumber() {
        return mHidNumber;
    }

    /**
     * Changes the constant itself, so every reader of this slot sees the new value from then on.
     */
    public void setHidNumber(int hidNumber) {
        mHidNumber = hidNumber;
    }

    public static GamepadNumber valueOf(int value) {
        for (GamepadNumber number : values()) {
            if (number.mValue == value) {
                return number;
            }
        }
        return null;
    }
}
