package com.prirevo.gamepad.sdk.constant;

/**
 * Values start at 1: the native side reads 0 as an empty slot.
 */
public enum GamepadDeviceType {
    USB_ADB(1),
    USB_OTG(2),
    BLUETOOTH_HID(3),
    BLUETOOTH_RFCOMM(4);

    private final int mValue;

    GamepadDeviceType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static GamepadDeviceType valueOf(int value) {
        for (GamepadDeviceType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }
}
