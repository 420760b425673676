/*
 * Lookups go two ways: by the raw device id that input events carry, and by player slot. An
 * implementation therefore keeps both keys in step for each gamepad. Raw input enters through the
 * GamepadDeviceInputListener that getGamepadEventInjectInterface returns, and app listeners are
 * added, removed one at a time or all cleared.
 */
package com.prirevo.gamepad.sdk.input;

import com.prirevo.gamepad.sdk.GamepadListener;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.constant.ServiceMode;

/**
 * Keeps the connected gamepads, takes their input and tells the app's listeners.
 */
public interface GamepadDeviceManager {
    void init();

    void pause();

    void resume();

    void exit();

    ServiceMode getServiceMode();

    void setBlockConnections(boolean block);

    boolean getBlockConnections();

    GamepadDevice getGamepadDevice(String deviceId);

    GamepadDevice getGamepadDevice(GamepadNumber number);

    String[] getGamepadNames();

    boolean isAnyButtonDown(GamepadNumber number);

    int countGamepads();

    GamepadDeviceInputListener getGamepadEventInjectInterface();

    void addListener(GamepadListener listener);

    void removeListener(GamepadListener listener);

    void removeListeners();

    void resetGamepadsButtonUpCached();
}
