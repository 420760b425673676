/*
 * Kind of state a state event reports. Connection, valued 0, is the only kind, and valueOf yields
 * null for anything else.
 */
package com.prirevo.gamepad.sdk.constant;

public enum StateCode {
    STATE_CONNECTION(0);

    private final int mValue;

    StateCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static StateCode valueOf(int value) {
        for (StateCode code : values()) {
            if (code.mValue == value) {
                return code;
            }
        }
        return null;
    }
}
