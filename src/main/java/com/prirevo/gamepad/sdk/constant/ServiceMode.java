package com.prirevo.gamepad.sdk.constant;

/**
 * LOCAL: the SDK reads the gamepads itself. REMOTE: the input service relays them.
 */
public enum ServiceMode {
    LOCAL,
    REMOTE
}
