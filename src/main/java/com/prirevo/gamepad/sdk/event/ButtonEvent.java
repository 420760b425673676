/*
 * Immutable button event handed to the app's GamepadListener: the slot, press or release, and
 * which button. ButtonInputEvent.toButtonEvent builds it once the device's slot is known, and the
 * action or code is null when the raw event carried an unknown value.
 */
package com.prirevo.gamepad.sdk.event;

import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;

public class ButtonEvent {
    private final GamepadNumber mNumber;
    private final ButtonAction mAction;
    private final ButtonCode mButtonCode;

    public ButtonEvent(GamepadNumber number, ButtonAction action, ButtonCode buttonCode) {
        mNumber = number;
        mAction = action;
        mButtonCode = buttonCode;
    }

    public GamepadNumber getGamepadNumber() {
        return mNumber;
    }

    public ButtonAction getAction() {
        return mAction;
    }

    public ButtonCode getButtonCode() {
        return mButtonCode;
    }
}
