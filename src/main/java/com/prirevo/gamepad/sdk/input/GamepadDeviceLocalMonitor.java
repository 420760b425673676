package com.prirevo.gamepad.sdk.input;

/**
 * Finds gamepads on this device on its own thread and reports them to its listeners.
 */
public interface GamepadDeviceLocalMonitor extends Runnable {
    void registerListener(GamepadDeviceInputListener listener);

    void unregisterListener(GamepadDeviceInputListener listener);

    boolean isRunning();

    void stop();
}
