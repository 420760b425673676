/*
 * Button press and release, valued by the KeyEvent action constants so that a key event's action
 * maps straight to an enum constant through valueOf, and back through getValue.
 */
package com.prirevo.gamepad.sdk.constant;

import android.view.KeyEvent;

public enum ButtonAction {
    BTN_ACTION_DOWN(KeyEvent.ACTION_DOWN),
    BTN_ACTION_UP(KeyEvent.ACTION_UP);

    private final int mValue;

    ButtonAction(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns null for any other action, such as KeyEvent.ACTION_MULTIPLE.
     */
    public static ButtonAction valueOf(int value) {
        // Linear scan over the two constants; for example, KeyEvent.ACTION_UP yields
        // BTN_ACTION_UP.
        for (ButtonAction action : values()) {
            if (action.mValue == value) {
                return action;
            }
        }
        return null;
    }
}
