package com.prirevo.gamepad.sdk;

import com.prirevo.gamepad.sdk.event.AxisEvent;
import com.prirevo.gamepad.sdk.event.ButtonEvent;
import com.prirevo.gamepad.sdk.event.StateEvent;

/**
 * What an app hears from every gamepad; each event carries the gamepad's number.
 */
public interface GamepadListener {
    void onStateEvent(StateEvent stateEvent);

    void onButtonEvent(ButtonEvent buttonEvent);

    void onAxisEvent(AxisEvent axisEvent);
}
