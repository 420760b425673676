/*
 * Connection change of a gamepad: 0 for disconnected, 1 for connected. valueOf maps a parcelled
 * int back and yields null for any other value, including -1.
 */
package com.prirevo.gamepad.sdk.constant;

public enum StateAction {
    ACTION_DISCONNECTED(0),
    ACTION_CONNECTED(1);

    private final int mValue;

    StateAction(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static StateAction valueOf(int value) {
        for (StateAction action : values()) {
            if (action.mValue == value) {
                return action;
            }
        }
        return null;
    }
}
