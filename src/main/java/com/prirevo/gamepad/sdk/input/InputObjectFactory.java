/*
 * Static pass-throughs to the impl package: createGamepadDevice forwards its four arguments to
 * GamepadDeviceImpl.createInstance, and getInstance returns whatever
 * GamepadDeviceManagerImpl.getInstance gives for the Context.
 */
package com.prirevo.gamepad.sdk.input;

import android.content.Context;

import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.input.impl.GamepadDeviceImpl;
import com.prirevo.gamepad.sdk.input.impl.GamepadDeviceManagerImpl;

public class InputObjectFactory {

    public static GamepadDevice createGamepadDevice(String deviceId, GamepadNumber number,
            String deviceName, GamepadDeviceType type) {
        return GamepadDeviceImpl.createInstance(deviceId, number, deviceName, type);
    }
    
    public static GamepadDeviceManager getInstance(Context context){
        return GamepadDeviceManagerImpl.getInstance(context);
    }
}
