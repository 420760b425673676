/*
 * Twelve gamepad buttons, each carrying its KeyEvent key code. valueOf turns the key code of an
 * incoming key event back into a button, and getValue gives the int that parcels carry. A key code
 * outside these twelve has no button.
 */
package com.prirevo.gamepad.sdk.constant;

import android.view.KeyEvent;

/**
 * Gamepad buttons, valued by their KeyEvent key codes.
 */
public enum ButtonCode {
    BTN_A(KeyEvent.KEYCODE_BUTTON_A),
    BTN_B(KeyEvent.KEYCODE_BUTTON_B),
    BTN_X(KeyEvent.KEYCODE_BUTTON_X),
    BTN_Y(KeyEvent.KEYCODE_BUTTON_Y),
    BTN_L1(KeyEvent.KEYCODE_BUTTON_L1),
    BTN_R1(KeyEvent.KEYCODE_BUTTON_R1),
    BTN_L2(KeyEvent.KEYCODE_BUTTON_L2),
    BTN_R2(KeyEvent.KEYCODE_BUTTON_R2),
    BTN_THUMB_L(KeyEvent.KEYCODE_BUTTON_THUMBL),
    BTN_THUMB_R(KeyEvent.KEYCODE_BUTTON_THUMBR),
    BTN_START(KeyEvent.KEYCODE_BUTTON_START),
    BTN_SELECT(KeyEvent.KEYCODE_BUTTON_SELECT);

    private final int mValue;

    ButtonCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns null for a key code that is no gamepad button.
     */
    public static ButtonCode valueOf(int keyCode) {
        // Linear scan in declaration order; a D-pad key code such as KEYCODE_DPAD_UP matches no
        // constant and falls through to null.
        for (ButtonCode code : values()) {
            if (code.mValue == keyCode) {
                return code;
            }
        }
        return null;
    }
}
