package com.prirevo.gamepad.sdk.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;

@RunWith(RobolectricTestRunner.class)
public class InputDeviceUtilTest {

    private static InputDevice device(String name, int sources) {
        return InputDeviceBuilder.newBuilder().setId(1).setName(name).setSources(sources).build();
    }

    @Test
    public void aGamepadOrJoystickIsAPadButAvrcpAndOtherSourcesAreNot() {
        assertTrue(InputDeviceUtil.isGamePad(device("Pad", InputDevice.SOURCE_GAMEPAD)));
        assertTrue(InputDeviceUtil.isGamePad(device("Stick", InputDevice.SOURCE_JOYSTICK)));
        assertFalse(InputDeviceUtil.isGamePad(device("AVRCP", InputDevice.SOURCE_JOYSTICK)));
        assertFalse(InputDeviceUtil.isGamePad(device("Mouse", InputDevice.SOURCE_MOUSE)));
        assertFalse(InputDeviceUtil.isGamePad(device("Keyboard", InputDevice.SOURCE_KEYBOARD)));
        assertFalse(InputDeviceUtil.isGamePad(null));
    }
}
