/*
 * Checks how InputDeviceUtil.isGamePad classifies devices built with Robolectric: by their
 * sources, by a name it refuses even with a joystick source, by null, and an external keyboard by
 * the keys it reports. The keyboard result depends on what the shadow InputManager answers, so the
 * order in which devices and keys are registered decides each assertion.
 */
package com.prirevo.gamepad.sdk.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class InputDeviceUtilTest {

    private static InputDevice device(String name, int sources) {
        return InputDeviceBuilder.newBuilder().setId(1).setName(name).setSources(sources).build();
    }

    @Test
    public void aGamepadOrJoystickIsAPadButAvrcpAndOtherSourcesAreNot() {
        assertTrue(InputDeviceUtil.isGamePad(device("Pad", InputDevice.SOURCE_GAMEPAD)));
        assertTrue(InputDeviceUtil.isGamePad(device("Stick", InputDevice.SOURCE_JOYSTICK)));
        // A joystick source is not enough when the name is "AVRCP", so the name is checked as well
        // as the sources.
        assertFalse(InputDeviceUtil.isGamePad(device("AVRCP", InputDevice.SOURCE_JOYSTICK)));
        assertFalse(InputDeviceUtil.isGamePad(device("Mouse", InputDevice.SOURCE_MOUSE)));
        assertFalse(InputDeviceUtil.isGamePad(device("Keyboard", InputDevice.SOURCE_KEYBOARD)));
        assertFalse(InputDeviceUtil.isGamePad(null));

        InputDevice keyboard = InputDeviceBuilder.newBuilder().setId(2).setName("Keys")
                .setSources(InputDevice.SOURCE_KEYBOARD).setExternal(true).build();
        int[] keys = {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y,
                KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START};
        ShadowInputManager input = shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
        // Robolectric answers the query of all devices (-1) from a device with that id.
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(-1).build());
        // The six keys are registered for the query of all devices, yet the keyboard is still
        // refused at the next line.
        input.addInputDeviceKeys(-1, keys);
        assertFalse(InputDeviceUtil.isGamePad(keyboard));
        input.addInputDevice(keyboard);
        input.addInputDeviceKeys(2, keys);
        // Only once the keyboard itself is registered and reports these six keys under its own id
        // 2 does it count as a pad.
        assertTrue(InputDeviceUtil.isGamePad(keyboard));
    }
}
