/*
 * Immutable connection event handed to the app's GamepadListener, built by
 * StateInputEvent.toStateEvent once a slot is chosen. It drops the raw event's device id, name and
 * type, so listeners see only slot, state and action.
 */
package com.prirevo.gamepad.sdk.event;

import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;

public class StateEvent {
    private final GamepadNumber mNumber;
    private final StateCode mState;
    private final StateAction mAction;

    public StateEvent(GamepadNumber number, StateCode state, StateAction action) {
        mNumber = number;
        mState = state;
        mAction = action;
    }

    public GamepadNumber getGamepadNumber() {
        return mNumber;
    }

    public StateCode getState() {
        return mState;
    }

    public StateAction getAction() {
        return mAction;
    }
}
