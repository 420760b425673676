package com.prirevo.gamepad.sdk.input;

import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

/**
 * Raw input from a gamepad, keyed by its device id.
 */
public interface GamepadDeviceInputListener {
    void onButtonInputEvent(ButtonInputEvent event);

    void onAxisInputEvent(AxisInputEvent event);

    void onStateInputEvent(StateInputEvent event);
}
