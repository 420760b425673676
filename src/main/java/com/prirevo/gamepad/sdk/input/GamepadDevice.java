/*
 * One connected gamepad: its slot, name, device id, type and Android input device id, plus the
 * last input it sent. The update methods take this device's raw ButtonInputEvent, AxisInputEvent
 * and StateInputEvent. The get methods read back the button, axis and state values those updates
 * leave.
 */
package com.prirevo.gamepad.sdk.input;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;
import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

/**
 * One connected gamepad and its last known input.
 */
public interface GamepadDevice {
    GamepadNumber getNumber();

    String getName();

    String getDeviceId();

    GamepadDeviceType getDeviceType();

    ButtonAction getButton(ButtonCode buttonCode);

    boolean getButtonUp(ButtonCode buttonCode);

    float getAxis(AxisCode axisCode);

    StateAction getState(StateCode state);

    void updateButton(ButtonInputEvent event);

    void updateAxis(AxisInputEvent event);

    void updateState(StateInputEvent event);

    void resetButtonUp();

    void reset();

    int getInputDeviceId();
}
