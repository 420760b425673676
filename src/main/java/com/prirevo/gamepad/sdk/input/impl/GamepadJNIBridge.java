/*
 * Native entry points through which the manager mirrors gamepad connections, names, counts,
 * buttons and axes into the "gamepad" library. The library is loaded when the class initialises,
 * and only when Configs.USE_JNI is set.
 */
package com.prirevo.gamepad.sdk.input.impl;

import com.prirevo.gamepad.sdk.Configs;

/**
 * C Jni bridge.
 *
 */
class GamepadJNIBridge {

    static {
        if (Configs.USE_JNI) {
            System.loadLibrary("gamepad");
        }
    }

    public native void updateState(int num, int code, int action);

    public native void updateButton(int num, int code, int action);

    public native void updateAxis(int num, int[] axisCodes, float[] axisValues);

    public native void resetButtonUpCached();

    public native void updateGamepadNames(String[] names);

    public native void updateGamepadDeviceInfo(int num, int deviceType, int hidNum);

    public native void updateGamepadsCount(int count);

    public native void exit();

}
