/*
 * Runs a full plug, button, axis and unplug sequence with Configs.USE_JNI set, so that the SDK's
 * changes pass through the native library, and checks that Gamepad still reports each of them. The
 * flag is static and shared, so the After method clears it again for the other tests.
 */
package com.prirevo.gamepad.sdk.input.impl;

import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.PAD_SOURCES;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.key;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prirevo.gamepad.sdk.Configs;
import com.prirevo.gamepad.sdk.Gamepad;
import com.prirevo.gamepad.sdk.GamepadActivity;
import com.prirevo.gamepad.sdk.constant.ButtonCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamepadJNIBridgeTest {

    @After
    public void withoutJni() {
        // Cleared even when the test fails, so that later tests run without the native path.
        Configs.USE_JNI = false;
    }

    @Test
    public void everyChangePassesThroughTheNativeBridge() throws Exception {
        Configs.USE_JNI = true;
        // GamepadJNIBridge may have been initialised by an earlier test without the flag.
        System.loadLibrary("gamepad");
        ActivityController<GamepadActivity> controller = TestGamepads.start();
        GamepadActivity activity = controller.get();
        TestGamepads.Recorder recorder = new TestGamepads.Recorder();
        Gamepad.addListener(recorder);

        InputDevice pad = TestGamepads.plug(9, "Native Pad", PAD_SOURCES);
        waitFor(() -> recorder.states.size() == 1);
        // A Y press and its release give two button events, which are counted after end.
        activity.dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        activity.dispatchKeyEvent(key(pad, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y));
        activity.dispatchGenericMotionEvent(TestGamepads.motion(pad, MotionEvent.AXIS_HAT_X, 1f));
        assertEquals(1f, Gamepad.First.getAxisHatX(), 0);
        // Clears the button-up state left by the Y release, so getButtonUp reads false afterwards.
        Gamepad.resetButtonUp();
        assertFalse(Gamepad.First.getButtonUp(ButtonCode.BTN_Y));
        TestGamepads.unplug(9);
        waitFor(() -> recorder.states.size() == 2);
        assertFalse(Gamepad.First.isConnected());
        TestGamepads.end(controller);

        // Counted after end: the two Y events and the single hat motion.
        assertEquals(2, recorder.buttons.size());
        assertEquals(1, recorder.axes.size());
    }
}
